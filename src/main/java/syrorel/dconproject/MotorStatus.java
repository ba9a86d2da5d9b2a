/*
 * Shows the live state of one irrigation unit (motor, electricity and phase readings, valves,
 * timers, fertigation tanks, soil sensors and weather) and sends it commands. Data arrives as
 * comma-separated packets that are cached in JavaBean and routed by packetResponse on their header
 * number. They come from MQTT, from the dashboard HTTP response parsed in refreshTimerResponse, or
 * from the TCP socket in ClientThread while the phone is joined to the unit's own Wi‑Fi.
 * packetLiveDetails, or checkEnabledTimer plus slaveLivePacket for a slave motor, copy the live
 * packet into shared fields (motorStatus, electricity, phaseStatus, lastControl, enabledMode,
 * timerModeED) that the click handlers and timer displays read later. Commands go out through
 * publishCmdWifi or MQTTConnection.publishCmdMQTT, and most of them make the motor image blink
 * until cmd_status reports a result or a minute passes.
 */
package syrorel.dconproject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.islamkhsh.CardSliderIndicator;
import com.github.islamkhsh.CardSliderViewPager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import me.itangqi.waveloadingview.WaveLoadingView;

import syrorel.dconproject.cpnTimer.CPNTimerValveDetail;
import syrorel.dconproject.modeSetting.BackwashMode;
import syrorel.dconproject.modeSetting.ManualMode;
import syrorel.dconproject.modeSetting.fertilizer.FertilizerValveDisplay;
import syrorel.dconproject.viewStatus.ViewStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Implements packetResponse and getUrlResponse so packets and HTTP replies from shared helpers
 * land here; setData from the same interfaces is left empty.
 */
public class MotorStatus extends AppCompatActivity implements MotorStatusInterface, ViewStatusInterface {

    View fertilizerTopVw;
    GifImageView agitatorGif;
    View yellowPhaseVW;
    CardSliderIndicator indicator;
    ArrayList<String> senCommList;
    CardSliderViewPager sensorCardView;
    View sensorVW;
    LinearLayout fertilizerLL;
    View fertilizerBottomVm;
    GifImageView tankGif;
    View redPhaseVW;
    View bluePhaseVW;
    LinearLayout yellowPhaseLL;
    TextView yellowAmpsTV;
    TextView yellowVoltageTV;
    LinearLayout bluePhaseLL;
    TextView blueAmpsTV;
    TextView blueVoltageTv;
    LinearLayout redPhaseLL;
    TextView redAmpsTV;
    TextView redVoltageTV;
    public TextView valveCountTv;
    TextView yetToStartTv;

    public TextView phValueTV;
    public TextView ecValueTV;
    public TextView onOffStatusTV;
    public TextView powerBackTV;
    public TextView lastUpdateTV;
    public TextView lastControlTV;
    ImageView bulbImg;
    TextView prevGroupNameTV;
    TextView prevRunTimeTV;
    TextView previousCompletedTV;
    TextView nextGroupNameTV;
    TextView nextRunTimeTV;
    LinearLayout prevTimerLinearLayout;
    LinearLayout nextTimerLinearLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    public TextView lastStatusTV;
    ImageView motorImage;
    ImageView valveImage;
    public TextView remainingTimeTV;

    public TextView runTimeTV;
    public TextView modeStatusTV;
    LinearLayout voltageLinearLayout;
    TextView flowRateTV;
    TextView todayFlowTitleTV;
    TextView flowRateTitleTV;
    TextView todayFlowTV;
    TextView pressureTV;
    ImageView prevTimerWarningImg;
    ImageView tankSolutionImg;
    WaveLoadingView wliImage;
    TextView wliTV;
    LinearLayout wliLL;
    Dialog dialog;
    LinearLayout phecLL;
    View phecVW;

    TextView manualModeTV, cyclicTimerTV, cyclicFlowTV, realTimeBasedTV, fertigationModeTV, backwashModeTV, pauseResumeTV,
            sensorFlowTv, sensorRunTV, manualModeOffTV, offTV, cancelTV, cyclicTimerSensTV, cyclicFlowSensTV;
    View cyclicTimerSensVw, cyclicFlowSensVw;
    View manualModeVw, cyclicTimerVw, cyclicFlowVw, realTimeBasedVw, fertigationModeVw, backwashModeVw, pauseResumeVw,
            sensorFlowVw, sensorRunVw, manualModeOffVw, offVw, cancelVw;
    SharedPreferences sharedPreferences;
    /**
     * Aliases for the View visibility constants, passed as the last argument of alertTvGone and
     * fertilizerLayout.
     */
    int visibleGone = View.GONE;
    int visibleView = View.VISIBLE;
    /**
     * Set to 1 when the resume prompt is built in pauseResumeTvClick; on OK, alert copies it into
     * JavaBean so publishCmdWifi prefixes the user code with 'R', and Cancel clears it.
     */
    int isResumeclicked = 0;


    /**
     * curGroupName starts as "NoTimer", the value curTimerImageClicked checks before opening timer
     * details. dispPhaseFailTxt names the phase whose amps label currently reads "Phase Fail"
     * ("R", "Y" or "B"), so packet6Details skips overwriting that label; "No" means none.
     * redCurrent keeps the red-phase current from the sixth packet, and setMotorImage reads it for
     * motor status 3.
     */
    String curTimerData, prevTimerData, nextTimerData, electricity, motorStatus, prevNextGroupName, curGroupName = "NoTimer",
            groupNameResume, phaseStatus, lastControl, curRunTime, valveRuntime, valveRemainingTime, dryRunData,
            dispPhaseFailTxt = "No", redCurrent = "", voltageEDPtoN;

    String motorONTxt = "ON";
    String motorOFFTxt = "OFF";
    String noValvesONTxt = "No Valves ON";
    String manualModeTxt = "Manual Mode";
    String noTimerTxt = "No Timer";
    String phaseFailTxt = "Phase Fail";
    String timerModeTxt = "Timer Mode";
    String disabledTxt = "No Timer Today";
    /**
     * The string "null" means the dashboard reported no paused timer; otherwise it holds the
     * pass_res JSON and the pause entry in the motor menu turns into a resume entry.
     */
    String pauseResumeResponse = "null";
    /**
     * The pH and EC flags stay "0" until an eighth packet with more than 20 fields sets them, so
     * until then the pH and EC readings show "Not Installed".
     */
    String flowMeterED, timerModeStatus, dry_overload, isPHEnabled = "0", isECEnabled = "0", onValves;
    String commErrValves, notOnValves, notOffValves;
    String fertiLastStatusData;
    private String[] dryRunDetails;
    private Handler handler;

    String timerResponse = "";
    String timeFlowResume[], timerModeResume;
    String timerNumResume, timerTypeResume, timerModeED;
    /**
     * isChangePrevTimer keeps the previous-timer field from the last live packet so
     * checkEnabledTimer can spot a change. isPreviousTimerMode keeps the last enabled mode so
     * checkPreviousTimerMode can do the same. Both changes trigger sendUrlDelay to fetch fresh
     * timer data.
     */
    String enabledMode, prevRunTimer = "", isChangePrevTimer = "", isPreviousTimerMode = "0";
    String tensometerValue = "0", pressureBar;
    /**
     * isCommunication is true while the last live packet is under an hour old, and the motor menu
     * needs it. isRefreshCmdSent blocks a second "?" refresh command for ten seconds after one is
     * sent.
     */
    boolean isCommunication, isRefreshCmdSent;
    CountDownTimer timerSendUrl, OffTimerBlink;
    /**
     * When 1, refreshTimerResponse ignores the live and sixth packets in the dashboard reply.
     * sendUrlDelay sets it; onStart and refreshMQTTConnection reset it to 0.
     */
    int omitLivePacket;
    CountDownTimer timerBlink;
    private ProgressDialog progressDialog;
    String checkMainValve1, checkMainValve2;
    ArrayList<String> onValveArrList;
    private RequestQueue createVolleyObject;
    Intent intent;
    private Handler handlerfortcp;
    SensorAdapterMotor sensorAdapter = null;
    ArrayList<String> timerNum, dcList, dateTimeList, lowValue, highValue, mediumList, nextOnList, sensorName,
            tempList, tempLastList, comm, sensorNoList;
    ArrayList<String> viewOnlyDevices = new ArrayList<>();
    String[] dateTime;
    DecimalFormat decimalFormatTime;
    Typeface normalFont, digitalFont;
    /**
     * count flips between 0 and 1 on every blink tick, so changeImage alternates the ON and OFF
     * motor images.
     */
    int count, no = 1;
    int checkTheme = 1;
    Boolean wificonnected = false;
    /**
     * Becomes 1 once a ClientThread has been started, so repeated onResume calls do not open a
     * second socket. The Wi‑Fi disconnect menu item and connectFailed reset it to 0.
     */
    int alreadystarted = 0;
    private RequestQueue createVolleyObjectSensor;
    public static final int SERVERPORT = 9000;
    public String SERVER_IP = "192.168.4.1";
    /**
     * Static so the static publishCmdWifi can reach the socket. A new instance replaces it
     * whenever onResume starts a connection.
     */
    private static ClientThread clientThread;
    /**
     * motorClick stays false until two seconds after onResume. A motor tap in that window sets
     * clickedMotor, and startTimer replays the tap when the wait ends.
     */
    Boolean motorClick = false, clickedMotor = false;
    private Menu menu;
    String dripID;
    String ipAddress;
    MQTTConnection mqttConnection;
    private LinearLayout rainlinear;
    private View rainlinearline;
    private TextView rainlastsync;

    private TextView rainfall;

    private TextView windspeed;

    private TextView winddriection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motor_status);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // "LoginFile" holds the settings for all units, so most keys read here are prefixed with
        // dripID to keep units apart.
        sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        // If the stored set exists, a list copy of it becomes JavaBean's view-only list; otherwise
        // the list JavaBean already holds is cleared, so view-only mode ends up off for every
        // unit.
        Set<String> myArrayList = sharedPreferences.getStringSet("viewOnlyDevices", null);
        if (myArrayList != null) {
            ArrayList<String> viewArrayList = new ArrayList<>(myArrayList);
            JavaBean.setViewOnlyDevices(viewArrayList);
        } else {
            ArrayList<String> viewArrayList = JavaBean.getViewOnlyDevices();
            viewArrayList.clear();
        }
        // The theme is stored as a string, and parseInt throws if it is not a number. Only theme 0
        // binds views below; theme 1 leaves them all unbound and onStart hands over to
        // MotorStatusNew.
        checkTheme = Integer.parseInt(sharedPreferences.getString("theme", "0"));

        if (checkTheme == 0) {
            swipeRefreshLayout = findViewById(R.id.motorStatusRefreshID);
            voltageLinearLayout = findViewById(R.id.voltageLayoutID);
            fertilizerLL = findViewById(R.id.fertilizerLLID);
            lastUpdateTV = findViewById(R.id.lastUpdateID);
            redVoltageTV = findViewById(R.id.redVolID);
            redAmpsTV = findViewById(R.id.redAmpsId);
            yellowVoltageTV = findViewById(R.id.yellowVolID);
            yellowAmpsTV = findViewById(R.id.yellowAmpsID);
            blueVoltageTv = findViewById(R.id.blueVolID);
            blueAmpsTV = findViewById(R.id.blueAmpsID);
            motorImage = findViewById(R.id.motorImgID);
            lastControlTV = findViewById(R.id.lastControlID);
            lastStatusTV = findViewById(R.id.lastStatusID);
            onOffStatusTV = findViewById(R.id.onOffStatusID);
            powerBackTV = findViewById(R.id.powerBackID);
            valveImage = findViewById(R.id.valveImgID);
            prevTimerWarningImg = findViewById(R.id.warningPrevTimerImgID);
            modeStatusTV = findViewById(R.id.modeStatusID);
            bulbImg = findViewById(R.id.bulbOnImgID);
            valveCountTv = findViewById(R.id.valveCountID);
            runTimeTV = findViewById(R.id.runtimeID);
            remainingTimeTV = findViewById(R.id.remainingTimeID);
            pressureTV = findViewById(R.id.pressureBarID);
            todayFlowTitleTV = findViewById(R.id.flowTitleID);
            flowRateTitleTV = findViewById(R.id.flowRateTitleID);
            todayFlowTV = findViewById(R.id.todayFlowID);
            flowRateTV = findViewById(R.id.flowRateID);
            prevGroupNameTV = findViewById(R.id.prevGroupNameID);
            prevRunTimeTV = findViewById(R.id.prevRunTimeID);
            nextGroupNameTV = findViewById(R.id.nextGroupNameID);
            nextRunTimeTV = findViewById(R.id.nextRunTimeID);
            previousCompletedTV = findViewById(R.id.previousCompletedTVID);
            phValueTV = findViewById(R.id.pHValueID);
            ecValueTV = findViewById(R.id.ecValueID);
            prevTimerLinearLayout = findViewById(R.id.prevTimerLinearID);
            nextTimerLinearLayout = findViewById(R.id.nextTimerLinearID);
            yellowPhaseLL = findViewById(R.id.yellowPhaseLLID);
            bluePhaseLL = findViewById(R.id.bluePhaseLLID);
            redPhaseLL = findViewById(R.id.redPhaseLLID);
            redPhaseVW = findViewById(R.id.redPhaseViewID);
            yellowPhaseVW = findViewById(R.id.yellowPhaseViewID);
            bluePhaseVW = findViewById(R.id.bluePhaseViewID);
            fertilizerTopVw = findViewById(R.id.fertilizerTopViewID);
            fertilizerBottomVm = findViewById(R.id.fertilizerViewID);
            tankGif = findViewById(R.id.fertilizerGifImgID);
            agitatorGif = findViewById(R.id.agitatorGifImgID);
            tankSolutionImg = findViewById(R.id.tankAvailableImgMSID);
            phecLL = findViewById(R.id.phecLLID);
            phecVW = findViewById(R.id.phecViewID);
            yetToStartTv = findViewById(R.id.yetToStartTv);

            // dripID is the unit id used in every URL and preference key on this screen, so it
            // must be read before the calls further down.
            dripID = JavaBean.getUnitId();
            ipAddress = JavaBean.getIpAddress(this);
            rainlastsync = findViewById(R.id.rainlastsync);
            rainfall = findViewById(R.id.rainfall);
            windspeed = findViewById(R.id.windspeed);
            winddriection = findViewById(R.id.winddriection);
            rainlinear = findViewById(R.id.rainlinear);
            rainlinearline = findViewById(R.id.rainlinearline);


            // The view-only flag is reset for every unit and set to 1 only when this unit's id is
            // in the list; motorImageClicked reads it to refuse commands.
            JavaBean.setIsViewOnly(0);
            viewOnlyDevices = JavaBean.getViewOnlyDevices();
            if (viewOnlyDevices.contains(dripID)) {
                JavaBean.setIsViewOnly(1);
            }
            sensorCardView = findViewById(R.id.sensorCardViewID);
            indicator = findViewById(R.id.indicator);
            sensorVW = findViewById(R.id.sensorVWID);

            timerNum = new ArrayList<>();
            sensorName = new ArrayList<>();
            lowValue = new ArrayList<>();

            highValue = new ArrayList<>();
            mediumList = new ArrayList<>();
            dcList = new ArrayList<>();
            dateTimeList = new ArrayList<>();
            nextOnList = new ArrayList<>();
            comm = new ArrayList<>();
            tempList = new ArrayList<>();
            tempLastList = new ArrayList<>();
            senCommList = new ArrayList<>();
            sensorNoList = new ArrayList<>();
            swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
            // The "00" pattern pads hours and minutes to two digits in addSeconds, so 3 hours and
            // 5 minutes become "03:05".
            decimalFormatTime = new DecimalFormat("00");
            normalFont = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            // The digital font is used for the amps readings; setNormalFont switches a reading
            // back to sans-serif when it shows "Phase Fail".
            digitalFont = Typeface.createFromAsset(getAssets(), "font/digital_7.ttf");
            wliLL = findViewById(R.id.wliDisplayLLID);

            // The water level panel starts hidden; packet6Details shows it only when
            // packet2Details has set water level mode 1.
            wliLL.setVisibility(View.GONE);
            wliTV = findViewById(R.id.wliLevelTVID);
            wliImage = findViewById(R.id.wliTankID);
            wliLLClcik();
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            // Uses the flow meter state saved for this unit until packet8Details reads a fresh one
            // from the eighth packet.
            flowMeterED = sharedPreferences.getString(dripID + "FlowMeter", "Disabled");
            mqttConnection = new MQTTConnection();
            mqttSetupConnection();
            handler = new Handler();
            handlerfortcp = new Handler();
            yetToStartTv.setText("Yet to Start");
            // Two request queues: one for general dashboard and timer calls, and one for the
            // sensor node list fetched in sendSensorModeUrl.
            createVolleyObject = Volley.newRequestQueue(this);
            createVolleyObjectSensor = Volley.newRequestQueue(this);
            // The 24-hour flag must be set before any time is formatted, and the timer JSON must
            // be loaded before onStart calls valveResponse, which reads curTimerData,
            // prevTimerData and nextTimerData.
            check24HoursEnable();
            getTimerDataFromIntent();
            swipeRefresh();
            motorImageClicked();
            valveImageClicked();
            prevNextTimerLayoutClick();
            voltageChangeClick();
            fertilizerLayoutClick();
            tankSolutionImgClick();
            rechargeRemainder();
            rainfallinfo();
        }
    }

    /**
     * Turns degrees into a 16-point compass name by scaling to tenths, wrapping at 3600 and
     * dividing by 225 (22.5 degrees per point). For example, 200 gives 2000 / 225 = 8.9, which
     * rounds to 9, "SSW"; 355 gives 15.8, which rounds to 16, the repeated "N" that closes the
     * table.
     */
    public static String DegreesToCardinalDetailed(double d) {
        String[] cardinalDirections = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW",
                "NW", "NNW", "N"};
        return cardinalDirections[(int) Math.round(((d * 10) % 3600) / 225)];
    }

    /**
     * Reads the weather packet (header 12). Field 2 is split on '!' and its second piece is the
     * sync time; fields 3, 4 and 5 are rainfall, wind speed and wind direction in degrees. The
     * string "null" means no packet has arrived, and the weather row and its divider are hidden.
     */
    private void rainfallinfo() {
        String rainpacket = JavaBean.gettwoelthPacket();
        if ("null".equals(rainpacket)) {
            rainlinear.setVisibility(View.GONE);
            rainlinearline.setVisibility(View.GONE);

        } else {
            String[] rainarray = rainpacket.split(",");
            String array3 = rainarray[2];
            String[] rainclock = array3.split("!");
            rainlastsync.setText(rainclock[1]);

            String rainvalue = rainarray[3];
            rainfall.setText(rainvalue);

            String windvalue = rainarray[4];
            windspeed.setText(windvalue);

            String winddri = rainarray[5];
            double windaction = Double.parseDouble(winddri);
            String windNew = DegreesToCardinalDetailed(windaction);
            // The raw degrees are shown together with the compass name, for example 200 becomes
            // "200° SSW".
            winddriection.setText(winddri + "° " + windNew);


        }

    }

    /**
     * The sensor cards appear only when the eighth packet enabled watermark sensors (field 23
     * equal to "1"); in that case the sensor list is also fetched from the server.
     */
    private void sensorModeDisplay() {
        if (JavaBean.getIsWatermarkEnabled().equals("1")) {
            sensorCardView.setVisibility(View.VISIBLE);
            sensorVW.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            sendSensorModeUrl();
        } else {
            sensorCardView.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            sensorVW.setVisibility(View.GONE);
        }
    }

    private void wliLLClcik() {
        wliLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MotorStatus.this, wliGraph.class);
                startActivity(intent);
            }
        });
    }

    private void check24HoursEnable() {
        // Any stored value other than "enable", including a missing key, selects the 12-hour
        // display.
        if (sharedPreferences.getString("24HourFormat", "disable").equals("enable")) {
            JavaBean.setTwentyFourHoursEnable(true);
        } else {
            JavaBean.setTwentyFourHoursEnable(false);
        }
    }

    /**
     * Runs every time the screen becomes visible, so all panels are rebuilt from the packets
     * cached in JavaBean before fresh data arrives.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // With theme 1 the first start opens MotorStatusNew and sets the NoTheme flag; the next
        // start of this screen sees the flag and finishes, so only the new screen remains.
        if (checkTheme == 1 && JavaBean.getNoTheme() == 0) {
            startActivity(new Intent(this, MotorStatusNew.class));
            JavaBean.setNoTheme(1);
        } else if (JavaBean.getNoTheme() == 1) {
            finish();
        } else {

            // Cleared so the dashboard reply requested below is allowed to replace the live and
            // sixth packets.
            omitLivePacket = 0;
            startBlink();
            // The eighth packet goes first because it sets flowMeterED, the sensor count and the
            // pH/EC flags that the live packet display reads.
            packet8Details();
            // A master or single motor draws everything from its own live packet; a slave takes
            // timer fields from the master packet in checkEnabledTimer and its motor fields from
            // its own packet.
            if (JavaBeanMultiMotor.isMaster()) {
                packetLiveDetails();
            } else {
                checkEnabledTimer();
                slaveLivePacket();
            }
            // The second packet comes before the sixth because it sets the water level mode and
            // unit that packet6Details uses. The first packet sets phase sensing for the motor
            // menu, and the fourth sets the user code that command messages carry.
            packet2Details();
            packet6Details();
            packetFirstDetail();
            packet4Details();
            String currentDate = GettingData.getDate();
            // Requests today's valve list, the timer list and the fertigation timers; each reply
            // is told apart by a marker in its text in getUrlResponse.
            urlAction("action=dcon_node&method=get_all_valve&from=" + currentDate + "&to=" + currentDate + "&serial_no=" + dripID);
            urlAction("action=dcon_timer&method=select&serial_no=" + dripID);
            urlAction("action=ferti&type=get&serial_no=" + dripID);
            httpSendUrl();
            // Draws the current, previous and next timers from the JSON cached in JavaBean; the
            // dashboard request above replaces them when its reply arrives.
            valveResponse();
        }
    }

    /**
     * The blink marker is "randomNumber@dateTime", written when an ON command is sent. If the
     * difference from that time is zero days, hours and minutes, the command is recent and the
     * blink restarts; otherwise the marker is cleared.
     */
    private void startBlink() {
        String randomNumBlink = sharedPreferences.getString(dripID + "randomNumBlink", "");
        if (!randomNumBlink.equals("")) {
            String str = randomNumBlink.split("@")[1];
            int[] myResult = MultiMotorGettingData.dateTimeDifference(str);
            int days = myResult[0];
            int hours = myResult[1];
            int minute = myResult[2];
            if (days == 0 && hours == 0 && minute == 0) {
                stopBlinkTimer();
                blinkTimer();
            } else {
                stopBlinkTimer();
                sharedPreferences.edit().putString(dripID + "randomNumBlink", "").apply();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // getCurrentSsid returns null when Wi‑Fi is not connected; Android reports the SSID inside
        // quotes, which is why a contains check is used below.
        String wifiSSID = getCurrentSsid(MotorStatus.this);
        wificonnected = JavaBean.getWificonnected();
        if (wifiSSID != null) {
            // The phone counts as joined to the unit's own network when the SSID contains the
            // device name stored by setLastSync.
            if (wifiSSID.contains(JavaBean.getFieldName())) {
                if (menu != null) {
                    MenuItem item = menu.findItem(R.id.wificonnectID);
                    item.setIcon(R.drawable.wifiicongreen);
                    item.setTitle("Wifi connected");
                    // MQTT is dropped while on the unit's Wi‑Fi, and the back arrow, status and
                    // settings items are hidden so commands go only through the socket.
                    if (mqttConnection.mqttIsConnected(MotorStatus.this)) {
                        MQTTConnection.mqttUnSubscribe();
                        MQTTConnection.mqttDisconnect();
                    }
                    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
                    menu.findItem(R.id.mainPageViewID).setVisible(false);
                    menu.findItem(R.id.main_page_setting).setVisible(false);
                }
                wificonnected = true;
                // alreadystarted keeps a second socket thread from starting when onResume runs
                // again.
                if (alreadystarted == 0) {
                    clientThread = new ClientThread();
                    new Thread(clientThread).start();
                    alreadystarted = 1;
                }
                // Previous and next timer data are set to "null" so their panels ignore taps while
                // in Wi‑Fi mode.
                prevGroupNameTV.setText("");
                prevRunTimeTV.setText("In Wifi Mode");
                previousCompletedTV.setText("");
                nextGroupNameTV.setText("");
                nextRunTimeTV.setText("In Wifi Mode");
                yetToStartTv.setText("");
                prevTimerData = "null";
                nextTimerData = "null";
            } else if (wifiSSID.contains("unknown")) {
                Toast.makeText(MotorStatus.this, "Please grant all permissions," +
                        "turn on your location and then retry.", Toast.LENGTH_SHORT).show();
                wificonnected = false;
            } else {
                wificonnected = false;
            }
        } else {
            wificonnected = false;
        }
        JavaBean.setWificonnected(wificonnected);
        clickedMotor = false;
        // Opens the two-second window during which motor taps are held back.
        startTimer();
    }

    /**
     * Only onFinish does anything. After two seconds it enables motor taps, closes any "Loading"
     * dialog and replays a tap made during the wait.
     */
    private void startTimer() {
        new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                motorClick = true;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (clickedMotor) {
                    motorImageClickFunction();
                }
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked while connected to the unit's Wi‑Fi so the socket is not left open
        // behind a closed screen.
        if (wificonnected) {
            GettingData.showToast(MotorStatus.this, "Disconnect wifi and then move back");
        } else {
            super.onBackPressed();
        }
    }

    // Called from the socket thread; hands the received packet to the UI thread.
    public void showMessage(final String message) {
        handlerfortcp.post(new Runnable() {
            @Override
            public void run() {
                packetResponse(message);
                GettingData.showToast(MotorStatus.this, "response:" + message);
            }
        });
    }

    public static void publishCmdWifi(final String msg, final Context context, final String myCmd) {
        if (JavaBean.getWificonnected()) {
            int randomNum = GettingData.generateRandomNumber();
            String dripID = JavaBean.getUnitId();
            String message;
            String curUser = JavaBean.getCurrentUser();
            JavaBean.setIsTryAgain(false);
            // Only ON commands store the blink marker read by startBlink and packetLiveDetails;
            // the random number in it is later checked with cmd_status.
            if (myCmd.equals("ON")) {
                context.getSharedPreferences("LoginFile", Context.MODE_PRIVATE).edit().
                        putString(dripID + "randomNumBlink", randomNum + "@" + GettingData.getCurrentDateTime()).apply();
            }
            String fNumber = JavaBean.getLoginNumber();
            message = "DATA=" + randomNum + "-" + "ad" + "$" + msg + "@" + curUser + "$" + curUser + "!" +
                    dripID + "!" + "$" + fNumber;
            // A pause replaces the first letter of the user code with 'U' and a resume with 'R',
            // so "A1" becomes "U1" or "R1"; lastControlBy reverses this when the code comes back.
            // Each flag is cleared once used.
            if (JavaBean.getIsPauseTimerClicked() == 1) {
                StringBuilder sb;
                sb = new StringBuilder(curUser);
                sb.setCharAt(0, 'U');
                curUser = sb.toString();
                message = "DATA=" + randomNum + "-" + "ad" + "$" + msg + "@" + curUser + "$" + curUser + "!" +
                        dripID + "!" + "$" + fNumber;
                JavaBean.setIsPauseTimerClicked(0);
            }
            if (JavaBean.getIsResumeClicked() == 1) {
                StringBuilder sb;
                sb = new StringBuilder(curUser);
                sb.setCharAt(0, 'R');
                curUser = sb.toString();
                message = "DATA=" + randomNum + "-" + "ad" + "$" + msg + "@" + curUser + "$" + curUser + "!" +
                        dripID + "!" + "$" + fNumber;
                JavaBean.setIsResumeClicked(0);
            }
            // clientThread is null when the socket was never opened or has been dropped, and then
            // the message is not sent.
            if (clientThread != null) {
                clientThread.sendMessage(message);
            }
        } else {
            GettingData.showToast(context, "Try Again!");
        }
    }

    /**
     * Blinks the motor image every half second for up to one minute, about 120 toggles. onFinish
     * clears the marker and redraws from the cached packet so the real status image returns.
     */
    private void blinkTimer() {
        timerBlink = new CountDownTimer(60000, 500) {
            public void onTick(long millisUntilFinished) {
                changeImage();
            }

            public void onFinish() {
                sharedPreferences.edit().putString(dripID + "randomNumBlink", "").apply();
                if (JavaBeanMultiMotor.isMaster()) {
                    packetLiveDetails();
                } else {
                    checkEnabledTimer();
                    slaveLivePacket();
                }
            }
        }.start();
    }

    /**
     * Asks the server whether the command with this random number has been handled; the reply goes
     * through makeServiceCall and getUrlResponse to randomNumStatus.
     */
    private void checkRandomNumUrl(String randomNum) {
        String url = this.ipAddress + "action=cmd_status&random_no=" + randomNum + "&serial_no=" + dripID;
        makeServiceCall(url);
    }

    /**
     * When "sent" is "2" or "0" the marker is cleared, the blink stops and the status is redrawn.
     * Any other value leaves the blink running until its minute ends. A JSON error is only logged.
     */
    private void randomNumStatus(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            String status = jsonObject.getString("sent");
            if (status.equals("2") || status.equals("0")) {
                sharedPreferences.edit().putString(dripID + "randomNumBlink", "").apply();
                stopBlinkTimer();
                if (JavaBeanMultiMotor.isMaster()) {
                    packetLiveDetails();
                } else {
                    checkEnabledTimer();
                    slaveLivePacket();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With count 1 the ON image is shown and count becomes 0; otherwise the OFF image is shown and
     * count becomes 1.
     */
    private void changeImage() {
        if (count == 1) {
            count = 0;
            motorImageType("motorON");
        } else {
            motorImageType("motorOff");
            count = 1;
        }
    }

    /**
     * Offers to switch the per-unit voltage display between phase-to-neutral (the default) and
     * phase-to-phase; on OK, alert calls changeVoltageIndication.
     */
    void voltageChangeClick() {
        voltageLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voltageEDPtoN = sharedPreferences.getString(dripID + "voltageIndication", "enablePtoN");
                if (voltageEDPtoN.equals("enablePtoN")) {
                    alert("Enable Phase to Phase?", "voltageED");
                } else {
                    alert("Enable Phase to Neutral?", "voltageED");
                }
            }
        });
    }

    private void swipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // In Wi‑Fi mode only the "?" command goes over the socket. Otherwise MQTT is
                // reconnected if needed, the dashboard and fertigation data are fetched again, "?"
                // is published and the sensor list is reloaded.
                if (wificonnected) {
                    refreshCmd();
                } else {
                    refreshMQTTConnection();
                    fertilizerED();
                    refreshCmd();
                    sensorModeDisplay();
                }
            }
        });
    }

    /**
     * Sends "?" at most once per ten seconds. The Wi‑Fi path stops the spinner at once because no
     * HTTP reply follows; the MQTT path leaves it for the dashboard reply or an HTTP error to
     * stop. If both links are up, both publish.
     */
    private void refreshCmd() {
        if (!isRefreshCmdSent) {
            Boolean mqttIsConnected = mqttConnection.mqttIsConnected(this);
            if (wificonnected) {
                isRefreshCmdSent = true;
                publishCmdWifi("?", this, "");
                refreshTimer();
                swipeRefreshLayout.setRefreshing(false);
            }
            if (mqttIsConnected) {
                isRefreshCmdSent = true;
                MQTTConnection.publishCmdMQTT("?", MotorStatus.this, "");
                refreshTimer();
            }
        }
    }

    /**
     * Only onFinish matters: after ten seconds another refresh command is allowed.
     */
    private void refreshTimer() {
        new CountDownTimer(10000, 1000) {
            public void onFinish() {
                isRefreshCmdSent = false;
            }

            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    /**
     * With internet, clears omitLivePacket, requests the dashboard and reconnects MQTT only if it
     * is down. Without internet, a toast is shown and the spinner stops.
     */
    private void refreshMQTTConnection() {
        if (GettingData.checkInternetConnection(this)) {
            omitLivePacket = 0;
            httpSendUrl();
            if (!mqttConnection.mqttIsConnected(this)) {
                mqttConnection.setupMqttConnection(this);
                MQTTConnection.mqttConnect();
            }
        } else {
            GettingData.showToast(this, "No  Internet Connection");
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void mqttSetupConnection() {
        if (GettingData.checkInternetConnection(this)) {
            mqttConnection.setupMqttConnection(this);
            MQTTConnection.mqttConnect();
        } else {
            GettingData.showToast(this, "No Internet Connection");
        }
    }

    /**
     * The path is appended directly to the base from JavaBean.getIpAddress, so each path starts
     * with its "action=" parameter.
     */
    void urlAction(String path) {
        String url = ipAddress + path;
        makeServiceCall(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so onResume and the Wi‑Fi menu item can change items later; onResume skips the menu
        // changes while this is still null.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_main_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.mainPageViewID:
                intent = new Intent(MotorStatus.this, ViewStatus.class);
                startActivity(intent);
                break;
            case R.id.main_page_setting:
                intent = new Intent(MotorStatus.this, AllSettings.class);
                startActivity(intent);
                break;
            // When connected, the Wi‑Fi item sends "Disconnect" on the socket, restores the normal
            // menu and resets the Wi‑Fi state. When not connected, it opens the system Wi‑Fi
            // settings so the user can join the unit's network.
            case R.id.wificonnectID:
                if (wificonnected) {
                    MenuItem item1 = menu.findItem(R.id.wificonnectID);
                    item1.setIcon(R.drawable.wifiiconyellow);
                    item1.setTitle("Wifi disconnected");
                    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                    menu.findItem(R.id.mainPageViewID).setVisible(true);
                    menu.findItem(R.id.main_page_setting).setVisible(true);
                    if (clientThread != null) {
                        clientThread.sendMessage("Disconnect");
                        clientThread = null;
                        wificonnected = false;
                        JavaBean.setWificonnected(false);
                        alreadystarted = 0;
                    }
                } else {
                    Toast.makeText(this, "Please connect with device's wifi connection"
                            , Toast.LENGTH_LONG).show();
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

                }
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the SSID of the connected Wi‑Fi network (in quotes on Android), or null when Wi‑Fi
     * is not connected or no connection info is available.
     */
    public static String getCurrentSsid(Context context) {
        String ssid = null;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                ssid = connectionInfo.getSSID();
            }
        }
        return ssid;
    }

    /**
     * Counts the non-"0" entries in a dash-separated valve list and keeps them in onValveArrList.
     * For example, "3-0-5-0" gives 2.
     */
    int getONValveNum(String valve) {
        String valves[] = valve.split("-");
        onValveArrList = new ArrayList<>();
        for (String val : valves) {
            if (!val.equals("0")) {
                onValveArrList.add(val);
            }
        }
        return onValveArrList.size();
    }

    void motorImageClicked() {
        motorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // View-only units refuse motor commands with a toast.
                if (JavaBean.getIsViewOnly() == 0) {
                    motorImageClickFunction();
                } else {
                    Toast.makeText(MotorStatus.this, "In View Only Mode", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens the motor menu only after the two-second wait and while the last live packet is under
     * an hour old. A tap before the wait ends shows "Loading" and is replayed by startTimer. With
     * no communication nothing happens.
     */
    private void motorImageClickFunction() {
        if (isCommunication && motorClick) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // A unit with no mains power only shows a notice. The dry-run field is "flag-time":
            // flag "0", or flag "1" with "00:00", means no dry-run wait is left.
            if (electricity.equals("1")) {
                String[] value = dryRunData.split("-");

                if ((value[0].equals("1") && value[1].equals("00:00")) || value[0].equals("0")) {
                    // With phase sensing on, all four failure codes "1-R", "1-Y", "1-B" and "1--"
                    // block the menu; with it off, only "1-R" and "1-Y" do.
                    if ((JavaBean.isPhaseSensing() && (!phaseStatus.equals("1-B")) && (!phaseStatus.equals("1--")) && (!phaseStatus.equals("1-R")) && (!phaseStatus.equals("1-Y"))) ||
                            (!JavaBean.isPhaseSensing() && (!phaseStatus.equals("1-R")) && (!phaseStatus.equals("1-Y")))) {
                        motorImageAlert();
                    } else {
                        Toast.makeText(MotorStatus.this, "Phase Fail can't switch ON", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // While a dry-run wait is still counting down the user is warned with the
                    // remaining time; pressing OK still opens the menu through the
                    // "motorOnImgAlert" case in alert.
                    alert("Warning...!! \n\nRemaining time " + value[1], "motorOnImgAlert");
                }
            } else {
                GettingData.showSimpleAlert(this, "", "Unit is power OFF.");
            }
            // When not on Wi‑Fi, every permitted tap also checks MQTT and asks for a dashboard
            // refresh.
            if (!wificonnected) {
                refreshMQTTConnection();
            }
        } else if (!motorClick) {
            clickedMotor = true;
            createProgressDialog();
        }
    }

    private void createProgressDialog() {
        progressDialog = new ProgressDialog(MotorStatus.this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void valveImageClicked() {
        valveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curTimerImageClicked();
            }
        });
    }

    void curTimerImageClicked() {
        // Any main valve reporting "Error" (code 1 in the live packet) blocks the details. Enabled
        // modes 3 and 4 always open them; modes 1 and 0 open them only when a timer is named. An
        // OFF timer with no valves on shows a notice instead. Other modes do nothing.
        if (!(checkMainValve1.equals("Error")) && !(checkMainValve2.equals("Error"))) {

            if (enabledMode.equals("1") && !curGroupName.equals("NoTimer")) {
                if (onValves.contains("0-0-0-0-0-0-0-0-0-0") && curGroupName.equals("OFFTimer")) {
                    GettingData.showSimpleAlert(MotorStatus.this, "OFF Timer Running", "No Valve Status.");
                } else {
                    dataToCPN("currentTimer");
                }
            } else if (enabledMode.equals("3")) {
                dataToCPN("currentTimer");
            } else if (enabledMode.equals("4")) {
                dataToCPN("currentTimer");
            } else if (enabledMode.equals("0") && !curGroupName.equals("NoTimer")) {
                // In mode 0, a manual last control ("MAN" or "MM") opens the details even when the
                // valve list is empty.
                if (lastControl.equals("MAN") || lastControl.equals("MM")) {
                    dataToCPN("currentTimer");
                } else if (onValves.contains("0-0-0-0-0-0-0-0-0-0") && curGroupName.contains("OFFTimer")) {
                    GettingData.showSimpleAlert(MotorStatus.this, "OFF Timer", "No Valve Status.");
                } else {
                    dataToCPN("currentTimer");
                }
            }
        } else {
            GettingData.showSimpleAlert(MotorStatus.this, "Error", "Main Valve Communication Error, Please check the connection.");
        }
    }


    void prevNextTimerLayoutClick() {
        prevTimerLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string "null" means there is no previous or next timer, and the tap is
                // ignored.
                if (!prevTimerData.equals("null")) {
                    clickedPrevNextTimerData(prevTimerData, "previousTimer");
                }
            }
        });

        nextTimerLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!nextTimerData.equals("null")) {
                    clickedPrevNextTimerData(nextTimerData, "nextTimer");
                }
            }
        });
    }

    /**
     * Reads the timer name and its valve list, "on_valves" for the previous timer and "valves" for
     * the next. Malformed JSON is only logged.
     */
    void clickedPrevNextTimerData(String timerData, String whichTimer) {
        {
            try {
                String valve;
                JSONObject jsonObject = new JSONObject(timerData);
                prevNextGroupName = jsonObject.getString("timer_name");
                if (whichTimer.equals("previousTimer")) {
                    valve = jsonObject.getString("on_valves");
                } else {
                    valve = jsonObject.getString("valves");
                }
                // Details open unless the list holds ten zero entries, or holds five zeros and the
                // timer is an "OFFTimer". For example, "0-0-0-0-0-0-0-0-0-0" always shows the "No
                // Valve Status" notice.
                if (!(valve.contains("0-0-0-0-0-0-0-0-0-0")) && (!valve.contains("0-0-0-0-0") || !prevNextGroupName.contains("OFFTimer"))) {
                    dataToCPN(whichTimer);
                } else {
                    if (whichTimer.contains("previousTimer")) {
                        GettingData.showSimpleAlert(MotorStatus.this, "OFF Timer Completed", "No Valve Status.");
                    } else {
                        GettingData.showSimpleAlert(MotorStatus.this, "OFF Timer", "No Valve Status.");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Passes the tapped timer's JSON to the valve detail screen; the current timer also sends its
     * name and the remaining value from live field 13. The run value is added for every choice.
     */
    void dataToCPN(String timerNum) {
        intent = new Intent(MotorStatus.this, CPNTimerValveDetail.class);
        intent.putExtra("clickedWhichTimer", timerNum);
        if (timerNum.contains("currentTimer")) {
            intent.putExtra("groupName", curGroupName);
            intent.putExtra("curRemainingTime", valveRemainingTime);
            intent.putExtra("clickedTimerData", curTimerData);
        } else if (timerNum.contains("previousTimer")) {
            intent.putExtra("clickedTimerData", prevTimerData);
        } else if (timerNum.contains("nextTimer")) {
            intent.putExtra("clickedTimerData", nextTimerData);
        }
        intent.putExtra("curRunTime", valveRuntime);
        startActivity(intent);
    }

    void getTimerDataFromIntent() {
        curTimerData = JavaBean.getCurrentTimer();
        prevTimerData = JavaBean.getPreviousTimer();
        nextTimerData = JavaBean.getNextTimer();
    }

    /**
     * Needs timerModeStatus from a live packet, because the no-next-timer branch compares it.
     * "1-3" (timer mode enabled, real-time type) shows "No Timer"; anything else shows "No Timer
     * Today".
     */
    private void valveResponse() {
        if (!curTimerData.equals("null")) {
            currentTimerValve(curTimerData);
        } else {
            curGroupName = "NoTimer";
            // "No Timer" appears only when both the timer mode and the motor are off; the null
            // checks cover calls made before any live packet.
            if (enabledMode != null && motorStatus != null && enabledMode.equals("0") && motorStatus.equals("0")) {
                modeStatusTV.setText(noTimerTxt);
            }
        }
        if (!prevTimerData.equals("null")) {
            prevNextTimerValve("previous", prevTimerData, prevGroupNameTV, prevRunTimeTV);
        } else {
            prevRunTimeTV.setText(noValvesONTxt);
            prevGroupNameTV.setText(noTimerTxt);

        }
        if (!nextTimerData.equals("null")) {
            prevNextTimerValve("next", nextTimerData, nextGroupNameTV, nextRunTimeTV);
        } else {
            if (timerModeStatus.equals("1-3")) {
                nextRunTimeTV.setText(noTimerTxt);
            } else {
                nextRunTimeTV.setText(disabledTxt);
            }
            nextGroupNameTV.setText(timerModeTxt);
        }
    }

    /**
     * Fills the mode, run and remaining labels from the current timer JSON. A motor that is on
     * under manual control only shows "Manual". Any parsing or index error is logged and leaves
     * the labels as they were.
     */
    void currentTimerValve(String timerData) {
        String timerModeED;
        if (motorStatus.equals("1") && lastControl.equals("MAN")) {
            modeStatusTV.setText("Manual");
        } else {
            try {
                String value;
                JSONObject jsonObject = new JSONObject(timerData);
                curGroupName = jsonObject.getString("timer_name");
                value = jsonObject.getString("on_valves");
                timerModeED = jsonObject.getString("timer_mode");
                String timerType = jsonObject.getString("timer_type");
                String timer_completed = jsonObject.getString("completed");
                String time_start = jsonObject.getString("time");
                String time_end = jsonObject.getString("time_end");
                // Sensor timers (modes 8 and 9) keep the sensor basis and off value from
                // "sensor_off" ("basis-off") and the high reading from "sensor_node"; the
                // remaining-value display further down reads these back from JavaBean.
                if (timerModeED.equals("8") || timerModeED.equals("9")) {
                    String sens_off = jsonObject.getString("sensor_off");
                    String SensorBasedVal = sens_off.split("-")[0];
                    String offVal = sens_off.split("-")[1];
                    String sens_node = jsonObject.getString("sensor_node");
                    String SenHigh;
                    // The high reading is the fourth '!'-separated piece when the unit has two
                    // sensors, and the third otherwise.
                    if (JavaBean.getSensorNumber() == 2) {
                        SenHigh = sens_node.split("!")[3];
                    } else {
                        SenHigh = sens_node.split("!")[2];
                    }
                    JavaBean.setOffValue(offVal);
                    JavaBean.setSensorBased(SensorBasedVal);
                    JavaBean.setHighValue(SenHigh);
                }
                curRunTime = jsonObject.getString("run_time");
                // run_time is "remaining-total". For example, "00:20-01:00" gives remaining
                // "00:20" and total "01:00".
                String runTime[] = curRunTime.split("-");
                modeStatusTV.setText(curGroupName);
                // For a type 4 real-time timer not started under "MM", this shows the ON and OFF
                // times and returns early. The remaining time is computed only while the motor is
                // on. A start under "MM" records "MM" and falls through to the general display.
                if (timerType.equals("4") && timerModeED.equals("3")) {
                    String runTimeData;
                    if (motorStatus.equals("0")) {
                        if (!lastControl.equals("MM")) {
                            JavaBean.setLc("TM");
                            String offTimeData;
                            if (JavaBean.isTwentyFourHoursEnable()) {
                                runTimeData = "ON Time: " + runTime[0];
                                offTimeData = "OFF Time: " + runTime[1];
                            } else {
                                String onTime12 = GettingData.twentyFourTo12Hours(runTime[0]);
                                String offTime12 = GettingData.twentyFourTo12Hours(runTime[1]);
                                runTimeData = "ON Time: " + onTime12;
                                offTimeData = "OFF Time: " + offTime12;
                            }
                            remainingTimeTV.setText(offTimeData);
                            runTimeTV.setText(runTimeData);
                            return;
                        }
                        JavaBean.setLc("MM");
                    } else {
                        if (!lastControl.equals("MM")) {
                            JavaBean.setLc("TM");
                            if (JavaBean.isTwentyFourHoursEnable()) {
                                runTimeData = "ON Time: " + runTime[0] + "\nOFF Time: " + runTime[1];
                            } else {
                                runTimeData = "ON Time: " + GettingData.twentyFourTo12Hours(runTime[0]) + "\nOFF Time: " + GettingData.twentyFourTo12Hours(runTime[1]);
                            }
                            realTimeRemainingTime(dateTime[1]);
                            runTimeTV.setText(runTimeData);
                            return;
                        }
                        JavaBean.setLc("MM");
                    }
                }
                // Backwash mode or any timer type other than 1 forces the mode to "0", so those
                // timers use only the general runtime display further down.
                if (enabledMode.equals("4") || !timerType.equals("1")) {
                    timerModeED = "0";
                }
                String runTimeData;
                // An OFF timer with no valves shows only its OFF time.
                if (value.contains("0-0-0-0-0-0-0-0-0-0") && curGroupName.equals("OFFTimer")) {
                    valveCountTv.setText(noValvesONTxt);
                    runTimeData = "OFF Time: " + runTime[1];
                    runTimeTV.setText(runTimeData);
                } else if (timerModeED.equals("1") || timerModeED.equals("4")) {
                    runTimeData = "Run Time: " + runTime[1];
                    runTimeTV.setText(runTimeData);
                    runTimeData = "Remaining Time: " + runTime[0];
                    remainingTimeTV.setText(runTimeData);
                } else if (timerModeED.equals("2")) {
                    // Parsing the flow value as an int strips leading zeros, so "000150" shows as
                    // "150".
                    int runFlow = Integer.parseInt(runTime[1]);
                    runTimeData = "Run Flow: " + runFlow;
                    runTimeTV.setText(runTimeData);
                } else if (timerModeED.equals("3")) {
                    // Real-time timers read the clock part of "time" and "time_end" after the
                    // space. While the motor runs only the ON time is shown, because the OFF time
                    // is still ahead.
                    if (JavaBean.isTwentyFourHoursEnable()) {
                        if (JavaBean.getMotorStatus().equals("1")) {
                            runTimeData = time_start.split(" ")[1];
                            runTimeData = "ON Time: " + runTimeData;
                        } else {
                            runTimeData = time_start.split(" ")[1];
                            runTimeData = "ON Time: " + runTimeData + "\nOFF Time: " + time_end.split(" ")[1];
                        }
                    } else {
                        String onTime = GettingData.twentyFourTo12Hours(time_start.split(" ")[1]);
                        String offTime = GettingData.twentyFourTo12Hours(time_end.split(" ")[1]);
                        if (JavaBean.getMotorStatus().equals("1")) {
                            runTimeData = "ON Time: " + onTime;
                        } else {
                            runTimeData = "ON Time: " + onTime + "\nOFF Time: " + offTime;
                        }

                    }

                    runTimeTV.setText(runTimeData);
                }
                String remainingTimeData = "Remaining Time : Completed";
                // For sensor timers with the motor off, basis "0" shows the off value against the
                // current reading. Basis "1" shows run and remaining time. Any other basis shows
                // flow, with the run value taken from the live packet.
                if (motorStatus.equals("0") && (timerModeED.equals("8") || timerModeED.equals("9"))) {
                    String SensorBasedVal = JavaBean.getSensorBased();
                    String SenHigh = JavaBean.getHighValue();
                    String offVal = JavaBean.getOffValue();
                    if (SensorBasedVal.equals("0")) {
                        remainingTimeData = "Off value:" + offVal;
                        runTimeData = "Current value:" + SenHigh;
                    } else if (SensorBasedVal.equals("1")) {
                        runTimeData = "Run Time : " + runTime[1];
                        if (!timer_completed.equals("1")) {
                            remainingTimeData = "Remaining Time : " + runTime[0];
                        }
                    } else {
                        runTimeData = "Run Flow : " + valveRuntime;
                        remainingTimeData = "Remaining Flow : " + runTime[0];
                    }
                    remainingTimeTV.setText(remainingTimeData);
                    // The dry-run call comes last so an active dry-run countdown overrides the
                    // remaining-time text.
                    setDryrunRemainingTime();
                    runTimeTV.setText(runTimeData);
                } else if (motorStatus.equals("0") && !timerModeED.equals("3")) {
                    {
                        // A ':' in the total marks a time-based timer; otherwise the values are
                        // flow amounts. The completed flag replaces the remaining value with
                        // "Completed".
                        if (runTime[1].contains(":")) {
                            runTimeData = "Run Time: " + runTime[1];
                            if (timer_completed.equals("1")) {
                                remainingTimeData = "Remaining Time : Completed";
                            } else {
                                remainingTimeData = "Remaining Time : " + runTime[0];
                            }
                        } else {
                            runTimeData = "Run Flow: " + runTime[1];
                            if (timer_completed.equals("1")) {
                                remainingTimeData = "Remaining Flow : Completed";
                            } else {
                                remainingTimeData = "Remaining Flow : " + runTime[0];
                            }
                        }
                        runTimeTV.setText(runTimeData);
                        remainingTimeTV.setText(remainingTimeData);
                        setDryrunRemainingTime();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the previous or next timer into the given labels. Only the previous timer reads
     * completion, run/remaining, valve faults and actual start/end times. The next timer keeps
     * type "1" and empty strings for those, so its labels come from on_time and off_time. Errors
     * are logged.
     */
    void prevNextTimerValve(String whichTimer, String timerData, TextView groupName, TextView runTime) {
        {
            try {
                String timerType = "1";
                String timer_completed = "", runTime2 = "", remaining_time = "",
                        timer_on = "", timer_end_time = "", started_control = "";
                JSONObject jsonObject = new JSONObject(timerData);
                prevNextGroupName = jsonObject.getString("timer_name");
                if (whichTimer.contains("previous")) {
                    timerType = jsonObject.getString("timer_type");
                    timer_completed = jsonObject.getString("completed");
                    runTime2 = jsonObject.getString("run_time").split("-")[1];
                    remaining_time = jsonObject.getString("run_time").split("-")[0];
                    String valve_comm_error = jsonObject.getString("valve_comm_error");
                    String valve_not_on = jsonObject.getString("valve_not_on");
                    String valve_not_off = jsonObject.getString("valve_not_off");
                    timer_on = jsonObject.getString("time");
                    timer_end_time = jsonObject.getString("time_end");
                    started_control = jsonObject.getString("start_control");
                    // The warning icon appears when any valve of the previous timer had a
                    // communication error, failed to switch on, or failed to switch off. An empty
                    // or "null" off list counts as no fault.
                    if (valve_comm_error.equals("0-0-0-0-0-0-0-0-0-0") && valve_not_on.equals("0-0-0-0-0-0-0-0-0-0")
                            && (valve_not_off.equals("0-0-0-0-0-0-0-0-0-0") || valve_not_off.equals("null") || valve_not_off.equals(""))) {
                        prevTimerWarningImg.setVisibility(View.GONE);
                    } else {
                        prevTimerWarningImg.setVisibility(View.VISIBLE);
                    }
                }

                String timerModeType = jsonObject.getString("timer_mode_type");
                String timer_mode = jsonObject.getString("timer_mode");
                String on_time = jsonObject.getString("on_time");
                // Sensor-mode timers store their off value and high reading as the "previous"
                // values; setPreviousNextTimerData shows them when no runtime was used.
                if (timer_mode.equals("8") || timer_mode.equals("9")) {
                    String sens_off = jsonObject.getString("sensor_off");
                    JavaBean.setPreviousOFFValue(sens_off.split("-")[1]);
                    String sens_node = jsonObject.getString("sensor_node");
                    if (JavaBean.getSensorNumber() == 2) {
                        JavaBean.setPreviousHighValue(sens_node.split("!")[3]);
                    } else {
                        JavaBean.setPreviousHighValue(sens_node.split("!")[2]);
                    }
                }

                String timeOff = "";
                if (jsonObject.has("off_time"))
                    timeOff = jsonObject.getString("off_time");
                // A start date equal to today, or equal to a second fixed date compared in the
                // code, shows "Yet to Start"; any other date is shown as it is.
                if (jsonObject.has("on_date")) {
                    String ondate = jsonObject.getString("on_date");
                    String datepart = ondate.split(" ")[0];
                    if (datepart.equals(GettingData.getDate())) {
                        yetToStartTv.setText("Yet to Start");
                    } else if (datepart.equals("2099-01-01")) {
                        print(datepart + "Yet to Start");
                        yetToStartTv.setText("Yet to Start");
                    } else {
                        print(datepart);
                        yetToStartTv.setText(datepart);
                    }
                }
                groupName.setText(prevNextGroupName);
                // Type 1 timers choose labels by mode: "OFFTimer" by name, 1 or 5 for time, 2 or 6
                // for flow, 4 for fertigation, 3 for real time, 8 or 9 for sensor. The mode digit
                // is appended to whichTimer so setPreviousNextTimerData can detect sensor timers.
                if (timerType.equals("1")) {
                    if (prevNextGroupName.equals("OFFTimer")) {
                        setPreviousNextTimerData(runTime, whichTimer, timer_completed, runTime2, remaining_time, on_time, "OFF Time: ", "Remaining Time: ");
                    } else if (timer_mode.equals("1") || timer_mode.equals("5")) {
                        setPreviousNextTimerData(runTime, whichTimer, timer_completed, runTime2, remaining_time, on_time, "Run Time: ", "Remaining Time: ");
                    } else if (timer_mode.equals("2") || timer_mode.equals("6")) {
                        setPreviousNextTimerData(runTime, whichTimer, timer_completed, runTime2, remaining_time, on_time, "Run Flow: ", "Remaining Flow: ");
                    } else if (timer_mode.equals("4")) {
                        // A sensor-based fertigation next timer (mode type "0") shows a fixed
                        // label, and nextTimerData is set to "null" so the panel ignores taps.
                        if (timerModeType.equals("0") && whichTimer.contains("next")) {
                            nextRunTimeTV.setText("Sensor Based");
                            nextGroupNameTV.setText("Fert Sensor");
                            yetToStartTv.setText("");
                            nextTimerData = "null";
                        } else {
                            setPreviousNextTimerData(runTime, whichTimer, timer_completed, runTime2, remaining_time, on_time, "Run Time: ", "Remaining Time: ");
                        }
                    } else if (timer_mode.equals("3")) {
                        String timeON = "ON Time: ";
                        String timeOFF = "OFF Time: ";
                        // A real-time timer started under "MM" shows only a runtime; otherwise the
                        // ON/OFF pair comes from the actual start/end stamps for the previous
                        // timer and from on_time/off_time for the next one.
                        if (started_control.equals("MM")) {
                            runTime.setText("Run Time:" + on_time);
                            JavaBean.setLc("MM");
                        } else {
                            JavaBean.setLc("TM");
                            String runTimeData;
                            if (JavaBean.isTwentyFourHoursEnable()) {
                                if (whichTimer.contains("previous")) {
                                    timer_on = timer_on.split(" ")[1];
                                    timer_end_time = timer_end_time.split(" ")[1];
                                    runTimeData = timeON + timer_on + "\n" + timeOFF + timer_end_time;
                                } else {
                                    runTimeData = timeON + on_time + "\n" + timeOFF + timeOff;
                                }
                            } else {
                                String on_time12;
                                String time_off12;
                                if (whichTimer.contains("previous")) {
                                    on_time12 = GettingData.twentyFourTo12Hours(timer_on.split(" ")[1]);
                                    time_off12 = GettingData.twentyFourTo12Hours(timer_end_time.split(" ")[1]);
                                    runTimeData = timeON + on_time12 + "\n" + timeOFF + time_off12;
                                } else {
                                    on_time12 = on_time;
                                    time_off12 = timeOff;
                                    runTimeData = timeON + on_time12 + "\n" + timeOFF + time_off12;
                                }
                            }
                            runTime.setText(runTimeData);
                        }
                        if (timer_completed.equals("1")) {
                            previousCompletedTV.setTextColor(Color.parseColor("#1bad4c"));
                            previousCompletedTV.setText("Completed");
                        } else if (whichTimer.contains("previous")) {
                            previousCompletedTV.setTextColor(Color.parseColor("#DE1738"));
                            previousCompletedTV.setText("Incomplete");
                        }

                    } else if (timer_mode.equals("8")) {
                        setPreviousNextTimerData(runTime, whichTimer + "8", timer_completed, runTime2, remaining_time, on_time, "Run Time: ", "Remaining Time: ");
                    } else if (timer_mode.equals("9")) {
                        setPreviousNextTimerData(runTime, whichTimer + "9", timer_completed, runTime2, remaining_time, on_time, "Run Flow: ", "Remaining Flow: ");
                    }
                }
                // Type 4 timers in real-time mode show their ON/OFF pair or, when started under
                // "MM", the runtime; completion is always marked.
                if (timerType.equals("4") && timer_mode.equals("3")) {
                    String timeON = "ON Time: ";
                    String timeOFF = "OFF Time: ";
                    String time_on12;
                    String time_off12;

                    if (started_control.equals("MM")) {
                        runTime.setText("Run Time:" + runTime2);
                        JavaBean.setLc("MM");
                    } else {
                        if (JavaBean.isTwentyFourHoursEnable()) {
                            time_on12 = on_time;
                            time_off12 = timeOff;
                        } else {
                            time_on12 = GettingData.twentyFourTo12Hours(on_time);
                            time_off12 = GettingData.twentyFourTo12Hours(timeOff);
                        }
                        String runTimeData = timeON + time_on12 + "\n" + timeOFF + time_off12;
                        runTime.setText(runTimeData);
                    }
                    if (timer_completed.equals("1")) {
                        previousCompletedTV.setTextColor(Color.parseColor("#1bad4c"));
                        previousCompletedTV.setText("Completed");
                    } else {
                        previousCompletedTV.setTextColor(Color.parseColor("#DE1738"));
                        previousCompletedTV.setText("Incomplete");
                    }
                } else if (timerType.equals("3") || timerType.equals("4")) {
                    String timeRunAndCompleted = jsonObject.getString("run_time");
                    if (timeRunAndCompleted.contains("-") && timeRunAndCompleted.contains(":")) {
                        String titleData;
                        if (timer_completed.equals("1")) {
                            titleData = "Run Time: " + timeRunAndCompleted.split("-")[1];
                            previousCompletedTV.setTextColor(Color.parseColor("#1bad4c"));
                            previousCompletedTV.setText("Completed");
                        } else {
                            titleData = "Remaining Time: " + timeRunAndCompleted.split("-")[0];
                            previousCompletedTV.setTextColor(Color.parseColor("#DE1738"));
                            previousCompletedTV.setText("Incomplete");
                        }
                        timeRunAndCompleted = titleData;
                    } else if (timeRunAndCompleted.contains("-")) {
                        String titleDataFlow;
                        if (timer_completed.equals("1")) {
                            titleDataFlow = "Run Flow: " + timeRunAndCompleted.split("-")[1];
                            previousCompletedTV.setTextColor(Color.parseColor("#1bad4c"));
                            previousCompletedTV.setText("Completed");
                        } else {
                            titleDataFlow = "Remaining: " + timeRunAndCompleted.split("-")[0];
                            previousCompletedTV.setTextColor(Color.parseColor("#DE1738"));
                            previousCompletedTV.setText("Incomplete");
                        }
                        timeRunAndCompleted = titleDataFlow;
                    }
                    runTime.setText(timeRunAndCompleted);
                }
                // Sensor timers always report completion; "Incomplete" is written only for the
                // previous timer, so a next timer never marks itself incomplete.
                if (timer_mode.equals("8") || timer_mode.equals("9")) {
                    if (timer_completed.equals("1")) {
                        previousCompletedTV.setTextColor(Color.parseColor("#1bad4c"));
                        previousCompletedTV.setText("Completed");
                    } else if (whichTimer.contains("previous")) {
                        previousCompletedTV.setTextColor(Color.parseColor("#DE1738"));
                        previousCompletedTV.setText("Incomplete");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * For the previous timer, a completed run shows the total with runTimeText and an incomplete
     * one shows the remaining value. For the next timer it shows the planned on_time.
     */
    private void setPreviousNextTimerData(TextView runTime, String whichTimer, String timer_completed, String runTime2, String remaining_time, String on_time, String runTimeText, String remaining_time_text) {
        String runTimeData;
        if (whichTimer.contains("previous")) { // if previous timer
            if (timer_completed.equals("1")) {
                runTimeData = runTimeText + runTime2;
                previousCompletedTV.setTextColor(Color.parseColor("#1bad4c"));
                previousCompletedTV.setText("Completed");
            } else {
                runTimeData = remaining_time_text + remaining_time;
                previousCompletedTV.setTextColor(Color.parseColor("#DE1738"));
                previousCompletedTV.setText("Incomplete");
            }
        } else {
            // A plain number is re-parsed to drop leading zeros, e.g. "000150" becomes "150". A
            // clock value forces the label to "Run Time: " even for flow timers.
            if (!on_time.contains(":")) {
                int timeData = Integer.parseInt(on_time);
                on_time = String.valueOf(timeData);
            } else {
                runTimeText = "Run Time: ";
            }
            runTimeData = runTimeText + on_time;
        }
        // Sensor timers with a total of "00:00" show the stored high reading and on_time as
        // High/Low. For a next timer runTime2 is empty, so it keeps the normal text.
        if (whichTimer.contains("8") || whichTimer.contains("9")) {
            if (runTime2.equals("00:00")) {
                runTime.setText("High : " + JavaBean.getPreviousOFFValue() + "\nLow : " + on_time);
            } else {
                runTime.setText(runTimeData);
            }
        } else {
            runTime.setText(runTimeData);
        }

    }

    /**
     * Parses the cached live packet into shared state and redraws the motor, power, valve,
     * pressure, flow, bulb, fertilizer, pH/EC and dry-run displays. Fields after 50 and 53 are
     * read only when the packet is long enough.
     */
    public void packetLiveDetails() {
        String livePacket = JavaBean.getLivePacket();
        if (livePacket != null) {
            String timeLive = "0000-00-00 00:00:00";
            String[] liveSplitData = livePacket.split(",");
            // Field 2 holds "...!timestamp"; without '!' the zero timestamp stays, which later
            // counts as lost communication.
            if (liveSplitData[2].contains("!")) {
                timeLive = liveSplitData[2].split("!")[1];
            }
            // Field 3 is "V" plus digits; replacing V with 0 gives the number, e.g. "V66" becomes
            // "066", which is 66. Without it the version is taken as 65, below the 66 the manual
            // fertigation screen needs.
            if (!liveSplitData[3].equals("") && liveSplitData[3].contains("V")) {
                JavaBean.setVersionNumber(Integer.parseInt(liveSplitData[3].replace("V", "0")));//version number
            } else {
                JavaBean.setVersionNumber(65);//version number
            }
            dryRunData = liveSplitData[29];
            dateTime = timeLive.split(" ");

            setLastSync(timeLive, liveSplitData[4]);
            electricity = liveSplitData[5];
            phaseStatus = liveSplitData[6];
            // "0--" is no phase fault: the amps labels go back to the digital font. A named phase,
            // or "1--" with power on, marks that phase as failed.
            if (phaseStatus.equals("0--")) {
                dispPhaseFailTxt = "No";
                setDigitalFont(redAmpsTV);
                setDigitalFont(blueAmpsTV);
                setDigitalFont(yellowAmpsTV);
            } else if (phaseStatus.equals("1-R") || phaseStatus.equals("1-Y") ||
                    phaseStatus.equals("1-B") || (phaseStatus.equals("1--") && electricity.equals("1"))) {
                isPhaseFail(phaseStatus);
            }
            motorStatus = liveSplitData[7];
            JavaBean.setMotorStatus(motorStatus);
            // Chooses the motor image from power, phase and motor status, as in setMotorImage,
            // except that status 2 shows the NOT ON image here. Status 3 uses the red-phase
            // current to choose between OFF and NOT OFF.
            if ((electricity.equals("1") && phaseStatus.equals("1-R") || phaseStatus.equals("1-Y") || phaseStatus.equals("1-B")) || (phaseStatus.equals("1--") && !motorStatus.equals("3") && !motorStatus.equals("2"))) {
                if (motorStatus.equals("1")) {
                    lastStatusTV.setText(motorONTxt);
                    motorImageType("motorON");
                } else {
                    lastStatusTV.setText(motorOFFTxt);
                    motorImageType("phaseFail");
                }
            } else if (motorStatus.equals("1")) {
                lastStatusTV.setText(motorONTxt);
                motorImageType("motorON");
            } else if (electricity.equals("0") && motorStatus.equals("0")) {
                lastStatusTV.setText(motorOFFTxt);
            } else if (motorStatus.equals("2")) {
                lastStatusTV.setText(motorOFFTxt);
                motorImageType("motorNotON");
                onOffStatusTV.setText("Motor NOT ON Check the Connection");
                valveImage.setImageResource(R.drawable.valve_off);
            } else if (motorStatus.equals("3")) {
                if (!redCurrent.equals("")) {
                    if (redCurrent.equals("0.0")) {
                        lastStatusTV.setText(motorOFFTxt);
                        motorImageType("motorOff");
                        onOffStatusTV.setText("Motor OFF Check the Connection");
                    } else {
                        lastStatusTV.setText(motorONTxt);
                        motorImageType("motorNotOFF");
                        onOffStatusTV.setText("Motor NOT OFF Check the Connection");
                    }
                } else {
                    lastStatusTV.setText(motorONTxt);
                    motorImageType("motorNotOFF");
                    onOffStatusTV.setText("Motor NOT OFF Check the Connection");
                }
            } else {
                lastStatusTV.setText(motorOFFTxt);
                motorImageType("motorOff");
                valveImage.setImageResource(R.drawable.valve_off);
            }

            // Field 11 is the amps figure printed with dry-run and overload reasons, and field 30
            // the pressure shown for pressure high/low reasons, so both must be set before
            // lastControlBy runs.
            dry_overload = liveSplitData[11];
            pressureBar = liveSplitData[30];
            String lastControlString = "";
            if (!liveSplitData[8].equals("")) {
                lastControl = liveSplitData[8];
                lastControlString = lastControlBy(lastControl);
            } else {
                lastControl = "";
            }
            lastControlTV.setText(lastControlString);

            // Runs the same status decision again and refreshes the last-control label from the
            // field set above.
            setMotorImage();
            // Field 13 is "remaining-run" when it has a dash; otherwise the single value is used
            // for both.
            if (liveSplitData[13].contains("-")) {
                valveRuntime = liveSplitData[13].split("-")[1];
                valveRemainingTime = liveSplitData[13].split("-")[0];
            } else {
                valveRuntime = liveSplitData[13];
                valveRemainingTime = liveSplitData[13];

            }
            timerModeStatus = (liveSplitData[9]);

            // Parses the cached packet again for timer mode, valve lists and remaining time; it
            // must run before valveStatus, which reads onValves and the error lists.
            checkEnabledTimer();
            dryRunDetails = dryRunData.split("-");
            valveStatus();
            // The first packet's pressure flag decides between "Not Installed" and the reading in
            // field 31.
            if (pressureEdData().equals("0")) {
                pressureTV.setTypeface(normalFont);
                pressureTV.setTextSize(14);
                pressureTV.setText("Not Installed");
            } else {
                String pb = liveSplitData[31];
                pressureTV.setText(pb);
            }
            // Fields 15, 16, 18 and 19 are motor ON, motor OFF, power resume and power fail
            // stamps, turned into "HH:mm:ss dd/MM/yy".
            setOnOffMotorAndPower(changeDateFormat(liveSplitData[15]), changeDateFormat(liveSplitData[16]), changeDateFormat(liveSplitData[18]), changeDateFormat(liveSplitData[19]));
            String flowData = liveSplitData[33];

            // With a flow meter, field 33 gives today's flow (the part before any dash) and field
            // 34 the rate.
            if (flowMeterED.equals("Enabled")) {
                todayFlowTitleTV.setText("Today flow(lt)");
                flowRateTitleTV.setText("Flow rate(lt/s)");

                if (flowData.contains("-")) {
                    todayFlowTV.setText(flowData.split("-")[0]);
                } else {
                    todayFlowTV.setText(flowData);
                }

                // The rate arrives without a decimal point, and one is inserted before the last
                // digit: "125" becomes "12.5", and "0" becomes ".0", which is shown as "0.0".
                String qq = liveSplitData[34];
                StringBuffer s = new StringBuffer(qq);
                int t = qq.length();
                String tt = s.insert(t - 1, ".").toString();
                if (tt.equals(".0")) {
                    flowRateTV.setText("0.0");
                } else {
                    flowRateTV.setText(tt);
                }
            }
            // The tensometer value is the fifth '!'-separated piece of field 28.
            String tensoValue = liveSplitData[28];
            String str[] = tensoValue.split("!");
            tensometerValue = str[4];

            if (liveSplitData[20].equals("1")) {
                bulbImg.setVisibility(View.VISIBLE);
            } else {
                bulbImg.setVisibility(View.GONE);
            }
            // Checked after the other drawing so a stale packet overwrites the images with the
            // no-communication images.
            checkCommunicationStatus(timeLive);
            if (liveSplitData.length > 50) {
                fertilizerDetails(liveSplitData[43], liveSplitData[47]);
            }
            // Any active dry-run countdown replaces the remaining-time text.
            setDryrunRemainingTime();


            // A pending blink marker means an ON command is waiting, so its random number is
            // checked with the server on every live packet.
            String randomNumBlink = sharedPreferences.getString(dripID + "randomNumBlink", "");
            if (!randomNumBlink.equals("")) {
                String str1 = randomNumBlink.split("@")[0];
                checkRandomNumUrl(str1);
            }
            // pH and EC (fields 51 and 52) are shown only when enabled; otherwise the label reads
            // "Not Installed".
            if (liveSplitData.length > 53) {
                String ph = liveSplitData[51];
                String ec = liveSplitData[52];
                if (isPHEnabled.equals("0")) {
                    phValueTV.setTypeface(normalFont);
                    phValueTV.setTextSize(14);
                    phValueTV.setText("Not Installed");
                } else {
                    phValueTV.setText(ph);
                }

                if (isECEnabled.equals("0")) {
                    ecValueTV.setTypeface(normalFont);
                    ecValueTV.setTextSize(14);
                    ecValueTV.setText("Not Installed");
                } else {
                    ecValueTV.setText(ec);
                }
            }
        }
    }

    /**
     * Reads the timer fields from the cached master live packet, also for a slave motor, and
     * updates the remaining-time text by enabled mode. Under manual control ("MAN") the timer
     * labels are left alone.
     */
    private void checkEnabledTimer() {
        String livePacket = JavaBean.getLivePacket();
        if (!livePacket.equals("") && !livePacket.equals("null")) {
            String time = "0000-00-00 00:00:00";
            String remainingTime1 = "";
            String liveSplitData[] = livePacket.split(",");
            if (liveSplitData[2].contains("!")) {
                time = liveSplitData[2].split("!")[1];
            }
            String[] timedata = time.split(" ");
            if (liveSplitData[13].contains("-")) {
                valveRuntime = liveSplitData[13].split("-")[1];
                valveRemainingTime = liveSplitData[13].split("-")[0];
            } else {
                valveRuntime = liveSplitData[13];
                valveRemainingTime = liveSplitData[13];

            }
            lastControl = liveSplitData[8];
            motorStatus = liveSplitData[7];
            timerModeStatus = (liveSplitData[9]);


            prevRunTimer = liveSplitData[10];
            onValves = liveSplitData[35];
            commErrValves = liveSplitData[36];
            notOnValves = liveSplitData[37];
            notOffValves = liveSplitData[38];
            // Field 9 is "enabledMode-timerMode". For example, "1-3" means timer mode is enabled
            // with a real-time timer, and "3-0" means manual mode.
            String arraySplit[] = liveSplitData[9].split("-");
            this.enabledMode = arraySplit[0];
            timerModeED = arraySplit[1];
            String sensBased = "", offValue = "", sensHigh = "";
            // Sensor values are read only from long packets whose timer is in sensor mode and
            // whose field 10 is not "0". The off basis and value come from field 53, and the low
            // and high readings from field 54.
            if (liveSplitData.length > 54 && (timerModeED.equals("8") || timerModeED.equals("9")) && !liveSplitData[10].equals("0")) {
                String sens_off = liveSplitData[53];
                sensBased = sens_off.split("-")[0];
                offValue = sens_off.split("-")[1];
                String[] arr = liveSplitData[54].split("!");
                if (arr.length > 3) {
                    JavaBean.setCurrentSensorHigh(arr[3]);
                    JavaBean.setCurrentSensorLow(arr[2]);
                }
                if (JavaBean.getSensorNumber() == 2) {
                    sensHigh = liveSplitData[54].split("!")[3];
                    JavaBean.getCurrentSensorLow();
                    JavaBean.getCurrentSensorHigh();
                } else {
                    JavaBean.getCurrentSensorLow();
                    sensHigh = liveSplitData[54].split("!")[2];
                }
                JavaBean.setOffValue(offValue);
                JavaBean.setSensorBased(sensBased);
                JavaBean.setHighValue(sensHigh);
            }
            // Field 22 is "first-second" main valve status.
            mainValveData(liveSplitData[22]);
            // A change of enabled mode since the last packet triggers a burst of dashboard
            // requests.
            checkPreviousTimerMode();

            JavaBean.setMotorStatus(motorStatus);

            if (!lastControl.equals("MAN")) {
                remainingTimeTV.setVisibility(View.VISIBLE);
                switch (this.enabledMode) {
                    case "0":
                        if (motorStatus.equals("0")) {
                            valveCountTv.setText(noValvesONTxt);
                        }
                        break;
                    case "1":
                        // The first packet stores field 10. The next packet with a different value
                        // clears it and re-fetches timers, and the one after that stores it again.
                        // For example, "5", "5", "6" triggers a fetch at "6".
                        if (!isChangePrevTimer.isEmpty() && !prevRunTimer.equals(isChangePrevTimer)) {
                            isChangePrevTimer = "";
                            sendUrlDelay();
                        } else {
                            isChangePrevTimer = liveSplitData[10];
                        }
                        // Non-sensor timers, or any timer when field 10 is "0", use the plain
                        // remaining display. A real-time timer instead computes its remaining time
                        // from the packet clock.
                        if ((!timerModeED.equals("8") && !timerModeED.equals("9")) || liveSplitData[10].equals("0")) {
                            if (!timerModeED.equals("3")) {
                                if (valveRemainingTime.contains(":")) {
                                    String remaining_time = "Remaining Time : ";
                                    // A time "00:00" or a flow "000000" means the run is done.
                                    if (valveRemainingTime.equals("00:00")) {
                                        remaining_time = remaining_time + "Completed";
                                    } else {
                                        remaining_time = remaining_time + valveRemainingTime;
                                    }
                                    remainingTimeTV.setText(remaining_time);
                                } else {
                                    String remaining_time = "Remaining Flow : ";
                                    if (valveRemainingTime.equals("000000")) {
                                        remaining_time = remaining_time + "Completed";
                                    } else {
                                        remaining_time = remaining_time + valveRemainingTime;
                                    }
                                    remainingTimeTV.setText(remaining_time);
                                }
                            } else {
                                realTimeRemainingTime(timedata[1]);
                            }
                        } else {
                            // sensor based timer
                            if (sensBased.equals("")) {
                                // Without a fresh basis in this packet, the basis stored earlier
                                // in JavaBean is used.
                                sensBased = JavaBean.getSensorBased();
                            }
                            String remainingTime;
                            if (sensBased.equals("0")) {
                                remainingTime = "Off value:" + offValue;
                                remainingTime1 = "Current value:" + sensHigh;
                            } else if (sensBased.equals("1")) {
                                if (valveRemainingTime.equals("00:00")) {
                                    remainingTime = "Remaining Time : Completed";
                                } else {
                                    remainingTime = "Remaining Time : " + valveRemainingTime;
                                }
                            } else {
                                remainingTime1 = "Run Flow : " + valveRuntime;
                                remainingTime = "Remaining Flow : " + valveRemainingTime;
                            }
                            remainingTimeTV.setText(remainingTime);
                            runTimeTV.setText(remainingTime1);
                        }

                        break;
                    case "3":
                    case "4":
                        // Manual mode (3) and backwash (4) share the runtime display. A ':' in the
                        // run value means a time run, otherwise a flow run, and both lines are
                        // updated only when field 13 carries the "remaining-run" pair.
                        if (this.enabledMode.equals("3")) {
                            modeStatusTV.setText(manualModeTxt);
                        } else {
                            modeStatusTV.setText("Backwash");
                        }

                        if (liveSplitData[13].contains("-")) {
                            if (valveRuntime.contains(":")) {
                                String runTime = "Run Time: " + valveRuntime;
                                String remainingTime = "Remaining Time : " + valveRemainingTime;
                                runTimeTV.setText(runTime);
                                remainingTimeTV.setText(remainingTime);
                            } else {
                                String runTime = "Run Flow : " + valveRuntime;
                                String remainingTime = "Remaining Flow : " + valveRemainingTime;
                                runTimeTV.setText(runTime);
                                remainingTimeTV.setText(remainingTime);

                            }
                        }
                        break;
                }
            }
            if (liveSplitData.length > 50) {
                fertilizerDetails(liveSplitData[43], liveSplitData[47]);
            }

        }
    }

    /**
     * Expects "first-second" codes; a value without a dash throws when the second code is read.
     */
    private void mainValveData(String mainValve) {
        String split[] = mainValve.split("-");
        checkMainValve1 = checkMainValve(split[0]);
        checkMainValve2 = checkMainValve(split[1]);

    }

    /**
     * Fills motor, power and timing state from the slave's own live packet; an empty or "null"
     * packet leaves the display as it is.
     */
    private void slaveLivePacket() {
        String slaveLivePacket = JavaBeanMultiMotor.getSlaveLivePacket();
        if (slaveLivePacket.equals("") || slaveLivePacket.equals("null")) {

        } else {
            String[] slavePacketSplit = slaveLivePacket.split(",");
            electricity = slavePacketSplit[5];
            phaseStatus = slavePacketSplit[6];
            motorStatus = slavePacketSplit[7];

            String timeLive = "0000-00-00 00:00:00";
            if (slavePacketSplit[2].contains("!")) {
                timeLive = slavePacketSplit[2].split("!")[1];
            }
            lastControl = slavePacketSplit[8];
            dry_overload = slavePacketSplit[11];
            dryRunData = slavePacketSplit[29];
            pressureBar = slavePacketSplit[30];

            setLastSync(timeLive, slavePacketSplit[4]);

            String motorOnOff = changeDateFormat(slavePacketSplit[15]);
            String motorOff = changeDateFormat(slavePacketSplit[16]);
            String powerOn = changeDateFormat(slavePacketSplit[18]);
            String powerOff = changeDateFormat(slavePacketSplit[19]);
            if (slavePacketSplit[20].equals("1")) {
                bulbImg.setVisibility(View.VISIBLE);
            } else {
                bulbImg.setVisibility(View.GONE);
            }
            setOnOffMotorAndPower(motorOnOff, motorOff, powerOn, powerOff);

            setMotorImage();
            valveStatus();
            checkCommunicationStatus(timeLive);
        }
    }

    /**
     * Shows the packet time as the last sync. In 12-hour mode the clock is converted and the
     * seconds (the third ':' piece) are put back before the AM/PM part. The device name becomes
     * the screen title and is what onResume matches against the Wi‑Fi SSID.
     */
    private void setLastSync(String time, String deviceName) {
        String result = GettingData.dateTimeFormatConversion(time);
        String longTimeFormat = "";
        if (JavaBean.isTwentyFourHoursEnable()) {
            longTimeFormat = "Last sync @ " + result;
        } else {
            String date = result.split(" ")[0];
            String timeStampFormat = GettingData.twentyFourTo12Hours(result.split(" ")[1]);
            String timeData[] = result.split(":");
            String secondsString = timeData[2];
            String stringData[] = timeStampFormat.split(" ");
            String finalTime = stringData[0] + ":" + secondsString + " " + stringData[1];
            longTimeFormat = "Last Sync @ " + date + " " + finalTime;
        }
        lastUpdateTV.setText(longTimeFormat);

        JavaBean.setFieldName(deviceName);
        setTitle(deviceName);
    }

    /**
     * Chooses the motor image and status text from electricity, phaseStatus, motorStatus and
     * redCurrent, then refreshes the last-control label. Status 2 shows NOT ON, status 3 shows NOT
     * OFF unless the red current reads "0.0", and power off with status 0 leaves the image to
     * setOnOffMotorAndPower.
     */
    private void setMotorImage() {
        if ((electricity.equals("1") && phaseStatus.equals("1-R") || phaseStatus.equals("1-Y") || phaseStatus.equals("1-B")) || (phaseStatus.equals("1--") && !motorStatus.equals("3") && !motorStatus.equals("2"))) {
            if (motorStatus.equals("1")) {
                lastStatusTV.setText(motorONTxt);
                motorImageType("motorON");
            } else {
                lastStatusTV.setText(motorOFFTxt);
                motorImageType("phaseFail");
            }
        } else if (motorStatus.equals("1")) {
            lastStatusTV.setText(motorONTxt);
            motorImageType("motorON");
        } else if (electricity.equals("0") && motorStatus.equals("0")) {
            lastStatusTV.setText(motorOFFTxt);
        } else if (motorStatus.equals("2")) {
            lastStatusTV.setText(motorOFFTxt);
            motorImageType("motorOff");
            onOffStatusTV.setText("Motor NOT ON Check the Connection");
            valveImage.setImageResource(R.drawable.valve_off);
        } else if (motorStatus.equals("3")) {
            if (!redCurrent.equals("")) {
                if (redCurrent.equals("0.0")) {
                    lastStatusTV.setText(motorOFFTxt);
                    motorImageType("motorOff");
                    onOffStatusTV.setText("Motor OFF Check the Connection");
                } else {
                    lastStatusTV.setText(motorONTxt);
                    motorImageType("motorNotOFF");
                    onOffStatusTV.setText("Motor NOT OFF Check the Connection");
                }
            } else {
                lastStatusTV.setText(motorONTxt);
                motorImageType("motorNotOFF");
                onOffStatusTV.setText("Motor NOT OFF Check the Connection");
            }
        } else {
            lastStatusTV.setText(motorOFFTxt);
            motorImageType("motorOff");
            valveImage.setImageResource(R.drawable.valve_off);
        }
        String lastControlString = lastControlBy(lastControl);
        lastControlTV.setText(lastControlString);
    }

    /**
     * Shows the count of ON valves. The error image applies when the communication-error or not-on
     * list is not all zeros: the ON variant for motor status 1 or 3, and the OFF variant for
     * status 0 or 2.
     */
    private void valveStatus() {
        int getValveNum = getONValveNum(onValves);
        if (getValveNum != 0) {
            String valveON = getValveNum + " Valves ON";
            valveCountTv.setText(valveON);
            valveImage.setImageResource(R.drawable.valve_on);
        } else {
            valveCountTv.setText(noValvesONTxt);
            valveImage.setImageResource(R.drawable.valve_off);
        }
        if ((!commErrValves.contains("0-0-0-0-0-0-0-0-0-0") || !notOnValves.contains("0-0-0-0-0-0-0-0-0-0")) && (motorStatus.equals("1") || motorStatus.equals("3"))) {
            valveImage.setImageResource(R.drawable.valve_on_error);
        } else if ((!commErrValves.contains("0-0-0-0-0-0-0-0-0-0") || !notOnValves.contains("0-0-0-0-0-0-0-0-0-0")) && (motorStatus.equals("0") || motorStatus.equals("2"))) {
            valveImage.setImageResource(R.drawable.valve_off_error);
        }
    }

    /**
     * Motor ON shows the ON time; motor OFF shows both times. Other motor statuses leave that text
     * alone. Power on restores the coloured phase panels, and power off greys them and shows the
     * power-off images.
     */
    private void setOnOffMotorAndPower(String motorOnVal, String motorOffVal, String powerOnVal, String powerOffVal) {
        String longFormat = "";
        if (motorStatus.equals("1")) {
            if (JavaBean.isTwentyFourHoursEnable()) {
                // Inputs are "HH:mm:ss dd/MM/yy", so in 24-hour mode the time and date go on
                // separate lines.
                String timeData = motorOnVal.split(" ")[0];
                timeData = timeData + "\n" + motorOnVal.split(" ")[1];
                longFormat = "ON @ " + timeData;
            } else {
                longFormat = "ON @ " + motorOnOFFTimeFormat(motorOnVal);
            }
            onOffStatusTV.setText(longFormat);
        } else if (motorStatus.equals("0")) {
            if (JavaBean.isTwentyFourHoursEnable()) {
                String timeData = motorOnVal.split(" ")[0];
                timeData = timeData + "\n" + motorOnVal.split(" ")[1];
                String timeData1 = motorOffVal.split(" ")[0];
                timeData1 = timeData1 + "\n" + motorOffVal.split(" ")[1];
                longFormat = "ON @ " + timeData + "\nOFF @ " + timeData1;
            } else {
                longFormat = "ON @ " + motorOnOFFTimeFormat(motorOnVal) + "\nOFF @ " + motorOnOFFTimeFormat(motorOffVal);
            }
            onOffStatusTV.setText(longFormat);
        }
        String longFormatElectricity = "";
        if (electricity.equals("1")) {
            setVolAmpsLayoutNormal();
            if (JavaBean.isTwentyFourHoursEnable()) {
                longFormatElectricity = "Electricity resume @ " + powerOnVal;
            } else {
                longFormatElectricity = "Electricity resume @ " + twelveHours(powerOnVal);
            }
        } else {
            setVolAmpsLayoutGray();
            motorImageType("powerOff");
            if (JavaBean.isTwentyFourHoursEnable()) {
                longFormatElectricity = "Electricity fail @ " + powerOffVal;
            } else {
                longFormatElectricity = "Electricity fail @ " + twelveHours(powerOffVal);
            }
        }
        powerBackTV.setText(longFormatElectricity);
    }

    private void setDryrunRemainingTime() {
        // dryRunDetails is "flag-time"; flag "1" replaces the remaining-time text with the dry-run
        // countdown.
        if (dryRunDetails[0].equals("1")) {
            String drirunData = "Dryrun Remaining Time : " + dryRunDetails[1];
            remainingTimeTV.setText(drirunData);
        }
    }

    /**
     * The second part of field 43 ("x-y") animates the tank GIF when it is "1", and field 47 does
     * the same for the agitator GIF; the casts expect both views to hold GIF drawables.
     */
    private void fertilizerDetails(String fDetails, String agitatorStatus) {
        String[] split = fDetails.split("-");
        if (split[1].equals("1")) {
            GifDrawable gifFromResource = (GifDrawable) tankGif.getDrawable();
            gifFromResource.start();
        } else {
            GifDrawable gifFromResource = (GifDrawable) tankGif.getDrawable();
            gifFromResource.stop();
        }
        if (agitatorStatus.equals("1")) {
            GifDrawable gifFromResource = (GifDrawable) agitatorGif.getDrawable();
            gifFromResource.start();
        } else {
            GifDrawable gifFromResource = (GifDrawable) agitatorGif.getDrawable();
            gifFromResource.stop();
        }
    }

    /**
     * Clears the voltage and current texts; setVolAmpsLayoutNormal refills them later through
     * packet6Details.
     */
    private void setVolAmpsLayoutGray() {
        redPhaseLL.setBackground(ContextCompat.getDrawable(this, R.drawable.electricity_fail_backgound));
        bluePhaseLL.setBackground(ContextCompat.getDrawable(this, R.drawable.electricity_fail_backgound));
        yellowPhaseLL.setBackground(ContextCompat.getDrawable(this, R.drawable.electricity_fail_backgound));
        redVoltageTV.setText("");
        redAmpsTV.setText("");
        yellowVoltageTV.setText("");
        yellowAmpsTV.setText("");
        blueVoltageTv.setText("");
        blueAmpsTV.setText("");
        redPhaseVW.setVisibility(View.GONE);
        yellowPhaseVW.setVisibility(View.GONE);
        bluePhaseVW.setVisibility(View.GONE);
    }

    private void setVolAmpsLayoutNormal() {
        redPhaseLL.setBackground(ContextCompat.getDrawable(this, R.drawable.background_red_phase));
        yellowPhaseLL.setBackground(ContextCompat.getDrawable(this, R.drawable.background_yellow_phase));
        bluePhaseLL.setBackground(ContextCompat.getDrawable(this, R.drawable.background_blue_phase));
        redPhaseVW.setVisibility(View.VISIBLE);
        yellowPhaseVW.setVisibility(View.VISIBLE);
        bluePhaseVW.setVisibility(View.VISIBLE);
        packet6Details();
    }

    /**
     * Takes "HH:mm:ss dd/MM/yy", converts the time part with GettingData.twentyFourTo12Hours and
     * keeps the date after a space; motorOnOFFTimeFormat below does the same with a line break.
     */
    private String twelveHours(String time) {
        String timeDate[] = time.split(" ");
        String timeStampFormat = GettingData.twentyFourTo12Hours(timeDate[0]);
        time = timeStampFormat + " " + timeDate[1];
        return time;
    }

    private String motorOnOFFTimeFormat(String time) {
        String timeDate[] = time.split(" ");
        String timeStampFormat = GettingData.twentyFourTo12Hours(timeDate[0]);
        time = timeStampFormat + "\n" + timeDate[1];
        return time;
    }

    /**
     * Works only for an enabled real-time timer, or real-time backwash while the motor runs.
     * Remaining time is the run value minus the packet clock, e.g. clock "10:15" and run "12:45"
     * give 9000 s, which shows as "02:30". A run value of "00:00", or backwash mode, hides the
     * label.
     */
    private void realTimeRemainingTime(String livePacketDateTime) {
        if (timerModeStatus.equals("1-3") || (timerModeStatus.equals("4-3") && motorStatus.equals("1"))) {
            try {
                // Keeps "HH:mm" from the packet time, so both sides of the subtraction fall on the
                // same day.
                livePacketDateTime = livePacketDateTime.substring(0, 5);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                Date timerTime = sdf.parse(livePacketDateTime);
                if (!valveRuntime.equals("00:00") && timerModeStatus.equals("1-3")) {
                    Date runTime = sdf.parse(valveRuntime);
                    long diff = runTime.getTime() - timerTime.getTime(); //milliseconds
                    int diffSeconds = (int) (diff / 1000);
                    int hours = diffSeconds / 3600;
                    int minutes = (diffSeconds / 60) % 60;
                    String remainingTime = GettingData.numberFormatTwo(hours) + ":" + GettingData.numberFormatTwo(minutes);
                    remainingTime = "Remaining Time : " + remainingTime;
                    remainingTimeTV.setText(remainingTime);
                } else {
                    remainingTimeTV.setVisibility(View.GONE);
                }
            } catch (ParseException p) {
                remainingTimeTV.setText("");
            }
        }
    }

    private void checkPreviousTimerMode() {
        // isPreviousTimerMode starts as "0", so the first packet with timer mode enabled also
        // triggers a re-fetch.
        if (!isPreviousTimerMode.equals(enabledMode)) {
            isPreviousTimerMode = enabledMode;
            sendUrlDelay();
        }
    }

    /**
     * Requests the dashboard at the start and about every two seconds for ten seconds. During that
     * time the HTTP copies of the live and sixth packets are ignored, which keeps older data from
     * overwriting packets pushed over MQTT.
     */
    private void sendUrlDelay() {
        timerSendUrl = new CountDownTimer(10000, 2000) {
            public void onTick(long millisUntilFinished) {
                httpSendUrl();
                omitLivePacket = 1;
            }

            public void onFinish() {
                timerSendUrl.cancel();
            }
        }.start();
    }

    /**
     * Maps a main valve code: "1" is "Error" and shows the valve error image, "0" no error, "2"
     * not-on; anything else counts as not-off. Only "Error" blocks curTimerImageClicked.
     */
    private String checkMainValve(String mainValve) {
        String str = "";
        switch (mainValve) {
            case "1":
                str = "Error";
                valveImage.setImageResource(R.drawable.valve_off_error);
                break;
            case "0":
                str = "noError";
                break;
            case "2":
                str = "notONError";
                break;
            default:
                str = "notOffError";
                break;
        }
        return str;
    }

    private void checkCommunicationStatus(String time) {
        // A packet less than one hour old counts as live; otherwise the no-communication images
        // are shown. The result is shared through JavaBean.
        int[] myResult = MultiMotorGettingData.dateTimeDifference(time);
        int days = myResult[0];
        int hours = myResult[1];
        if (days == 0 && hours < 1) {
            isCommunication = true;
        } else {
            isCommunication = false;
            motorImageType("noCommunication");
        }
        JavaBean.setUnitCommunication(isCommunication);
    }

    /**
     * Checks the type names in order and uses the first match. "noCommunication" also greys the
     * phase panels, and "powerOff" also changes the valve image.
     */
    private void motorImageType(String whichType) {
        if (whichType.contains("noCommunication")) {
            motorImage.setImageResource(R.drawable.motor_comm);
            valveImage.setImageResource(R.drawable.valve_comm);
            redPhaseVW.setVisibility(View.GONE);
            bluePhaseVW.setVisibility(View.GONE);
            yellowPhaseVW.setVisibility(View.GONE);
            redPhaseLL.setBackground(ContextCompat.getDrawable(this, R.drawable.background_nocomm));
            bluePhaseLL.setBackground(ContextCompat.getDrawable(this, R.drawable.background_nocomm));
            yellowPhaseLL.setBackground(ContextCompat.getDrawable(this, R.drawable.background_nocomm));
        } else if (whichType.contains("motorON")) {
            motorImage.setImageResource(R.drawable.motoron);
        } else if (whichType.contains("motorOff")) {
            motorImage.setImageResource(R.drawable.motor_off);
        } else if (whichType.contains("phaseFail")) {
            motorImage.setImageResource(R.drawable.phase_fail);
        } else if (whichType.contains("powerOff")) {
            motorImage.setImageResource(R.drawable.power_off);
            valveImage.setImageResource(R.drawable.valve_power_off);
        } else if (whichType.contains("motorNotON")) {
            motorImage.setImageResource(R.drawable.noton);
        } else if (whichType.contains("motorNotOFF")) {
            motorImage.setImageResource(R.drawable.notoff);
        }
    }

    /**
     * Writes "Phase Fail" on the amps label of the failed phase; "1--" marks the blue label. The
     * motor and valve images change for every code.
     */
    private void isPhaseFail(String whichPhase) {
        switch (whichPhase) {
            case "1-R":
                dispPhaseFailTxt = "R";
                setNormalFont(redAmpsTV);
                break;

            case "1-Y":
                dispPhaseFailTxt = "Y";
                setNormalFont(yellowAmpsTV);
                break;
            case "1--":
            case "1-B":
                dispPhaseFailTxt = "B";
                setNormalFont(blueAmpsTV);
                break;
            default:
                break;
        }
        motorImage.setImageResource(R.drawable.phase_fail);
        valveImage.setImageResource(R.drawable.valve_off);
    }

    void setNormalFont(TextView AmpsTV) {
        AmpsTV.setTypeface(normalFont);
        AmpsTV.setText(phaseFailTxt);
        AmpsTV.setTextSize(18);
    }

    void setDigitalFont(TextView AmpsTV) {
        AmpsTV.setTypeface(digitalFont);
        AmpsTV.setTextSize(34);
    }

    /**
     * Returns the display text for the last-control code. A name from the users JSON in JavaBean
     * wins; otherwise the code maps to a fixed label. An empty code gives " ", and unknown codes
     * of fewer than six characters are shown as they are.
     */
    private String lastControlBy(String no) {
        String by = "";
        if (!no.equals("")) {
            String usersName = JavaBean.getUsersName();
            if (usersName != null && !usersName.equals("null") && !usersName.equals("[]")) {
                try {
                    String uName;
                    JSONObject jsonObject = new JSONObject(usersName);
                    if (jsonObject.has(no)) {
                        uName = jsonObject.getJSONObject(no).getString("name");
                        return uName;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A leading 'U' marks a pause and a leading 'R' a resume by that user.
            boolean isPauseClicked = false, isResumeClicked = false;
            // A leading 'U' (pause) or 'R' (resume) is first turned back into 'A', so "U3" maps to
            // "A3" and gives "Pause by A3".
            if (no.charAt(0) == 'U') {
                StringBuilder sb;
                sb = new StringBuilder(no);
                sb.setCharAt(0, 'A');
                no = sb.toString();
                isPauseClicked = true;
            }
            if (no.charAt(0) == 'R') {
                StringBuilder sb;
                sb = new StringBuilder(no);
                sb.setCharAt(0, 'A');
                no = sb.toString();
                isResumeClicked = true;
            }
            int n = 0;
            switch (no) {
                case "A0":
                    n = 0;
                    break;
                case "A1":
                    n = 1;
                    break;
                case "A2":
                    n = 2;
                    break;
                case "A3":
                    n = 3;
                    break;
                case "A4":
                    n = 4;
                    break;
                case "A5":
                    n = 5;
                    break;
                case "A6":
                    n = 6;
                    break;
                case "A7":
                    n = 7;
                    break;
                case "A8":
                    n = 8;
                    break;
                case "A9":
                    n = 9;
                    break;
                case "AA":
                    n = 10;
                    break;
                case "MM":
                    n = 11;
                    break;
                case "MR":
                    n = 12;
                    break;
                case "MT":
                    n = 13;
                    break;
                case "PH":
                    n = 14;
                    break;
                case "SR":
                    n = 15;
                    break;
                case "TM":
                    n = 16;
                    break;
                case "DRR":
                    n = 17;
                    break;
                case "DRY":
                    n = 18;
                    break;
                case "OVR":
                    n = 19;
                    break;
                case "PRH":
                    n = 20;
                    break;
                case "PRL":
                    n = 21;
                    break;
                case "PWR":
                    n = 22;
                    break;
                default:
                    n = -1;
                    break;
            }
            // Dry-run and overload labels include the amps from field 11, e.g. "7" gives
            // "Overload(7 A)".
            switch (n) {
                case 0:
                    by = isPauseClicked ? "Pause by A0" : "Admin 0";
                    by = isResumeClicked ? "Resume by A0" : by;
                    break;
                case 1:
                    by = isPauseClicked ? "Pause by A1" : "Admin 1";
                    by = isResumeClicked ? "Resume by A1" : by;
                    break;
                case 2:
                    by = isPauseClicked ? "Pause by A2" : "Admin 2";
                    by = isResumeClicked ? "Resume by A2" : by;
                    break;
                case 3:
                    by = isPauseClicked ? "Pause by A3" : "Admin 3";
                    by = isResumeClicked ? "Resume by A3" : by;
                    break;
                case 4:
                    by = isPauseClicked ? "Pause by A4" : "Admin 4";
                    by = isResumeClicked ? "Resume by A4" : by;
                    break;
                case 5:
                    by = isPauseClicked ? "Pause by A5" : "Admin 5";
                    by = isResumeClicked ? "Resume by A5" : by;
                    break;
                case 6:
                    by = isPauseClicked ? "Pause by A6" : "Admin 6";
                    by = isResumeClicked ? "Resume by A6" : by;
                    break;
                case 7:
                    by = isPauseClicked ? "Pause by A7" : "Admin 7";
                    by = isResumeClicked ? "Resume by A7" : by;
                    break;
                case 8:
                    by = isPauseClicked ? "Pause by A8" : "Admin 8";
                    by = isResumeClicked ? "Resume by A8" : by;
                    break;
                case 9:
                    by = isPauseClicked ? "Pause by A9" : "Admin 9";
                    by = isResumeClicked ? "Resume by A9" : by;
                    break;
                case 10:
                    by = isPauseClicked ? "Pause by AA" : "Admin";
                    by = isResumeClicked ? "Resume by AA" : by;
                    break;
                case 11:
                    by = isPauseClicked ? "Pause by Manual Mode" : "Manual Mode";
                    by = isResumeClicked ? "Resume by Manual Mode" : by;
                    break;
                case 12:
                    by = isPauseClicked ? "Pause by MR" : "MR";
                    by = isResumeClicked ? "Resume by MR" : by;
                    break;
                case 13:
                    by = isPauseClicked ? "Pause by Manual Timer" : "Manual Timer";
                    by = isResumeClicked ? "Resume by Manual Timer" : by;
                    break;
                case 14:
                    by = isPauseClicked ? "Pause by Phase Fail" : "Phase Fail";
                    by = isResumeClicked ? "Resume by Phase Fail" : by;
                    break;
                case 15:
                    by = isPauseClicked ? "Pause by Server" : "Server";
                    by = isResumeClicked ? "Resume by Server" : by;
                    break;
                case 16:
                    by = isPauseClicked ? "Pause by Timer Mode" : "Timer Mode";
                    by = isResumeClicked ? "Resume by Timer Mode" : by;
                    break;
                case 17:
                    by = isPauseClicked ? "Pause by Dry Run Resume" : "Dry Run Resume";
                    by = isResumeClicked ? "Resume by Dry Run Resume" : by;
                    break;
                case 18:
                    by = "Dry Run" + "(" + dry_overload + " A)";
                    by = isPauseClicked ? "Pause by Dry Run" + "(" + dry_overload + " A)" : by;
                    by = isResumeClicked ? "Resume by Dry Run" + "(" + dry_overload + " A)" : by;
                    break;
                case 19:
                    by = "Overload" + "(" + dry_overload + " A)";
                    by = isPauseClicked ? "Pause by Overload" + "(" + dry_overload + " A)" : by;
                    by = isResumeClicked ? "Resume by Overload" + "(" + dry_overload + " A)" : by;
                    break;
                case 20: {
                    // Pressure arrives in tenths, so "25" shows as "Pressure High(2.5)"; a value
                    // that is not a number throws here.
                    String pressure = (Double.parseDouble(pressureBar) / 10) + "";
                    by = "Pressure High" + "(" + pressure + ")";
                    by = isPauseClicked ? "Pause by Pressure High" + "(" + pressure + ")" : by;
                    by = isResumeClicked ? "Resume by Pressure High" + "(" + pressure + ")" : by;
                    break;
                }
                case 21: {
                    String pressure = (Double.parseDouble(pressureBar) / 10) + "";
                    by = "Pressure Low" + "(" + pressure + ")";
                    by = isPauseClicked ? "Pause by Pressure Low" + "(" + pressure + ")" : by;
                    by = isResumeClicked ? "Resume by Pressure Low" + "(" + pressure + ")" : by;
                    break;
                }
                case 22:
                    by = isPauseClicked ? "Pause by Electricity Fail" : "Electricity Fail";
                    by = isResumeClicked ? "Resume by Electricity Fail" : by;
                    break;
                default:
                    if (no.length() < 6) {
                        by = no;
                    }
                    break;
            }

        } else {
            return " ";
        }
        return by;

    }

    /**
     * Returns the pressure flag, the part before the dash in field 36 of the first packet, or "0"
     * when there is no first packet.
     */
    private String pressureEdData() {
        String firstObj = JavaBean.getFirstPacket();
        if (!firstObj.equals("null")) {
            String[] firstObjSplit = firstObj.split(",");
            String pressureBar = firstObjSplit[36];
            return pressureBar.split("-")[0];
        } else {
            return "0";
        }
    }

    /**
     * From the first packet: field 3 turns phase sensing on when it is "1", field 16 equal to "1"
     * hides the yellow and blue phase panels, field 36 stores the pressure flag and field 43 the
     * tensometer flag.
     */
    void packetFirstDetail() {
        String firstObj = JavaBean.getFirstPacket();
        if (!firstObj.equals("null")) {
            String phase, yellowBlue, pressure, tensoValue;
            String[] firstObjSplit = firstObj.split(",");
            phase = firstObjSplit[3];
            yellowBlue = firstObjSplit[16];
            pressure = firstObjSplit[36];
            tensoValue = firstObjSplit[50];
            String pressureSplit[] = pressure.split("-");
            JavaBean.setPressureEnabled(pressureSplit[0]);
            if (phase.equals("1")) {
                JavaBean.setPhaseSensing(true);
            } else {
                JavaBean.setPhaseSensing(false);
            }
            if (yellowBlue.equals("1")) {
                yellowPhaseLL.setVisibility(View.GONE);
                bluePhaseLL.setVisibility(View.GONE);
            }
            String temperature = "0";
            if (JavaBean.getTempSensor().equals("1")) {
                temperature = tensometerValue;
                StringBuffer s = new StringBuffer(temperature);
                String tt = s.insert(1, ".").toString();
                double ttt = Double.parseDouble(tt);
                if (ttt > 0.5) {
                    temperature = tt;
                } else if (ttt == 0.5) {
                    temperature = "Normal";
                } else {
                    temperature = "0";
                }
            }
            if (firstObjSplit[43].equals("1")) {
                JavaBean.setEnableTensometer(true);
                if (motorStatus.equals("1") && (timerModeED.equals("8") || timerModeED.equals("9"))) {
                    if (JavaBean.getSensorNumber() == 2) {
                        JavaBean.getCurrentSensorLow();
                        JavaBean.getCurrentSensorHigh();
                    } else {
                        JavaBean.getCurrentSensorLow();
                    }
                }
            } else {
                JavaBean.setEnableTensometer(false);
            }
        }

    }

    /**
     * The second packet's field 3 is "mode-unit", where unit 1 is percent, 2 is meter and anything
     * else is feet; without a dash the water level mode is 0. Field 5 is "tankSize-..." in feet.
     */
    void packet2Details() {
        String level;
        String secondObj = JavaBean.getSecondPacket();
        if (secondObj.equals("null") || secondObj.equals("")) {
            JavaBean.setWlimode(0);
        } else {
            String secondSplit[] = secondObj.split(",");
            level = secondSplit[3];
            String levelSplit[] = level.split("-");
            JavaBean.setWlimode(Integer.parseInt(levelSplit[0]));
            String wliSize = secondSplit[5];
            JavaBean.setTankfeetwli(wliSize.split("-")[0]);
            String unitWli = "%";
            if (level.contains("-")) {
                if (levelSplit[1].equals("1")) {
                    unitWli = "%";
                } else if (levelSplit[1].equals("2")) {
                    unitWli = "meter";
                } else {
                    unitWli = "feet";
                }
            } else {
                JavaBean.setWlimode(0);
            }
            JavaBean.setUnitWli(unitWli);
        }
    }

    /**
     * Uses the slave's sixth packet for a slave motor. Field 4 holds phase-to-neutral voltages and
     * field 5 phase-to-phase ones ("r-y-b"), field 6 the currents, field 8 motor times and field 9
     * power times ("h.m-h.m"), and field 15 the water level.
     */
    void packet6Details() {
        String sixObj = JavaBean.getSixthPacket();
        if (!JavaBeanMultiMotor.isMaster()) {
            sixObj = JavaBeanMultiMotor.getSlaveSixthPacket();
        }
        if (sixObj.equals("null")) {
        } else {
            String sixObjSplit[] = sixObj.split(",");
            String sixVoltage = sixObjSplit[4];
            String sixVoltagePtoP = sixObjSplit[5];
            String[] sixVolSplit = sixVoltage.split("-");
            String[] sixVolPtoSSplit = sixVoltagePtoP.split("-");
            voltageEDPtoN = sharedPreferences.getString(dripID + "voltageIndication", "enablePtoN");
            // Voltages and currents are written only while power is present; redCurrent is kept
            // for the motor status 3 check.
            if (!electricity.equals("0")) {
                String rMainVol, yMainVol, bMainVol, rMainAmp, yMainAmp, bMainAmp;
                if (voltageEDPtoN.equals("enablePtoN")) {
                    rMainVol = sixVolSplit[0] + "V";
                    yMainVol = sixVolSplit[1] + "V";
                    bMainVol = sixVolSplit[2] + "V";
                } else {
                    rMainVol = sixVolPtoSSplit[0] + "V";
                    yMainVol = sixVolPtoSSplit[1] + "V";
                    bMainVol = sixVolPtoSSplit[2] + "V";
                }
                redVoltageTV.setText(rMainVol);
                yellowVoltageTV.setText(yMainVol);
                blueVoltageTv.setText(bMainVol);

                String sixCurrent = sixObjSplit[6];
                String[] sixCurrentSplit = sixCurrent.split("-");
                rMainAmp = sixCurrentSplit[0] + "A";
                yMainAmp = sixCurrentSplit[1] + "A";
                bMainAmp = sixCurrentSplit[2] + "A";
                redCurrent = sixCurrentSplit[0];
                // The amps label of a failed phase keeps its "Phase Fail" text.
                if (!dispPhaseFailTxt.equals("R")) {
                    redAmpsTV.setText(rMainAmp);
                }
                if (!dispPhaseFailTxt.equals("Y")) {
                    yellowAmpsTV.setText(yMainAmp);
                }
                if (!dispPhaseFailTxt.equals("B")) {
                    blueAmpsTV.setText(bMainAmp);
                }
            }
            String sixMotorOnOff = sixObjSplit[8];
            String motorOnOFF[] = sixMotorOnOff.split("-");
            String motorOnTime = motorOnOFF[0];
            String motorOFFTime = motorOnOFF[1];

            String sixElectricityOnOff = sixObjSplit[9];
            String electricityOnOFF[] = sixElectricityOnOff.split("-");
            String electricityOnTime = electricityOnOFF[0];
            String electricityOFFTime = electricityOnOFF[1];
            // Adds the first halves of fields 8 and 9 together, then the second halves. The local
            // electricity shadows the field only inside this method; the values fill the flow
            // labels when no flow meter is fitted.
            String motorRunTime = addTwoTime(motorOnTime, electricityOnTime);
            String electricity = addTwoTime(motorOFFTime, electricityOFFTime);
            if (flowMeterED.equals("Disabled")) {
                todayFlowTV.setText(motorRunTime);
                flowRateTV.setText(electricity);
                flowRateTitleTV.setText("Motor Runtime");
                todayFlowTitleTV.setText("Electricity");
            }
            // The level is turned into a percentage and capped at 100. In meters it is converted
            // to feet with 3.28, then divided by the tank height in feet, e.g. 2 m in a 10 ft tank
            // gives 6.56 / 10 * 100 = 66%. In feet, 5 in a 10 ft tank gives 50%, and a tank height
            // of 0 gives 0.
            if (JavaBean.getWlimode() == 1) {//wli
                wliLL.setVisibility(View.VISIBLE);
                String unitWli = JavaBean.getUnitWli();
                int valueSize;
                if (unitWli.equals("%")) {
                    valueSize = Math.round(Float.parseFloat(sixObjSplit[15]));
                } else if (unitWli.equals("meter")) {
                    valueSize = Math.round((float) (Float.parseFloat(sixObjSplit[15]) * 3.28) / Float.parseFloat(JavaBean.getTankfeetwli()) * 100);
                } else {
                    float feetInt = (Float.parseFloat(sixObjSplit[15]) / Float.parseFloat(JavaBean.getTankfeetwli())) * 100;

                    if (Float.parseFloat(JavaBean.getTankfeetwli()) == 0) {
                        feetInt = 0;
                    }

                    valueSize = Math.round(feetInt);
                }
                if (valueSize >= 100) {
                    valueSize = 100;
                }
                wliImage.setProgressValue(valueSize);
                wliImage.setBottomTitle(valueSize + "%");
                wliTV.setText(sixObjSplit[15] + " " + unitWli);

            }
        }
    }

    /**
     * Finds the login number in the fourth packet's admin fields (3 to 11 are A1 to A9, 12 is A0,
     * 13 is MR). The first field containing it, as a substring, wins; no match gives "AA" and no
     * packet gives "NA". The code goes into every command message.
     */
    void packet4Details() {
        String fourObj, currentUser, fNumber, aMan, a0, a1, a2, a3, a4, a5, a6, a7, a8, a9;
        fourObj = JavaBean.getFourthPacket();
        if (!fourObj.equals("null")) {
            fNumber = JavaBean.getLoginNumber();
            String fourObjSplit[] = fourObj.split(",");
            a1 = fourObjSplit[3];
            a2 = fourObjSplit[4];
            a3 = fourObjSplit[5];
            a4 = fourObjSplit[6];
            a5 = fourObjSplit[7];
            a6 = fourObjSplit[8];
            a7 = fourObjSplit[9];
            a8 = fourObjSplit[10];
            a9 = fourObjSplit[11];
            a0 = fourObjSplit[12];
            aMan = fourObjSplit[13];
            if (a1.contains(fNumber)) {
                currentUser = "A1";
            } else if (a2.contains(fNumber)) {
                currentUser = "A2";
            } else if (a3.contains(fNumber)) {
                currentUser = "A3";
            } else if (a4.contains(fNumber)) {
                currentUser = "A4";
            } else if (a5.contains(fNumber)) {
                currentUser = "A5";
            } else if (a6.contains(fNumber)) {
                currentUser = "A6";
            } else if (a7.contains(fNumber)) {
                currentUser = "A7";
            } else if (a8.contains(fNumber)) {
                currentUser = "A8";
            } else if (a9.contains(fNumber)) {
                currentUser = "A9";
            } else if (a0.contains(fNumber)) {
                currentUser = "A0";
            } else if (aMan.contains(fNumber)) {
                currentUser = "MR";
            } else {
                currentUser = "AA";
            }
            JavaBean.setCurrentUser(currentUser);
        } else {
            JavaBean.setCurrentUser("NA");
        }
    }

    /**
     * From the eighth packet: fields 22 and 23 are the sensor count and watermark flag, 24 and 25
     * the sensor limits, 12 the flow meter flag (saved per unit), 13 the fertilizer flag and 18
     * and 19 the pH flag and "EC-ECcontrol". The pH/EC row is hidden when both flags are "0" or
     * the fields are missing.
     */
    void packet8Details() {
        String eightObj = JavaBean.getEighthPacket();
        if (!eightObj.equals("null") && !eightObj.equals("")) {
            String eightObjSplit[] = eightObj.split(",");
            if (eightObjSplit.length >= 24) {
                JavaBean.setSensorNumber(Integer.parseInt(eightObjSplit[22]));
                JavaBean.setIsWatermarkEnabled(eightObjSplit[23]);
            } else {
                JavaBean.setIsWatermarkEnabled("0");
            }
            if (eightObjSplit.length >= 26) {
                JavaBean.setSensLimitCyclicTimer(eightObjSplit[24]);
                JavaBean.setSensLimitCyclicFlow(eightObjSplit[25]);
            }
            String flowMeter;
            flowMeter = eightObjSplit[12];
            if (flowMeter.equals("1")) {
                storeSharedPreference(dripID + "FlowMeter", "Enabled");
                flowMeterED = "Enabled";
            } else {
                storeSharedPreference(dripID + "FlowMeter", "Disabled");
                flowMeterED = "Disabled";
            }
            JavaBean.setFlowEnabled(eightObjSplit[12]);
            JavaBean.setFertilizerED(eightObjSplit[13]);
            if (eightObjSplit.length > 20) {
                isPHEnabled = eightObjSplit[18];
                isECEnabled = eightObjSplit[19].split("-")[0];
                if (isPHEnabled.equals("1") || isECEnabled.equals("1")) {
                    JavaBean.setIsPHorECEnabled(1);
                } else {
                    JavaBean.setIsPHorECEnabled(0);
                }
                if (eightObjSplit[19].contains("-")) {
                    JavaBean.setIsECControlEnabled(Integer.parseInt(eightObjSplit[19].split("-")[1]));
                } else {
                    JavaBean.setIsECControlEnabled(0);
                }
                if (isPHEnabled.equals("0")) {
                    phValueTV.setTypeface(normalFont);
                    phValueTV.setTextSize(14);
                    phValueTV.setText("Not Installed");
                }
                if (isECEnabled.equals("0")) {
                    ecValueTV.setTypeface(normalFont);
                    ecValueTV.setTextSize(14);
                    ecValueTV.setText("Not Installed");
                }
                if (isECEnabled.equals("0") && isPHEnabled.equals("0")) {
                    phecLL.setVisibility(View.GONE);
                    phecVW.setVisibility(View.GONE);
                }
            } else {
                phecLL.setVisibility(View.GONE);
                phecVW.setVisibility(View.GONE);
            }
        } else {
            JavaBean.setFertilizerED("0");
            phecLL.setVisibility(View.GONE);
            phecVW.setVisibility(View.GONE);
            JavaBean.setIsWatermarkEnabled("0");
        }
        // Runs even when no packet exists, so the fertilizer and sensor panels always follow the
        // flags just set.
        fertilizerED();
        sensorModeDisplay();
    }

    void storeSharedPreference(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Adds two "h.m" values field by field and normalises the result through addSeconds. For
     * example, "2.30" and "1.45" give 3 hours and 75 minutes, which becomes "04:15".
     */
    String addTwoTime(String motorTime, String electricityTime) {
        int hr;
        String timeSplit[] = motorTime.split("\\.");
        String timeSplit1[] = electricityTime.split("\\.");
        int hrMo = Integer.parseInt(timeSplit[0]);
        int hrEl = Integer.parseInt(timeSplit1[0]);
        hr = hrMo + hrEl;
        int min = Integer.parseInt(timeSplit[1]);
        int mins = Integer.parseInt(timeSplit1[1]);
        min = min + mins;
        return addSeconds(hr, min);
    }

    /**
     * Turns hours and minutes into total seconds and back; 3 h 75 min is 255 min, which is 15300
     * s, giving hour 4 and minute 255 % 60 = 15.
     */
    String addSeconds(int hr, int min) {
        int totalTime = 60 * hr + min;
        totalTime = totalTime * 60;
        hr = totalTime / 3600;
        totalTime = totalTime / 60;
        min = totalTime % 60;
        return decimalFormatTime.format(hr) + ":" + decimalFormatTime.format(min);
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "HH:mm:ss dd/MM/yy", reusing the same formatter; an
     * unparsable input returns "".
     */
    private String changeDateFormat(String timeDate) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date firstDate = df.parse(timeDate);
            df.applyPattern("HH:mm:ss dd/MM/yy");
            return df.format(firstDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    void print(String val) {
        Log.d("motorStatus", val);
    }

    /**
     * Shows the motor menu dialog, binds its rows to fields and then wires each row.
     * visibleTimerMode runs first, because the click wiring assumes the rows are already shown or
     * hidden.
     */
    private void motorImageAlert() {
        dialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.motor_alert_motor_status, null);
        dialog.setContentView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.Dialog_anim;
        }
        dialog.show();
        manualModeTV = dialog.findViewById(R.id.manualModeMsTvID);
        cyclicTimerTV = dialog.findViewById(R.id.cyclicTimerMsTvID);
        cyclicTimerSensTV = dialog.findViewById(R.id.cyclicTimerMsSensTvID);
        cyclicTimerSensTV.setVisibility(View.GONE);
        cyclicFlowSensTV = dialog.findViewById(R.id.cyclicFlowMsSensTvID);
        cyclicFlowSensTV.setVisibility(View.GONE);
        cyclicFlowTV = dialog.findViewById(R.id.cyclicFlowMsTvID);
        realTimeBasedTV = dialog.findViewById(R.id.realTimeMsTvID);
        fertigationModeTV = dialog.findViewById(R.id.fertigationMsTvID);
        sensorFlowTv = dialog.findViewById(R.id.sensorFlowModeMsTvID);
        sensorRunTV = dialog.findViewById(R.id.sensorTimeModeMsTvID);
        backwashModeTV = dialog.findViewById(R.id.backwashModeMsTvID);
        pauseResumeTV = dialog.findViewById(R.id.pauseMsTvID);
        manualModeOffTV = dialog.findViewById(R.id.manualModeOffMsTvID);
        offTV = dialog.findViewById(R.id.offMsTvID);
        cancelTV = dialog.findViewById(R.id.cancelMsTvID);
        manualModeVw = dialog.findViewById(R.id.manualModeMsVwID);
        cyclicTimerVw = dialog.findViewById(R.id.cyclicTimerMsVwID);
        cyclicFlowVw = dialog.findViewById(R.id.cyclicFlowMsVwID);
        cyclicTimerSensVw = dialog.findViewById(R.id.cyclicTimerMsSensVwID);
        cyclicTimerSensVw.setVisibility(View.GONE);
        cyclicFlowSensVw = dialog.findViewById(R.id.cyclicFlowMsSensVwID);
        cyclicFlowSensVw.setVisibility(View.GONE);
        realTimeBasedVw = dialog.findViewById(R.id.realTimeMsVwID);
        fertigationModeVw = dialog.findViewById(R.id.fertigationMsVwID);
        backwashModeVw = dialog.findViewById(R.id.backwashModeMsVwID);
        pauseResumeVw = dialog.findViewById(R.id.pauseMsVwID);
        sensorFlowVw = dialog.findViewById(R.id.sensorFlowModeMsVwID);
        sensorRunVw = dialog.findViewById(R.id.sensorTimeModeMsVwID);
        manualModeOffVw = dialog.findViewById(R.id.manualModeOffMsVwID);
        offVw = dialog.findViewById(R.id.offMsVwID);
        cancelVw = dialog.findViewById(R.id.cancelMsVwID);
        visibleTimerMode();
        pauseResumeTV();
        cyclicTimerTvClick();
        cyclicTimerSensTvClick();
        cyclicFlowTvClick();
        cyclicFlowSensTvClick();
        realTimeTvClick();
        fertigationModeTvClick();
        backwashTVClick();
        manualModeTVClick();
        offTVClick();
        cancelTVClick();
        pauseResumeTvClick();
        sensorFlowTvClick();
        sensorRunTVClick();

    }

    private void cyclicFlowSensTvClick() {
        cyclicFlowSensTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSensorLimitDialog(2);
            }
        });
    }

    private void cyclicTimerSensTvClick() {
        cyclicTimerSensTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSensorLimitDialog(1);
            }
        });
    }

    /**
     * Asks for a sensor limit, prefilled with the stored one: 1 is the cyclic timer limit and 2
     * the cyclic flow limit. Limits of 250 and above are refused. Valid values are sent over MQTT
     * as "ET01SB" or "ET02SB" plus the value formatted by GettingData.numberFormatThree.
     */
    private void showSensorLimitDialog(final Integer val) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.senslimit_dialog, null);
        final EditText txt_inputText = view.findViewById(R.id.sensLimitETID);
        if (!JavaBean.getSensLimitCyclicFlow().equals("") && val == 2) {
            txt_inputText.setText(JavaBean.getSensLimitCyclicFlow());
        }
        if (!JavaBean.getSensLimitCyclicTimer().equals("") && val == 1) {
            txt_inputText.setText(JavaBean.getSensLimitCyclicTimer());
        }
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        Button btn_okay = view.findViewById(R.id.btn_okay);
        alert.setView(view);
        final AlertDialog alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(false);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btn_okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Non-numeric input returns early, so the dialog stays open for correction.
                String input = txt_inputText.getText().toString();
                try {
                    Integer.parseInt(input);
                } catch (NumberFormatException e) {
                    GettingData.showToast(MotorStatus.this, "Enter a valid number");
                    return;
                }
                if (mqttConnection.mqttIsConnected(MotorStatus.this)) {
                    String savefield;
                    if (val == 1) {
                        savefield = "ET01SB" + " " + GettingData.numberFormatThree(Integer.parseInt(input));
                    } else {
                        savefield = "ET02SB" + " " + GettingData.numberFormatThree(Integer.parseInt(input));
                    }
                    if (Integer.parseInt(input) >= 250) {
                        GettingData.showToast(MotorStatus.this, "Value cant be greater than or equal to 250");
                    } else {
                        MQTTConnection.publishCmdMQTT(savefield, MotorStatus.this, "ON");
                        stopBlinkTimer();
                        blinkTimer();
                    }
                } else {
                    GettingData.showToast(MotorStatus.this, "Try again");
                }
                // Both dialogs close after any numeric entry, even when it was refused or MQTT was
                // down.
                alertDialog.dismiss();
                dialog.cancel();

            }


        });

        alertDialog.show();
    }

    private void sensorRunTVClick() {
        sensorRunTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A mode can be switched on only when no timer mode is set ("0") or it is already
                // the active one; otherwise the user is told which mode to disable first.
                if (timerModeED.equals("8") || timerModeED.equals("0")) {
                    if (mqttConnection.mqttIsConnected(MotorStatus.this)) {
                        alert("Enable Sensor Time Based Mode?", "ET08");
                        dialog.cancel();
                    } else {
                        GettingData.showToast(MotorStatus.this, "Connecting..");
                    }
                } else {
                    disableTimerToast(timerModeED);
                }


            }
        });
    }

    private void sensorFlowTvClick() {
        sensorFlowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timerModeED.equals("9") || timerModeED.equals("0")) {
                    if (mqttConnection.mqttIsConnected(MotorStatus.this)) {
                        alert("Enable Sensor Flow Based Mode?", "ET09");
                        dialog.cancel();
                    } else {
                        GettingData.showToast(MotorStatus.this, "Connecting..");
                    }
                } else {
                    disableTimerToast(timerModeED);
                }
            }
        });
    }

    /**
     * With no paused timer, publishes "OFF" marked as a pause and, after 20 seconds, asks the
     * server for the paused timer so the menu can offer Resume. With a paused timer, confirms and
     * sends the command built by ResumeCmd.
     */
    private void pauseResumeTvClick() {
        pauseResumeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mqttConnection.mqttIsConnected(MotorStatus.this)) {

                    if (pauseResumeResponse.equals("null")) {
                        String url = ipAddress + "action=pass_res&serial_no=" + dripID;
                        // The flag makes the next Wi‑Fi command carry a 'U' user code; it is set
                        // before publishing so the OFF command can pick it up.
                        JavaBean.setIsPauseTimerClicked(1);//if pause is clicked then set to 1
                        MQTTConnection.publishCmdMQTT("OFF", MotorStatus.this, "ON");

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                makeServiceCall(url);
                            }
                        }, 20 * 1000);
                        stopBlinkTimer();
                        blinkTimer();
                    } else {
                        isResumeclicked = 1;
                        String msg;
                        if (timerModeResume.equals("1")) {
                            msg = "Do you want Resume Cyclic Timer?" + " " + "\n\n" + groupNameResume + " " + "-" + " " +
                                    "remaining time" + " " + ":" + " " + timeFlowResume[0] + "";
                        } else {
                            msg = "Do you want Resume Cyclic Flow?" + " " + "\n\n" + groupNameResume + " " + "-" + " " +
                                    "remaining flow" + " " + ":" + " " + timeFlowResume[0] + "";
                        }
                        alert(msg, ResumeCmd());
                    }
                    dialog.cancel();
                } else {
                    GettingData.showToast(MotorStatus.this, "Try again");
                }

            }
        });
    }

    /**
     * Builds "ET0<mode>-<timer no>-<value>". For mode 1 the time has ':' replaced by a space, so
     * "01:30" becomes "01 30". For flow, a number is formatted with GettingData.numberFormatSix
     * and a time is treated as above.
     */
    private String ResumeCmd() {
        String resumeCmd = "";
        String numberFormat;
        if (timerModeResume.equals("1")) {
            numberFormat = timeFlowResume[0].replace(":", " ");
            resumeCmd = "ET0" + timerModeResume + "-" + GettingData.numberFormatThree(Integer.parseInt(timerNumResume)) + "-" + numberFormat;
        } else {
            if (!timeFlowResume[0].contains(":")) {
                numberFormat = GettingData.numberFormatSix(Integer.parseInt(timeFlowResume[0]));
            } else {
                numberFormat = timeFlowResume[0].replace(":", " ");
            }
            resumeCmd = "ET0" + timerModeResume + "-" + GettingData.numberFormatThree(Integer.parseInt(timerNumResume)) + "-" + numberFormat;
        }

        return resumeCmd;
    }

    /**
     * Labels the pause row red ("Pause ...") when nothing is paused and the timer is cyclic time
     * or flow, and green ("Resume ...") when a paused timer exists. Other modes hide the row.
     */
    private void pauseResumeTV() {
        String pauseMsg;
        if (pauseResumeResponse.equals("null")) {
            if (timerModeED.equals("1")) {
                pauseResumeTV.setVisibility(View.VISIBLE);
                pauseResumeVw.setVisibility(View.VISIBLE);
                pauseMsg = "Pause Cyclic Timer";
            } else if (timerModeED.equals("2")) {
                pauseResumeTV.setVisibility(View.VISIBLE);
                pauseResumeVw.setVisibility(View.VISIBLE);
                pauseMsg = "Pause Cyclic Flow";
            } else {
                pauseResumeTV.setVisibility(View.GONE);
                pauseResumeVw.setVisibility(View.GONE);
                pauseMsg = "";
            }
            pauseResumeTV.setTextColor(Color.parseColor("#DE1738"));
        } else {
            if (timerModeResume.equals("1")) {
                pauseMsg = "Resume Cyclic Timer";
            } else if (timerModeResume.equals("2")) {
                pauseMsg = "Resume Cyclic Flow";
            } else {
                pauseResumeTV.setVisibility(View.GONE);
                pauseResumeVw.setVisibility(View.GONE);
                pauseMsg = "";
            }
            pauseResumeTV.setTextColor(Color.parseColor("#1bad4c"));
        }
        pauseResumeTV.setText(pauseMsg);

    }


    /**
     * Shows only the menu rows that apply: fertigation needs fertigation timers, the fertilizer
     * flag and a single motor. Cyclic, flow and real-time rows follow the timer types on the
     * server. Sensor rows also need watermark sensors. Manual/backwash OFF appears only while that
     * mode runs the motor. In Wi‑Fi mode every timer row is hidden.
     */
    private void visibleTimerMode() {
        String timerMode;
        String timerModeDetails = JavaBean.getHasTimerData();
        if (electricity.equals("1")) {
            if (JavaBean.isFertigationTimer()
                    && JavaBean.getFertilizerED().equals("1")
                    && !JavaBeanMultiMotor.isMultiMotor()) {
                alertTvGone(fertigationModeTV, fertigationModeVw, visibleView);
            } else {
                alertTvGone(fertigationModeTV, fertigationModeVw, visibleGone);
            }
            // The timer types string comes from timerResponse, e.g. "138" shows cyclic timer, real
            // time and sensor time rows.
            if (!timerModeDetails.equals("null")) {
                if (timerModeDetails.contains("1")) {
                    alertTvGone(cyclicTimerTV, cyclicTimerVw, visibleView);
                    if (JavaBean.getIsWatermarkEnabled().equals("1")) {
                        alertTvGone(cyclicTimerSensTV, cyclicTimerSensVw, visibleView);
                    }
                } else {
                    alertTvGone(cyclicTimerTV, cyclicTimerVw, visibleGone);
                }
                if (timerModeDetails.contains("2") && flowMeterED.equals("Enabled")) {
                    alertTvGone(cyclicFlowTV, cyclicFlowVw, visibleView);
                    if (JavaBean.getIsWatermarkEnabled().equals("1")) {
                        alertTvGone(cyclicFlowSensTV, cyclicFlowSensVw, visibleView);
                    }
                } else {
                    alertTvGone(cyclicFlowTV, cyclicFlowVw, visibleGone);
                }
                if (timerModeDetails.contains("3")) {
                    alertTvGone(realTimeBasedTV, realTimeBasedVw, visibleView);
                } else {
                    alertTvGone(realTimeBasedTV, realTimeBasedVw, visibleGone);
                }
                if (timerModeDetails.contains("8") && JavaBean.getIsWatermarkEnabled().equals("1")) {
                    alertTvGone(sensorRunTV, sensorRunVw, visibleView);
                } else {
                    alertTvGone(sensorRunTV, sensorRunVw, visibleGone);
                }
                if (timerModeDetails.contains("9") && JavaBean.getIsWatermarkEnabled().equals("1")) {
                    alertTvGone(sensorFlowTv, sensorFlowVw, visibleView);
                } else {
                    alertTvGone(sensorFlowTv, sensorFlowVw, visibleGone);
                }
            } else {
                alertTvGone(cyclicTimerTV, cyclicTimerVw, visibleGone);
                alertTvGone(cyclicFlowTV, cyclicFlowVw, visibleGone);
                alertTvGone(realTimeBasedTV, realTimeBasedVw, visibleGone);
            }
            String alTime = JavaBean.getAllValveResponse();
            if (alTime != null && !alTime.contains("Backwash")) {
                alertTvGone(backwashModeTV, backwashModeVw, visibleGone);
            }
            if ((enabledMode.equals("3") || enabledMode.equals("4")) && motorStatus.equals("1")) {
                if (enabledMode.equals("4")) {
                    manualModeOffTV.setText("Backwash OFF");
                }
                manualModeOFFClick();
            } else {
                alertTvGone(manualModeOffTV, manualModeOffVw, visibleGone);
            }
        } else {
            manualModeTV.setVisibility(visibleGone);
            alertTvGone(cyclicTimerTV, cyclicTimerVw, visibleGone);
            alertTvGone(cyclicFlowTV, cyclicFlowVw, visibleGone);
            alertTvGone(realTimeBasedTV, realTimeBasedVw, visibleGone);
            alertTvGone(manualModeOffTV, manualModeOffVw, visibleGone);
            alertTvGone(backwashModeTV, backwashModeVw, visibleGone);
        }

        // The off row disables timer mode when it is enabled and otherwise just switches the motor
        // off; both send "OFF".
        if (enabledMode.equals("1")) {
            timerMode = "Disable Timer Mode";
        } else {
            timerMode = motorOFFTxt;
        }
        offTV.setText(timerMode);

        if (wificonnected) {
            alertTvGone(cyclicTimerTV, cyclicTimerVw, visibleGone);
            alertTvGone(cyclicFlowTV, cyclicFlowVw, visibleGone);
            alertTvGone(realTimeBasedTV, realTimeBasedVw, visibleGone);
            alertTvGone(manualModeOffTV, manualModeOffVw, visibleGone);
            alertTvGone(backwashModeTV, backwashModeVw, visibleGone);
            alertTvGone(fertigationModeTV, fertigationModeVw, visibleGone);
            alertTvGone(pauseResumeTV, pauseResumeVw, visibleGone);
            alertTvGone(sensorFlowTv, sensorFlowVw, visibleGone);
            alertTvGone(sensorRunTV, sensorRunVw, visibleGone);
            alertTvGone(cyclicTimerSensTV, cyclicTimerSensVw, visibleGone);
            alertTvGone(cyclicFlowSensTV, cyclicFlowSensVw, visibleGone);
        }

    }

    private void alertTvGone(TextView textView, View view, int value) {
        textView.setVisibility(value);
        view.setVisibility(value);
    }

    private void cyclicTimerTvClick() {

        cyclicTimerTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the quick timer screen with the server's timer list, if no timer mode is
                // set or cyclic timer is already active.
                if (timerModeED.equals("1") || timerModeED.equals("0")) {

                    Intent intent = new Intent(MotorStatus.this, QuickTimer.class);
                    intent.putExtra("modeTimerResponse", timerResponse);
                    intent.putExtra("clickedMode", "1");
                    startActivity(intent);
                    dialog.cancel();
                } else {
                    disableTimerToast(timerModeED);
                }
            }
        });
    }

    private void cyclicFlowTvClick() {
        cyclicFlowTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timerModeED.equals("2") || timerModeED.equals("0")) {

                    Intent intent = new Intent(MotorStatus.this, QuickTimer.class);
                    intent.putExtra("modeTimerResponse", timerResponse);
                    intent.putExtra("clickedMode", "2");
                    startActivity(intent);
                    dialog.cancel();
                } else {
                    disableTimerToast(timerModeED);
                }
            }
        });
    }

    private void realTimeTvClick() {
        realTimeBasedTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timerModeED.equals("3") || timerModeED.equals("0")) {
                    if (mqttConnection.mqttIsConnected(MotorStatus.this)) {
                        alert("Enable Real Time Mode?", "ET03");
                        dialog.cancel();
                    } else {
                        GettingData.showToast(MotorStatus.this, "Connecting..");
                    }
                } else {
                    disableTimerToast(timerModeED);
                }
            }
        });
    }

    private void fertigationModeTvClick() {
        fertigationModeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerModeED.equals("4") || timerModeED.equals("0")) {
                    if (mqttConnection.mqttIsConnected(MotorStatus.this)) {
                        alert("Enable Fertigation Mode?", "ET04");
                        dialog.cancel();
                    } else {
                        GettingData.showToast(MotorStatus.this, "Connecting..");
                    }
                } else {
                    disableTimerToast(timerModeED);
                }
            }
        });
    }

    /**
     * Names the mode to disable; any mode not listed, such as "4", is reported as fertigation.
     */
    private void disableTimerToast(String modeType) {
        String msg = "";
        switch (modeType) {
            case "1":
                msg = "Disable Cyclic Timer Mode";
                break;
            case "2":
                msg = "Disable Cyclic Flow Mode";
                break;
            case "3":
                msg = "Disable Real Time Mode";
                break;
            case "8":
                msg = "Disable Sensor Time Based Mode";
                break;
            case "9":
                msg = "Disable Sensor Flow Based Mode";
                break;
            default:
                msg = "Disable Fertigation Mode";
        }
        GettingData.showToast(this, msg);
    }

    private void backwashTVClick() {
        backwashModeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MotorStatus.this, BackwashMode.class);
                startActivity(intent);
                dialog.cancel();
            }
        });
    }

    private void manualModeTVClick() {
        manualModeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fertigation-capable single motors outside timer modes 1 to 3 fetch the pre/post
                // mix settings first. Firmware 66 or newer goes straight to manual fertigation;
                // older firmware asks whether to irrigate or fertigate. All other units open plain
                // manual mode.
                if (JavaBean.getFertilizerED().equals("1") && !JavaBeanMultiMotor.isMultiMotor()
                        && (!timerModeED.equals("1") && !timerModeED.equals("2") && !timerModeED.equals("3"))) {
                    setPrePostMixTime();
                    if (JavaBean.getVersionNumber() >= 66) {
                        Intent intent = new Intent(MotorStatus.this, FertilizerValveDisplay.class);
                        intent.putExtra("addOrEdit", "add");
                        intent.putExtra("groupName", "Manual Fertigation");
                        ArrayList<Integer> value = new ArrayList<>();
                        intent.putIntegerArrayListExtra("timerNumArrayList", value);
                        startActivity(intent);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MotorStatus.this);
                        builder.setNeutralButton("Irrigation", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MotorStatus.this, ManualMode.class);
                                intent.putExtra("modeType", "ManualMode");
                                startActivity(intent);
                            }
                        });
                        builder.setPositiveButton("Fertigation", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (JavaBean.getVersionNumber() >= 66) {
                                    Intent intent = new Intent(MotorStatus.this, FertilizerValveDisplay.class);
                                    intent.putExtra("addOrEdit", "add");
                                    intent.putExtra("groupName", "Manual Fertigation");
                                    ArrayList<Integer> value = new ArrayList<>();
                                    intent.putIntegerArrayListExtra("timerNumArrayList", value);
                                    startActivity(intent);
                                } else {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MotorStatus.this);
                                    alertDialogBuilder.setMessage("Your device software version does not support this feature.Kindly contact the customer service for update.");
                                    alertDialogBuilder.setPositiveButton("Dial", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {

                                            Uri number = Uri.parse("tel:5550100000");
                                            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                                            startActivity(callIntent);
                                        }
                                    });
                                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                                    alertDialogBuilder.show();
                                }

                            }
                        });
                        builder.show();
                    }
                } else {
                    Intent intent = new Intent(MotorStatus.this, ManualMode.class);
                    intent.putExtra("modeType", "ManualMode");
                    startActivity(intent);
                }

                dialog.cancel();
            }
        });
    }

    /**
     * Requests every column of the fertigation settings row for this unit; "%27" is the
     * URL-encoded apostrophe around the serial number.
     */
    private void setPrePostMixTime() {
        JSONObject columns = new JSONObject();
        try {
            columns.put("col", "*");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = ipAddress + "action=query_frame&type=select&table=ferti_settings&columns=" + columns + "&condition=serial_no=" + "%27" + dripID + "%27";
        makeServiceCall1(url);
    }

    /**
     * Its reply goes to getResponse rather than getUrlResponse, so anything without
     * "get_all_valve" is stored as the pre/post mix response; errors are ignored.
     */
    private void makeServiceCall1(String url) {
        print(url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        getResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });
        createVolleyObject.add(stringRequest);
    }

    private void getResponse(String response) {
        if (response.contains("get_all_valve")) {
            JavaBean.setAllValveResponse(response);
        } else {
            JavaBean.setPrePostMixResponse(response);
        }
    }

    /**
     * Confirms before sending "MOFF", which ends manual or backwash mode.
     */
    private void manualModeOFFClick() {
        manualModeOffTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (enabledMode.equals("4")) {
                    alert("Disable Backwash Mode?", "MOFF");
                } else {
                    alert("Disable Manual Mode?", "MOFF");
                }
            }
        });
    }

    private void offTVClick() {
        offTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs either MQTT or the Wi‑Fi socket; any running OFF blink timer is cancelled
                // before the confirmation.
                if (mqttConnection.mqttIsConnected(MotorStatus.this)) {
                    dialog.cancel();
                    if (OffTimerBlink != null) {
                        OffTimerBlink.cancel();
                    }
                    alert("Disable Timer Mode?", "OFF");
                } else if (wificonnected) {
                    dialog.cancel();
                    if (OffTimerBlink != null) {
                        OffTimerBlink.cancel();
                    }
                    alert("Disable Timer Mode?", "OFF");
                } else {
                    GettingData.showToast(MotorStatus.this, "Connecting..");
                }


            }
        });
    }

    /**
     * Shows a confirmation and on OK routes the command. "motorOnImgAlert" and "sms" reopen the
     * motor menu, and "voltageED" toggles the voltage view. "ET03" and "ET04" always go over MQTT.
     * Anything else goes over Wi‑Fi or MQTT, with the resume flag passed on. Every sent command
     * starts the one-minute blink.
     */
    private void alert(final String msg, final String cmd) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(msg);
        builder1.setCancelable(false);
        builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (cmd.equals("motorOnImgAlert")) {
                    motorImageAlert();
                } else {
                    switch (cmd) {
                        case "sms":
                            motorImageAlert();
                            break;
                        case "voltageED":
                            changeVoltageIndication();
                            break;
                        case "ET03":
                        case "ET04":
                            MQTTConnection.publishCmdMQTT(cmd, MotorStatus.this, "ON");
                            stopBlinkTimer();
                            blinkTimer();
                            break;
                        default:
                            if (isResumeclicked == 1) {
                                JavaBean.setIsResumeClicked(1);
                                isResumeclicked = 0;
                            }
                            if (wificonnected) {
                                publishCmdWifi(cmd, MotorStatus.this, "ON");
                                stopBlinkTimer();
                                blinkTimer();
                            } else {
                                MQTTConnection.publishCmdMQTT(cmd, MotorStatus.this, "ON");
                                stopBlinkTimer();
                                blinkTimer();
                            }
                            break;
                    }
                }
            }
        });
        builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                isResumeclicked = 0;
            }
        });
        AlertDialog alert = builder1.create();
        alert.show();
    }

    /**
     * Flips the stored per-unit voltage mode and redraws the sixth packet at once.
     */
    private void changeVoltageIndication() {
        voltageEDPtoN = sharedPreferences.getString(dripID + "voltageIndication", "enablePtoN");
        if (voltageEDPtoN.equals("enablePtoN")) {
            storeSharedPreference(dripID + "voltageIndication", "enablePtoP");
        } else {
            storeSharedPreference(dripID + "voltageIndication", "enablePtoN");
        }
        packet6Details();
    }

    private void cancelTVClick() {
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Packets are comma-separated and field 2 is "header-count". Only count "0" is handled. For
     * example, "6-0" stores a sixth packet and redraws it. On a slave, a live packet is stored as
     * the master or the slave packet by the subscribed topic, and both views are redrawn.
     */
    @Override
    public void packetResponse(String packet) {
        if (!packet.equals("null")) {
            print("response" + packet);
            String[] alertSplit = packet.split(",");
            String headerNumber = alertSplit[2].split("-")[0];
            String valueCount = alertSplit[2].split("-")[1];
            if (valueCount.equals("0")) {
                switch (headerNumber) {
                    case "0":
                        if (JavaBeanMultiMotor.isMultiMotor()) {
                            if (JavaBeanMultiMotor.isMaster()) {
                                JavaBean.setLivePacket(packet);

                                packetLiveDetails();
                                storeMasterPacketSix(packet);
                            } else {
                                if (JavaBeanMultiMotor.getSubscribedTopic().equals("master")) {
                                    JavaBean.setLivePacket(packet);

                                    storeMasterPacketSix(packet);
                                } else {
                                    JavaBeanMultiMotor.setSlaveLivePacket(packet);
                                    storeSlavePacketSix(packet);
                                }
                                checkEnabledTimer();
                                slaveLivePacket();
                            }
                        } else {
                            JavaBean.setLivePacket(packet);
                            packetLiveDetails();
                            storeMasterPacketSix(packet);
                        }
                        break;
                    case "1":
                        JavaBean.setFirstPacket(packet);
                        break;
                    case "2":
                        JavaBean.setSecondPacket(packet);
                        packet2Details();
                        break;
                    case "4":
                        JavaBean.setFourthPacket(packet);
                        packet4Details();
                        break;
                    case "6":
                        JavaBean.setSixthPacket(packet);
                        packet6Details();
                        break;
                    case "8":
                        JavaBean.setEighthPacket(packet);
                        packet8Details();
                        break;
                    case "9":
                        JavaBean.setNinthPacket(packet);
                        break;
                    case "12":
                        JavaBean.settwoelthPacket(packet);
                        print("12pack" + packet);
                        break;
                }
            }
        }
    }

    /**
     * A live packet carrying "$##" also holds a sixth packet: the piece after the first '$' is
     * stored and drawn.
     */
    private void storeMasterPacketSix(String packet) {
        if (packet.contains("$##")) {
            String sixth = packet.split("\\$")[1];
            JavaBean.setSixthPacket(sixth);
            packet6Details();
        }
    }

    private void storeSlavePacketSix(String packet) {
        if (packet.contains("$##")) {
            String sixth = packet.split("\\$")[1];
            JavaBeanMultiMotor.setSlaveSixthPacket(sixth);
            packet6Details();
        }

    }

    /**
     * Requests the dashboard for this unit; its reply has no recognised marker and reaches
     * refreshTimerResponse.
     */
    private void httpSendUrl() {
        String url = JavaBean.getDashUrl() + "&serial_no=" + dripID;
        makeServiceCall(url);
    }

    /**
     * Every reply goes to getUrlResponse; an error only stops the refresh spinner.
     */
    void makeServiceCall(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        getUrlResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        createVolleyObject.add(stringRequest);
    }

    /**
     * Tells replies apart by marker text, checked in this order. A reply without any marker and
     * without a success status is treated as the dashboard JSON.
     */
    @Override
    public void getUrlResponse(String response) {
        if (response.contains("get_all_valve")) {
            JavaBean.setAllValveResponse(response);
        } else if (response.contains("dcon_timer")) {
            timerResponse(response);
        } else if (response.contains("cmd_status")) {
            randomNumStatus(response);
        } else if (response.contains("status\":\"ferti")) {
            fertigationTimer(response);
        } else if (response.contains("get_tank")) {
            JavaBean.setFertigationTankResponse(response);
            tankImageChange(response);
        } else if (response.contains("get_inj")) {
            sharedPreferences.edit().putString("injectorDetails", response).apply();
        } else if (!response.contains("status\":\"Success")) {
            swipeRefreshLayout.setRefreshing(false);
            refreshTimerResponse(response);
        }
    }

    /**
     * Blinks the tank icon when any tank, taken in numeric order, is below the alert percentage
     * (per-unit setting, 20 by default). For example, 150 of 1000 gives 15%, below 20, so the
     * first tank found low stops the loop.
     */
    private void tankImageChange(String response) {
        try {
            int tankAlert = 20;
            String tankalertValue = sharedPreferences.getString(dripID + "alertTank", null);
            if (tankalertValue != null && !tankalertValue.equals("")) {
                tankAlert = Integer.parseInt(tankalertValue);
            }
            long fertAvailPercentage;
            int tankCapacity;
            int nutrientsAvailable; //current nutrients availability
            ArrayList<Integer> tankList = new ArrayList<>();

            JSONObject tankSettingsObj = new JSONObject(response);
            Iterator<?> tankSettingsKeys = tankSettingsObj.keys();
            while (tankSettingsKeys.hasNext()) {
                String tank = (String) tankSettingsKeys.next();
                if (!tank.equals("action")) {
                    tankList.add(Integer.parseInt(tank));
                }
            }
            Collections.sort(tankList);
            for (int i = 0; i < tankList.size(); i++) {
                int tank = tankList.get(i);
                JSONObject tankSettingsObject = tankSettingsObj.getJSONObject(String.valueOf(tank));
                tankCapacity = tankSettingsObject.getInt("tank_capacity");
                nutrientsAvailable = tankSettingsObject.getInt("nutrients_avail");
                fertAvailPercentage = Math.round(((double) nutrientsAvailable / (double) tankCapacity) * 100);
                Animation anim = new AlphaAnimation(1, 0);
                anim.setDuration(1000);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
                tankSolutionImg.setAnimation(anim);
                if (fertAvailPercentage < tankAlert) {
                    tankSolutionImg.setImageResource(R.drawable.tank_main_page_alert);
                    tankSolutionImg.startAnimation(anim);
                    break;
                } else {
                    tankSolutionImg.clearAnimation();
                    tankSolutionImg.setImageResource(R.drawable.tank_main_page);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks whether any fertigation timer exists; visibleTimerMode uses this to show the
     * fertigation row.
     */
    private void fertigationTimer(String response) {
        try {
            JSONObject fertigationData = new JSONObject(response);
            JSONArray fertigationArray = fertigationData.getJSONArray("data");
            if (fertigationArray.length() != 0) {
                JavaBean.setFertigationTimer(true);
            } else {
                JavaBean.setFertigationTimer(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the raw timer list for QuickTimer and stores which timer types exist, always in the
     * order 1, 2, 3, 8, 9, e.g. keys "3" and "1" give "13".
     */
    private void timerResponse(String timerResponse) {
        this.timerResponse = timerResponse;
        ArrayList<String> timerList = new ArrayList<>();

        try {
            JSONObject timerObj = new JSONObject(timerResponse);
            StringBuilder builder = new StringBuilder();
            Iterator<?> keys = timerObj.keys();
            while (keys.hasNext()) {
                String timer = (String) keys.next();
                timerList.add(timer);
            }
            if (timerList.contains("1")) {
                builder.append("1");
            }
            if (timerList.contains("2")) {
                builder.append("2");
            }
            if (timerList.contains("3")) {
                builder.append("3");
            }
            if (timerList.contains("8")) {
                builder.append("8");
            }
            if (timerList.contains("9")) {
                builder.append("9");
            }
            JavaBean.setHasTimerData(builder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects {unitId: {packets: {live, "6"}, server_time, timers: {pass_res, current, previous,
     * next, last_ferti}}}. The packets are applied as master data unless omitLivePacket is 1. The
     * timers are stored and redrawn. Any missing key stops parsing at that point.
     */
    void refreshTimerResponse(String timerResponse) {
        String liveData, sixData;
        try {

            JSONObject object = new JSONObject(timerResponse);
            print("======================================================================================================");
            print(timerResponse);
            print("======================================================================================================");
            liveData = object.getJSONObject(dripID).getJSONObject("packets").getString("live");
            sixData = object.getJSONObject(dripID).getJSONObject("packets").getString("6");
            if (omitLivePacket != 1) {
                JavaBeanMultiMotor.setSubscribedTopic("master");
                packetResponse(liveData);
                packetResponse(sixData);
            }
            JavaBean.setServerTime(object.getJSONObject(dripID).getString("server_time"));
            JSONObject jsonTimers = object.getJSONObject(dripID).getJSONObject("timers");
            if (jsonTimers.has("pass_res")) {
                pauseResumeResponse = jsonTimers.getString("pass_res");
                if (!jsonTimers.getString("pass_res").equals("null")) {
                    timerTypeResume = jsonTimers.getJSONObject("pass_res").getString("timer_type");
                    timerModeResume = jsonTimers.getJSONObject("pass_res").getString("timer_mode");
                    groupNameResume = jsonTimers.getJSONObject("pass_res").getString("timer_name");
                    timerNumResume = jsonTimers.getJSONObject("pass_res").getString("timer_no");
                    timeFlowResume = jsonTimers.getJSONObject("pass_res").getString("run_time").split("-");
                }
            }

            curTimerData = jsonTimers.getString("current");
            prevTimerData = jsonTimers.getString("previous");
            nextTimerData = jsonTimers.getString("next");
            fertiLastStatusData = jsonTimers.getString("last_ferti");

            print("======================================================================================================");

            print(fertiLastStatusData);

            print("======================================================================================================");

            JavaBean.setCurrentTimer(curTimerData);
            JavaBean.setPreviousTimer(prevTimerData);
            JavaBean.setNextTimer(nextTimerData);
            valveResponse();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void stopBlinkTimer() {
        if (timerBlink != null) {
            timerBlink.cancel();
        }
    }

    /**
     * With the fertilizer flag on and a single motor, fetches tank and injector data and shows the
     * fertilizer panel; otherwise it hides it.
     */
    private void fertilizerED() {
        if (JavaBean.getFertilizerED().equals("1") && !JavaBeanMultiMotor.isMultiMotor()) {
            urlAction("action=ferti&type=tank_get&serial_no=" + dripID);
            urlAction("action=ferti&type=inj_get&serial_no=" + dripID);
            fertilizerLayout(visibleView);
        } else {
            fertilizerLayout(visibleGone);
        }
    }

    private void fertilizerLayout(int gone) {
        fertilizerLL.setVisibility(gone);
        fertilizerTopVw.setVisibility(gone);
        fertilizerBottomVm.setVisibility(gone);
    }

    /**
     * Refreshes the dashboard and opens the tank details with the fertigation status held so far.
     */
    private void fertilizerLayoutClick() {
        fertilizerLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpSendUrl();
                Intent intent = new Intent(MotorStatus.this, FertilizerTankDetails.class);

                intent.putExtra("fertiData", fertiLastStatusData);
                startActivity(intent);
            }
        });


    }

    private void tankSolutionImgClick() {
        tankSolutionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MotorStatus.this, TankInformation.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Required by the interfaces; this screen has nothing to set here.
     */
    @Override
    public void setData() {
    }

    /**
     * Stops the blink and closes the socket for every theme; MQTT is dropped only for theme 0.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopBlinkTimer();
        if (clientThread != null) {
            clientThread.closeSocket();
            clientThread = null;
        }
        if (checkTheme != 0) {
            return; // with theme 1 this screen set up no connection: the shared client is MotorStatusNew's
        }
        try {
            MQTTConnection.mqttUnSubscribe();
            MQTTConnection.mqttDisconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Warns when the SMS or GPRS pack expires within three days, today, or has expired. A missing
     * date keeps its difference at 4, outside every branch, so it adds nothing. For example, SMS
     * in 2 days with no GPRS date gives only the SMS message.
     */
    private void rechargeRemainder() {

        Date serverDate, currentDate;
        String sms_exp_date = JavaBean.getSmsExpDate();
        String gprs_exp_date = JavaBean.getGprsExpDate();
        long smsDifferenceDays = 4;
        long gprsDifferenceDays = 4;

        SimpleDateFormat dtm = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String dateSplit[] = GettingData.getCurrentDateTime().split(" ");
            currentDate = dtm.parse(dateSplit[0]);
            print("----------------------------------");
            print("----------------------------------");
            if (sms_exp_date != "null" && !sms_exp_date.equals("null") && !sms_exp_date.equalsIgnoreCase("null")) {
                serverDate = dtm.parse(sms_exp_date);
                smsDifferenceDays = dateTimeDifference(serverDate, currentDate);
            }
            if (gprs_exp_date != "null" && !gprs_exp_date.equals("null")) {
                serverDate = dtm.parse(gprs_exp_date);
                gprsDifferenceDays = dateTimeDifference(serverDate, currentDate);
            }
            if (smsDifferenceDays <= 3 && smsDifferenceDays > 0 && gprsDifferenceDays <= 3 && gprsDifferenceDays > 0) {
                GettingData.showSimpleAlert(MotorStatus.this, "Remainder..!!", "GPRS pack will expire on \n" + gprs_exp_date + ".\nSMS pack will expire on \n" + sms_exp_date + ".");
            } else if (smsDifferenceDays <= 3 && smsDifferenceDays > 0) {
                if (gprsDifferenceDays == 0) {
                    GettingData.showSimpleAlert(MotorStatus.this, "Remainder..!!", "GPRS pack expires today.\n" + "SMS pack will expire on " + sms_exp_date + ".");
                } else if (gprsDifferenceDays < 0) {
                    GettingData.showSimpleAlert(MotorStatus.this, "Remainder..!!", "GPRS pack expired on " + gprs_exp_date + "\nSMS pack will expire on " + sms_exp_date + ".");
                } else {
                    GettingData.showSimpleAlert(MotorStatus.this, "Remainder..!!", "SMS pack will expire on " + sms_exp_date + ".");
                }
            } else if (gprsDifferenceDays <= 3 && gprsDifferenceDays > 0) {
                if (smsDifferenceDays == 0) {
                    GettingData.showSimpleAlert(MotorStatus.this, "Remainder..!!", "GPRS pack will expire on " + gprs_exp_date + "\n" + "SMS pack expires today.");
                } else if (smsDifferenceDays < 0) {
                    GettingData.showSimpleAlert(MotorStatus.this, "Remainder..!!", "GPRS pack will expire on " + gprs_exp_date + "\n" + "Sms pack expired on " + sms_exp_date + ".");
                } else {
                    GettingData.showSimpleAlert(MotorStatus.this, "Remainder..!!", "GPRS pack will expire on " + gprs_exp_date + ".");
                }
            } else if (smsDifferenceDays == 0 && gprsDifferenceDays == 0) {
                GettingData.showSimpleAlert(MotorStatus.this, "Remainder..!!", "GPRS and SMS pack expires today.");
            } else if (gprsDifferenceDays == 0 && smsDifferenceDays < 0) {
                GettingData.showSimpleAlert(MotorStatus.this, "Remainder..!!", "GPRS pack expires today.\nSMS pack expired on " + sms_exp_date + ".");
            } else if (gprsDifferenceDays < 0 && smsDifferenceDays == 0) {
                GettingData.showSimpleAlert(MotorStatus.this, "Remainder..!!", "GPRS pack expired on " + gprs_exp_date + "\nSms pack expires today.");
            } else if (gprsDifferenceDays < 0 && smsDifferenceDays < 0) {
                GettingData.showSimpleAlert(MotorStatus.this, "Remainder..!!", "GPRS pack expired on " + gprs_exp_date + "\nSms pack expired on " + sms_exp_date + ".");
            } else if (smsDifferenceDays == 0) {
                GettingData.showSimpleAlert(MotorStatus.this, "Remainder..!!", "SMS pack expires today.");
            } else if (smsDifferenceDays < 0) {
                GettingData.showSimpleAlert(MotorStatus.this, "Remainder..!!", "Sms pack expired on " + sms_exp_date + ".");
            } else if (gprsDifferenceDays == 0) {
                GettingData.showSimpleAlert(MotorStatus.this, "Remainder..!!", "GPRS pack expires today.");
            } else if (gprsDifferenceDays < 0) {
                GettingData.showSimpleAlert(MotorStatus.this, "Remainder..!!", "GPRS pack expired on " + gprs_exp_date + ".");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whole days from the current date to the expiry, truncated, so an expiry three days ahead
     * gives 3 and one in the past gives a negative number.
     */
    private long dateTimeDifference(Date serverDate, Date currentDate) {
        long differenceTime, differenceDays;
        differenceTime = serverDate.getTime() - currentDate.getTime();
        differenceDays = (differenceTime / (1000 * 60 * 60 * 24));
        return differenceDays;
    }


    /**
     * Fetches this unit's sensor node list through the separate sensor queue; the reply fills the
     * sensor cards.
     */
    private void sendSensorModeUrl() {

        String ipAddress = JavaBean.getIpAddress(this);
        String url = ipAddress + "action=dcon_node_details&type=get&serial_no=" + JavaBean.getUnitId();
        httpCmdSend(url);
    }

    /**
     * On success closes any progress dialog, fills the sensor lists and stops the spinner; on
     * error shows the Volley error text.
     */
    void httpCmdSend(String url) {
        StringRequest cmdRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        getResponseSensor(response);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                String errMsg = error.toString();
                Toast.makeText(MotorStatus.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
        createVolleyObjectSensor.add(cmdRequest);
    }

    /**
     * Rebuilds the parallel sensor lists from the "data" array. Every branch adds exactly one
     * entry to each list, so index i describes the same sensor everywhere. Missing data fills
     * defaults, including "No Data". An empty reply or array keeps the lists' current contents.
     */
    private void getResponseSensor(String response) {
        String senDeviceName, senNo, dcValue;
        String cur_valveNo, dataString, senCommStatus;
        String lowVal;
        JSONArray jsonArray;
        String temp_h, temp_l;

        if (response.equals("")) {
            adapter();
        } else {
            timerNum.clear();
            sensorName.clear();
            lowValue.clear();
            highValue.clear();
            mediumList.clear();
            dcList.clear();
            dateTimeList.clear();
            nextOnList.clear();
            tempList.clear();
            tempLastList.clear();
            senCommList.clear();
            sensorNoList.clear();
            comm.clear();
            try {
                JSONObject jsonObject = new JSONObject(response);
                dataString = jsonObject.getString("data");

                jsonArray = new JSONArray(dataString);
                if (jsonArray.length() == 0) {
                    adapter();
                } else {
                    int k = 0;
                    while (jsonArray.length() > k) {
                        JSONObject dataObject = jsonArray.getJSONObject(k);
                        senDeviceName = dataObject.getString("sensor_name");
                        cur_valveNo = dataObject.getString("valve_no");
                        senCommStatus = dataObject.getString("sen_comm_status");
                        senNo = dataObject.getString("sensors");
                        sensorNoList.add(senNo);
                        k++;
                        sensorName.add(senDeviceName);
                        timerNum.add(cur_valveNo);
                        senCommList.add(senCommStatus);
                        dataString = dataObject.getString("data");
                        if (dataString.equals("") || dataString.equals("null") || dataString == null) {
                            lowValue.add("0");
                            highValue.add("0");
                            mediumList.add("0");
                            dcList.add("1");
                            dateTimeList.add("No Data");
                            nextOnList.add("0");
                            comm.add("0");
                            tempList.add("0");
                            tempLastList.add("0");
                        } else {
                            // Each reading is '!'-separated: 0 time, 2 low, 3 high, 4 medium, 5 dc
                            // value (used only when 10 is "1"), 9 next on, 10 comm, and optional
                            // 11 and 12 temperatures.
                            String splitData[] = dataString.split("!");
                            dateTimeList.add(splitData[0]);
                            lowVal = splitData[2];
                            String upVal = splitData[3];
                            String upVal1 = splitData[4];
                            lowValue.add(lowVal);
                            highValue.add(upVal);
                            mediumList.add(upVal1);
                            nextOnList.add(splitData[9]);
                            comm.add(splitData[10]);

                            if (splitData[10].equals("1")) {
                                dcValue = splitData[5];
                                dcList.add(dcValue);
                            } else {
                                dcList.add("1");
                            }
                            if (splitData.length > 11) {
                                temp_h = splitData[11];
                                tempList.add(temp_h);
                            } else {
                                tempList.add("0");
                            }
                            if (splitData.length > 12) {
                                temp_l = splitData[12];
                                tempLastList.add(temp_l);
                            } else {
                                tempLastList.add("0");
                            }
                        }
                    }
                    adapter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void adapter() {
        // The adapter is created once with these list objects; later replies refill it through
        // reloadData.
        if (sensorAdapter == null) {
            sensorAdapter = new SensorAdapterMotor(sensorName, lowValue, highValue, mediumList, dateTimeList,
                    nextOnList, comm, tempList, senCommList, tempLastList, sensorNoList, dcList,
                    timerNum, MotorStatus.this);
            sensorCardView.setAdapter(sensorAdapter);
        } else {
            sensorAdapter.reloadData(sensorName, lowValue, highValue, mediumList, dateTimeList,
                    nextOnList, comm, tempList, senCommList, tempLastList, sensorNoList, dcList,
                    timerNum);
        }
    }

    // Socket client used while connected to the unit's own wifi network.
    class ClientThread implements Runnable {
        /**
         * input stays null until the connection succeeds, which is how the finally block tells a
         * failed connect from a normal end.
         */
        private BufferedReader input;
        private Socket socket;

        /**
         * Connects to the unit's address from JavaBean.outside(SERVER_IP), port 9000, and passes
         * each received line to showMessage. A closed stream or a "Disconnect" line ends the loop
         * with a toast.
         */
        @Override
        public void run() {
            try {
                InetAddress serverAddr = InetAddress.getByName(JavaBean.outside(SERVER_IP));
                socket = new Socket(serverAddr, SERVERPORT);
                JavaBean.setSocket(socket);
                input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                while (!Thread.currentThread().isInterrupted()) {
                    String message = input.readLine();
                    if (message == null || "Disconnect".contentEquals(message)) {
                        Thread.currentThread().interrupt();
                        message = "Server Disconnected.";
                        final String notice = message;
                        handlerfortcp.post(new Runnable() {
                            @Override
                            public void run() {
                                GettingData.showToast(MotorStatus.this, notice);
                            }
                        });
                        break;
                    }
                    showMessage(message);
                }
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
            } catch (SocketException s) {
                s.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // When no reader was created the connection never came up, so the UI thread is
                // told; the socket is closed in every case.
                if (input == null) {
                    connectFailed();
                }
                closeSocket();
            }
        }

        /**
         * Resets the Wi‑Fi state on the UI thread only if this thread is still the active client,
         * so a newer connection is left alone.
         */
        private void connectFailed() {
            handlerfortcp.post(new Runnable() {
                @Override
                public void run() {
                    if (clientThread == ClientThread.this) {
                        clientThread = null;
                        wificonnected = false;
                        JavaBean.setWificonnected(false);
                        alreadystarted = 0;
                        GettingData.showToast(MotorStatus.this, "Unable to connect to the unit");
                    }
                }
            });
        }

        private void closeSocket() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes each message on a new thread because network use on the main thread is not
         * allowed. A "Disconnect" message closes the socket after it is flushed. Errors are logged
         * and the message is not resent.
         */
        void sendMessage(final String message) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (socket != null) {
                            PrintWriter out = new PrintWriter(new BufferedWriter(
                                    new OutputStreamWriter(socket.getOutputStream())),
                                    true);
                            out.println(message);
                            out.flush();
                            if ("Disconnect".equals(message)) {
                                closeSocket();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }
}
