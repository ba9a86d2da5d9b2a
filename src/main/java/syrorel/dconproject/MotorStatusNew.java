/*
 * Shows the live state of one pump controller unit on a single screen: motor, three phases,
 * valves, current, previous and next timers, flow, pressure, fertigation tanks and sensor nodes.
 * Data arrives as comma-separated packets, either pushed through packetResponse or taken from the
 * dashboard HTTP reply via getUrlResponse and refreshTimerResponse. Each packet is stored in
 * JavaBean and parsed by packetLiveDetails, checkEnabledTimer, packet6Details and the other packet
 * readers into shared fields such as electricity, phaseStatus, motorStatus, enabledMode and
 * timerModeED. Taps on the motor image read those fields, publish an MQTT command through alert(),
 * then blink the motor image until the command's status is cleared, so at least one live packet
 * must be parsed before any tap.
 */
package syrorel.dconproject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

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
 * Implements getUrlResponse and packetResponse from the two interfaces as the entry points for
 * server replies and device packets; setData is left empty.
 */
public class MotorStatusNew extends AppCompatActivity implements MotorStatusInterface, ViewStatusInterface {

    private LinearLayout voltageLinearLayout, fertilizerLL;
    LinearLayout prevTimerLinearLayout, nextTimerLinearLayout;
    private TextView redVoltageTV, redAmpsTV, yellowVoltageTV, yellowAmpsTV, blueVoltageTv, blueAmpsTV, pressureTV;
    private View redPhaseVW, yellowPhaseVW, bluePhaseVW, fertilizerBottomVm, fertilizerTopVw, phecVW;
    /**
     * phaseStatus is live field 6 ("0--" when healthy, "1-R", "1-Y", "1-B" or "1--" on failure).
     * dryRunData is live field 29 as "flag-time", for example "1-00:00".
     */
    String phaseStatus, dryOverload, dryRunData, pressureBar;
    /**
     * Split of live field 29, set only by packetLiveDetails; index 0 is the dry-run flag and index
     * 1 its remaining time, read by setDryrunRemainingTime.
     */
    private String[] dryRunDetails;
    public TextView lastUpdateTV;
    private TextView flowRateTV, todayFlowTV, prevRunTimeTV, prevGroupNameTV, nextGroupNameTV, previousCompletedTV, nextRunTimeTV;
    private TextView todayFlowTitleTV, flowRateTitleTV;
    String[] dateTime;
    LinearLayout yellowPhaseLL, bluePhaseLL, redPhaseLL, wliLL;
    CountDownTimer OffTimerBlink;
    /**
     * motorStatus is live field 7: "1" is drawn as on, "2" as not switched on, "3" as not switched
     * off, anything else as off. redCurrent is the red-phase current from packet 6 and stays ""
     * until a packet 6 is parsed.
     */
    String motorStatus, redCurrent = "";
    public TextView modeStatusTV, onOffStatusTV, powerBackTV, valveCountTv, runTimeTV, remainingTimeTV, lastControlTV, lastStatusTV;
    public TextView ecValueTV, phValueTV;
    ImageView motorImage, valveImage, prevTimerWarningImg, bulbImg;
    /**
     * Fixed display texts; dispPhaseFailTxt is changed at run time to "R", "Y" or "B" by
     * isPhaseFail and back to "No" when phases are healthy.
     */
    String motorONTxt = "ON", motorOFFTxt = "OFF", noValvesONTxt = "No Valves ON", manualModeTxt = "Manual Mode",
            noTimerTxt = "No Timer", phaseFailTxt = "Phase Fail", dispPhaseFailTxt = "No", timerModeTxt = "Timer Mode", disabledTxt = "No Timer Today";
    String electricity, lastControl;
    /**
     * timerModeStatus is live field 9 as "enabled-mode", e.g. "1-3", split into enabledMode and
     * timerModeED. isChangePrevTimer remembers live field 10 to spot a change in cyclic mode;
     * isPreviousTimerMode remembers the last enabledMode and starts at "0".
     */
    String curRunTime, valveRuntime, valveRemainingTime, timerModeStatus, prevRunTimer = "", isChangePrevTimer = "", isPreviousTimerMode = "0", prevNextGroupName, timerModeResume, groupNameResume, timerNumResume, timerTypeResume, enabledMode, timerModeED;
    /**
     * Paused timer's run_time split on "-"; index 0 is the remaining time or flow offered on
     * resume.
     */
    String[] timeFlowResume;
    /**
     * Live fields 35 to 38, each a dash-separated valve list where "0" means no valve in that
     * slot.
     */
    String onValves, commErrValves, notOnValves, notOffValves;
    /**
     * Results of checkMainValve for the two main valves; only "Error" blocks opening the current
     * timer's valve details.
     */
    String checkMainValve1, checkMainValve2;
    private ProgressDialog progressDialog;
    DecimalFormat decimalFormatTime;
    String dripID, ipAddress, timerResponse = "";
    Intent intent;
    Handler handler;
    /**
     * count alternates the blinking motor image. omitLivePacket set to 1 makes
     * refreshTimerResponse skip the packets in dashboard replies; only onStart and
     * refreshMQTTConnection reset it to 0.
     */
    int count, omitLivePacket;
    TextView manualModeTV, cyclicTimerTV, cyclicFlowTV, realTimeBasedTV, fertigationModeTV, backwashModeTV, manualModeOffTV,
            offTV, cancelTV, sensorFlowTv, sensorRunTV, pauseResumeTV, cyclicTimerSensTV, cyclicFlowSensTV;
    View manualModeVw, cyclicTimerVw, cyclicFlowVw, realTimeBasedVw, fertigationModeVw, backwashModeVw, manualModeOffVw, offVw,
            cancelVw, sensorFlowVw, sensorRunVw, pauseResumeVw, cyclicTimerSensVw, cyclicFlowSensVw;
    /**
     * The literal "null" means no paused timer; any other value is the paused timer's JSON from
     * the dashboard reply.
     */
    String voltageEDPtoN, pauseResumeResponse = "null";
    SharedPreferences sharedPreferences;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * timerBlink blinks the motor image for up to 60 s after a command; timerSendUrl repeats the
     * dashboard request for 10 s.
     */
    CountDownTimer timerBlink, timerSendUrl;
    /**
     * createVolleyObject carries requests whose replies go to getUrlResponse;
     * createVolleyObjectSensor carries only the sensor node request handled by getResponseSensor.
     */
    private RequestQueue createVolleyObject, createVolleyObjectSensor;
    /**
     * Timer JSON strings from the dashboard; each holds the literal "null" when that timer does
     * not exist.
     */
    String curTimerData, prevTimerData, nextTimerData, fertiLastStatusData;
    ArrayList<String> onValveArrList;
    /**
     * pH and EC enabled flags from packet 8 fields 18 and 19; "0" shows "Not Installed".
     */
    String isPHEnabled = "0", isECEnabled = "0";
    Dialog dialog;
    String flowMeterED;
    /**
     * Parallel lists filled by getResponseSensor: position i in each list describes the same
     * sensor node and is handed to SensorAdapterMotorNew.
     */
    ArrayList<String> timerNum, sensorName, sensorNames, lowValue, highValue, mediumList, dcList, dateTimeList, nextOnList, comm, tempList, sensorNoList, senCommList, tempLastList;
    /**
     * isRefreshCmdSent blocks a second "?" command for 10 s. isCommunication is true while
     * checkCommunicationStatus judges the last live packet recent, and motor taps are ignored
     * while it is false.
     */
    boolean isRefreshCmdSent, isCommunication;
    private GifImageView tankGif, agitatorGif;
    ImageView tankSolutionImg, todayFlowIV, flowRateIV;
    LinearLayout phecLL;
    Typeface normalFont, digitalFont;
    TextView yetToStartTv;
    WaveLoadingView wliImage;
    TextView wliTV;
    SensorAdapterMotorNew sensorAdapter = null;
    /**
     * Visibility constants passed to alertTvGone. isResumeclicked is set to 1 when a resume prompt
     * is built and is consumed or cleared by the prompt's buttons.
     */
    int visibleView = View.VISIBLE, visibleGone = View.GONE, isResumeclicked = 0;
    /**
     * "NoTimer" marks that no current timer is loaded; curTimerImageClicked ignores taps in cyclic
     * and no-mode states while it holds this value.
     */
    String curGroupName = "NoTimer";
    CardSliderViewPager sensorCardView;
    CardSliderIndicator indicator;
    /**
     * Tensometer reading taken from live field 28, item 4 of its "!"-separated parts.
     */
    String tensometerValue = "0";
    MQTTConnection mqttConnection;
    /**
     * clickedMotor records a motor tap made before startTimer finishes; motorClick turns true once
     * it finishes, after which taps act at once.
     */
    Boolean clickedMotor = false, motorClick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motor_status_new);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.motorStatusRefreshNewID);
        voltageLinearLayout = (LinearLayout) findViewById(R.id.voltageLayoutNewID);
        fertilizerLL = (LinearLayout) findViewById(R.id.fertilizerLLNewID);
        lastUpdateTV = (TextView) findViewById(R.id.lastUpdateNewID);
        redVoltageTV = (TextView) findViewById(R.id.redVolNewID);
        redAmpsTV = (TextView) findViewById(R.id.redAmpsNewId);
        yellowVoltageTV = (TextView) findViewById(R.id.yellowVolNewID);
        yellowAmpsTV = (TextView) findViewById(R.id.yellowAmpsNewID);
        blueVoltageTv = (TextView) findViewById(R.id.blueVolNewID);
        blueAmpsTV = (TextView) findViewById(R.id.blueAmpsNewID);
        sensorCardView = (CardSliderViewPager) findViewById(R.id.sensorCardViewNewID);
        indicator = (CardSliderIndicator) findViewById(R.id.indicatorNew);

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

        motorImage = (ImageView) findViewById(R.id.motorImgNewID);
        lastControlTV = findViewById(R.id.lastControlNewID);
        lastStatusTV = findViewById(R.id.lastStatusNewID);
        onOffStatusTV = findViewById(R.id.onOffStatusNewID);
        powerBackTV = findViewById(R.id.powerBackNewID);
        valveImage = findViewById(R.id.valveImgNewID);
        prevTimerWarningImg = findViewById(R.id.warningPrevTimerImgNewID);
        modeStatusTV = findViewById(R.id.modeStatusNewID);
        bulbImg = findViewById(R.id.bulbOnImgNewID);
        valveCountTv = findViewById(R.id.valveCountNewID);
        runTimeTV = findViewById(R.id.runtimeNewID);
        remainingTimeTV = findViewById(R.id.remainingTimeNewID);
        pressureTV = findViewById(R.id.pressureBarNewID);
        todayFlowIV = findViewById(R.id.flowTitleNewID);
        flowRateIV = findViewById(R.id.flowRateTitleNewID);
        todayFlowTV = findViewById(R.id.todayFlowNewID);
        flowRateTV = findViewById(R.id.flowRateNewID);
        prevGroupNameTV = findViewById(R.id.prevGroupNameNewID);
        prevRunTimeTV = findViewById(R.id.prevRunTimeNewID);
        nextGroupNameTV = findViewById(R.id.nextGroupNameNewID);
        nextRunTimeTV = findViewById(R.id.nextRunTimeNewID);
        previousCompletedTV = findViewById(R.id.previousCompletedTVNewID);
        phValueTV = findViewById(R.id.pHValueNewID);
        ecValueTV = findViewById(R.id.ecValueNewID);
        prevTimerLinearLayout = (LinearLayout) findViewById(R.id.prevTimerLinearNewID);
        nextTimerLinearLayout = (LinearLayout) findViewById(R.id.nextTimerLinearNewID);
        yellowPhaseLL = (LinearLayout) findViewById(R.id.yellowPhaseLLNewID);
        bluePhaseLL = (LinearLayout) findViewById(R.id.bluePhaseLLNewID);
        redPhaseLL = (LinearLayout) findViewById(R.id.redPhaseLLNewID);
        redPhaseVW = (View) findViewById(R.id.redPhaseViewNewID);
        yellowPhaseVW = (View) findViewById(R.id.yellowPhaseViewNewID);
        bluePhaseVW = (View) findViewById(R.id.bluePhaseViewNewID);
        tankGif = (GifImageView) findViewById(R.id.fertilizerGifImgNewID);
        agitatorGif = (GifImageView) findViewById(R.id.agitatorGifImgNewID);
        tankSolutionImg = (ImageView) findViewById(R.id.tankAvailableImgMSNewID);
        phecLL = (LinearLayout) findViewById(R.id.phecLLNewID);
        yetToStartTv = (TextView) findViewById(R.id.yetToStartTvNew);

        // Every request URL is this ipAddress with a query string appended directly, so the stored
        // value must already end where the query begins.
        dripID = JavaBean.getUnitId();
        ipAddress = JavaBean.getIpAddress(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Two-digit zero padding used by addSeconds, e.g. 5 becomes "05"; larger values keep all
        // digits.
        decimalFormatTime = new DecimalFormat("00");

        normalFont = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        // Digital font for healthy amp readings; normalFont is used where a phase shows "Phase
        // Fail" or a sensor shows "Not Installed".
        digitalFont = Typeface.createFromAsset(getAssets(), "font/digital_7.ttf");
        //wli
        wliLL = (LinearLayout) findViewById(R.id.wliDisplayNwLLID);
        // Water level panel starts hidden; packet6Details shows it only when the packet 2 mode is
        // 1.
        wliLL.setVisibility(View.GONE);
        wliTV = (TextView) findViewById(R.id.wliLevelTVNwID);
        wliImage = (WaveLoadingView) findViewById(R.id.wliTankNwID);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Per-unit settings in this file are stored under keys prefixed with dripID, so units do
        // not share them; the flow meter defaults to "Disabled" until packet 8 says otherwise.
        sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        flowMeterED = sharedPreferences.getString(dripID + "FlowMeter", "Disabled");

        mqttConnection = new MQTTConnection();
        // Connects only when the device has internet; otherwise a toast is shown and
        // refreshMQTTConnection retries on a later pull-to-refresh.
        mqttSetupConnection();

        handler = new Handler();
        yetToStartTv.setText("Yet to Start");
        createVolleyObject = Volley.newRequestQueue(MotorStatusNew.this);
        createVolleyObjectSensor = Volley.newRequestQueue(MotorStatusNew.this);

        // Runs before onStart: the 24-hour flag shapes every time text, and the three timer
        // strings must be loaded because valveResponse in onStart calls equals on them.
        check24HoursEnable();
        getTimerDataFromIntent();
        swipeRefresh();
        motorImageClicked();
        valveImageClicked();
        prevNextTimerLayoutClick();
        voltageChangeClick();
        fertilizerLayoutClick();
        tankSolutionImgClick();
        // The pack expiry reminder is checked once per activity creation, not on every start.
        rechargeRemainder();
    }

    /**
     * Shows the sensor slider only when packet 8 field 23 enabled sensor nodes, and then asks the
     * server for node data, which reaches the adapter via httpCmdSend and getResponseSensor.
     */
    private void sensorModeDisplay() {
        if (JavaBean.getIsWatermarkEnabled().equals("1")) {
            sensorCardView.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            sendSensorModeUrl();
        }else{
            sensorCardView.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }
    }

    private void cyclicFlowSensTvClick() {
        // Row for the cyclic flow sensor limit; code 2 selects the ET02SB command and the stored
        // cyclic flow limit.
        cyclicFlowSensTV.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showSensorLimitDialog(2);
            }
        });
    }

    private void cyclicTimerSensTvClick() {
        // Row for the cyclic timer sensor limit; code 1 selects the ET01SB command and the stored
        // cyclic timer limit.
        cyclicTimerSensTV.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showSensorLimitDialog(1);
            }
        });
    }
    /**
     * Asks for a sensor limit, prefilled with the limit stored from packet 8 fields 24 and 25 for
     * the chosen code. OK builds "ET01SB " or "ET02SB " followed by the value formatted by
     * GettingData.numberFormatThree, rejects values of 250 or more, publishes over MQTT and starts
     * the blink. Empty input does nothing and leaves the dialog open.
     */
    private void showSensorLimitDialog(final Integer value) {

        AlertDialog.Builder alert_ = new  AlertDialog.Builder(this);

        View view =  getLayoutInflater().inflate(R.layout.senslimit_dialog, null);

        final EditText txt_inputText = (EditText)view.findViewById(R.id.sensLimitETID);
        if(!JavaBean.getSensLimitCyclicFlow().equals("") && value == 2){
            txt_inputText.setText(JavaBean.getSensLimitCyclicFlow());
        }
        if(!JavaBean.getSensLimitCyclicTimer().equals("") && value == 1){
            txt_inputText.setText(JavaBean.getSensLimitCyclicTimer());
        }
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnok = (Button) view.findViewById(R.id.btn_okay);


        alert_.setView(view);
        final AlertDialog alertDialog = alert_.create();
        // Kept open on outside touches so the value is only discarded through Cancel.
        alertDialog.setCanceledOnTouchOutside(false);
        cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        btnok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String sensLimit = txt_inputText.getText().toString();

                if (!sensLimit.equals("")){
                    if (mqttConnection.mqttIsConnected(MotorStatusNew.this)){
                        String publishCmd = "";
                        if(value == 1) {
                            publishCmd = "ET01SB " + GettingData.numberFormatThree(Integer.parseInt(sensLimit));
                        }else {
                            publishCmd = "ET02SB " + GettingData.numberFormatThree(Integer.parseInt(sensLimit));
                        }
                        // The range check comes after the command is built but before publishing,
                        // so nothing is sent for 250 or more; the dialogs still close.
                        if(Integer.parseInt(sensLimit) >= 250){
                            GettingData.showToast(MotorStatusNew.this, "Value cant be greater than or equal to 250");
                        }else {
                            MQTTConnection.publishCmdMQTT(publishCmd, MotorStatusNew.this, "ON");
                            stopBlinkTimer();
                            blinkTimer();
                        }
                    }else{
                        GettingData.showToast(MotorStatusNew.this, "Try again");
                    }
                    // Also closes the motor options dialog, the only place these limit rows
                    // appear, so dialog is already set when this runs.
                    alertDialog.dismiss();
                    dialog.cancel();
                }
            }
        });




        alertDialog.show();
    }

    /**
     * Reads the "24HourFormat" preference into JavaBean; only the exact value "enable" selects
     * 24-hour text, anything else gives 12-hour text.
     */
    private void check24HoursEnable() {
        //check 24 hour format enable or not
        String twentyFourHoursEnable = sharedPreferences.getString("24HourFormat", "disable");
        if (twentyFourHoursEnable.equals("enable") == true) {
            JavaBean.setTwentyFourHoursEnable(true);
        } else {
            JavaBean.setTwentyFourHoursEnable(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lets dashboard replies apply their packets again after any earlier sendUrlDelay polling.
        omitLivePacket = 0;
        //blinking timer
        startBlink();

        //packet 8 details send
        packet8Details();
        // On a slave, checkEnabledTimer reads the master packet for valve and timer fields before
        // slaveLivePacket, whose valveStatus needs those valve lists.
        if (JavaBeanMultiMotor.isMaster()) {
            packetLiveDetails();
        } else {
            checkEnabledTimer();
            slaveLivePacket();
        }

        //packet 2 details send
        packet2Details();
        //packet 6 details send for voltage, current and water level
        packet6Details();

        packetFirstDetail();
        //packet 4 details send for login user
        packet4Details();
        //url_packets

        String currDate = GettingData.getDate();
        String urlAllValveStatus = "action=dcon_node&method=get_all_valve&from=" + currDate + "&to=" + currDate + "&serial_no=" + dripID;
        urlAction(urlAllValveStatus);

        String urlTimer = "action=dcon_timer&method=select&serial_no=" + dripID;
        // The timer list reply is routed to timerResponse, which records which timer modes exist.
        urlAction(urlTimer);

        String urlFertigation = "action=ferti&type=get&serial_no=" + dripID;
        // Reply goes to fertigationTimer, which decides whether the fertigation option is offered.
        urlAction(urlFertigation);

        httpSendUrl();
        // Renders timers from the cached JavaBean copies now; refreshTimerResponse renders them
        // again when the dashboard reply arrives.
        valveResponse();
        clickedMotor = false;
        // Motor taps are held back for 2 s from here; clickedMotor is reset first so a tap from an
        // earlier visit is not replayed.
        startTimer();
    }

    /**
     * One-shot 2 s wait with no tick work. When it ends taps are allowed, any loading dialog is
     * closed, and a tap made during the wait is replayed through motorImageClickFunction.
     */
    private void startTimer() {
        new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                motorClick = true;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if(clickedMotor){
                    motorImageClickFunction();
                }
            }
        }.start();
    }

    /**
     * The stored entry has the form "number@time". If MultiMotorGettingData.dateTimeDifference
     * returns zero in all three parts for the stored time, blinking restarts; otherwise the entry
     * is cleared so no further status checks are made for it.
     */
    private void startBlink() {
        //blinking timer
        String getBlinkNum = sharedPreferences.getString(dripID + "randomNumBlink", "");
        if (!getBlinkNum.equals("")) {
            String[] blinkNum = getBlinkNum.split("@");
            int[] minuteSecond = MultiMotorGettingData.dateTimeDifference(blinkNum[1]);
            int min = minuteSecond[0];
            int sec = minuteSecond[1];
            int hourToMin = minuteSecond[2];
            if (min == 0 && sec == 0 && hourToMin == 0) {
                stopBlinkTimer();
                blinkTimer();
            } else {
                stopBlinkTimer();
                sharedPreferences.edit().putString(dripID + "randomNumBlink", "").apply();
            }
        }
    }

    //blinking timer
    private void blinkTimer() {
        // Blinks for 60 s at 500 ms steps, about 120 image swaps through changeImage. On finish
        // the pending command is forgotten and the motor image is redrawn from the latest live
        // packet so it shows the real state again.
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

    //check random number url
    private void checkRandomNumUrl(String sendRandomNum) {
        // Asks the server for the status of a published command; a reply containing "cmd_status"
        // is routed by getUrlResponse to randomNumStatus.
        String urlTimer = ipAddress + "action=cmd_status&random_no=" + sendRandomNum + "&serial_no=" + dripID;
        makeServiceCall(urlTimer);
    }

    //get random number response
    private void randomNumStatus(String randomStatusResponse) {
        // A "sent" value of "0" or "2" ends the wait early: the stored command is cleared,
        // blinking stops and the motor is redrawn. Any other value keeps blinking until the 60 s
        // timer ends; unparsable replies are only logged.
        try {
            JSONObject randomNumberStatusObject = new JSONObject(randomStatusResponse);
            String randomNumberStatus = randomNumberStatusObject.getString("sent");
            if (randomNumberStatus.equals("2") || randomNumberStatus.equals("0")) {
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
     * Alternates images on each tick; with count starting at 0 the first tick shows the off image,
     * the next the on image.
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

    void voltageChangeClick() {
        // The prompt offers the mode not currently shown, read from the per-unit
        // "voltageIndication" preference with default "enablePtoN"; OK reaches
        // changeVoltageIndication through the "voltageED" key.
        voltageLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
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
        // Each pull reconnects or re-requests the dashboard, refreshes fertigation views, sends
        // "?" over MQTT and reloads sensor nodes. The spinner is stopped by makeServiceCall's
        // error path, the dashboard branch of getUrlResponse, httpCmdSend's success path or the
        // no-internet toast.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshMQTTConnection();
                        fertilizerED();
                        refreshCmd();
                        sensorModeDisplay();
                    }
                }
        );
    }

    /**
     * Publishes "?" at most once per 10 s window; when MQTT is not connected nothing is sent and
     * the flag stays false so the next pull can try again.
     */
    private void refreshCmd() {
        if (!isRefreshCmdSent && mqttConnection.mqttIsConnected(this)){
            isRefreshCmdSent = true;
            MQTTConnection.publishCmdMQTT("?", this, "");
            refreshTimer();
        }

    }

    /**
     * Clears isRefreshCmdSent after 10 s; ticks do nothing.
     */
    private void refreshTimer() {
        new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                isRefreshCmdSent = false;
            }
        }.start();

    }

    /**
     * With internet, re-requests the dashboard and reconnects MQTT only when it is not connected;
     * without internet the spinner is stopped here since no request will stop it.
     */
    private void refreshMQTTConnection() {
        if (GettingData.checkInternetConnection(this) == true) {
            omitLivePacket = 0;
            //url to get the current status of the unit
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
        if (GettingData.checkInternetConnection(this) == true) {
            mqttConnection.setupMqttConnection(this);
            MQTTConnection.mqttConnect();
        } else {
            GettingData.showToast(this, "No Internet Connection");
        }
    }

    /**
     * The reply comes back through makeServiceCall to getUrlResponse, which routes it by its
     * content.
     */
    void urlAction(String urlAction) {
        String urlTimer = ipAddress + urlAction;
        makeServiceCall(urlTimer);
    }

    /**
     * menu is used to call pages
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Every branch still returns through the superclass result.
        switch (id) {
            case android.R.id.home:
                finish();
                break;

            case R.id.mainPageViewID:
                intent = new Intent(this, ViewStatus.class);
                startActivity(intent);
                break;

            case R.id.main_page_setting:
                intent = new Intent(this, AllSettings.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * getONValveNum is used to get number of valves that are on
     *
     * @param onValve valve status list separated by "-", zero means off
     */
    int getONValveNum(String onValve) {
        // Counts entries that are not exactly "0" and keeps them in onValveArrList; e.g.
        // "3-0-5-0-0" gives 2.
        String[] onValveArr = onValve.split("-");
        onValveArrList = new ArrayList<>();
        for (String val : onValveArr
        ) {
            if (!val.equals("0")) {
                onValveArrList.add(val);
            }
        }
        return onValveArrList.size();
    }

    /**
     * motorImageClicked to show alert dialog
     */
    void motorImageClicked() {
        // The tap is handled by motorImageClickFunction, which startTimer also calls to replay an
        // early tap.
        motorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                motorImageClickFunction();

            }
        });
    }

    /**
     * Acts only when the last live packet is recent and the 2 s start wait is over; during the
     * wait it shows a loading dialog and records the tap, and with no communication it does
     * nothing. Power must be on ("1"), the dry-run flag must be off or its time "00:00", and the
     * phase check must pass before the options dialog opens.
     */
    private void motorImageClickFunction() {
        if (isCommunication && motorClick) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (electricity.equals("1")) {
                // Dry-run field as "flag-time": "0-..." or "1-00:00" passes; "1-05:30" shows a
                // warning with remaining time 05:30 whose OK still opens the options through
                // "motorOnImgAlert".
                String[] dryRunDetails = dryRunData.split("-");
                /**
                 * `dryrun-time` is `1-00:00` or `dryrun` is `0`
                 *
                 * then dialog open
                 *
                 * else warning alert
                 */
                if ((dryRunDetails[0].equals("1") && dryRunDetails[1].equals("00:00")) || dryRunDetails[0].equals("0")) {
                    /**
                     * phase fail blocks switching ON;
                     * without phase sensing only R or Y failure is checked
                     */
                    if (JavaBean.isPhaseSensing() && (phaseStatus.equals("1-B") || phaseStatus.equals("1--") || phaseStatus.equals("1-R") || phaseStatus.equals("1-Y"))) {
                        Toast.makeText(this, "Phase Fail can't switch ON", Toast.LENGTH_SHORT).show();
                    } else if (!JavaBean.isPhaseSensing() && (phaseStatus.equals("1-R") || phaseStatus.equals("1-Y"))) {
                        Toast.makeText(this, "Phase Fail can't switch ON", Toast.LENGTH_SHORT).show();
                    } else {
                        motorImageAlert();
                    }
                } else {
                    alert("Warning...!! \n\nRemaining time " + dryRunDetails[1], "motorOnImgAlert");
                }
            } else {
                // Electricity field not "1": the unit is treated as powered off and no options are
                // offered.
                GettingData.showSimpleAlert(this, "", "Unit is power OFF.");
            }
        } else if(!motorClick){
            clickedMotor = true;
            createProgressDialog();
        }
    }

    /**
     * Non-cancelable; closed by startTimer's finish, by a sensor reply in httpCmdSend, or
     * cancelled by the next motorImageClickFunction call.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * valveImageClicked to show current timer valve details
     */
    void valveImageClicked() {
        valveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                curTimerImageClicked();
            }
        });
    }

    /**
     * Opens valve details for the current timer. A main valve code of "1" blocks it. Enabled modes
     * "3" and "4" always open details; modes "1" and "0" need a loaded current timer, mode "0"
     * opens directly for last control "MAN" or "MM", and an OFF timer with no valves shows an
     * alert instead. Other modes ignore the tap.
     */
    void curTimerImageClicked() {
        if (checkMainValve1.equals("Error") || checkMainValve2.equals("Error")) {
            GettingData.showSimpleAlert(MotorStatusNew.this, "Error", "Main Valve Communication Error, Please check the connection.");
        } else {
            if (enabledMode.equals("1") && !curGroupName.equals("NoTimer")) { // cyclic = 1
                /**
                 *  OFF timer without on valves has no valve status to show
                 */
                if (onValves.contains("0-0-0-0-0-0-0-0-0-0") && curGroupName.equals("OFFTimer")){
                    GettingData.showSimpleAlert(MotorStatusNew.this, "OFF Timer Running", "No Valve Status.");
                }else {
                    dataToCPN("currentTimer");
                }
            }else if (enabledMode.equals("3")) {
                dataToCPN("currentTimer");
            }else if (enabledMode.equals("4")) {
                dataToCPN("currentTimer");
            } else if (enabledMode.equals("0") && !curGroupName.equals("NoTimer")) { // nomode = 0
                if (lastControl.equals("MAN") || lastControl.equals("MM")){
                    dataToCPN("currentTimer");
                }else {
                    if (onValves.contains("0-0-0-0-0-0-0-0-0-0") && curGroupName.contains("OFFTimer")){
                        GettingData.showSimpleAlert(MotorStatusNew.this, "OFF Timer", "No Valve Status.");
                    }else {
                        dataToCPN("currentTimer");
                    }
                }
            }

        }
    }

    void prevNextTimerLayoutClick() {
        // Taps on an absent timer (literal "null") are ignored.
        prevTimerLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!prevTimerData.equals("null")) {
                    clickedPrevNextTimerData(prevTimerData, "previousTimer");
                }
            }

        });
        nextTimerLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!nextTimerData.equals("null")) {
                    clickedPrevNextTimerData(nextTimerData, "nextTimer");

                }
            }
        });
    }

    /**
     * Previous timers list valves under "on_valves", next timers under "valves". An OFF timer
     * whose list holds the all-zero pattern shows an alert instead of the details screen; JSON
     * errors are only logged.
     */
    void clickedPrevNextTimerData(String clickedPrevNextTimer, String isWhichTimer) {
        try {
            JSONObject clickedPrevNextTimerJson = new JSONObject(clickedPrevNextTimer);
            prevNextGroupName = clickedPrevNextTimerJson.getString("timer_name");
            String onValves = "";
            if (isWhichTimer.equals("previousTimer")) {
                onValves = clickedPrevNextTimerJson.getString("on_valves");
            } else {
                onValves = clickedPrevNextTimerJson.getString("valves");
            }
            if (onValves.contains("0-0-0-0-0-0-0-0-0-0") && prevNextGroupName.contains("OFFTimer")) {
                if (isWhichTimer.contains("previousTimer")) {
                    GettingData.showSimpleAlert(MotorStatusNew.this, "OFF Timer Completed", "No Valve Status.");
                } else {
                    GettingData.showSimpleAlert(MotorStatusNew.this, "OFF Timer", "No Valve Status.");
                }
            } else {
                dataToCPN(isWhichTimer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the details screen's extras: the current timer also gets its group name and remaining
     * value, previous and next get only their JSON, and every case gets valveRuntime, the run part
     * of live field 13.
     */
    void dataToCPN(String clickedTimer) {
        //cpn timer pass intent for valve status
        intent = new Intent(this, CPNTimerValveDetail.class);
        intent.putExtra("clickedWhichTimer", clickedTimer);
        if (clickedTimer.contains("currentTimer")) {
            intent.putExtra("groupName", curGroupName);
            intent.putExtra("curRemainingTime", valveRemainingTime);
            intent.putExtra("clickedTimerData", curTimerData);
        } else if (clickedTimer.contains("previousTimer")) {
            intent.putExtra("clickedTimerData", prevTimerData);
        } else if (clickedTimer.contains("nextTimer")) {
            intent.putExtra("clickedTimerData", nextTimerData);
        }
        intent.putExtra("curRunTime", valveRuntime);
        startActivity(intent);
    }

    /**
     * Copies the three timer strings that refreshTimerResponse saved in JavaBean, so the screen
     * can render before a fresh dashboard reply.
     */
    void getTimerDataFromIntent() {
        //timer data stored in JavaBean
        curTimerData = JavaBean.getCurrentTimer();
        prevTimerData = JavaBean.getPreviousTimer();
        nextTimerData = JavaBean.getNextTimer();
    }

    /**
     * valveResponse shows the current, previous and next timer details;
     * a missing timer shows the "no timer" texts
     */
    private void valveResponse() {
        // A "null" current timer clears the current group and leaves the mode text alone unless mode and motor
        // are both "0".
        if (!curTimerData.equals("null")) {
            //function call to get current timer values
            currentTimerValve(curTimerData);
        } else {
            curGroupName = "NoTimer";
            // The null checks cover the first call from onStart before these fields are set from a
            // packet.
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
            // With no next timer, mode "1-3" says "No Timer" and every other mode says "No Timer
            // Today"; timerModeStatus must already be set by a live packet.
            if (timerModeStatus.equals("1-3")) {
                nextRunTimeTV.setText(noTimerTxt);
            } else {
                nextRunTimeTV.setText(disabledTxt);
            }
            nextGroupNameTV.setText(timerModeTxt);
        }
    }

    /**
     * If motor status is `1` and last control is manual, the current timer is not shown
     *
     * @param currentTimer current timer json from the server
     */
    void currentTimerValve(String currentTimer) {
        // Renders the current timer. Motor on under "MAN" only shows "Manual" and leaves
        // curGroupName as it was. run_time is "remaining-run", so index 0 is remaining and index 1
        // is run, e.g. "00:20-01:00". The branch is chosen by timer_mode, except that backwash or
        // any timer_type other than "1" is forced to mode "0". Any parse or index error is caught
        // and leaves the views partly updated.
        if (motorStatus.equals("1") && lastControl.equals("MAN")) {
            modeStatusTV.setText("Manual");
        }else {
            try {
                String isEnded = "";
                JSONObject currentTimerJson = new JSONObject(currentTimer);
                curGroupName = currentTimerJson.getString("timer_name");
                String valves = currentTimerJson.getString("on_valves");
                String timerModeType = currentTimerJson.getString("timer_mode");
                String timerType = currentTimerJson.getString("timer_type");
                isEnded = currentTimerJson.getString("completed");
                String timeDateOn = currentTimerJson.getString("time");
                String timeDateOff = currentTimerJson.getString("time_end");
                String sensorMode = "", offValue = "", highValue = "";
                // Sensor modes 8 and 9 carry "sensor_off" as "mode-offValue" and a "!"-separated
                // "sensor_node"; the high value is item 3 with two sensors and item 2 otherwise.
                // All three are kept in JavaBean for the motor-off branch below.
                if (timerModeType.equals("8") || timerModeType.equals("9")){
                    String sensorOff = currentTimerJson.getString("sensor_off");
                    sensorMode = sensorOff.split("-")[0];
                    offValue = sensorOff.split("-")[1];
                    String sensorValue = currentTimerJson.getString("sensor_node");
                    if(JavaBean.getSensorNumber() == 2){
                        highValue = sensorValue.split("!")[3];
                    }else{
                        highValue = sensorValue.split("!")[2];
                    }
                    JavaBean.setOffValue(offValue);
                    JavaBean.setSensorBased(sensorMode);
                    JavaBean.setHighValue(highValue);
                }
                curRunTime = currentTimerJson.getString("run_time");
                String[] currentRunTime = curRunTime.split("-");
                modeStatusTV.setText(curGroupName);
                // Manual timer (type 4, mode 3). Motor off shows its ON and OFF times and stops.
                // Motor on, unless last control is "MM", marks last control "TM", shows both
                // times, computes remaining time from the live packet's clock and stops. Under
                // "MM" it marks "MM" and falls through to the normal rendering.
                if (timerType.equals("4") && timerModeType.equals("3")) {//timer_type is 4 then manual timer running
                    String manualRunTime;
                    if (motorStatus.equals("0")) {
                        String manualOffTime;
                        if (JavaBean.isTwentyFourHoursEnable()) {
                            manualRunTime = "ON Time: " + currentRunTime[0];
                            manualOffTime = "OFF Time: " + currentRunTime[1];
                        } else {
                            String timeOn = GettingData.twentyFourTo12Hours(currentRunTime[0]);
                            String timeOff = GettingData.twentyFourTo12Hours(currentRunTime[1]);
                            manualRunTime = "ON Time: " + timeOn;
                            manualOffTime = "OFF Time: " + timeOff;
                        }
                        remainingTimeTV.setText(manualOffTime);
                        runTimeTV.setText(manualRunTime);
                        return;
                    }
                    if (!lastControl.equals("MM")) {
                        JavaBean.setLc("TM");
                        if (JavaBean.isTwentyFourHoursEnable()) {
                            manualRunTime = "ON Time: " + currentRunTime[0]+"\nOFF Time: "+currentRunTime[1];
                            // dateTime holds the live packet's date and time split on a space, so
                            // index 1 is the clock time used to compute time left.
                            realTimeRemainingTime(dateTime[1]);
                        } else {
                            String timeOn = GettingData.twentyFourTo12Hours(currentRunTime[0]);
                            String timeOff = GettingData.twentyFourTo12Hours(currentRunTime[1]);
                            manualRunTime = "ON Time: " + timeOn+"\nOFF Time: "+timeOff;
                            realTimeRemainingTime(dateTime[1]);
                        }
                        runTimeTV.setText(manualRunTime);
                        return;
                    }
                    JavaBean.setLc("MM");
                }
                // Forcing "0" makes the mode branches below skip and leaves only the motor-off
                // rendering, e.g. a backwash timer with timer_mode "1" shows no run and remaining
                // lines from those branches.
                if (enabledMode.equals("4") || !timerType.equals("1")) {
                    timerModeType = "0";
                }
                //on valve is zero then no runtime and remaining time is display
                if (valves.contains("0-0-0-0-0-0-0-0-0-0") && curGroupName.equals("OFFTimer")) {
                    valveCountTv.setText(noValvesONTxt);
                    String runTime = currentRunTime[1];
                    String runTimeOFF = "OFF Time: " + runTime;
                    runTimeTV.setText(runTimeOFF);

                } else if (timerModeType.equals("1") || timerModeType.equals("4")) {
                    String runTime = currentRunTime[1];
                    String runTimeON = "Run Time: " + runTime;

                    String remainingTime = currentRunTime[0];
                    String remainingTimeON = "Remaining Time: " + remainingTime;

                    runTimeTV.setText(runTimeON);
                    remainingTimeTV.setText(remainingTimeON);
                } else if (timerModeType.equals("2")) {
                    // Parsing as int drops leading zeros, e.g. "000150" shows "Run Flow: 150".
                    String runFlow = "Run Flow: " + Integer.parseInt(currentRunTime[1]);
                    runTimeTV.setText(runFlow);
                } else if (timerModeType.equals("3")) {
                    String realTimeOn = "";
                    if (JavaBean.isTwentyFourHoursEnable()){
                        String realTimeOnOFF = "";
                        if(JavaBean.getMotorStatus().equals("1")){
                            realTimeOn = "ON Time: "+timeDateOn.split(" ")[1];
                        }else{
                            realTimeOn = "ON Time: "+timeDateOn.split(" ")[1];
                            String realTimeOff = timeDateOff.split(" ")[1];
                            realTimeOnOFF = "\nOFF Time: "+realTimeOff;
                            realTimeOn = realTimeOn+realTimeOnOFF;
                        }
                    } else {
                        String time24Hours = timeDateOn.split(" ")[1];
                        String timeOn = GettingData.twentyFourTo12Hours(time24Hours);
                        String timeOff = GettingData.twentyFourTo12Hours(timeDateOff.split(" ")[1]);
                        if(JavaBean.getMotorStatus().equals("1")){
                            realTimeOn = "ON Time: "+timeOn;
                        }else{
                            realTimeOn = "ON Time: "+timeOn+"\nOFF Time: "+timeOff;
                        }
                    }

                    runTimeTV.setText(realTimeOn);
                }

                // Motor off in sensor mode: sensor type "0" is value based, "1" time based,
                // anything else flow based. A completed time-based run says "Completed" instead of
                // its remaining time.
                if (motorStatus.equals("0") && (timerModeType.equals("8") || timerModeType.equals("9"))) {
                    String remainingTimeOn = "";
                    String runTimeON = "";
                    String offRunFlowTime = JavaBean.getOffValue();
                    String sensorType = JavaBean.getSensorBased();
                    String completedText = JavaBean.getHighValue();
                    //remainingTimeOn is shown on runTimeTV and runTimeON on remainingTimeTV
                    if (sensorType.equals("0")) {
                        remainingTimeOn = "Current value:" + completedText;
                        runTimeON = "Off value:" + offRunFlowTime;
                    } else if (sensorType.equals("1")) {
                        remainingTimeOn = "Run Time : " + currentRunTime[1];
                        if (isEnded.equals("1")) {
                            runTimeON = "Remaining Time : Completed";
                        } else {
                            runTimeON = "Remaining Time : " + currentRunTime[0];
                        }
                    } else {
                        remainingTimeOn = "Run Flow : " + valveRuntime;
                        runTimeON = "Remaining Flow : " + currentRunTime[0];
                    }
                    remainingTimeTV.setText(runTimeON);
                    // Runs after the remaining line is written, so an active dry-run countdown
                    // replaces it.
                    setDryrunRemainingTime();
                    runTimeTV.setText(remainingTimeOn);
                }
                else if (motorStatus.equals("0") && !timerModeType.equals("3")) {
                    String runTimeON;
                    String remainingTimeON;
                    if (currentRunTime[1].contains(":")) {
                        runTimeON = "Run Time: " + currentRunTime[1];
                        if (isEnded.equals("1")) {
                            remainingTimeON = "Remaining Time : Completed";
                        } else {
                            remainingTimeON = "Remaining Time : " + currentRunTime[0];
                        }
                    } else {
                        runTimeON = "Run Flow: " + currentRunTime[1];
                        if (isEnded.equals("1")) {
                            remainingTimeON = "Remaining Flow : Completed";
                        } else {
                            remainingTimeON = "Remaining Flow : " + currentRunTime[0];
                        }
                    }
                    runTimeTV.setText(runTimeON);
                    remainingTimeTV.setText(remainingTimeON);
                    setDryrunRemainingTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders a previous or next timer into the given views. Only previous timers read timer_type,
     * completion, run_time and valve error lists, so a next timer keeps timer type "1". Labels
     * depend on the timer name and timer_mode; the shared previousCompletedTV gets "Completed" in
     * green or "Incomplete" in red. Any parse or index error is caught and leaves the views partly
     * updated.
     */
    void prevNextTimerValve(String previous, String prevCurNextTimer, TextView valveGroupName, TextView valveRunTime) {
        try {
            JSONObject prevCurNextTimerJson = new JSONObject(prevCurNextTimer);
            prevNextGroupName = prevCurNextTimerJson.getString("timer_name");//gets group name
            String isEnded = "", runTime = "", runFlow = "", valveCommErr = "", valveNotOn = "", valveNotOff = "", onTimeFormat = "", offTimeFormat = "", onDateFormat = "";
            String timerType = "1";
            //previous timer has completed status, run time and valve error details
            if (previous.contains("previous")) {
                timerType = prevCurNextTimerJson.getString("timer_type");
                isEnded = prevCurNextTimerJson.getString("completed");
                // run_time is "remaining-run": index 1 is shown as the run value when completed,
                // index 0 (stored as runFlow) as the remaining value when not.
                runTime = prevCurNextTimerJson.getString("run_time").split("-")[1];
                runFlow = prevCurNextTimerJson.getString("run_time").split("-")[0];
                valveCommErr = prevCurNextTimerJson.getString("valve_comm_error");
                valveNotOn = prevCurNextTimerJson.getString("valve_not_on");
                valveNotOff = prevCurNextTimerJson.getString("valve_not_off");
                onTimeFormat = prevCurNextTimerJson.getString("time");
                offTimeFormat = prevCurNextTimerJson.getString("time_end");
                // The warning icon hides only when communication and not-on lists are all zeros
                // and the not-off list is all zeros, "null" or empty; any other value shows it.
                if (valveCommErr.equals("0-0-0-0-0-0-0-0-0-0") && valveNotOn.equals("0-0-0-0-0-0-0-0-0-0")
                        && (valveNotOff.equals("0-0-0-0-0-0-0-0-0-0") || valveNotOff.equals("null") || valveNotOff.equals(""))) {
                    prevTimerWarningImg.setVisibility(View.GONE);
                } else {
                    prevTimerWarningImg.setVisibility(View.VISIBLE);
                }
            }
            String timerModeTypeOfPrevNext = prevCurNextTimerJson.getString("timer_mode_type");
            String timerMode = prevCurNextTimerJson.getString("timer_mode");
            String onTime = prevCurNextTimerJson.getString("on_time");
            // Sensor modes store the previous off value and the high value (item 3 with two
            // sensors, item 2 otherwise) for setPreviousNextTimerData's High/Low text.
            if (timerMode.equals("8") || timerMode.equals("9")){
                String sensorOff = prevCurNextTimerJson.getString("sensor_off");
                String offValue = sensorOff.split("-")[1];
                String sensorValue = prevCurNextTimerJson.getString("sensor_node");
                JavaBean.setPreviousOFFValue(offValue);
                String highValue;
                if(JavaBean.getSensorNumber() == 2){
                    highValue = sensorValue.split("!")[3];
                }else{
                    highValue = sensorValue.split("!")[2];
                }
                JavaBean.setPreviousHighValue(highValue);
            }
            String offTime = "";
            //check json have off time or not
            if (prevCurNextTimerJson.has("off_time")) {
                offTime = prevCurNextTimerJson.getString("off_time");
            }
            // When the timer has an "on_date", today's date shows "Yet to Start" and any other
            // date is shown in its place.
            if (prevCurNextTimerJson.has("on_date")) {
                onDateFormat = prevCurNextTimerJson.getString("on_date");
                String[] onDateFormatSplit = onDateFormat.split(" ");
                String onDateForm = onDateFormatSplit[0];
                if(onDateForm.equals(GettingData.getDate())){
                    yetToStartTv.setText("Yet to Start");
                }else{
                    yetToStartTv.setText(onDateForm);
                }
            }
            valveGroupName.setText(prevNextGroupName);
            if (timerType.equals("1")) {
                if (prevNextGroupName.equals("OFFTimer")) {
                    setPreviousNextTimerData(valveRunTime, previous, isEnded, runTime, runFlow, onTime, "OFF Time: ", "Remaining Time: ");
                } else if (timerMode.equals("1") || timerMode.equals("5")) {
                    setPreviousNextTimerData(valveRunTime, previous, isEnded, runTime, runFlow, onTime, "Run Time: ", "Remaining Time: ");
                } else if (timerMode.equals("2") || timerMode.equals("6")) {
                    setPreviousNextTimerData(valveRunTime, previous, isEnded, runTime, runFlow, onTime, "Run Flow: ", "Remaining Flow: ");
                } else if (timerMode.equals("4")) {
                    // A fertigation timer whose timer_mode_type is "0" in the next slot is shown
                    // as sensor based, and nextTimerData is set to "null" so taps on the next row
                    // are ignored.
                    if (timerModeTypeOfPrevNext.equals("0") && previous.contains("next")) {
                        nextRunTimeTV.setText("Sensor Based");
                        nextGroupNameTV.setText("Fert Sensor");
                        yetToStartTv.setText("");
                        nextTimerData = "null";
                    } else {
                        setPreviousNextTimerData(valveRunTime, previous, isEnded, runTime, runFlow, onTime, "Run Time: ", "Remaining Time: ");
                    }
                } else if (timerMode.equals("3")) {
                    // Previous timers take clock parts from "time" and "time_end" ("date time");
                    // next timers use "on_time" and "off_time" as they come.
                    String realTimeOnOFF = "";
                    if (JavaBean.isTwentyFourHoursEnable()) {
                        String onTimeOn = "";
                        String offTimeOff = "";
                        if (previous.contains("previous")) {
                            onTimeOn = onTimeFormat.split(" ")[1];
                            offTimeOff = offTimeFormat.split(" ")[1];
                            realTimeOnOFF = "ON Time: " + onTimeOn + "\nOFF Time: " + offTimeOff;
                        } else {
                            onTimeOn = onTime;
                            offTimeOff = offTime;
                            realTimeOnOFF = "ON Time: " + onTimeOn + "\nOFF Time: " + offTimeOff;
                        }
                    } else {
                        String onTime24Hrs = "";
                        String offTime24Hrs = "";
                        if (previous.contains("previous")) {
                            onTime24Hrs = GettingData.twentyFourTo12Hours(onTimeFormat.split(" ")[1]);
                            offTime24Hrs = GettingData.twentyFourTo12Hours(offTimeFormat.split(" ")[1]);

                        } else {
                            onTime24Hrs = onTime;
                            offTime24Hrs = offTime;
                        }
                        realTimeOnOFF = "ON Time: " + onTime24Hrs + "\nOFF Time: " + offTime24Hrs;
                    }
                    valveRunTime.setText(realTimeOnOFF);
                    if (isEnded.equals("1")) {
                        previousCompletedTV.setTextColor(Color.parseColor("#1bad4c"));
                        previousCompletedTV.setText("Completed");
                    } else {
                        previousCompletedTV.setTextColor(Color.parseColor("#DE1738"));
                        previousCompletedTV.setText("Incomplete");
                    }
                }else if (timerMode.equals("8")) {
                    // Labels "previous8" and "previous9" are used for both previous and next
                    // timers, so setPreviousNextTimerData takes its previous path and its sensor
                    // High/Low check.
                    setPreviousNextTimerData(valveRunTime, "previous8", isEnded, runTime, runFlow,
                            onTime, "Run Time: ", "Remaining Time: ");
                }else if (timerMode.equals("9")) {
                    setPreviousNextTimerData(valveRunTime, "previous9", isEnded, runTime, runFlow,
                            onTime, "Run Flow: ", "Remaining Flow: ");
                }

            }
            // Manual timer with real-time mode: ON and OFF come from on_time and off_time,
            // converted to 12-hour text unless 24-hour format is on.
            if(timerType.equals("4") && timerMode.equals("3")){

                String realTimeforFertilizer = "";
                String onTimeOn = "";
                String offTimeOff = "";

                if (JavaBean.isTwentyFourHoursEnable()) {
                    realTimeforFertilizer = "ON Time: " + onTime + "\nOFF Time: " + offTime;
                } else {
                    //convert time 24 to 12 hours format
                    onTimeOn = GettingData.twentyFourTo12Hours(onTime);
                    offTimeOff = GettingData.twentyFourTo12Hours(offTime);
                    realTimeforFertilizer = "ON Time: " + onTimeOn + "\nOFF Time: " + offTimeOff;

                }
                valveRunTime.setText(realTimeforFertilizer);
                if (isEnded.equals("1")) {
                    previousCompletedTV.setTextColor(Color.parseColor("#1bad4c"));
                    previousCompletedTV.setText("Completed");
                } else {
                    previousCompletedTV.setTextColor(Color.parseColor("#DE1738"));
                    previousCompletedTV.setText("Incomplete");
                }

            }else if(timerType.equals("3") || timerType.equals("4")){
                String timeOfOnOff = prevCurNextTimerJson.getString("run_time");
                if(timeOfOnOff.contains("-") && timeOfOnOff.contains(":")){
                    if (isEnded.equals("1")) {
                        String runQuantity = timeOfOnOff.split("-")[1];
                        timeOfOnOff = "Run Time: "+runQuantity;
                        previousCompletedTV.setTextColor(Color.parseColor("#1bad4c"));
                        previousCompletedTV.setText("Completed");
                    } else {
                        String remainingTimeQuantity = timeOfOnOff.split("-")[0];
                        timeOfOnOff = "Remaining Time: "+remainingTimeQuantity;
                        previousCompletedTV.setTextColor(Color.parseColor("#DE1738"));
                        previousCompletedTV.setText("Incomplete");
                    }
                }else if(timeOfOnOff.contains("-")){
                    if (isEnded.equals("1")) {
                        String runQuantity = timeOfOnOff.split("-")[1];
                        timeOfOnOff = "Run Flow: "+runQuantity;
                        previousCompletedTV.setTextColor(Color.parseColor("#1bad4c"));
                        previousCompletedTV.setText("Completed");
                    } else {
                        String remainingTimeQuantity = timeOfOnOff.split("-")[0];
                        timeOfOnOff = "Remaining: "+remainingTimeQuantity;
                        previousCompletedTV.setTextColor(Color.parseColor("#DE1738"));
                        previousCompletedTV.setText("Incomplete");
                    }
                }
                valveRunTime.setText(timeOfOnOff);
            }
            if (timerMode.equals("8") || timerMode.equals("9")) {
                if (isEnded.equals("1")) {
                    previousCompletedTV.setTextColor(Color.parseColor("#1bad4c"));
                    previousCompletedTV.setText("Completed");
                } else {
                    previousCompletedTV.setTextColor(Color.parseColor("#DE1738"));
                    previousCompletedTV.setText("Incomplete");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one line for a previous or next timer. Previous: completed shows runTimeTxt with the
     * run part, otherwise remainingTimeTxt with the remaining part. Next: a plain number is shown
     * without leading zeros, e.g. "000200" becomes "200", and a clock value always gets "Run Time:
     * ".
     */
    private void setPreviousNextTimerData(TextView timerRunTime, String prevCurNextTimer, String isEnded, String completedRunTime, String completedRunFlow, String remainingTime, String runTimeTxt, String remainingTimeTxt) {
        String time = "", quantity = "";
        //check in previous or next timer data
        if (prevCurNextTimer.contains("previous")) {
            //check previous timer completed or not
            if (isEnded.equals("1")) {
                quantity = runTimeTxt + completedRunTime;
                previousCompletedTV.setTextColor(Color.parseColor("#1bad4c"));
                previousCompletedTV.setText("Completed");
            } else {
                quantity = remainingTimeTxt + completedRunFlow;
                previousCompletedTV.setTextColor(Color.parseColor("#DE1738"));
                previousCompletedTV.setText("Incomplete");
            }
        } else {
            if (!remainingTime.contains(":")) {
                time = String.valueOf((Integer.parseInt(remainingTime)));
            } else {
                runTimeTxt = "Run Time: ";
                time = remainingTime;
            }
            quantity = runTimeTxt + time;
        }
        // Only "previous8" and "previous9" contain these digits, so ordinary "previous" and "next"
        // labels skip this. A sensor run time of "00:00" shows the stored off value as High and
        // on_time as Low instead.
        if(prevCurNextTimer.contains("8") || prevCurNextTimer.contains("9")) {
            if (completedRunTime.equals("00:00")){
                String offTimeValue = JavaBean.getPreviousOFFValue();
                String onTimeValue = remainingTime;
                timerRunTime.setText("High : "+offTimeValue+"\nLow : "+onTimeValue);
            }else {
                timerRunTime.setText(quantity);
            }
        }else{
            timerRunTime.setText(quantity);
        }
    }

    /**
     * Live packet details
     */
    public void packetLiveDetails() {
        // Parses the master live packet from JavaBean into every status view; does nothing when no
        // packet is stored. Fields used include 2 (sync time after "!"), 3 version, 4 field name,
        // 5 electricity, 6 phase, 7 motor, 8 last control, 9 timer mode, 11 dry-run or overload
        // current, 13 "remaining-run", 15 to 19 on/off and power times, 20 bulb, 28 tensometer, 29
        // dry run, 30 and 31 pressure, 33 and 34 flow, 43 and 47 fertigation and agitator, 51 and
        // 52 pH and EC.
        String livePacket = JavaBean.getLivePacket();
        if (livePacket != null) {//check null
            String[] livePacketArr = livePacket.split(",");
            // Placeholder time used when field 2 has no "!" part; it is passed on to setLastSync
            // and the communication check.
            String splitTime = "0000-00-00 00:00:00";
            if (livePacketArr[2].contains("!")) {
                splitTime = livePacketArr[2].split("!")[1];
            }

            // "V66" becomes "066" and parses to 66; a field without "V" records version 65.
            if (!livePacketArr[3].equals("") && livePacketArr[3].contains("V")){
                JavaBean.setVersionNumber(Integer.parseInt(livePacketArr[3].replace("V","0")));
            }else {
                JavaBean.setVersionNumber(65);
            }
            dryRunData = livePacketArr[29];
            dateTime = splitTime.split(" ");
            setLastSync(splitTime, livePacketArr[4]);
            electricity = livePacketArr[5];
            phaseStatus = livePacketArr[6];
            // "0--" is healthy: the amp views return to the digital font and packet6Details may
            // write all three currents again.
            if (phaseStatus.equals("0--")) {
                dispPhaseFailTxt = "No";
                setDigitalFont(redAmpsTV);
                setDigitalFont(blueAmpsTV);
                setDigitalFont(yellowAmpsTV);
            } else if (phaseStatus.equals("1-R") || phaseStatus.equals("1-Y") || phaseStatus.equals("1-B") ||
                    (phaseStatus.equals("1--") && electricity.equals("1"))) {
                isPhaseFail(phaseStatus);
            }
            motorStatus = livePacketArr[7];
            JavaBean.setMotorStatus(motorStatus);
            //check electricity and phase fail if contains phase_fail or motor_on_requested or motor_stop_requested motor image is change to
            if ((electricity.equals("1") && phaseStatus.equals("1-R")) || phaseStatus.equals("1-Y") ||
                    phaseStatus.equals("1-B")
                    || (phaseStatus.equals("1--") && !motorStatus.equals("3") && !motorStatus.equals("2"))) {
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
            } else if ((electricity.equals("0")) && (motorStatus.equals("0"))) {
                lastStatusTV.setText(motorOFFTxt);
            } else if (motorStatus.equals("2")) {
                lastStatusTV.setText(motorOFFTxt);
                motorImageType("motorNotON");
                onOffStatusTV.setText("Motor NOT ON Check the Connection");
                valveImage.setImageResource(R.drawable.valve_off);
            } else if (motorStatus.equals("3")) {
                // Status "3": a red-phase current of "0.0" is drawn as off; any other value, or ""
                // before packet 6 arrives, is drawn as not switched off.
                if (!redCurrent.equals("")) {
                    if (!redCurrent.equals("0.0")) {
                        lastStatusTV.setText(motorONTxt);
                        motorImageType("motorNotOFF");
                        onOffStatusTV.setText("Motor NOT OFF Check the Connection");
                    } else {
                        lastStatusTV.setText(motorOFFTxt);
                        motorImageType("motorOff");
                        onOffStatusTV.setText("Motor OFF Check the Connection");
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
            dryOverload = livePacketArr[11];
            pressureBar = livePacketArr[30];
            String lcTxt;
            //check last control data is not empty
            if (!livePacketArr[8].equals("")) {
                lastControl = livePacketArr[8];
                lcTxt = lastControlBy(lastControl);
            } else {
                lcTxt = "";
                lastControl = "";
            }

            lastControlTV.setText(lcTxt);
            setMotorImage();
            // "00:15-01:00" gives run time "01:00" and remaining "00:15"; without "-" both take
            // the whole value.
            if (livePacketArr[13].contains("-")) {
                valveRuntime = livePacketArr[13].split("-")[1]; //end completed run time
                valveRemainingTime = livePacketArr[13].split("-")[0];
            } else {
                valveRuntime = livePacketArr[13]; //end completed run time
                valveRemainingTime = livePacketArr[13];
            }
            timerModeStatus = livePacketArr[9];
            // Re-reads the same stored packet for timer, valve and main valve fields and writes
            // the mode texts.
            checkEnabledTimer();
            dryRunDetails = livePacketArr[29].split("-");
            valveStatus();
            //check pressure installed or not
            if (pressureEdData().equals("0")) {
                pressureTV.setTypeface(normalFont);
                pressureTV.setTextSize(14);
                pressureTV.setText("Not Installed");
            } else {
                String pressureData = livePacketArr[31];
                pressureTV.setText(pressureData);
            }
            String motorONTime = changeDateFormat(livePacketArr[15]);
            String motorOFFTime = changeDateFormat(livePacketArr[16]);
            String electricityResume = changeDateFormat(livePacketArr[18]);
            String electricityFail = changeDateFormat(livePacketArr[19]);
            //last motor on off timing and electricity resume and fail timing is shown to user
            setOnOffMotorAndPower(motorONTime, motorOFFTime, electricityResume, electricityFail);
            String todayFlow = livePacketArr[33];
            // With a flow meter, today's flow shows the part before "-" in litres. Flow rate gets
            // a dot before its last digit, e.g. "125" shows "12.5" and "0" shows "0.0 (lt/s)".
            if (flowMeterED.equals("Enabled")) {
                //if flow meter is installed show today flow and flow rate
                todayFlowIV.setImageResource(R.drawable.todayflowicon);
                flowRateIV.setImageResource(R.drawable.flowrateicon);
                if (todayFlow.contains("-")) {
                    todayFlowTV.setText(todayFlow.split("-")[0] + "(lt)");
                } else {
                    todayFlowTV.setText(todayFlow + "(lt)");
                }
                String flowRate = livePacketArr[34];
                StringBuffer sb = new StringBuffer(flowRate);
                sb.insert(flowRate.length() - 1, ".");
                String flowRateDot = sb.toString();
                if (flowRateDot.equals(".0")) {
                    flowRateTV.setText("0.0 (lt/s)");
                } else {
                    flowRateTV.setText(flowRateDot);
                }
            }
            tensometerValue = livePacketArr[28].split("!")[4];

            if ((livePacketArr[20]).equals("1")) {
                bulbImg.setVisibility(View.VISIBLE);
            } else {
                bulbImg.setVisibility(View.GONE);
            }

            //check communication status
            checkCommunicationStatus(splitTime);
            if (livePacketArr.length > 45) {
                String fertigation = livePacketArr[43];
                String agitator = livePacketArr[47];
                fertilizerDetails(fertigation, agitator);
            }
            setDryrunRemainingTime();
            // While a command is pending, every live packet triggers a status request for its
            // stored number.
            String getBlinkNum = sharedPreferences.getString(dripID + "randomNumBlink", "");
            if (!getBlinkNum.equals("")) {
                String[] blinkNum = getBlinkNum.split("@");
                checkRandomNumUrl(blinkNum[0]);
            }
            // pH and EC appear only in packets with more than 53 fields; older packets leave them
            // as they were.
            if (livePacketArr.length>53){
                String getphValue = livePacketArr[51] ;
                String getecValue = livePacketArr[52] ;
                if (isPHEnabled.equals("0")) {
                    phValueTV.setTypeface(normalFont);
                    phValueTV.setTextSize(14);
                    phValueTV.setText("Not Installed");
                } else {
                    phValueTV.setText(getphValue);
                }
                if (isECEnabled.equals("0")) {
                    ecValueTV.setTypeface(normalFont);
                    ecValueTV.setTextSize(14);
                    ecValueTV.setText("Not Installed");
                } else {
                    ecValueTV.setText(getecValue);
                }

            }
        }
    }

    /**
     * Reads timer, valve and main valve state from the stored master live packet and writes the
     * mode-specific run and remaining texts; an empty or "null" packet is skipped. Last control
     * "MAN" skips the mode texts. Also used on slaves, where the master packet still supplies
     * these fields.
     */
    private void checkEnabledTimer() {
        String livePacket = JavaBean.getLivePacket();
        if (!livePacket.equals("") && !livePacket.equals("null")) {
            String[] livePacketArr = livePacket.split(",");
            String splitTime = "0000-00-00 00:00:00";
            if (livePacketArr[2].contains("!")) {
                splitTime = livePacketArr[2].split("!")[1];
            }

            String timeArr[] = splitTime.split(" ");
            if (livePacketArr[13].contains("-")) {
                valveRuntime = livePacketArr[13].split("-")[1]; //end completed run time
                valveRemainingTime = livePacketArr[13].split("-")[0];
            } else {
                valveRuntime = livePacketArr[13]; //end completed run time
                valveRemainingTime = livePacketArr[13];
            }
            lastControl = livePacketArr[8];
            motorStatus = livePacketArr[7];

            timerModeStatus = livePacketArr[9];
            prevRunTimer = livePacketArr[10];
            onValves = livePacketArr[35];
            commErrValves = livePacketArr[36];
            notOnValves = livePacketArr[37];
            notOffValves = livePacketArr[38];

            // "1-3" gives enabled mode "1" and mode "3".
            String[] timerModes = timerModeStatus.split("-");
            enabledMode = timerModes[0];
            timerModeED = timerModes[1];
            String offRunTime = "";
            String offValue = "";
            String currentHighValue = "";

            String timerLowValue = "";

            String sensModeArr[];
            // Sensor modes with a previous run and more than 54 fields: field 53 is
            // "type-offValue" and field 54 is "!"-separated with item 2 as low and item 3 as high.
            // With one sensor, item 2 is treated as the current value. Both are kept in JavaBean
            // for the timer renderers.
            if (livePacketArr.length > 54 && (timerModeED.equals("8") || timerModeED.equals("9")) && !prevRunTimer.equals("0")) {
                sensModeArr = livePacketArr[53].split("-");
                offRunTime = sensModeArr[0];
                offValue = sensModeArr[1];
                String sensValue = livePacketArr[54];
                JavaBean.setCurrentSensorHigh(sensValue.split("!")[3]);
                JavaBean.setCurrentSensorLow(sensValue.split("!")[2]);
                if (JavaBean.getSensorNumber() == 2){
                    currentHighValue = sensValue.split("!")[3];
                    timerLowValue = JavaBean.getCurrentSensorLow();
                    currentHighValue = JavaBean.getCurrentSensorHigh();
                } else {
                    timerLowValue = JavaBean.getCurrentSensorLow();
                    currentHighValue = sensValue.split("!")[2];
                }
                JavaBean.setOffValue(offValue);
                JavaBean.setSensorBased(offRunTime);
                JavaBean.setHighValue(currentHighValue);
            }
            mainValveData(livePacketArr[22]);
            // A change of enabled mode starts a 10 s burst of dashboard requests so the timer
            // views catch up.
            checkPreviousTimerMode();
            JavaBean.setMotorStatus(motorStatus);
            if (!lastControl.equals("MAN")) {
                switch (enabledMode) {
                    case "0"://none
                        if (motorStatus.equals("0")) {
                            valveCountTv.setText(noValvesONTxt);
                        }
                        break;

                    case "1"://cyclic
                        // A change in live field 10 since the last packet clears the memory and
                        // starts the dashboard burst; the next packet stores the new value. E.g.
                        // stored "5" then "6" triggers one burst.
                        if (!isChangePrevTimer.isEmpty() && !prevRunTimer.equals(isChangePrevTimer)) {
                            isChangePrevTimer = "";
                            sendUrlDelay();
                        } else {
                            isChangePrevTimer = livePacketArr[10];
                        }
                        if ((timerModeED.equals("8") || timerModeED.equals("9")) && !prevRunTimer.equals("0")){
                           // When this packet had no sensor fields, the sensor type falls back to
                           // the value stored in JavaBean by an earlier packet or timer.
                           if(offRunTime.equals("")){
                               offRunTime = JavaBean.getSensorBased();
                           }
                           String modeRemTime = "", remainingValueOnTextView;
                            if(offRunTime.equals("0")){
                                remainingValueOnTextView =  "Off value:"+offValue;
                                modeRemTime = "Current value:"+currentHighValue;
                            } else if(offRunTime.equals("1")){
                                if(valveRemainingTime.equals("00:00")){
                                    remainingValueOnTextView = "Remaining Time : Completed";
                                }else{
                                    remainingValueOnTextView = "Remaining Time : "+valveRemainingTime;
                                }
                            } else{
                                remainingValueOnTextView =  "Remaining Flow : "+valveRemainingTime;
                                modeRemTime = "Run Flow : "+valveRuntime;
                            }
                            remainingTimeTV.setText(remainingValueOnTextView);
                            runTimeTV.setText(modeRemTime);
                        } else if (!timerModeED.equals("3")) {
                            if (!valveRemainingTime.contains(":")) {
                                String remainingFlow;
                                if (valveRemainingTime.equals("000000")){
                                    remainingFlow = "Remaining Flow : Completed";
                                }else {
                                    remainingFlow = "Remaining Flow : " + valveRemainingTime;
                                }
                                remainingTimeTV.setText(remainingFlow);
                            }
                        } else{
                            realTimeRemainingTime(timeArr[1]);
                        }
                        break;
                    case "4"://backwash
                    case "3"://manual
                        if (enabledMode.equals("3")){
                            modeStatusTV.setText(manualModeTxt);
                        }else{
                            modeStatusTV.setText("Backwash");
                        }


                        // Manual and backwash show run and remaining only when field 13 carries
                        // both parts; a ":" in the run part means time, otherwise flow.
                        if (livePacketArr[13].contains("-")) {
                            if (valveRuntime.contains(":")) {
                                String valveRunTime = "Run Time: " + valveRuntime;
                                String remainingTime = "Remaining Time : " + valveRemainingTime;

                                runTimeTV.setText(valveRunTime);
                                remainingTimeTV.setText(remainingTime);
                            } else {
                                String valveRunTime = "Run Flow : " + valveRuntime;
                                String remainingTime = "Remaining Flow : " + valveRemainingTime;
                                runTimeTV.setText(valveRunTime);
                                remainingTimeTV.setText(remainingTime);
                            }
                        }
                        break;
                }
            }
            // Packets with more than 45 fields carry fertigation state in field 43 and agitator
            // state in field 47.
            if (livePacketArr.length > 45) {
                String fertigation = livePacketArr[43];
                String agitator = livePacketArr[47];
                fertilizerDetails(fertigation, agitator);
            }

        }
    }

    /**
     * Field 22 is dash-separated main valve codes; only the first two are checked, and a code "1"
     * also switches the valve image to its error form.
     */
    private void mainValveData(String mainValve) {
        //main valve 1 & 2 status is checked as [0-0-0]
        String[] mainValveArr = mainValve.split("-");
        checkMainValve1 = checkMainValve(mainValveArr[0]);
        checkMainValve2 = checkMainValve(mainValveArr[1]);
    }

    /**
     * Applies the slave's own live packet for power, phase, motor, last control, dry run, pressure
     * and sync time; valve and timer fields are not read here and must already be set by
     * checkEnabledTimer from the master packet. An empty or "null" packet is skipped.
     */
    private void slaveLivePacket() {
        String slaveLivePacket = JavaBeanMultiMotor.getSlaveLivePacket();
        if (!slaveLivePacket.equals("") && !slaveLivePacket.equals("null")) {
            String[] slaveLivePacketArr = slaveLivePacket.split(",");
            electricity = slaveLivePacketArr[5];
            phaseStatus = slaveLivePacketArr[6];
            motorStatus = slaveLivePacketArr[7];
            String splitTime = "0000-00-00 00:00:00";
            if (slaveLivePacketArr[2].contains("!")) {
                splitTime = slaveLivePacketArr[2].split("!")[1];
            }
            lastControl = slaveLivePacketArr[8];
            dryOverload = slaveLivePacketArr[11];
            dryRunData = slaveLivePacketArr[29];
            pressureBar = slaveLivePacketArr[30];
            setLastSync(splitTime, slaveLivePacketArr[4]);
            String motorONTime = changeDateFormat(slaveLivePacketArr[15]);
            String motorOFFTime = changeDateFormat(slaveLivePacketArr[16]);
            String electricityResume = changeDateFormat(slaveLivePacketArr[18]);
            String electricityFail = changeDateFormat(slaveLivePacketArr[19]);
            if ((slaveLivePacketArr[20]).equals("1")) {
                bulbImg.setVisibility(View.VISIBLE);
            } else {
                bulbImg.setVisibility(View.GONE);
            }
            //last motor on off timing and electricity resume and fail timing is shown to user
            setOnOffMotorAndPower(motorONTime, motorOFFTime, electricityResume, electricityFail);
            setMotorImage();
            //check valves status by valve status array
            valveStatus();
            //check communication status
            checkCommunicationStatus(splitTime);
        }
    }

    /**
     * Shows the last sync time in the footer and uses the packet's field name as the screen title
     * and JavaBean's field name. In 12-hour form the seconds are taken from the converted text's
     * third ":" part and put back between the converted clock and its AM/PM part.
     */
    private void setLastSync(String splitTime, String fieldName) {
        String newDate = GettingData.dateTimeFormatConversion(splitTime);
        String monthSync;
        if (JavaBean.isTwentyFourHoursEnable()) {

            monthSync = "Last sync @ " + newDate;

        } else {
            String[] dateTime = newDate.split(" ");
            String footerDate = dateTime[0];
            String footerTime = GettingData.twentyFourTo12Hours(dateTime[1]);
            String sec = newDate.split(":")[2];
            String footerHHTime = footerTime.split(" ")[0];

            String footerAMPM = footerHHTime + ":" + sec + " " + footerTime.split(" ")[1];

            monthSync = "Last Sync @ " + footerDate + " " + footerAMPM;
        }
        lastUpdateTV.setText(monthSync);
        //send field name to dash board
        JavaBean.setFieldName(fieldName);
        setTitle(fieldName);
    }

    /**
     * Picks the motor image and status text from electricity, phaseStatus and motorStatus, and
     * refreshes the last control text; used by both master and slave paths. Here status "2" shows
     * the plain off image.
     */
    private void setMotorImage() {
        if ((electricity.equals("1") && phaseStatus.equals("1-R")) || phaseStatus.equals("1-Y") ||
                phaseStatus.equals("1-B")
                || (phaseStatus.equals("1--") && !motorStatus.equals("3") && !motorStatus.equals("2"))) {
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
        } else if ((electricity.equals("0")) && (motorStatus.equals("0"))) {
            lastStatusTV.setText(motorOFFTxt);
        } else if (motorStatus.equals("2")) {
            lastStatusTV.setText(motorOFFTxt);
            motorImageType("motorOff");
            onOffStatusTV.setText("Motor NOT ON Check the Connection");
            valveImage.setImageResource(R.drawable.valve_off);
        } else if (motorStatus.equals("3")) {
            if (!redCurrent.equals("")) {
                if (!redCurrent.equals("0.0")) {
                    lastStatusTV.setText(motorONTxt);
                    motorImageType("motorNotOFF");
                    onOffStatusTV.setText("Motor NOT OFF Check the Connection");
                } else {
                    lastStatusTV.setText(motorOFFTxt);
                    motorImageType("motorOff");
                    onOffStatusTV.setText("Motor OFF Check the Connection");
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
        String lcTxt = lastControlBy(lastControl);
        lastControlTV.setText(lcTxt);
    }

    /**
     * Shows the on-valve count from onValves, then may replace the valve image with an error form.
     * No errors leaves the count image. With errors, motor "1" or "3" shows valve_on_error and
     * motor "0" or "2" shows valve_off_error; other motor values keep the count image.
     */
    private void valveStatus() {
        int onValveCount = getONValveNum(onValves);
        if (onValveCount != 0) {
            String valvesOnTxt = onValveCount + " Valves ON";
            valveCountTv.setText(valvesOnTxt);
            valveImage.setImageResource(R.drawable.valve_on);
        } else {
            valveCountTv.setText(noValvesONTxt);
            valveImage.setImageResource(R.drawable.valve_off);
        }
        boolean noValveError = commErrValves.contains("0-0-0-0-0-0-0-0-0-0") && notOnValves.contains("0-0-0-0-0-0-0-0-0-0");
        if (noValveError || (!motorStatus.equals("1") && !motorStatus.equals("3"))) {
            if (!noValveError && (motorStatus.equals("0") || motorStatus.equals("2"))) {
                valveImage.setImageResource(R.drawable.valve_off_error);
            }
        } else {
            valveImage.setImageResource(R.drawable.valve_on_error);
        }
    }

    //all valve water level details
    void packet6Details() {
        // Renders packet 6 (the slave copy on slaves): field 4 phase-to-neutral voltages, 5
        // phase-to-phase voltages, 6 currents, 8 and 9 run time and flow pairs, 15 water level. A
        // "null" packet is ignored. Voltages and currents are skipped while electricity is "0",
        // leaving the cleared gray layout.
        String packet6 = JavaBean.getSixthPacket();
        if (!JavaBeanMultiMotor.isMaster()) {
            packet6 = JavaBeanMultiMotor.getSlaveSixthPacket();
        }
        if (!packet6.equals("null")) {
            String getDetails[] = packet6.split(",");
            String cc[] = getDetails[4].split("-");
            String voltageLL[] = getDetails[5].split("-");
            voltageEDPtoN = sharedPreferences.getString(dripID + "voltageIndication", "enablePtoN");
            if (!electricity.equals("0")) {
                String ccRedVolt, ccYellowVolt, ccBlueVolt;
                if (voltageEDPtoN.equals("enablePtoN")) {
                    ccRedVolt = cc[0] + "V";
                    ccYellowVolt = cc[1] + "V";
                    ccBlueVolt = cc[2] + "V";
                } else {
                    ccRedVolt = voltageLL[0] + "V";
                    ccYellowVolt = voltageLL[1] + "V";
                    ccBlueVolt = voltageLL[2] + "V";
                }
                redVoltageTV.setText(ccRedVolt);
                yellowVoltageTV.setText(ccYellowVolt);
                blueVoltageTv.setText(ccBlueVolt);
                String current[] = getDetails[6].split("-");
                String currentRed = current[0] + "A";
                String currentYellow = current[1] + "A";
                String currentBlue = current[2] + "A";
                redCurrent = current[0];
                //set amps of phase r, y, b
                if (!dispPhaseFailTxt.equals("R")) {
                    redAmpsTV.setText(currentRed);
                }
                if (!dispPhaseFailTxt.equals("Y")) {
                    yellowAmpsTV.setText(currentYellow);
                }
                if (!dispPhaseFailTxt.equals("B")) {
                    blueAmpsTV.setText(currentBlue);
                }
            }
            String flowArr[] = getDetails[8].split("-");
            String valveRunTime = flowArr[0];
            String flowRateRunTime = flowArr[1];

            String flowArrToday[] = getDetails[9].split("-");
            String todayRunTime = flowArrToday[0];
            String todayFlowRateRunTime = flowArrToday[1];

            // Field 8 "1.30-0.45" and field 9 "2.40-1.20" give addTwoTime("1.30", "2.40") =
            // "04:10" and addTwoTime("0.45", "1.20") = "02:05".
            String todayRunTimeStr = addTwoTime(valveRunTime, todayRunTime);
            String todayFlowStr = addTwoTime(flowRateRunTime, todayFlowRateRunTime);

            // Without a flow meter the two flow slots show these summed times and the rate slot
            // gets the run time icon.
            if (flowMeterED.equals("Disabled")) {
                todayFlowTV.setText(todayRunTimeStr);
                flowRateTV.setText(todayFlowStr);
                flowRateIV.setImageResource(R.drawable.runtimeicon);
            }
            //water level indicator
            if(JavaBean.getWlimode() == 1){
                wliLL.setVisibility(View.VISIBLE);
                String unitWli = JavaBean.getUnitWli();
                int percentageOfSum;
                // "%" rounds the reading. "meter" converts to feet with 3.28 and divides by the
                // tank height in feet, e.g. 1.5 m in a 10 ft tank gives 4.92 / 10 * 100 = 49. Feet
                // divides by height directly and gives 0 when the height is 0.
                if (unitWli.equals("%")){
                    percentageOfSum = Math.round(Float.parseFloat(getDetails[15]));
                }else if (unitWli.equals("meter")){
                    float percentage = Float.parseFloat(getDetails[15]);
                    float meterValueToFeet = (float) (percentage * 3.28);
                    float tankHeight = Float.parseFloat(JavaBean.getTankfeetwli());
                    float percentageWli = (meterValueToFeet / tankHeight) * 100;
                    percentageOfSum = Math.round(percentageWli);
                }else{
                    float value = Float.parseFloat(getDetails[15]);
                    float height = Float.parseFloat(JavaBean.getTankfeetwli());
                    percentageOfSum = 0;
                    if (height != 0){
                        percentageOfSum = Math.round(value / height * 100);
                    }
                }
                // The wave gets the raw percentage; only the label is capped at 100%.
                wliImage.setProgressValue(percentageOfSum);
                if (percentageOfSum >=100){
                    percentageOfSum = 100;
                }
                wliImage.setBottomTitle(percentageOfSum+"%");
                wliTV.setText(getDetails[15]+" "+unitWli);
            }
        }

    }

    //check which user is logged in
    void packet4Details() {
        // Finds the logged-in number in fields 3 to 13 and records A1 to A9, A0 or MR for the
        // first match by substring. No match gives "AA" and no packet gives "NA".
        String packet4 = JavaBean.getFourthPacket();
        if (!packet4.equals("null")) {
            String userNum = JavaBean.getLoginNumber();
            String getUser = "AA";
            String[] packetA = packet4.split(",");
            if (packetA[3].contains(userNum)) {
                getUser = "A1";
            } else if (packetA[4].contains(userNum)) {
                getUser = "A2";
            } else if (packetA[5].contains(userNum)) {
                getUser = "A3";
            } else if (packetA[6].contains(userNum)) {
                getUser = "A4";
            } else if (packetA[7].contains(userNum)) {
                getUser = "A5";
            } else if (packetA[8].contains(userNum)) {
                getUser = "A6";
            } else if (packetA[9].contains(userNum)) {
                getUser = "A7";
            } else if (packetA[10].contains(userNum)) {
                getUser = "A8";
            } else if (packetA[11].contains(userNum)) {
                getUser = "A9";
            } else if (packetA[12].contains(userNum)) {
                getUser = "A0";
            } else if (packetA[13].contains(userNum)) {
                getUser = "MR";
            }
            JavaBean.setCurrentUser(getUser);
        } else {
            JavaBean.setCurrentUser("NA");
        }
    }

    //packet 8 details and sensors details
    void packet8Details() {
        // Reads packet 8 settings: fields 22 and 23 sensor node count and enable, 24 and 25 sensor
        // limits, 12 flow meter, 13 fertilizer, 18 pH and 19 "ec-control". Missing or empty
        // packets disable fertilizer and the pH/EC panel. Ends by refreshing the fertigation and
        // sensor views so new settings apply at once.
        String packet8 = JavaBean.getEighthPacket();
        if (!packet8.equals("null") && !packet8.equals("")) {
            String[] fertiArr = packet8.split(",");
            if(fertiArr.length >= 24){
                //watermark connected node
                JavaBean.setSensorNumber(Integer.parseInt(fertiArr[22]));
                //watermark enable or disable
                JavaBean.setIsWatermarkEnabled(fertiArr[23]);
            } else {
                JavaBean.setIsWatermarkEnabled("0");
            }
            if (fertiArr.length >= 26) {
                //watermark cyclic timer limit
                JavaBean.setSensLimitCyclicTimer(fertiArr[24]);
                //watermark cyclic flow limit
                JavaBean.setSensLimitCyclicFlow(fertiArr[25]);
            }
            String[] fertiArr1 = packet8.split(",");
            if (fertiArr1[12].equals("1")) {
                //storing flow meter details
                storeSharedPreference(dripID + "FlowMeter", "Enabled");
                flowMeterED = "Enabled";
            } else {
                storeSharedPreference(dripID + "FlowMeter", "Disabled");
                flowMeterED = "Disabled";
            }
            JavaBean.setFlowEnabled(fertiArr1[12]);
            JavaBean.setFertilizerED(fertiArr1[13]);
            //store ph and ec value enable or disable
            if (fertiArr1.length > 20) {
                isPHEnabled = fertiArr1[18];
                // Field 19 like "1-1" gives EC enabled "1" and EC control 1; without "-" EC
                // control is 0.
                isECEnabled = fertiArr1[19].split("-")[0];
                if (isPHEnabled.equals("1") || isECEnabled.equals("1")) {
                    JavaBean.setIsPHorECEnabled(1);

                } else {
                    JavaBean.setIsPHorECEnabled(0);
                }
                if (fertiArr1[19].contains("-")) {
                    JavaBean.setIsECControlEnabled(Integer.parseInt(fertiArr1[19].split("-")[1]));
                }else {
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
                }
            } else {
                phecLL.setVisibility(View.GONE);
            }
        } else {
            JavaBean.setFertilizerED("0");
            phecLL.setVisibility(View.GONE);
        }
        fertilizerED();
        sensorModeDisplay();
    }

    /**
     * store a string in shared preferences
     *
     * @param key   get key like flowMeter, voltageIndication etc.
     * @param value the value to store
     */
    void storeSharedPreference(String key, String value) {

        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * @param time1 first time as hours.mins
     * @param time2 second time as hours.mins
     * @return sum of both times as hours:mins
     */
    String addTwoTime(String time1, String time2) {
        // Splits on a literal dot, so each value is read as hours.minutes, and adds the parts
        // separately before normalising.
        String[] t1 = time1.split("\\.");
        String[] t2 = time2.split("\\.");
        return addSeconds(Integer.parseInt(t1[0]) + Integer.parseInt(t2[0]),
                Integer.parseInt(t1[1]) + Integer.parseInt(t2[1]));
    }

    /**
     * @param hours total hours of valve on
     * @param min   total minutes of valve on
     * @return set time as hours and mins
     */
    String addSeconds(int hours, int min) {
        // Converts to seconds and back so minutes above 59 carry into hours, e.g. 3 h 70 min
        // becomes "04:10". Hours do not wrap at 24, so 25 h 10 min gives "25:10".
        int time = hours * 60 * 60;
        time += min * 60;
        int hour = time / (3600);
        int minute = (time / 60) % 60;
        return decimalFormatTime.format(hour) + ":" + decimalFormatTime.format(minute);
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "HH:mm:ss dd/MM/yy"; an unparsable value returns "".
     */
    private String changeDateFormat(String power) {
        String power_tv = "";
        try {
            SimpleDateFormat simpleDateFormat;
            Date mydatetest;
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            mydatetest = simpleDateFormat.parse(power);
            simpleDateFormat.applyPattern("HH:mm:ss dd/MM/yy");
            power_tv = simpleDateFormat.format(mydatetest);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return power_tv;
    }

    /**
     * motorImageAlert is used to display alert dialog for timer mode
     */
    private void motorImageAlert() {
        // Builds a new options dialog on each call and binds its rows to fields, which the click
        // setters below need, so they must run after these lookups. The sensor limit rows start
        // hidden and visibleTimerMode decides the rest.
        dialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.motor_alert_motor_status, null);
        dialog.setContentView(view);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        }
        dialog.show();
        manualModeTV = (TextView) dialog.findViewById(R.id.manualModeMsTvID);
        cyclicTimerTV = (TextView) dialog.findViewById(R.id.cyclicTimerMsTvID);
        cyclicFlowTV = (TextView) dialog.findViewById(R.id.cyclicFlowMsTvID);
        realTimeBasedTV = (TextView) dialog.findViewById(R.id.realTimeMsTvID);
        fertigationModeTV = (TextView) dialog.findViewById(R.id.fertigationMsTvID);
        sensorFlowTv = (TextView) dialog.findViewById(R.id.sensorFlowModeMsTvID);
        sensorRunTV = (TextView) dialog.findViewById(R.id.sensorTimeModeMsTvID);
        backwashModeTV = (TextView) dialog.findViewById(R.id.backwashModeMsTvID);
        pauseResumeTV = (TextView) dialog.findViewById(R.id.pauseMsTvID);
        manualModeOffTV = (TextView) dialog.findViewById(R.id.manualModeOffMsTvID);
        offTV = (TextView) dialog.findViewById(R.id.offMsTvID);
        cancelTV = (TextView) dialog.findViewById(R.id.cancelMsTvID);

        manualModeVw = (View) dialog.findViewById(R.id.manualModeMsVwID);
        cyclicTimerVw = (View) dialog.findViewById(R.id.cyclicTimerMsVwID);
        cyclicFlowVw = (View) dialog.findViewById(R.id.cyclicFlowMsVwID);
        realTimeBasedVw = (View) dialog.findViewById(R.id.realTimeMsVwID);
        fertigationModeVw = (View) dialog.findViewById(R.id.fertigationMsVwID);
        backwashModeVw = (View) dialog.findViewById(R.id.backwashModeMsVwID);
        pauseResumeVw = (View) dialog.findViewById(R.id.pauseMsVwID);
        sensorFlowVw = (View) dialog.findViewById(R.id.sensorFlowModeMsVwID);
        sensorRunVw = (View) dialog.findViewById(R.id.sensorTimeModeMsVwID);
        manualModeOffVw = (View) dialog.findViewById(R.id.manualModeOffMsVwID);
        offVw = (View) dialog.findViewById(R.id.offMsVwID);
        cancelVw = (View) dialog.findViewById(R.id.cancelMsVwID);

        cyclicTimerSensVw = (View) dialog.findViewById(R.id.cyclicTimerMsSensVwID);
        cyclicTimerSensVw.setVisibility(View.GONE);
        cyclicFlowSensVw = (View) dialog.findViewById(R.id.cyclicFlowMsSensVwID);
        cyclicFlowSensVw.setVisibility(View.GONE);
        cyclicTimerSensTV = (TextView) dialog.findViewById(R.id.cyclicTimerMsSensTvID);
        cyclicTimerSensTV.setVisibility(View.GONE);
        cyclicFlowSensTV = (TextView) dialog.findViewById(R.id.cyclicFlowMsSensTvID);
        cyclicFlowSensTV.setVisibility(View.GONE);

        visibleTimerMode();
        pauseResumeTV();

        cyclicTimerTvClick();
        cyclicFlowTvClick();
        realTimeTvClick();
        fertigationModeTvClick();
        backwashTVClick();
        manualModeTVClick();
        offTVClick();
        cancelTVClick();
        pauseResumeTvClick();
        sensorFlowTvClick();
        sensorRunTVClick();
        cyclicFlowSensTvClick();
        cyclicTimerSensTvClick();
    }

    private void sensorRunTVClick() {
        sensorRunTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A mode can be chosen only when no timer mode is set ("0") or that same mode is
                // active; otherwise a toast names the mode to disable first.
                if (timerModeED.equals("8") || timerModeED.equals("0")) {
                    if (mqttConnection.mqttIsConnected(MotorStatusNew.this)) {
                        // "ET08" has no case of its own in alert, so it is published by the
                        // default branch.
                        alert("Enable Sensor Time Based Mode?", "ET08");
                        dialog.cancel();
                    } else {
                        GettingData.showToast(MotorStatusNew.this, "Connecting..");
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
                    if (mqttConnection.mqttIsConnected(MotorStatusNew.this)) {
                        // Published by alert's default branch like ET08.
                        alert("Enable Sensor Flow Based Mode?", "ET09");
                        dialog.cancel();
                    } else {
                        GettingData.showToast(MotorStatusNew.this, "Connecting..");
                    }
                } else {
                    disableTimerToast(timerModeED);
                }
            }
        });
    }

    private void pauseResumeTvClick() {
        pauseResumeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mqttConnection.mqttIsConnected(MotorStatusNew.this)){
                    // Pause: flags JavaBean, publishes "OFF", and 20 s later sends the "pass_res"
                    // request to the server; the blink starts at once. Resume: builds the prompt
                    // from the paused timer and its resume command. The options dialog closes only
                    // when MQTT is connected.
                    if (pauseResumeResponse.equals("null")) { //if pause is clicked

                        //switch the unit off, then store the paused timer on the server
                        final String pauseCmd = ipAddress + "action=pass_res&serial_no=" + dripID;
                        JavaBean.setIsPauseTimerClicked(1);
                        MQTTConnection.publishCmdMQTT("OFF", MotorStatusNew.this, "ON");
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                makeServiceCall(pauseCmd);
                            }
                        }, 20000);

                        stopBlinkTimer();
                        blinkTimer();

                    } else { //if resume is clicked
                        isResumeclicked = 1;
                        String resumeAlert = "";
                        if (timerModeResume.equals("1")) {
                            resumeAlert = "Do you want Resume Cyclic Timer? \n\n" + groupNameResume + " - remaining time : " + timeFlowResume[0];
                        } else {
                            resumeAlert = "Do you want Resume Cyclic Flow? \n\n" + groupNameResume + " - remaining flow : " + timeFlowResume[0];
                        }
                        alert(resumeAlert, ResumeCmd());
                    }
                    dialog.cancel();
                }else{
                    GettingData.showToast(MotorStatusNew.this, "Try again");
                }
            }
        });
    }

    /**
     * Builds "ET0" + mode + "-" + timer number from numberFormatThree + "-" + value. A time
     * "00:45" becomes "00 45"; a flow without ":" is formatted by numberFormatSix. E.g. a cyclic
     * timer with 00:45 left gives "ET01-", the formatted number, then "-00 45".
     */
    private String ResumeCmd() {
        String data = "";
        if (timerModeResume.equals("1")){
            data = timeFlowResume[0].replace(":", " ");
        }else {
            if (!timeFlowResume[0].contains(":")){
                data = GettingData.numberFormatSix(Integer.parseInt(timeFlowResume[0]));
            }else {
                data = timeFlowResume[0].replace(":", " ");
            }
        }
        String timerNum = GettingData.numberFormatThree(Integer.parseInt(timerNumResume));
        return "ET0" + timerModeResume + "-" + timerNum + "-" + data;
    }

    /**
     * No paused timer: cyclic timer or cyclic flow shows a red Pause row, other modes hide it. A
     * paused timer shows a green Resume label and leaves the row's visibility as the layout sets
     * it.
     */
    private void pauseResumeTV() {
        String pauseResume = "";
        if (pauseResumeResponse.equals("null")) { //no pause timer
            if (timerModeED.equals("1")) {
                pauseResumeTV.setVisibility(View.VISIBLE);
                pauseResumeVw.setVisibility(View.VISIBLE);
                pauseResume = "Pause Cyclic Timer";
            } else if (timerModeED.equals("2")) {
                pauseResumeTV.setVisibility(View.VISIBLE);
                pauseResumeVw.setVisibility(View.VISIBLE);
                pauseResume = "Pause Cyclic Flow";
            } else {
                pauseResumeTV.setVisibility(View.GONE);
                pauseResumeVw.setVisibility(View.GONE);
            }
            pauseResumeTV.setTextColor(Color.parseColor("#DE1738"));

        } else {  //pause timer running
            if (timerModeResume.equals("1")) {
                pauseResume = "Resume Cyclic Timer";
            } else if (timerModeResume.equals("2")) {
                pauseResume = "Resume Cyclic Flow";
            }
            pauseResumeTV.setTextColor(Color.parseColor("#1bad4c"));
        }
        pauseResumeTV.setText(pauseResume);
    }

    /**
     * visibleTimerMode is used to set visibility
     */
    private void visibleTimerMode() {
        // Decides which option rows show. JavaBean's timer list is a string of mode digits from
        // timerResponse, e.g. "139" offers cyclic timer, real time and sensor flow (the last only
        // with sensor nodes enabled). With power off, the manual, cyclic, real time, manual-off
        // and backwash rows are hidden. The last row reads "Disable Timer Mode" in cyclic mode and
        // "OFF" otherwise.
        String timerAvailable = JavaBean.getHasTimerData();
        if (electricity.equals("1")) {
            // Fertigation needs an existing fertigation timer, fertilizer enabled and a
            // single-motor unit.
            if (JavaBean.isFertigationTimer() && JavaBean.getFertilizerED().equals("1") && !JavaBeanMultiMotor.isMultiMotor()) {
                alertTvGone(fertigationModeTV, fertigationModeVw, visibleView);
            } else {
                alertTvGone(fertigationModeTV, fertigationModeVw, visibleGone);
            }
            if (!timerAvailable.equals("null")) {
                if (timerAvailable.contains("1")) {
                    alertTvGone(cyclicTimerTV, cyclicTimerVw, visibleView);
                    if(JavaBean.getIsWatermarkEnabled().equals("1")){
                        alertTvGone(cyclicTimerSensTV, cyclicTimerSensVw, visibleView);
                    }
                } else {
                    alertTvGone(cyclicTimerTV, cyclicTimerVw, visibleGone);
                }
                if (timerAvailable.contains("2") && flowMeterED.equals("Enabled")) {
                    alertTvGone(cyclicFlowTV, cyclicFlowVw, visibleView);
                } else {
                    alertTvGone(cyclicFlowTV, cyclicFlowVw, visibleGone);
                }
                if (timerAvailable.contains("3")) {
                    alertTvGone(realTimeBasedTV, realTimeBasedVw, visibleView);
                } else {
                    alertTvGone(realTimeBasedTV, realTimeBasedVw, visibleGone);
                }
                if (timerAvailable.contains("8") && JavaBean.getIsWatermarkEnabled().equals("1")) {
                    alertTvGone(sensorRunTV, sensorRunVw, visibleView);
                } else {
                    alertTvGone(sensorRunTV, sensorRunVw, visibleGone);
                }
                if (timerAvailable.contains("9") && JavaBean.getIsWatermarkEnabled().equals("1")) {
                    alertTvGone(sensorFlowTv, sensorFlowVw, visibleView);
                } else {
                    alertTvGone(sensorFlowTv, sensorFlowVw, visibleGone);
                }
            } else {
                alertTvGone(cyclicTimerTV, cyclicTimerVw, visibleGone);
                alertTvGone(cyclicFlowTV, cyclicFlowVw, visibleGone);
                alertTvGone(realTimeBasedTV, realTimeBasedVw, visibleGone);
            }
            // The backwash row is hidden only when the stored valve reply lacks "Backwash"; with
            // no stored reply it stays as the layout sets it.
            String valveResponse = JavaBean.getAllValveResponse();
            if (valveResponse != null) {
                if (!valveResponse.contains("Backwash")) {
                    alertTvGone(backwashModeTV, backwashModeVw, visibleGone);
                }
            }
            // Manual or backwash with the motor on offers the matching off row; its text changes
            // only for backwash.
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
        if (enabledMode.equals("1")){
            offTV.setText("Disable Timer Mode");
        }else {
            offTV.setText(motorOFFTxt);
        }
    }

    /**
     * alertTvGone sets the visibility of a text view and its line view
     *
     * @param txtTimeMode  is used for text view name
     * @param viewTimeMode is used for view name
     * @param isVisible    is used for its visible
     */
    private void alertTvGone(TextView txtTimeMode, View viewTimeMode, int isVisible) {
        txtTimeMode.setVisibility(isVisible);
        viewTimeMode.setVisibility(isVisible);
    }

    /**
     * Opens QuickTimer with the raw timer list reply and mode "1"; another active timer mode
     * blocks it with a toast.
     */
    private void cyclicTimerTvClick() {
        //check txt is cyclic timer
        cyclicTimerTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (timerModeED.equals("1") || timerModeED.equals("0")) {
                    Intent intent = new Intent(MotorStatusNew.this, QuickTimer.class);
                    intent.putExtra("modeTimerResponse", timerResponse);
                    intent.putExtra("clickedMode", "1");
                    MotorStatusNew.this.startActivity(intent);
                    dialog.cancel();
                } else {
                    disableTimerToast(timerModeED);
                }
            }
        });

    }

    /**
     * Same as the cyclic timer row but with mode "2".
     */
    private void cyclicFlowTvClick() {
        //check txt is cyclic flow
        cyclicFlowTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (timerModeED.equals("2") || timerModeED.equals("0")) {
                    Intent intent = new Intent(MotorStatusNew.this, QuickTimer.class);
                    intent.putExtra("modeTimerResponse", timerResponse);
                    intent.putExtra("clickedMode", "2");
                    MotorStatusNew.this.startActivity(intent);
                    dialog.cancel();
                } else {
                    disableTimerToast(timerModeED);
                }

            }
        });
    }

    private void realTimeTvClick() {
        //check txt is real time
        realTimeBasedTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Real time is published as "ET03" after confirmation, only while MQTT is
                // connected.
                if (timerModeED.equals("3") || timerModeED.equals("0")) {
                    if (mqttConnection.mqttIsConnected(MotorStatusNew.this)) {
                        alert("Enable Real Time Mode?", "ET03");
                        dialog.cancel();
                    } else {
                        GettingData.showToast(MotorStatusNew.this, "Connecting..");
                    }
                } else {
                    disableTimerToast(timerModeED);
                }

            }
        });
    }

    private void fertigationModeTvClick() {
        //check txt is fertigation time
        fertigationModeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fertigation is published as "ET04" after confirmation, only while MQTT is
                // connected.
                if (timerModeED.equals("4") || timerModeED.equals("0")) {
                    if (mqttConnection.mqttIsConnected(MotorStatusNew.this)) {
                        alert("Enable Fertigation Mode?", "ET04");
                        dialog.cancel();
                    } else {
                        GettingData.showToast(MotorStatusNew.this, "Connecting..");
                    }
                } else {
                    disableTimerToast(timerModeED);
                }
            }
        });

    }

    /**
     *
     * @param timerModeType get timer mode type
     */
    private void disableTimerToast(String timerModeType) {
        // Codes "1", "2", "3", "8" and "9" have their own text; every other code, including "4",
        // gets the fertigation text.
        String timerModeTypeTxt = "";
        switch (timerModeType) {
            case "1":
                timerModeTypeTxt = "Disable Cyclic Timer Mode";
                break;
            case "2":
                timerModeTypeTxt = "Disable Cyclic Flow Mode";
                break;
            case "3":
                timerModeTypeTxt = "Disable Real Time Mode";
                break;
            case "8":
                timerModeTypeTxt = "Disable Sensor Time Based Mode";
                break;
            case "9":
                timerModeTypeTxt = "Disable Sensor Flow Based Mode";
                break;
            default:
                timerModeTypeTxt = "Disable Fertigation Mode";
                break;

        }
        GettingData.showToast(MotorStatusNew.this, timerModeTypeTxt);
    }

    /**
     * Opens the backwash screen and closes the options dialog.
     */
    private void backwashTVClick() {
        //check text is backwash
        backwashModeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MotorStatusNew.this, BackwashMode.class);
                startActivity(intent);
                dialog.cancel();
            }
        });
    }

    private void manualModeTVClick() {
        // With fertilizer enabled on a single-motor unit and no cyclic or real-time mode, the
        // premix settings are requested first. Version number 66 or above opens the fertigation
        // valve screen with an empty valve list; lower versions offer Irrigation or Fertigation,
        // where Fertigation shows a not-supported message with a Dial button that opens the phone
        // dialer. Other cases open manual mode. The options dialog closes in every case.
        manualModeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (JavaBean.getFertilizerED().equals("1") && !JavaBeanMultiMotor.isMultiMotor() && !timerModeED.equals("1") && !timerModeED.equals("2") && !timerModeED.equals("3")) {
                    setPrePostMixTime();
                    if(JavaBean.getVersionNumber() >= 66) {
                        Intent intent = new Intent(MotorStatusNew.this, FertilizerValveDisplay.class);
                        intent.putExtra("addOrEdit", "add");
                        intent.putExtra("groupName", "Manual Fertigation");
                        ArrayList<Integer> valveNumArraylist = new ArrayList<>();
                        intent.putIntegerArrayListExtra("timerNumArrayList", valveNumArraylist);
                        startActivity(intent);
                    }else{

                        AlertDialog.Builder builder = new AlertDialog.Builder(MotorStatusNew.this);
                        builder.setNeutralButton("Irrigation", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(MotorStatusNew.this, ManualMode.class);
                                intent.putExtra("modeType", "ManualMode");
                                startActivity(intent);
                            }
                        });
                        builder.setPositiveButton("Fertigation", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // This button is only built when the version is below 66, so the
                                // supported branch here is not reached from this dialog.
                                if(JavaBean.getVersionNumber() >= 66) {
                                    Intent intent = new Intent(MotorStatusNew.this, FertilizerValveDisplay.class);
                                    intent.putExtra("addOrEdit", "add");
                                    intent.putExtra("groupName", "Manual Fertigation");
                                    ArrayList<Integer> valveNumArraylist = new ArrayList<>();
                                    intent.putIntegerArrayListExtra("timerNumArrayList", valveNumArraylist);
                                    startActivity(intent);
                                }else{

                                    AlertDialog.Builder builder = new AlertDialog.Builder(MotorStatusNew.this);
                                    builder.setMessage("Your device software version does not support this feature.Kindly contact the customer service for update.");
                                    builder.setPositiveButton("Dial", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Uri number = Uri.parse("tel:5550100199");
                                            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                                            startActivity(callIntent);
                                        }
                                    });
                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                                    builder.show();
                                }

                            }
                        });
                        builder.show();
                    }

                }else{
                    Intent intent = new Intent(MotorStatusNew.this, ManualMode.class);
                    intent.putExtra("modeType", "ManualMode");
                    startActivity(intent);
                }
                dialog.cancel();

            }
        });
    }
    /**
     * Requests every ferti_settings column for this unit; the condition quotes the serial number
     * with %27, the URL-encoded apostrophe.
     */
    private void setPrePostMixTime(){
        JSONObject columnArr = new JSONObject();
        try {
            columnArr.put("col", "*");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String preMixUrl = ipAddress + "action=query_frame&type=select&table=ferti_settings&columns=" + columnArr + "&condition=serial_no=%27" + dripID + "%27";
        makeServiceCall1(preMixUrl);
    }
    /**
     * Uses a fresh request queue per call and ignores errors; replies go to getResponse.
     */
    private void makeServiceCall1(String preMixUrlData) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, preMixUrlData, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                getResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * A reply containing "get_all_valve" is stored as the valve list, anything else as premix
     * settings.
     */
    private void getResponse(String preMixResponse) {
        if (preMixResponse.contains("get_all_valve")) {
            JavaBean.setAllValveResponse(preMixResponse);
        } else {
            JavaBean.setPrePostMixResponse(preMixResponse);
        }
    }

    /**
     * manualModeOFFClick alert box show Ok and cancel
     */
    private void manualModeOFFClick() {
        // Confirms and publishes "MOFF" through alert's default branch; the options dialog closes
        // first.
        manualModeOffTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.cancel();
                if(enabledMode.equals("4")){
                    alert("Disable Backwash Mode?", "MOFF");
                } else {
                    alert("Disable Manual Mode?", "MOFF");
                }

            }
        });
    }

    /**
     * offTVClick alert box show Ok and Cancel
     */
    private void offTVClick() {
        // Confirms and publishes "OFF" while MQTT is connected; OffTimerBlink is cancelled only
        // when it was set.
        offTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mqttConnection.mqttIsConnected(MotorStatusNew.this)){
                    dialog.cancel();
                    if (OffTimerBlink != null) {
                        OffTimerBlink.cancel();
                    }
                    alert("Disable Timer Mode?", "OFF");
                }else {
                    GettingData.showToast(MotorStatusNew.this, "Connecting..");
                }


            }
        });
    }

    /**
     * alert is used to display alert dialog to OK and Cancel
     *
     * @param msg to get message need to display to user
     * @param cmd command to publish, or an action key
     */
    private void alert(final String msg, final String cmd) {
        // cmd is either an action key or a command to publish. "motorOnImgAlert" and "sms" reopen
        // the options dialog, "voltageED" toggles the voltage display, and every other value is
        // published over MQTT with the blink restarted. Cancel clears a pending resume; the dialog
        // cannot be dismissed by back or outside taps.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (cmd.equals("motorOnImgAlert")){
                    motorImageAlert();
                }else{
                    switch (cmd) {
                        case "sms":
                            motorImageAlert();
                            break;

                        case "voltageED":
                            changeVoltageIndication();
                            break;

                        case "ET03":
                        case "ET04":
                            MQTTConnection.publishCmdMQTT(cmd, MotorStatusNew.this, "ON");
                            stopBlinkTimer();
                            blinkTimer();
                            break;

                        default:
                            // Only a prompt built by the resume path sets isResumeclicked, so only
                            // that OK flags the resume in JavaBean.
                            if (isResumeclicked == 1){
                                JavaBean.setIsResumeClicked(1);
                                isResumeclicked = 0;
                            }
                            MQTTConnection.publishCmdMQTT(cmd, MotorStatusNew.this, "ON");
                            stopBlinkTimer();
                            blinkTimer();

                    }
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                isResumeclicked = 0;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * changeVoltageIndication toggles phase to neutral and phase to phase voltage display
     * and stores it in shared preferences
     */
    private void changeVoltageIndication() {
        // Flips between "enablePtoN" and "enablePtoP" and re-renders packet 6 so the other voltage
        // set shows at once.
        voltageEDPtoN = sharedPreferences.getString(dripID + "voltageIndication", "enablePtoN");
        if (voltageEDPtoN.equals("enablePtoN")) {
            storeSharedPreference(dripID + "voltageIndication", "enablePtoP");
        } else {
            storeSharedPreference(dripID + "voltageIndication", "enablePtoN");
        }
        packet6Details();
    }

    /**
     * cancelTVClick alert hide this dialog
     */
    private void cancelTVClick() {
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }

    /**
     * @param runTime main valve status code from the live packet
     * @return main valve status text
     */
    private String checkMainValve(String runTime) {
        // Maps a main valve code to a label: "0" noError, "1" Error (also sets the error image at
        // once), "2" notONError, any other code notOffError.
        switch (runTime) {
            case "0":
                return "noError";
            case "1":
                valveImage.setImageResource(R.drawable.valve_off_error);
                return "Error";
            case "2":
                return "notONError";
            default:
                return "notOffError";
        }
    }

    /**
     * @param livePacketTime is time stamp of live packet
     *                       checkCommunicationStatus is used to check that communication is broken or not
     */
    private void checkCommunicationStatus(String livePacketTime) {
        // A nonzero first part or a second part of at least 1 from dateTimeDifference marks
        // communication lost and shows the no-communication images; the result is also shared
        // through JavaBean and gates motor taps.
        int[] time = MultiMotorGettingData.dateTimeDifference(livePacketTime);
        if ((time[0] != 0) || (time[1] >= 1)) {
            isCommunication = false;
            motorImageType("noCommunication");

        } else {
            isCommunication = true;
        }
        JavaBean.setUnitCommunication(isCommunication);
    }

    /**
     * motorImageType is used to display image
     *
     * @param imageType to get type like motor on or off etc..
     */
    private void motorImageType(String imageType) {
        // Matched by substring in order; only "noCommunication" and "powerOff" also change the
        // valve image, and only "noCommunication" recolours the phase panels. Unknown values
        // change nothing.
        if (imageType.contains("noCommunication")){
            motorImage.setImageResource(R.drawable.motor_comm);
            valveImage.setImageResource(R.drawable.valve_comm);
            redPhaseLL.setBackground(ContextCompat.getDrawable(MotorStatusNew.this, R.drawable.background_nocomm));
            bluePhaseLL.setBackground(ContextCompat.getDrawable(MotorStatusNew.this, R.drawable.background_nocomm));
            yellowPhaseLL.setBackground(ContextCompat.getDrawable(MotorStatusNew.this, R.drawable.background_nocomm));
        } else if (imageType.contains("motorON")) {
            motorImage.setImageResource(R.drawable.motoron);
        } else if (imageType.contains("motorOff")) {
            motorImage.setImageResource(R.drawable.motor_off);
        } else if (imageType.contains("phaseFail")) {
            motorImage.setImageResource(R.drawable.phase_fail);
        } else if (imageType.contains("powerOff")) {
            motorImage.setImageResource(R.drawable.power_off);
            valveImage.setImageResource(R.drawable.valve_power_off);
        } else if (imageType.contains("motorNotON")) {
            motorImage.setImageResource(R.drawable.noton);
        } else if (imageType.contains("motorNotOFF")) {
            motorImage.setImageResource(R.drawable.notoff);
        }
    }

    /**
     * @param phaseStatus phase fail status like R, Y, B
     *                    it used to set image and change font
     */
    private void isPhaseFail(String phaseStatus) {
        // "1--" is shown as a blue failure. dispPhaseFailTxt keeps packet6Details from overwriting
        // that phase's "Phase Fail" text until "0--" arrives.
        switch (phaseStatus) {
            case "1--":
            case "1-B":
                dispPhaseFailTxt = "B";
                setNormalFont(blueAmpsTV);
                break;
            case "1-R":
                dispPhaseFailTxt = "R";
                setNormalFont(redAmpsTV);
                break;
            case "1-Y":
                dispPhaseFailTxt = "Y";
                setNormalFont(yellowAmpsTV);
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
     * Turns a last control code into text. A matching key in JavaBean's users JSON wins and
     * returns its "name". Otherwise a leading "U" marks pause and "R" marks resume, and that first
     * letter is replaced by "A", e.g. "U3" gives "Pause by A3" and "RA" gives "Resume by AA".
     * Unknown codes under 6 characters show as they are, longer ones show nothing.
     */
    private String lastControlBy(String lastControl) {
        String lc = "";
        String newLC1 = "", newLC2 = "";
        String users_name = JavaBean.getUsersName();
        if (users_name!=null && !users_name.equals("null") && !users_name.equals("[]")) {
            try {
                JSONObject column = new JSONObject(users_name);
                if (column.has(lastControl)) {
                    lc = column.getJSONObject(lastControl).getString("name");
                    return lc;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (lastControl.isEmpty()) {
            return "";
        }
        //`U` prefix means paused, `R` prefix means resumed
        if (lastControl.charAt(0)=='U') {
            StringBuilder builder = new StringBuilder(lastControl);
            builder.setCharAt(0, 'A');
            lastControl = builder.toString();
            newLC1 = "1";
        }
        if (lastControl.charAt(0)=='R') {
            StringBuilder builder = new StringBuilder(lastControl);
            builder.setCharAt(0, 'A');
            lastControl = builder.toString();
            newLC2 = "1";
        }
        switch (lastControl) {
            case "AA":
                if (newLC1.equals("1")) {
                    lc = "Pause by AA";
                } else {
                    lc = "Admin";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by AA";
                }
                break;
            case "A0":
                if (newLC1.equals("1")) {
                    lc = "Pause by A0";
                } else {
                    lc = "Admin 0";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by A0";
                }
                break;
            case "A1":
                if (newLC1.equals("1")) {
                    lc = "Pause by A1";
                } else {
                    lc = "Admin 1";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by A1";
                }
                break;
            case "A2":
                if (newLC1.equals("1")) {
                    lc = "Pause by A2";
                } else {
                    lc = "Admin 2";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by A2";
                }
                break;

            case "A3":
                if (newLC1.equals("1")) {
                    lc = "Pause by A3";
                } else {
                    lc = "Admin 3";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by A3";
                }
                break;

            case "A4":
                if (newLC1.equals("1")) {
                    lc = "Pause by A4";
                } else {
                    lc = "Admin 4";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by A4";
                }
                break;

            case "A5":
                if (newLC1.equals("1")) {
                    lc = "Pause by A5";
                } else {
                    lc = "Admin 5";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by A5";
                }
                break;

            case "A6":
                if (newLC1.equals("1")) {
                    lc = "Pause by A6";
                } else {
                    lc = "Admin 6";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by A6";
                }
                break;

            case "A7":
                if (newLC1.equals("1")) {
                    lc = "Pause by A7";
                } else {
                    lc = "Admin 7";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by A7";
                }
                break;

            case "A8":
                if (newLC1.equals("1")) {
                    lc = "Pause by A8";
                } else {
                    lc = "Admin 8";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by A8";
                }
                break;

            case "A9":
                if (newLC1.equals("1")) {
                    lc = "Pause by A9";
                } else {
                    lc = "Admin 9";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by A9";
                }
                break;
            case "MR":
                if (newLC1.equals("1")) {
                    lc = "Pause by MR";
                } else {
                    lc = "MR";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by MR";
                }
                break;
            case "MT":
                if (newLC1.equals("1")) {
                    lc = "Pause by Manual Timer";
                } else {
                    lc = "Manual Timer";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by Manual Timer";
                }
                break;
            case "MM":
                if (newLC1.equals("1")) {
                    lc = "Pause by Manual Mode";
                } else {
                    lc = "Manual Mode";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by Manual Mode";
                }
                break;
            case "TM":
                if (newLC1.equals("1")) {
                    lc = "Pause by Timer Mode";
                } else {
                    lc = "Timer Mode";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by Timer Mode";
                }
                break;
            case "SR":
                if (newLC1.equals("1")) {
                    lc = "Pause by Server";
                } else {
                    lc = "Server";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by Server";
                }
                break;

            case "DRY":
                lc = "Dry Run(" + dryOverload + " A)";
                if (newLC1.equals("1")) {
                    lc = "Pause by Dry Run(" + dryOverload + " A)";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by Dry Run(" + dryOverload + " A)";
                }
                break;
            case "OVR":
                lc = "Overload(" + dryOverload + " A)";
                if (newLC1.equals("1")) {
                    lc = "Pause by Overload(" + dryOverload + " A)";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by Overload(" + dryOverload + " A)";
                }
                break;
            case "PH":
                lc = "Phase Fail";
                if (newLC1.equals("1")) {
                    lc = "Pause by Phase Fail";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by Phase Fail";
                }
                break;
            case "PWR":
                lc = "Electricity Fail";
                if (newLC1.equals("1")) {
                    lc = "Pause by Electricity Fail";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by Electricity Fail";
                }
                break;
            case "PRH":
                // Pressure is stored in tenths, e.g. "45" shows "Pressure High(4.5)".
                String pHigh = String.valueOf((Double.parseDouble(pressureBar)) / 10);
                lc = "Pressure High(" + pHigh + ")";
                if (newLC1.equals("1")) {
                    lc = "Pause by Pressure High(" + pHigh + ")";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by Pressure High(" + pHigh + ")";
                }
                break;
            case "PRL":
                String pLow = String.valueOf((Double.parseDouble(pressureBar)) / 10);
                lc = "Pressure Low(" + pLow + ")";
                if (newLC1.equals("1")) {
                    lc = "Pause by Pressure Low(" + pLow + ")";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by Pressure Low(" + pLow + ")";
                }
                break;
            case "DRR":
                lc = "Dry Run Resume";
                if (newLC1.equals("1")) {
                    lc = "Pause by Dry Run Resume";
                }
                if (newLC2.equals("1")) {
                    lc = "Resume by Dry Run Resume";
                }
                break;
            default:
                if (lastControl.length() < 6) {
                    lc = lastControl;
                } else {
                    lc = "";
                }

        }
        return lc;
    }

    /**
     * Returns the first part of packet 1 field 36, or "0" when no packet 1 is stored.
     */
    private String pressureEdData() {
        String packet1 = JavaBean.getFirstPacket();
        String splitData = "0";
        if (!packet1.equals("null")) {
            //pressure sensor enabled or disabled
            String[] packetOne = packet1.split(",");
            splitData = packetOne[36].split("-")[0];
        }
        return splitData;
    }

    /**
     * Reads packet 1: field 3 phase sensing, field 16 "1" hides the yellow and blue panels, field
     * 36 pressure enable, field 43 tensometer enable. It reads motorStatus and timerModeED, so a
     * live packet must be parsed before it.
     */
    void packetFirstDetail() {
        String packet1 = JavaBean.getFirstPacket();
        if (!packet1.equals("null")) {
            String[] packetOne = packet1.split(",");
            String phaseSense = packetOne[3];
            String yellowBlue = packetOne[16];
            String pressureP = packetOne[36];
            String fertilizer = packetOne[50];
            JavaBean.setPressureEnabled(pressureP.split("-")[0]);
            if (phaseSense.equals("1")) {
                JavaBean.setPhaseSensing(true);
            } else {
                JavaBean.setPhaseSensing(false);
            }
            if (yellowBlue.equals("1")) {
                yellowPhaseLL.setVisibility(View.GONE);
                bluePhaseLL.setVisibility(View.GONE);
            }
            if(JavaBean.getTempSensor().equals("1")){
                double tensoMeterValue = Double.parseDouble((new StringBuffer(tensometerValue).insert(1,".").toString()));
            }
            if (packetOne[43].equals("1")) {
                JavaBean.setEnableTensometer(true);
                if (motorStatus.equals("1") && (timerModeED.equals("8") || timerModeED.equals("9"))) {
                    if (JavaBean.getSensorNumber() == 2) {
                        String timerOffValue = JavaBean.getCurrentSensorLow();
                        String timerRemainingOnValue = JavaBean.getCurrentSensorHigh();
                    } else {
                        String timerOffValue = JavaBean.getCurrentSensorLow();
                    }
                }
            } else {
                JavaBean.setEnableTensometer(false);
            }

        }
    }

    /**
     * packet 2 holds the water level indicator mode, unit and tank height
     */
    void packet2Details() {
        // Reads packet 2 field 3 as "mode-unit" (unit 1 is %, 2 meter, anything else feet) and
        // field 5's first part as tank height. A missing packet or a field 3 without "-" sets mode
        // 0, which keeps the water level panel hidden.
        String packet2 = JavaBean.getSecondPacket();
        if(packet2.equals("null") || packet2.equals("")){
            JavaBean.setWlimode(0);
        }else{
            String wliArr[] = packet2.split(",");
            String typeWli = wliArr[3];
            JavaBean.setWlimode(Integer.parseInt(typeWli.split("-")[0]));
            JavaBean.setTankfeetwli(packet2.split(",")[5].split("-")[0]);
            String wliunit = "%";
            if (typeWli.contains("-")) {
                if (typeWli.split("-")[1].equals("1")) {
                    wliunit = "%";
                } else if (typeWli.split("-")[1].equals("2")) {
                    wliunit = "meter";
                } else {
                    wliunit = "feet";
                }
            }else{
                JavaBean.setWlimode(0);
            }
            JavaBean.setUnitWli(wliunit);
        }
    }

    /**
     * storeMasterPacketSix to split response using "$"
     *
     * @param response send to function to get response
     */
    private void storeMasterPacketSix(String response) {
        // A live reply containing "$##" carries packet 6 after its first "$"; that part is stored
        // as the master packet 6 and rendered.
        if (response.contains("$##")) {
            String getResponse[] = response.split("\\$");
            JavaBean.setSixthPacket(getResponse[1]);
            packet6Details();
        }
    }

    /**
     * storeSlavePacketSix to store slave response and use it
     *
     * @param response send to function to get response
     */
    private void storeSlavePacketSix(String response) {
        // Same split as the master case, stored as the slave's packet 6.
        if (response.contains("$##")) {
            String getResponse[] = response.split("\\$");
            JavaBeanMultiMotor.setSlaveSixthPacket(getResponse[1]);
            packet6Details();
        }


    }

    /**
     * live packet and timer details got here
     */
    private void httpSendUrl() {
        // Requests the dashboard for this unit; its reply reaches refreshTimerResponse through
        // getUrlResponse's last branch.
        String url = JavaBean.getDashUrl() + "&serial_no=" + dripID;
        makeServiceCall(url);

    }

    /**
     * makeServiceCall sends a GET request and handles the response
     *
     * @param urlString to get the information
     */
    void makeServiceCall(String urlString) {
        // Errors only stop the refresh spinner.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlString, new Response.Listener<String>() {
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
     * @param getUrlResponse is the response received from the server
     */
    @Override
    public void getUrlResponse(String getUrlResponse) {
        // Routes replies by substring in this order, so the first match wins: valve list, timer
        // list, command status, fertigation timers, tanks, injectors. Anything else that does not
        // contain a "Success" status is treated as the dashboard reply.
        if (getUrlResponse.contains("get_all_valve")) {
            JavaBean.setAllValveResponse(getUrlResponse);
        } else if (getUrlResponse.contains("dcon_timer")) {
            timerResponse(getUrlResponse);
        } else if (getUrlResponse.contains("cmd_status")) {
            randomNumStatus(getUrlResponse);
        }else if (getUrlResponse.contains("status\":\"ferti")){
            fertigationTimer(getUrlResponse);
        }else if (getUrlResponse.contains("get_tank")){
            JavaBean.setFertigationTankResponse(getUrlResponse);
            tankImageChange(getUrlResponse);
        }else if (getUrlResponse.contains("get_inj")){
            sharedPreferences.edit().putString("injectorDetails", getUrlResponse).apply();
        }
        else {
            if (!getUrlResponse.contains("status\":\"Success")){
                swipeRefreshLayout.setRefreshing(false);
                refreshTimerResponse(getUrlResponse);
            }
        }
    }

    /**
     * Sets the tank image from the tank reply. The alert level is the per-unit "alertTank"
     * preference or 20% by default. Tanks are checked in numeric key order; the first below the
     * level shows the blinking alert image and stops the loop. E.g. 80 of 500 is 16%, below 20.
     */
    private void tankImageChange(String urlResponse) {
        String tankAlert = sharedPreferences.getString(dripID + "alertTank", null);
        int solutionAlert;
        if ((tankAlert==null) || (tankAlert.equals(""))) {
            solutionAlert = 20;
        }else{
            solutionAlert = Integer.parseInt(tankAlert);
        }
        ArrayList<Integer> tankNumberSort = new ArrayList<>();
        try {
            JSONObject mainJSON = new JSONObject(urlResponse);
            Iterator<String> iterate = mainJSON.keys();
            while (iterate.hasNext()) {
                String tankIndx = iterate.next();
                if (!tankIndx.equals("action")) {
                    tankNumberSort.add(Integer.parseInt(tankIndx));
                }
            }
            Collections.sort(tankNumberSort);

            for (int i = 0; i < tankNumberSort.size(); i++) {
                JSONObject tankNumberJsonObject = mainJSON.getJSONObject(String.valueOf(tankNumberSort.get(i)));
                double tankCapacity = tankNumberJsonObject.getInt("tank_capacity");
                int nutrientsAVailable = tankNumberJsonObject.getInt("nutrients_avail");
                double percentageOfSum = ((double) nutrientsAVailable / tankCapacity * 100);
                long percent = Math.round(percentageOfSum);
                Animation animation = new AlphaAnimation(1,0);
                animation.setDuration(1000);
                animation.setInterpolator(new LinearInterpolator());
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.REVERSE);
                tankSolutionImg.setAnimation(animation);
                //blink the tank image when any tank is below the alert level
                if (percent < solutionAlert) {
                    tankSolutionImg.setImageResource(R.drawable.tank_main_page_alert);
                    tankSolutionImg.startAnimation(animation);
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
     * A non-empty "data" array means at least one fertigation timer exists, which visibleTimerMode
     * needs before it offers fertigation.
     */
    private void fertigationTimer(String timer) {
        JSONObject timerJson = null;
        try {
            timerJson = new JSONObject(timer);
            JSONArray jsonArray = timerJson.getJSONArray("data");
            if (jsonArray.length() != 0) {
                JavaBean.setFertigationTimer(true);
            }else {
                JavaBean.setFertigationTimer(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the raw reply for QuickTimer and records which mode keys exist as a digit string in
     * the order 1, 2, 3, 8, 9, e.g. keys "1" and "3" give "13".
     */
    private void timerResponse(String timerResponse) {
        this.timerResponse = timerResponse;
        JSONObject timerResponseJson = null;
        try {
            timerResponseJson = new JSONObject(timerResponse);
            StringBuilder hasTimerMode = new StringBuilder();
            if (timerResponseJson.has("1")) {
                hasTimerMode.append("1");
            }
            if (timerResponseJson.has("2")) {
                hasTimerMode.append("2");
            }
            if (timerResponseJson.has("3")) {
                hasTimerMode.append("3");
            }
            if (timerResponseJson.has("8")) {
                hasTimerMode.append("8");
            }
            if (timerResponseJson.has("9")) {
                hasTimerMode.append("9");
            }
            JavaBean.setHasTimerData(hasTimerMode.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * refreshTimerResponse function to get
     * current, previous and next timer
     *
     * @param urlResponse is response send from server
     */
    void refreshTimerResponse(String urlResponse) {
        // Reads the dashboard reply keyed by the unit serial. Its live and packet 6 strings are
        // applied unless a dashboard burst set omitLivePacket to 1, and the subscribed topic is
        // set to "master" first so a slave stores them as master data. Timers, paused timer and
        // last fertigation status always update, then valveResponse redraws the timers.
        JSONObject column = null;
        try {
            column = new JSONObject(urlResponse).getJSONObject(dripID);
            String livePacket0 = column.getJSONObject("packets").getString("live");
            String packetSix = column.getJSONObject("packets").getString("6");
            if (omitLivePacket != 1) {
                JavaBeanMultiMotor.setSubscribedTopic("master");
                packetResponse(livePacket0);
                packetResponse(packetSix);
            }
            JavaBean.setServerTime(column.getString("server_time"));

            JSONObject timerObject = column.getJSONObject("timers");
            // A missing "pass_res" key keeps the previous pause state; the literal "null" clears
            // it.
            if (timerObject.has("pass_res")) {
                pauseResumeResponse = timerObject.getString("pass_res");
                if (!timerObject.getString("pass_res").equals("null")) {
                    timerTypeResume = timerObject.getJSONObject("pass_res").getString("timer_type");
                    timerModeResume = timerObject.getJSONObject("pass_res").getString("timer_mode");
                    groupNameResume = timerObject.getJSONObject("pass_res").getString("timer_name");
                    timerNumResume = timerObject.getJSONObject("pass_res").getString("timer_no");
                    timeFlowResume = timerObject.getJSONObject("pass_res").getString("run_time").split("-");
                }
            }

            curTimerData = timerObject.getString("current");
            prevTimerData = timerObject.getString("previous");
            nextTimerData = timerObject.getString("next");
            fertiLastStatusData = timerObject.getString("last_ferti");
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
     * The header in field 2 is "type-x" and only packets whose second part is "0" are used. Type 0
     * is the live packet: single-motor and master units parse it at once; slaves store it by
     * subscribed topic, then redraw from both packets. Types 1 and 9 are only stored.
     */
    @Override
    public void packetResponse(String packetResponse) {
        if (!packetResponse.equals("null")) {
            String[] headSplit = packetResponse.split(",");
            String[] getPacket = headSplit[2].split("-");
            if (getPacket[1].equals("0")) {

                switch (getPacket[0]) {
                    case "0": // Live Packet
                        if (JavaBeanMultiMotor.isMultiMotor()) {
                            if (JavaBeanMultiMotor.isMaster()) {
                                JavaBean.setLivePacket(packetResponse);
                                packetLiveDetails();
                                storeMasterPacketSix(packetResponse);
                            } else {
                                if (JavaBeanMultiMotor.getSubscribedTopic().equals("master")) {
                                    JavaBean.setLivePacket(packetResponse);
                                    storeMasterPacketSix(packetResponse);
                                } else {
                                    JavaBeanMultiMotor.setSlaveLivePacket(packetResponse);
                                    storeSlavePacketSix(packetResponse);
                                }
                                checkEnabledTimer();
                                slaveLivePacket();
                            }
                        } else {
                            JavaBean.setLivePacket(packetResponse);
                            packetLiveDetails();
                            storeMasterPacketSix(packetResponse);
                        }
                        break;

                    case "1"://packet 1
                        JavaBean.setFirstPacket(packetResponse);
                        break;
                    case "2"://Packet 2
                        JavaBean.setSecondPacket(packetResponse);
                        packet2Details();
                        break;
                    case "4"://Packet 4
                        JavaBean.setFourthPacket(packetResponse);
                        packet4Details();
                        break;
                    case "6"://Packet 6
                        JavaBean.setSixthPacket(packetResponse);
                        packet6Details();
                        break;
                    case "8"://packet 8
                        JavaBean.setEighthPacket(packetResponse);
                        packet8Details();
                        break;
                    case "9":
                        JavaBean.setNinthPacket(packetResponse);
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopBlinkTimer();
        try {
            MQTTConnection.mqttUnSubscribe();
            MQTTConnection.mqttDisconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * checkPreviousTimerMode refreshes the data when the enabled mode changes
     */
    private void checkPreviousTimerMode() {
        // The first change away from the initial "0" also counts, so a unit in cyclic mode
        // triggers one burst on its first packet.
        if (!isPreviousTimerMode.equals(enabledMode)) {
            isPreviousTimerMode = enabledMode;
            sendUrlDelay();

        }
    }

    /**
     * sendUrlDelay requests the dashboard data repeatedly for a short time
     */
    private void sendUrlDelay() {
        // Repeats the dashboard request every 2 s for 10 s, roughly five requests. Each tick sets
        // omitLivePacket so those replies update timers only, not packets.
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
     * Clears all voltage and current texts while power is off; setVolAmpsLayoutNormal refills
     * them.
     */
    private void setVolAmpsLayoutGray() {
        redPhaseLL.setBackground(ContextCompat.getDrawable(MotorStatusNew.this, R.drawable.electricity_fail_backgound));
        bluePhaseLL.setBackground(ContextCompat.getDrawable(MotorStatusNew.this, R.drawable.electricity_fail_backgound));
        yellowPhaseLL.setBackground(ContextCompat.getDrawable(MotorStatusNew.this, R.drawable.electricity_fail_backgound));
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

    /**
     * Restores phase colours and re-renders packet 6 to refill the texts the gray layout cleared;
     * called for each live packet with power on.
     */
    private void setVolAmpsLayoutNormal() {
        redPhaseLL.setBackground(ContextCompat.getDrawable(MotorStatusNew.this, R.drawable.background_red_phase));
        yellowPhaseLL.setBackground(ContextCompat.getDrawable(MotorStatusNew.this, R.drawable.background_yellow_phase));
        bluePhaseLL.setBackground(ContextCompat.getDrawable(MotorStatusNew.this, R.drawable.background_blue_phase));
        redPhaseVW.setVisibility(View.VISIBLE);
        yellowPhaseVW.setVisibility(View.VISIBLE);
        bluePhaseVW.setVisibility(View.VISIBLE);
        packet6Details();
    }

    /**
     * Expects "time date" as made by changeDateFormat and returns the 12-hour time, a space, then
     * the date.
     */
    private String twelveHours(String data) {
        String dateTime[] = data.split(" ");
        String timeConvert = GettingData.twentyFourTo12Hours(dateTime[0]);
        String y = timeConvert + " " + dateTime[1];
        return y;
    }

    /**
     * Same as twelveHours but puts the date on a new line.
     */
    private String motorOnOFFTimeFormat(String data) {
        String[] dateTime = data.split(" ");
        String timeConvert = GettingData.twentyFourTo12Hours(dateTime[0]);
        String y = timeConvert + "\n" + dateTime[1];
        return y;
    }

    /**
     * Grouping means "1-3" alone passes, or "4-3" with the motor on. Only "1-3" with a run end
     * other than "00:00" computes time left: end minus now from HH:mm, e.g. now "10:15:30" and end
     * "12:40" give "Remaining Time : 02:25". Otherwise the remaining line is hidden; a parse error
     * empties it.
     */
    private void realTimeRemainingTime(String currentServerTime) {
        if (timerModeStatus.equals("1-3") || timerModeStatus.equals("4-3") && motorStatus.equals("1")) {
            String motorOnTime;
            try {
                String daFinal = currentServerTime.substring(0, 5);
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm");
                Date date2 = simpleDateFormat1.parse(daFinal);
                if (!valveRuntime.equals("00:00") && timerModeStatus.equals("1-3")) {
                    long difference = simpleDateFormat1.parse(valveRuntime).getTime() - date2.getTime();
                    int days = (int) (difference / (1000 * 60 * 60 * 24));
                    int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                    int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                    motorOnTime = "Remaining Time : " + GettingData.numberFormatTwo(hours) + ":" + GettingData.numberFormatTwo(min);
                    remainingTimeTV.setText(motorOnTime);
                } else {
                    remainingTimeTV.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                remainingTimeTV.setText("");
            }
        }
    }

    /**
     * With fertilizer on a single-motor unit, requests tank and injector data (handled by
     * getUrlResponse) and shows the fertilizer panel; otherwise hides it.
     */
    private void fertilizerED() {
        if (JavaBean.getFertilizerED().equals("1") && !JavaBeanMultiMotor.isMultiMotor()) {
            String tankDetails = "action=ferti&type=tank_get&serial_no=" + dripID;
            urlAction(tankDetails);
            String injectorDetails = "action=ferti&type=inj_get&serial_no=" + dripID;
            urlAction(injectorDetails);
            fertilizerLayout(visibleView);
        }else{
            fertilizerLayout(visibleGone);
        }
    }

    private void fertilizerLayout(int gone) {
        fertilizerLL.setVisibility(gone);
    }

    /**
     * The fertigation field is "x-flag" and "1" in its second part runs the tank animation;
     * agitator "1" runs its own.
     */
    private void fertilizerDetails(String fertigation, String agitator) {
        String fert = fertigation.split("-")[1];
        if (fert.equals("1")) {
            ((GifDrawable) tankGif.getDrawable()).start();
        } else {
            ((GifDrawable) tankGif.getDrawable()).stop();
        }
        if (agitator.equals("1")) {
            ((GifDrawable) agitatorGif.getDrawable()).start();
        } else {
            ((GifDrawable) agitatorGif.getDrawable()).stop();
        }
    }

    /**
     * Passes the last fertigation status JSON from the dashboard reply to the tank details screen.
     */
    private void fertilizerLayoutClick() {
        fertilizerLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MotorStatusNew.this, FertilizerTankDetails.class);
                intent.putExtra("fertiData", fertiLastStatusData);
                startActivity(intent);
            }
        });
    }

    private void tankSolutionImgClick() {
        tankSolutionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MotorStatusNew.this, TankInformation.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Warns when the SMS or GPRS pack expires within 3 days, expires today or has expired. The
     * default of 4 days left stands for a missing ("null") date and never warns. Checks run in
     * order and the first match shows, e.g. SMS 2 days left with GPRS 10 days shows only the SMS
     * notice.
     */
    private void rechargeRemainder() {
        String smsValidity = JavaBean.getSmsExpDate();
        String gprsValidity = JavaBean.getGprsExpDate();
        long smsDaysLeft = 4;
        long gprsDaysLeft = 4;
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            String currentServerTime = GettingData.getCurrentDateTime();
            Date currentDate = sdformat.parse(currentServerTime.split(" ")[0]);
            if (!smsValidity.equals("null")) {
                Date smsDate = sdformat.parse(smsValidity);
                smsDaysLeft = dateTimeDifference(smsDate, currentDate);
            }
            if (!gprsValidity.equals("null")) {
                Date gprsDate = sdformat.parse(gprsValidity);
                gprsDaysLeft = dateTimeDifference(gprsDate, currentDate);
            }
            if (smsDaysLeft <= 3 && smsDaysLeft > 0 && gprsDaysLeft <= 3 && gprsDaysLeft > 0) {
                GettingData.showSimpleAlert(this, "Remainder..!!", ("GPRS pack will expire on \n") + gprsValidity + ".\nSMS pack will expire on \n" + smsValidity + ".");
            } else if (smsDaysLeft <= 3 && smsDaysLeft > 0) {
                if (gprsDaysLeft == 0) {
                    GettingData.showSimpleAlert(this, "Remainder..!!", ("GPRS pack expires today.\nSMS pack will expire on ") + smsValidity + ".");
                } else if (gprsDaysLeft < 0) {
                    GettingData.showSimpleAlert(this, "Remainder..!!", ("GPRS pack expired on ") + gprsValidity + "\nSMS pack will expire on " + smsValidity + ".");
                } else {
                    GettingData.showSimpleAlert(this, "Remainder..!!", ("SMS pack will expire on ") + smsValidity + ".");
                }
            } else if (gprsDaysLeft <= 3 && gprsDaysLeft > 0) {
                if (smsDaysLeft == 0) {
                    GettingData.showSimpleAlert(this, "Remainder..!!", ("GPRS pack will expire on ") + gprsValidity + "\nSMS pack expires today.");
                } else if (smsDaysLeft < 0) {
                    GettingData.showSimpleAlert(this, "Remainder..!!", ("GPRS pack will expire on ") + gprsValidity + "\nSms pack expired on " + smsValidity + ".");
                } else {
                    GettingData.showSimpleAlert(this, "Remainder..!!", ("GPRS pack will expire on ") + gprsValidity + ".");
                }
            } else if (smsDaysLeft == 0 && gprsDaysLeft == 0) {
                GettingData.showSimpleAlert(this, "Remainder..!!", ("GPRS and SMS pack expires today."));
            } else if (gprsDaysLeft == 0 && smsDaysLeft < 0) {
                GettingData.showSimpleAlert(this, "Remainder..!!", ("GPRS pack expires today.\nSMS pack expired on ") + smsValidity + ".");
            } else if (gprsDaysLeft < 0 && smsDaysLeft == 0) {
                GettingData.showSimpleAlert(this, "Remainder..!!", ("GPRS pack expired on ") + gprsValidity + "\nSms pack expires today.");
            } else if (gprsDaysLeft < 0 && smsDaysLeft < 0) {
                GettingData.showSimpleAlert(this, "Remainder..!!", ("GPRS pack expired on ") + gprsValidity + "\nSms pack expired on " + smsValidity + ".");
            } else if (smsDaysLeft == 0) {
                GettingData.showSimpleAlert(this, "Remainder..!!", ("SMS pack expires today."));
            } else if (smsDaysLeft < 0) {
                GettingData.showSimpleAlert(this, "Remainder..!!", ("Sms pack expired on ") + smsValidity + ".");
            } else if (gprsDaysLeft == 0) {
                GettingData.showSimpleAlert(this, "Remainder..!!", ("GPRS pack expires today."));
            } else if (gprsDaysLeft < 0) {
                GettingData.showSimpleAlert(this, "Remainder..!!", ("GPRS pack expired on ") + gprsValidity + ".");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Motor "1" shows the ON time, "0" shows ON and OFF times, other states keep the text
     * setMotorImage wrote. Power on restores the phase panels and shows the resume time; power off
     * grays them, shows the power-off images and the fail time.
     */
    private void setOnOffMotorAndPower(String motorONTime, String motorOFFTime, String electricityResume, String EelectricityFail) {
        String motorOnOffPowerText = "";
        if (motorStatus.equals("1")) {
            if (JavaBean.isTwentyFourHoursEnable()) {
                // In 24-hour form the "HH:mm:ss dd/MM/yy" value is split so the time and date sit
                // on separate lines.
                motorOnOffPowerText = "ON @ " + motorONTime.split(" ")[0] + "\n" + motorONTime.split(" ")[1];
            } else {
                motorOnOffPowerText = "ON @ " + motorOnOFFTimeFormat(motorONTime);
            }
            onOffStatusTV.setText(motorOnOffPowerText);
        } else if (motorStatus.equals("0")) {
            if (JavaBean.isTwentyFourHoursEnable()) {
                motorOnOffPowerText = "ON @ " + motorONTime.split(" ")[0] + "\n" + motorONTime.split(" ")[1] + "\nOFF @ " + motorOFFTime.split(" ")[0] + "\n" + motorOFFTime.split(" ")[1];
            } else {
                motorOnOffPowerText = "ON @ " + motorOnOFFTimeFormat(motorONTime) + "\nOFF @ " + motorOnOFFTimeFormat(motorOFFTime);
            }
            onOffStatusTV.setText(motorOnOffPowerText);
        }

        if (electricity.equals("1")) {
            setVolAmpsLayoutNormal();
            String electricityResumeText = "Electricity resume @ ";
            if (JavaBean.isTwentyFourHoursEnable()) {
                electricityResumeText += electricityResume;
            } else {
                electricityResumeText += twelveHours(electricityResume);
            }
            powerBackTV.setText(electricityResumeText);
        } else {
            setVolAmpsLayoutGray();
            motorImageType("powerOff");
            String electricityFailText = "Electricity fail @ ";
            if (JavaBean.isTwentyFourHoursEnable()) {
                electricityFailText += EelectricityFail;
            } else {
                electricityFailText += twelveHours(EelectricityFail);
            }
            powerBackTV.setText(electricityFailText);
        }
    }

    //days difference between two dates
    private long dateTimeDifference(Date date1, Date date2) {
        // Whole days between the dates; integer division truncates toward zero, so 36 hours counts
        // as 1 day.
        long difference = (date1.getTime() - date2.getTime()) / 86400000;
        return difference;
    }

    /**
     * Only an active dry run ("1") writes its countdown; otherwise the remaining line is left as
     * it was.
     */
    private void setDryrunRemainingTime() {
        String setDryrunTime;
        if (dryRunDetails[0].equals("1")) {
            setDryrunTime = "Dryrun Remaining Time : " + dryRunDetails[1];
            remainingTimeTV.setText(setDryrunTime);
        }
    }

    /**
     * Requests sensor node details on the sensor queue, so the reply goes to getResponseSensor
     * rather than getUrlResponse.
     */
    private void sendSensorModeUrl() {
        String sensorNode = "action=dcon_node_details&type=get&serial_no="+JavaBean.getUnitId();
        String url = JavaBean.getIpAddress(this) + sensorNode;
        httpCmdSend(url);
    }

    /**
     * Success closes any loading dialog, fills the sensor lists and stops the refresh spinner; an
     * error shows its text in a toast.
     */
    void httpCmdSend(String urlString) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(progressDialog != null){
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
                String errorMessage = error.toString();
                Toast.makeText(MotorStatusNew.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
        createVolleyObjectSensor.add(stringRequest);
    }

    /**
     * Clears and refills the parallel sensor lists from the "data" array. Each node's "data" is
     * "!"-separated: 0 time, 2 low, 3 high, 4 medium, 5 used when item 10 is "1", 9 next on, 11
     * and 12 optional temperatures. A node with no data gets zeros and "No Data". Parse errors are
     * only logged.
     */
    private void getResponseSensor(String response){
        if(response.equals("")){
            //set adapter with zero
            adapter();
        }else{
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
                JSONObject resObj = new JSONObject(response);
                String data = resObj.getString("data");
                JSONArray valvesArray = new JSONArray(data);
                if(valvesArray.length() == 0){
                    //set adapter with zero
                    adapter();
                }else {
                    for (int i = 0; valvesArray.length() > i; i++) {
                        JSONObject jsonObject = valvesArray.getJSONObject(i);
                        String sensorName_str = jsonObject.getString("sensor_name");
                        String valveNumber = jsonObject.getString("valve_no");
                        String senCommStatus = jsonObject.getString("sen_comm_status");
                        String sensorNumbers = jsonObject.getString("sensors");
                        sensorNoList.add(sensorNumbers);
                        sensorName.add(sensorName_str);
                        timerNum.add(valveNumber);
                        senCommList.add(senCommStatus);
                        String dataPacket = jsonObject.getString("data");
                        if (dataPacket.equals("") || dataPacket.equals("null") || dataPacket == null) {
                            lowValue.add("0");
                            highValue.add("0");
                            mediumList.add("0");
                            dcList.add("1");
                            dateTimeList.add("No Data");
                            nextOnList.add("0");
                            comm.add("0");
                            tempList.add("0");
                            tempLastList.add("0");
                        }else{
                            String dataSplit[] = dataPacket.split("!");
                            String lowVal = dataSplit[2]; //in the case of high low sensor
                            String highVal = dataSplit[3]; //in the case of high low sensor
                            String midVal = dataSplit[4]; //in the case of medium sensor
                            lowValue.add(lowVal);
                            highValue.add(highVal);
                            mediumList.add(midVal);
                            nextOnList.add(dataSplit[9]);
                            comm.add(dataSplit[10]);
                            if(dataSplit[10].equals("1")){
                                dcList.add(dataSplit[5]);
                            }else{
                                dcList.add("1");
                            }
                            if(dataSplit.length>=12) {
                                tempList.add(dataSplit[11]);
                            }else{
                                tempList.add("0");
                            }
                            if(dataSplit.length>=13) {
                                tempLastList.add(dataSplit[12]);
                            }else{
                                tempLastList.add("0");
                            }
                            dateTimeList.add(dataSplit[0]);
                        }
                    }
                    adapter();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the slider adapter once and afterwards reloads it with the same list objects.
     */
    private void adapter(){
        if(sensorAdapter == null){
            sensorAdapter = new SensorAdapterMotorNew(sensorName, lowValue, highValue, mediumList,
                    dateTimeList, nextOnList, comm, tempList, senCommList, tempLastList, sensorNoList,dcList, timerNum, MotorStatusNew.this);
            sensorCardView.setAdapter(sensorAdapter);
        }else{
            sensorAdapter.reloadData(sensorName, lowValue, highValue, mediumList,
                    dateTimeList, nextOnList, comm, tempList, senCommList, tempLastList, sensorNoList, dcList, timerNum);
        }
    }

    @Override
    public void setData() {

    }

}
