/*
 * Holds the app's shared runtime state as static fields with static getters and setters, so one
 * set of values serves the whole process and whatever was set last is what every later reader
 * sees. Most accessors only store and return raw packet strings, flags and lists as given, with no
 * checks, parsing or copying. Logic lives only in getIpAddress and getMqttIpAddress, which read a
 * saved server choice from the "LoginFile" shared preferences and pass the chosen fixed address
 * through outside, which may swap its host for one named by a system property.
 */
package syrorel.dconproject;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.Socket;
import java.util.ArrayList;

/**
 * Every field and accessor is static, so values belong to the loaded class rather than to any
 * object and stay until a setter overwrites them or the process ends.
 */
public class JavaBean {
    /**
     * Starts as an empty list, unlike usedValves, sensPlot and fieldNameArrayList, so it can be
     * iterated before any setter runs; setUsedSensors replaces the list object rather than filling
     * this one.
     */
    private static ArrayList<String> usedSensors = new ArrayList<>();
    /**
     * An int used as a flag rather than a boolean; it starts at 0 and its setter stores any number
     * without limiting it to 0 or 1.
     */
    private static int isSesorBased = 0;
    private static String sensorBased = "";
    private static String selectedSensor = "";
    /**
     * These threshold strings, together with highValue, offValue and the two previous values,
     * start as null and are stored as text, not numbers, so any parsing or range check happens
     * outside this class.
     */
    private static String currentSensorHigh;
    private static String currentSensorLow;
    private static String previousHighValue;
    private static String previousOFFValue;
    private static String dashUrl;
    /**
     * The socket is handed out by reference through getSocket; nothing here opens, closes or
     * checks it, so its lifetime is up to the code that sets and reads it.
     */
    private static Socket socket ;
    private static boolean twentyFourHoursEnable;
    /**
     * Starts as the four-letter text "null", not a null reference, so a test for "not yet
     * received" must compare against that text; hasTimerData uses the same default.
     */
    private static String allValveResponse = "null";
    private static boolean isTryAgain;
    private static String serverTime;
    /**
     * Packet strings are stored exactly as given. Those without an initializer start as null,
     * while ninthPacket and twoelthPacket start as an empty string, so an unset packet reads
     * differently depending on which one is asked for.
     */
    private static String fifthPacket;
    private static String firstPacket;
    private static String livePacket;
    private static String fourthPacket;
    private static String sixthPacket;
    private static String seventhPacket;
    private static String eighthPacket;
    private static String ninthPacket = "";
    private static String twoelthPacket = "";
    private static boolean pushNotification;
    private static String currentTimer;
    private static String previousTimer;
    private static String nextTimer;
    private static String rechargeRemainder;
    private static boolean unitCommunication;
    private static String tempSensor;
    private static String tempSensorToken;
    private static boolean fertigationTimer;
    private static String fertigationTankResponse;
    private static String prePostMixResponse;
    private static String smsExpDate;
    private static String gprsExpDate;
    private static String commandWindow;
    private static String injectorCapacity;
    private static String mobileNumber;
    private static String fertilizerED;
    private static boolean phaseSensing;
    private static String sensMeth = "";
    /**
     * Like the other int markers here, these start at 0 and their setters accept any value.
     */
    private static int isPauseTimerClicked;
    private static int isResumeClicked;
    private static int isECControlEnabled;
    private static int isPHorECEnabled;
    private static int versionNumber;
    /**
     * No initializer, so getUsedValves returns null until setUsedValves has run once.
     */
    private static ArrayList<String> usedValves;
    private static int sensorNumber;
    private static String highValue;
    private static String offValue;
    /**
     * Boxed Boolean starting at false; its setter can store null, and unboxing a null in a
     * condition throws NullPointerException. The same holds for loadedfromlocal.
     */
    private static Boolean wificonnected = false;
    private static Boolean loadedfromlocal = false;
    private static ArrayList<String> sensPlot;
    private static int noTheme = 0;
    private static String isWatermarkEnabled;
    private static String sensor1 = "";
    private static String sensor2 = "";
    private static String sensor3 = "";
    private static String pressureEnabled = "";
    private static String flowEnabled = "";
    private static String secondPacket;
    /**
     * Boxed Integer starting at 0; as with isViewOnly, a stored null would throw when unboxed to
     * an int.
     */
    private static Integer wlimode = 0;
    private static String tankfeetwli = "";
    private static String unitWli = "";
    private static String sensLimitCyclicTimer = "";
    private static String sensLimitCyclicFlow = "";
    /**
     * Starts as an empty list so it can be searched before anything is set; its getter returns
     * this same shared instance.
     */
    private static ArrayList<String> viewOnlyDevices = new ArrayList<>();
    private static Integer isViewOnly = 0;
    private static String softwareVersion = "";

    public static String getSimDetail() {
        return simDetail;
    }

    public static void setSimDetail(String simDetail) {
        JavaBean.simDetail = simDetail;
    }

    /**
     * Declared after its accessors, which Java allows for fields; it starts as null.
     */
    private static String simDetail;

    /**
     * Same text default "null" as allValveResponse, not a null reference.
     */
    private static String hasTimerData = "null";

    public static String getHasTimerData() {
        return hasTimerData;
    }

    public static void setHasTimerData(String hasTimerData) {
        JavaBean.hasTimerData = hasTimerData;
    }

    public static String getDashUrl() {
        return dashUrl;
    }

    public static void setDashUrl(String dashUrl) {
        JavaBean.dashUrl = dashUrl;
    }

    public static String getAllValveResponse() {
        return allValveResponse;
    }

    public static void setAllValveResponse(String allValveResponse) {
        JavaBean.allValveResponse = allValveResponse;
    }

    public static String getLivePacket() {
        return livePacket;
    }

    public static void setLivePacket(String livePackets) {
        livePacket = livePackets;
    }

    public static String getFirstPacket() {
        return firstPacket;
    }

    public static void setFirstPacket(String firstPacket) {
        JavaBean.firstPacket = firstPacket;
    }

    public static String getFourthPacket() {
        return fourthPacket;
    }

    public static void setFourthPacket(String fourthPacket) {
        JavaBean.fourthPacket = fourthPacket;
    }

    public static String getSixthPacket() {
        return sixthPacket;
    }

    public static void setSixthPacket(String sixthPackets) {
        sixthPacket = sixthPackets;
    }

    public static void setseventhPacket(String seventhPacket) {
        JavaBean.seventhPacket = seventhPacket;
    }

    /**
     * Reads the field written by setseventhPacket; the getter and setter names do not match, so
     * both need to be found when changing this value.
     */
    public static String getSevenPacketData() {
        return seventhPacket;
    }

    public static String getEighthPacket() {
        return eighthPacket;
    }

    public static void setEighthPacket(String eighthPacket) {
        JavaBean.eighthPacket = eighthPacket;
    }

    /**
     * Picks the HTTP base address from the "isLocalServer" entry in the private "LoginFile"
     * preferences. A missing entry defaults to "mainServer" and so selects the first address,
     * while any other stored text, including an empty string, selects the second. Both addresses
     * end in "?" so a query string can be appended, and both go through outside so the host
     * override applies.
     */
    public static String getIpAddress(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("LoginFile", Context.MODE_PRIVATE);
        if (sp.getString("isLocalServer", "mainServer").equals("mainServer")) {
            return outside("http://dcon-server.example/http.php?");
        } else {
            return outside("http://203.0.113.10/http.php?");
        }
    }

    /**
     * The setting dcon.outsideHost (a system property, e.g. 127.0.0.1 for the stand-ins in stubs/) points a
     * fixed outside address, a URL or a bare host, at that host; ports and paths stay, and https becomes http.
     * Unset, the address stays as given.
     */
    public static String outside(String address) {
        // Read on each call, so a property changed at runtime affects the next address built here.
        String host = System.getProperty("dcon.outsideHost");
        if (host == null) {
            return address;
        }
        // Worked trace: for an "https" address the reluctant \w+? stops at "http", s? takes the
        // "s", and [^/:]+ takes the host up to the first colon or slash, so only scheme and host
        // are rewritten. For "tcp" with port 1883 the scheme stays "tcp" and ":1883" is kept. Text
        // without "://" counts as a bare host and is replaced whole.
        return address.contains("://") ? address.replaceFirst("^(\\w+?)s?://[^/:]+", "$1://" + host) : host;
    }

    private static String loginNumber;

    public static String getLoginNumber() {
        return loginNumber;
    }

    public static void setLoginNumber(String loginNumbers) {
        loginNumber = loginNumbers;
    }

    private static String unitId;

    /**
     * Stored as given; nothing here checks the format or clears data that belongs to a previous
     * unit.
     */
    public static void setUnitId(String id) {
        unitId = id;
    }

    public static String getUnitId() {
        return unitId;
    }

    private static String fieldName;
    private static String modeType;
    private static String currentUser;
    private static ArrayList<String> fieldNameArrayList;
    private static String usersName;
    private static String motorStatus;

    public static String getFieldName() {
        return fieldName;
    }

    public static void setFieldName(String fieldNames) {
        fieldName = fieldNames;
    }

    public static String getModeType() {
        return modeType;
    }

    public static void setModeType(String modeType) {
        JavaBean.modeType = modeType;
    }

    public static String getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(String currentUser) {
        JavaBean.currentUser = currentUser;
    }

    public static ArrayList<String> getFieldNameArrayList() {
        return fieldNameArrayList;
    }

    public static void setFieldNameArrayList(ArrayList<String> fieldNameArrayList) {
        JavaBean.fieldNameArrayList = fieldNameArrayList;
    }

    public static String getUsersName() {
        return usersName;
    }

    public static void setUsersName(String usersName) {
        JavaBean.usersName = usersName;
    }

    private static boolean enableTensometer;

    public static boolean isEnableTensometer() {
        return enableTensometer;
    }

    public static void setEnableTensometer(boolean enableTensometer) {
        JavaBean.enableTensometer = enableTensometer;
    }

    /**
     * Reads the same field as isEnableTensometer, so either accessor returns the same value.
     */
    public static boolean getEnableTensometer() {
        return enableTensometer;
    }

    public static String getMotorStatus() {
        return motorStatus;
    }

    public static void setMotorStatus(String motorStatus) {
        JavaBean.motorStatus = motorStatus;
    }

    public static String getFifthPacket() {
        return fifthPacket;
    }

    public static void setFifthPacket(String fifthPacket) {
        JavaBean.fifthPacket = fifthPacket;
    }

    public static String getServerTime() {
        return serverTime;
    }

    public static void setServerTime(String serverTime) {
        JavaBean.serverTime = serverTime;
    }

    /**
     * Starts false, as a boolean field without an initializer.
     */
    public static boolean getIsTryAgain() {
        return isTryAgain;
    }

    public static void setIsTryAgain(boolean isTryAgain) {
        JavaBean.isTryAgain = isTryAgain;
    }

    public static boolean isTwentyFourHoursEnable() {
        return twentyFourHoursEnable;
    }

    public static void setTwentyFourHoursEnable(boolean twentyFourHoursEnable) {
        JavaBean.twentyFourHoursEnable = twentyFourHoursEnable;
    }

    public static String getNinthPacket() {
        return ninthPacket;
    }

    public static void setNinthPacket(String ninthPacket) {
        JavaBean.ninthPacket = ninthPacket;
    }

    public static String gettwoelthPacket() {
        return twoelthPacket;
    }

    public static void settwoelthPacket(String twoelthPacket) {
        JavaBean.twoelthPacket = twoelthPacket;
    }

    public static boolean isPushNotification() {
        return pushNotification;
    }

    public static void setPushNotification(boolean pushNotification) {
        JavaBean.pushNotification = pushNotification;
    }

    public static String getCurrentTimer() {
        return currentTimer;
    }

    public static void setCurrentTimer(String currentTimer) {
        JavaBean.currentTimer = currentTimer;
    }

    public static String getPreviousTimer() {
        return previousTimer;
    }

    public static void setPreviousTimer(String previousTimer) {
        JavaBean.previousTimer = previousTimer;
    }

    public static String getNextTimer() {
        return nextTimer;
    }

    public static void setNextTimer(String nextTimer) {
        JavaBean.nextTimer = nextTimer;
    }

    public static String getRechargeRemainder() {
        return rechargeRemainder;
    }

    public static void setRechargeRemainder(String rechargeRemainder) {
        JavaBean.rechargeRemainder = rechargeRemainder;
    }

    public static boolean getUnitCommunication() {
        return unitCommunication;
    }

    public static void setUnitCommunication(boolean unitCommunications) {
        unitCommunication = unitCommunications;
    }

    public static String getTempSensor() {
        return tempSensor;
    }

    public static void setTempSensor(String tempSensor) {
        JavaBean.tempSensor = tempSensor;
    }

    public static String getTempSensorToken() {
        return tempSensorToken;
    }

    public static void setTempSensorToken(String tempSensorToken) {
        JavaBean.tempSensorToken = tempSensorToken;
    }

    public static String getFertilizerED() {
        return fertilizerED;
    }

    public static void setFertilizerED(String fertilizerED) {
        JavaBean.fertilizerED = fertilizerED;
    }

    /**
     * Same preference lookup and default as getIpAddress, but returns a tcp URI on port 1883, the
     * standard MQTT port. When outside swaps the host, that port is kept.
     */
    public static String getMqttIpAddress(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("LoginFile", Context.MODE_PRIVATE);
        if (sp.getString("isLocalServer", "mainServer").equals("mainServer")) {
            return outside("tcp://dcon-server.example:1883");
        }
        return outside("tcp://203.0.113.10:1883");
    }

    public static boolean isFertigationTimer() {
        return fertigationTimer;
    }

    public static void setFertigationTimer(boolean fertigationTimers) {
        fertigationTimer = fertigationTimers;
    }

    public static String getFertigationTankResponse() {
        return fertigationTankResponse;
    }

    public static void setFertigationTankResponse(String fertigationTankResponse) {
        JavaBean.fertigationTankResponse = fertigationTankResponse;
    }

    public static String getPrePostMixResponse() {
        return prePostMixResponse;
    }

    public static void setPrePostMixResponse(String prePostMixResponse) {
        JavaBean.prePostMixResponse = prePostMixResponse;
    }

    public static String getSmsExpDate() {
        return smsExpDate;
    }

    public static void setSmsExpDate(String smsExpDate) {
        JavaBean.smsExpDate = smsExpDate;
    }

    public static String getGprsExpDate() {
        return gprsExpDate;
    }

    public static void setGprsExpDate(String gprsExpDate) {
        JavaBean.gprsExpDate = gprsExpDate;
    }

    public static String getCommandWindow() {
        return commandWindow;
    }

    public static void setCommandWindow(String commandWindow) {
        JavaBean.commandWindow = commandWindow;
    }

    public static boolean isPhaseSensing() {
        return phaseSensing;
    }

    public static void setPhaseSensing(boolean phaseSensing) {
        JavaBean.phaseSensing = phaseSensing;
    }

    public static String getInjectorCapacity() {
        return injectorCapacity;
    }

    public static void setInjectorCapacity(String injectorCapacity) {
        JavaBean.injectorCapacity = injectorCapacity;
    }

    public static String getMobileNumber() {
        return mobileNumber;
    }

    public static void setMobileNumber(String mobileNumber) {
        JavaBean.mobileNumber = mobileNumber;
    }

    public static int getIsPauseTimerClicked() {
        return isPauseTimerClicked;
    }

    public static void setIsPauseTimerClicked(int isPauseTimerClicked) {
        JavaBean.isPauseTimerClicked = isPauseTimerClicked;
    }

    public static int getIsResumeClicked() {
        return isResumeClicked;
    }

    public static void setIsResumeClicked(int isResumeClicked) {
        JavaBean.isResumeClicked = isResumeClicked;
    }

    public static int getIsECControlEnabled() {
        return isECControlEnabled;
    }

    public static void setIsECControlEnabled(int isECControlEnabled) {
        JavaBean.isECControlEnabled = isECControlEnabled;
    }

    public static int getIsPHorECEnabled() {
        return isPHorECEnabled;
    }

    public static void setIsPHorECEnabled(int isPHorECEnabled) {
        JavaBean.isPHorECEnabled = isPHorECEnabled;
    }

    public static int getVersionNumber() {
        return versionNumber;
    }

    public static void setVersionNumber(int versionNumber) {
        JavaBean.versionNumber = versionNumber;
    }

    public static ArrayList<String> getUsedValves() {
        return usedValves;
    }

    public static void setUsedValves(ArrayList<String> usedValves) {
        JavaBean.usedValves = usedValves;
    }

    public static int getSensorNumber() {
        return sensorNumber;
    }

    public static void setSensorNumber(int sensorNumber) {
        JavaBean.sensorNumber = sensorNumber;
    }

    public static String getHighValue() {
        return highValue;
    }

    public static void setHighValue(String highValue) {
        JavaBean.highValue = highValue;
    }

    public static String getOffValue() {
        return offValue;
    }

    public static void setOffValue(String offValue) {
        JavaBean.offValue = offValue;
    }

    public static String getSensorBased() {
        return sensorBased;
    }

    public static void setSensorBased(String sensorBased) {
        JavaBean.sensorBased = sensorBased;
    }

    public static String getCurrentSensorHigh() {
        return currentSensorHigh;
    }

    public static void setCurrentSensorHigh(String currentSensorHigh) {
        JavaBean.currentSensorHigh = currentSensorHigh;
    }

    public static String getCurrentSensorLow() {
        return currentSensorLow;
    }

    public static void setCurrentSensorLow(String currentSensorLow) {
        JavaBean.currentSensorLow = currentSensorLow;
    }

    public static String getPreviousOFFValue() {
        return previousOFFValue;
    }

    public static void setPreviousOFFValue(String previousOFFValue) {
        JavaBean.previousOFFValue = previousOFFValue;
    }

    public static String getPreviousHighValue() {
        return previousHighValue;
    }

    public static void setPreviousHighValue(String previousHighValue) {
        JavaBean.previousHighValue = previousHighValue;
    }

    public static int getNoTheme() {
        return noTheme;
    }

    public static void setNoTheme(int noTheme) {
        JavaBean.noTheme = noTheme;
    }

    public static String getIsWatermarkEnabled() {
        return isWatermarkEnabled;
    }

    public static void setIsWatermarkEnabled(String isWatermarkEnabled) {
        JavaBean.isWatermarkEnabled = isWatermarkEnabled;
    }

    public static String getSelectedSensor() {
        return selectedSensor;
    }

    public static void setSelectedSensor(String selectedSensor) {
        JavaBean.selectedSensor = selectedSensor;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes items changes the list
     * every other reader sees.
     */
    public static ArrayList<String> getUsedSensors() {
        return usedSensors;
    }

    /**
     * Replaces the shared list object; a reference obtained earlier from getUsedSensors no longer
     * refers to the shared list after this call.
     */
    public static void setUsedSensors(ArrayList<String> usedSensors) {
        JavaBean.usedSensors = usedSensors;
    }

    public static int getIsSesorBased() {
        return isSesorBased;
    }

    public static void setIsSesorBased(int isSesorBased) {
        JavaBean.isSesorBased = isSesorBased;
    }

    public static String getSensMeth() {
        return sensMeth;
    }

    public static void setSensMeth(String sensMeth) {
        JavaBean.sensMeth = sensMeth;
    }

    public static ArrayList<String> getSensPlot() {
        return sensPlot;
    }

    public static void setSensPlot(ArrayList<String> sensPlot) {
        JavaBean.sensPlot = sensPlot;
    }

    /**
     * Starts as an empty string like the sensor name fields, so getLc returns null only if setLc
     * was given null.
     */
    private static String lc = "";

    public static String getLc() {
        return lc;
    }

    public static void setLc(String lc) {
        JavaBean.lc = lc;
    }

    /**
     * Returns the boxed value as stored, which may be null if a caller set null.
     */
    public static Boolean getWificonnected() {
        return wificonnected;
    }

    public static void setWificonnected(Boolean wificonnected) {
        JavaBean.wificonnected = wificonnected;
    }

    public static Socket getSocket() {
        return socket;
    }

    /**
     * Overwrites the previous reference without closing it; the old socket is left to whoever else
     * still holds it.
     */
    public static void setSocket(Socket socket) {
        JavaBean.socket = socket;
    }

    public static Boolean getLoadedfromlocal() {
        return loadedfromlocal;
    }

    public static void setLoadedfromlocal(Boolean loadedfromlocal) {
        JavaBean.loadedfromlocal = loadedfromlocal;
    }

    public static String getSensor1() {
        return sensor1;
    }

    public static void setSensor1(String sensor1) {
        JavaBean.sensor1 = sensor1;
    }

    public static String getSensor2() {
        return sensor2;
    }

    public static void setSensor2(String sensor2) {
        JavaBean.sensor2 = sensor2;
    }

    public static String getSensor3() {
        return sensor3;
    }

    public static void setSensor3(String sensor3) {
        JavaBean.sensor3 = sensor3;
    }

    public static String getPressureEnabled() {
        return pressureEnabled;
    }

    public static void setPressureEnabled(String pressureEnabled) {
        JavaBean.pressureEnabled = pressureEnabled;
    }

    public static String getFlowEnabled() {
        return flowEnabled;
    }

    public static void setFlowEnabled(String flowEnabled) {
        JavaBean.flowEnabled = flowEnabled;
    }

    public static String getSecondPacket() {
        return secondPacket;
    }

    public static void setSecondPacket(String secondPacket) {
        JavaBean.secondPacket = secondPacket;
    }

    /**
     * Returns the boxed Integer; callers assigning it to an int unbox it and would fail on a
     * stored null.
     */
    public static Integer getWlimode() {
        return wlimode;
    }

    public static void setWlimode(Integer wlimode) {
        JavaBean.wlimode = wlimode;
    }

    public static String getTankfeetwli() {
        return tankfeetwli;
    }

    public static void setTankfeetwli(String tankfeetwli) {
        JavaBean.tankfeetwli = tankfeetwli;
    }

    public static String getUnitWli() {
        return unitWli;
    }

    public static void setUnitWli(String unitWli) {
        JavaBean.unitWli = unitWli;
    }

    public static String getSensLimitCyclicTimer() {
        return sensLimitCyclicTimer;
    }

    public static void setSensLimitCyclicTimer(String sensLimitCyclicTimer) {
        JavaBean.sensLimitCyclicTimer = sensLimitCyclicTimer;
    }

    public static String getSensLimitCyclicFlow() {
        return sensLimitCyclicFlow;
    }

    public static void setSensLimitCyclicFlow(String sensLimitCyclicFlow) {
        JavaBean.sensLimitCyclicFlow = sensLimitCyclicFlow;
    }

    /**
     * Returns the shared list instance, the same one seeded empty in the field declaration unless
     * replaced.
     */
    public static ArrayList<String> getViewOnlyDevices() {
        return viewOnlyDevices;
    }

    public static void setViewOnlyDevices(ArrayList<String> viewOnlyDevices) {
        JavaBean.viewOnlyDevices = viewOnlyDevices;
    }

    public static Integer getIsViewOnly() {
        return isViewOnly;
    }

    /**
     * Stores the boxed value as given; null is accepted here and surfaces only when a reader
     * unboxes it.
     */
    public static void setIsViewOnly(Integer isViewOnly) {
        JavaBean.isViewOnly = isViewOnly;
    }

    public static String getSoftwareVersion() {
        return softwareVersion;
    }

    /**
     * Starts as an empty string, so an unset version reads as "" rather than null.
     */
    public static void setSoftwareVersion(String softwareVersion) {
        JavaBean.softwareVersion = softwareVersion;
    }
}
