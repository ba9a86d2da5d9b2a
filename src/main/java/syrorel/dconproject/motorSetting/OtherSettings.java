/*
 * Lets the user set and send device settings from one Android screen: location, SIM detail, light
 * schedule, current-transformer coil, recharge reminder and power-on delay. Each setting sits in
 * its own collapsible section, and opening one section closes the other five. Device commands are
 * built as short strings and sent over MQTT through otherSettingAlert. SIM and recharge details
 * are sent as HTTP GET URLs through sendUrlAlert, then makeServiceCall, then getResponse. Fields
 * are filled from packets and values held by JavaBean. Shared fields such as selectedCoil,
 * rechargeType, networkType and getDeviceNum carry state from the input handlers to the send and
 * response code.
 */
package syrorel.dconproject.motorSetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import syrorel.dconproject.GetPacketInfo;
import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MQTTConnection;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that wires every view in onCreate and fills them from stored packets through the
 * GetPacketInfo callbacks setPacket1Data, setPacket4Data and setPacketLiveData.
 */
public class OtherSettings extends AppCompatActivity implements AdapterView.OnItemSelectedListener, GetPacketInfo {

    /**
     * getDeviceNum and networkType are fields, not locals, because getResponse reads them again
     * after the server answers so it can store the SIM string. selectedCoil holds the label the
     * spinner last reported.
     */
    String getDeviceNum, unitId, selectedCoil, networkType;
    EditText deviceLocationET, networkTypeET, deviceNumberET, onTimeET, OffTimeET, rechargeDateET,
            validityDaysET, gprsExpiryDateET, powerOnDelayET;

    TextView deviceLocationTV, deviceSimNumTV, lightSettingTV, ctCoilSettingTV, rechargeRemainderTV, powerOnDelayTV;

    Button sendDeviceLocationBtn, sendDeviceNumberBtn, sendLightOnOffBtn, sendCtCoilBtn, rechargeRemainderBtn,powerOnDelayBtn;

    ExpandableRelativeLayout deviceLocationExpandRL, deviceSimNumExpandRL, lightSettingExpandR, ctCoilSettingExpandR,
            rechargeRemainderExpand,powerOnDelayExpand;

    Switch lightControlSW;

    Spinner ctCoilSp;
    /**
     * Index 0 is a placeholder that sendCtCoilBtnClick refuses to send. setPacket1Data selects
     * entries by position, so reordering this array changes which coil a packet value shows.
     */
    String[] ctCoilType;
    String ipAddress;
    SwipeRefreshLayout swipeRefreshLayout;

    RadioGroup radioGroup;
    RadioButton gprsRbtn, smsRbtn;
    /**
     * Decides which date pair the recharge URL fills in. It stays "GPRS" until the radio group
     * reports the SMS button.
     */
    String rechargeType = "GPRS";   //Default type
    /**
     * Null until the first HTTP call, because makeServiceCall creates it on demand; onDestroy
     * stops it only if it was created.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_settings);

        // Locks the screen to portrait, so a rotation does not recreate the activity and lose
        // dialog or field state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //** Connecting id
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.otherSettingRefreshID);
        deviceLocationTV = (TextView) findViewById(R.id.deviceLocationOSTVID);
        deviceSimNumTV = (TextView) findViewById(R.id.deviceSimNumOSTVID);
        lightSettingTV = (TextView) findViewById(R.id.lightSettingOSTVID);
        ctCoilSettingTV = (TextView) findViewById(R.id.ctCoilSettingOSTVID);
        rechargeRemainderTV = (TextView) findViewById(R.id.rechargeRemainderOSTVID);
        powerOnDelayTV = (TextView) findViewById(R.id.powerOnDelayOSTVID);
        deviceLocationExpandRL = (ExpandableRelativeLayout) findViewById(R.id.deviceLocationExpandRLID);
        deviceSimNumExpandRL = (ExpandableRelativeLayout) findViewById(R.id.deviceSimNumExpandRLID);
        lightSettingExpandR = (ExpandableRelativeLayout) findViewById(R.id.lightSettingExpandRLID);
        ctCoilSettingExpandR = (ExpandableRelativeLayout) findViewById(R.id.ctCoilExpandRLID);
        rechargeRemainderExpand = (ExpandableRelativeLayout) findViewById(R.id.rechargeRemainderExpandRLID);
        powerOnDelayExpand = (ExpandableRelativeLayout) findViewById(R.id.powerOnDelayExpandRLID);
        deviceLocationET = (EditText) findViewById(R.id.deviceLocationOSETID);
        networkTypeET = (EditText) findViewById(R.id.networkOSETID);
        deviceNumberET = (EditText) findViewById(R.id.deviceNumberOSETID);
        onTimeET = (EditText) findViewById(R.id.lightOnTimeOSETID);
        OffTimeET = (EditText) findViewById(R.id.lightOffTimeOSETID);
        rechargeDateET = (EditText) findViewById(R.id.rechargeDateOSETID);
        validityDaysET = (EditText) findViewById(R.id.rechargeValidityOSETID);
        gprsExpiryDateET = (EditText) findViewById(R.id.gprsExpireDateOSETID);
        powerOnDelayET = (EditText) findViewById(R.id.powerOnDelayOSETID);
        ctCoilSp = (Spinner) findViewById(R.id.ctCoilOSETID);
        sendDeviceLocationBtn = (Button) findViewById(R.id.sendDeviceLocationOSBtnID);
        sendDeviceNumberBtn = (Button) findViewById(R.id.sendDeviceNumberOSBtnID);
        sendLightOnOffBtn = (Button) findViewById(R.id.sendLightOnOffTimeBtnID);
        sendCtCoilBtn = (Button) findViewById(R.id.sendCtCoilOSBtnID);
        rechargeRemainderBtn = (Button) findViewById(R.id.sendRechargeRemainderBtnID);
        powerOnDelayBtn = (Button) findViewById(R.id.powerOnDelayOSBtnID);
        lightControlSW = (Switch) findViewById(R.id.lightControlOSSWID);
        radioGroup = (RadioGroup) findViewById(R.id.rechargeRadioGroupID);
        gprsRbtn = (RadioButton) findViewById(R.id.gprsID);
        smsRbtn = (RadioButton) findViewById(R.id.smsPackOSID);

        //** Collapsing all the expandable layout **//
        deviceLocationExpandRL.collapse();
        deviceSimNumExpandRL.collapse();
        lightSettingExpandR.collapse();
        ctCoilSettingExpandR.collapse();
        rechargeRemainderExpand.collapse();
        powerOnDelayExpand.collapse();

        //**IP Address **//
        ipAddress = JavaBean.getIpAddress(this);
        //** Unit ID **//
        unitId = JavaBean.getUnitId();

        // getSupportActionBar() is the AppCompat action bar. The null check skips the Up-button
        // setup when the theme has no action bar.
        navigationArrow();

        // Each of these six handlers opens its own section and collapses the other five, so the
        // screen works like an accordion.
        deviceLocationTvClick();
        deviceSimNumTvClick();
        lightSettingTvClick();
        ctCoilSettingTvClick();
        rechargeRemainderTVClk();
        powerOnDelayTVClick();
        //**Send Device Location **//
        sendDeviceLocationBtnClick();

        //** Radio button Gprs and sms click **//
        radioBtnClick();
        //  ** Recharge Remainder **//
        setRechargeExpiryDate();
        //** Power on delay edit text click **/
        powerOnDelayETClk();

        //** Recharge remainder  date Edit text click **//
        rechargeDateETClk();

        //** Validity days edit text change **//
        validityDateETClk();

        //** Selecting recharge type (gprs / sms) **//
        radioGroupClk();

        //** Recharge remainder button click **//
        rechargeRemainderBtnClk();

        //** CT coil type Spinner **//
        networkTypeSpinner();
        //** Light On Off switch Control
        lightControlSwClick();
        //** on off time click
        onOffTimeEtClick(onTimeET);
        // The same picker handler serves both the on-time field and the off-time field.
        onOffTimeEtClick(OffTimeET);

        //**Send Light On Off Setting **//
        sendLightOnOffBtnClick();

        //** Sending Coil (Ct Coil) product **//
        sendCtCoilBtnClick();

        //** Sending powerOn Delay **/
        sendPowerOnDelayBtnClick();
        //** Sending Device Number **//
        sendDeviceNumberBtnClick();


        // The field name becomes the location hint; setPacketLiveData may later replace it with
        // the location from the live packet.
        String fielName = JavaBean.getFieldName();
        setTitle("Other Setting");
        deviceLocationET.setHint(fielName);
        // GettingData attaches the pull-to-refresh behaviour; setPacket1Data turns the refresh
        // indicator off again.
        GettingData.swipeToRefresh(swipeRefreshLayout, this);

        //** Calling from the Interface for getting data **//
        setPacket1Data();
        setDeviceDetails();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //** checking mqtt connection **//
        GettingData.checkMqttConnectionOnStart(this);

    }

    @Override
    protected void onDestroy() {
        // The queue exists only if an HTTP call was made while this activity was alive.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Tapping an open section closes it; tapping a closed one opens it and closes the rest.
     */
    private void deviceLocationTvClick() {
        deviceLocationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (deviceLocationExpandRL.isExpanded()) {
                    deviceLocationExpandRL.collapse();
                } else {
                    deviceLocationExpandRL.expand();
                    deviceSimNumExpandRL.collapse();
                    lightSettingExpandR.collapse();
                    ctCoilSettingExpandR.collapse();
                    rechargeRemainderExpand.collapse();
                    powerOnDelayExpand.collapse();
                }
            }
        });
    }

    private void deviceSimNumTvClick() {
        deviceSimNumTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceSimNumExpandRL.isExpanded()) {
                    deviceSimNumExpandRL.collapse();
                } else {
                    deviceSimNumExpandRL.expand();
                    deviceLocationExpandRL.collapse();
                    lightSettingExpandR.collapse();
                    ctCoilSettingExpandR.collapse();
                    rechargeRemainderExpand.collapse();
                    powerOnDelayExpand.collapse();
                }
            }
        });
    }

    private void lightSettingTvClick() {
        lightSettingTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lightSettingExpandR.isExpanded()) {
                    lightSettingExpandR.collapse();
                } else {
                    lightSettingExpandR.expand();
                    deviceLocationExpandRL.collapse();
                    deviceSimNumExpandRL.collapse();
                    ctCoilSettingExpandR.collapse();
                    rechargeRemainderExpand.collapse();
                    powerOnDelayExpand.collapse();
                }
            }
        });
    }

    private void ctCoilSettingTvClick() {
        ctCoilSettingTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ctCoilSettingExpandR.isExpanded()) {
                    ctCoilSettingExpandR.collapse();
                } else {
                    ctCoilSettingExpandR.expand();
                    deviceLocationExpandRL.collapse();
                    deviceSimNumExpandRL.collapse();
                    lightSettingExpandR.collapse();
                    rechargeRemainderExpand.collapse();
                    powerOnDelayExpand.collapse();
                }
            }
        });
    }

    private void sendDeviceLocationBtnClick() {
        sendDeviceLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String getDeviceLoc = deviceLocationET.getText().toString();

                if (!getDeviceLoc.isEmpty()) {
                    // For a location of "Pump house", the command becomes "LOC Pump house#".
                    String finalCmd = "LOC " + getDeviceLoc + "#";
                    // No switch is passed, because there is nothing to flip back if the user
                    // cancels or MQTT is down.
                    otherSettingAlert("set location?", null, finalCmd, deviceLocationExpandRL);

                } else {
                    toastMsg("Enter Location");
                }
            }
        });
    }

    private void rechargeRemainderTVClk() {
        rechargeRemainderTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (rechargeRemainderExpand.isExpanded()) {
                    rechargeRemainderExpand.collapse();
                } else {
                    rechargeRemainderExpand.expand();
                    ctCoilSettingExpandR.collapse();
                    deviceLocationExpandRL.collapse();
                    deviceSimNumExpandRL.collapse();
                    lightSettingExpandR.collapse();
                    powerOnDelayExpand.collapse();
                }

            }
        });

    }

    private void powerOnDelayTVClick() {
        powerOnDelayTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (powerOnDelayExpand.isExpanded()) {
                    powerOnDelayExpand.collapse();
                } else {
                    powerOnDelayExpand.expand();
                    rechargeRemainderExpand.collapse();
                    ctCoilSettingExpandR.collapse();
                    deviceLocationExpandRL.collapse();
                    deviceSimNumExpandRL.collapse();
                    lightSettingExpandR.collapse();
                }

            }
        });

    }

    /**
     * Despite its name, this method sets up the coil spinner and makes this activity its selection
     * listener.
     */
    private void networkTypeSpinner() {
        ctCoilType = new String[]{"--Select--", "30 Amps CT", "50 Amps CT", "100 Amps CT", "150 Amps CT", "200 Amps CT", "250 Amps CT"};

        ctCoilSp.setOnItemSelectedListener(this);

        adapterSpinner(ctCoilSp, ctCoilType);

    }

    //** Setting spinner adapter**//
    private void adapterSpinner(Spinner spinner, String[] spinnerItem) {
        // A raw ArrayAdapter over the string array; item layouts come from the platform.
        ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerItem);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(aa);
    }


    private void sendDeviceNumberBtnClick() {
        sendDeviceNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDeviceNum = deviceNumberET.getText().toString();
                networkType = networkTypeET.getText().toString();

                // Both parts must be non-empty, because the stored form joins them with "-" and
                // setDeviceDetails splits it back into exactly two parts.
                if ((!getDeviceNum.isEmpty() && !networkType.isEmpty())) {

                    // For network "ABC" and number "12345", the value is "ABC-12345", and it is
                    // sent as the sim_no parameter.
                    String ctCoilSimNo = networkType + "-" + getDeviceNum;

                    // ipAddress is joined directly to "action=...". It must therefore already end
                    // where the query string starts. The SIM value is URL-encoded.
                    String finalPacketUrl = ipAddress + "action=sim_update" + "&sim_no=" + Uri.encode(ctCoilSimNo) + "&serial_no=" + unitId;
                    // A value of 0 allows changes; any other value blocks the request and shows a
                    // toast.
                    if (JavaBean.getIsViewOnly()==0){
                        sendUrlAlert(finalPacketUrl, "Do you want to add Device SIM Detail?");

                    }else{
                        toastMsg("View Only Mode!");
                    }

                } else {
                    toastMsg("Enter Number & network");
                }
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // The id check keeps this listener limited to the coil spinner, even though it is
        // registered as an AdapterView listener.
        if (adapterView.getId() == R.id.ctCoilOSETID) {
            // The position indexes the same array the adapter shows; for example, position 2 gives
            // "50 Amps CT".
            selectedCoil = ctCoilType[i];
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void lightControlSwClick() {
        lightControlSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // By the time onClick runs, the switch has already toggled, so isChecked gives the
                // new state. Unchecked sends "DL" and checked sends "EL". The dialog flips the
                // switch back if the user cancels or MQTT is down.
                if (!lightControlSW.isChecked()) {
                    lightControlSW.setChecked(false);   //** Switch Off
                    otherSettingAlert("Disable Light?", lightControlSW, "DL", lightSettingExpandR);

                } else {
                    lightControlSW.setChecked(true);
                    otherSettingAlert("Enable Light?", lightControlSW, "EL", lightSettingExpandR);

                }
            }
        });

    }

    //** Light on / off time Edit text click
    private void onOffTimeEtClick(final EditText editText) {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens GettingData's time picker, which writes the chosen time back into the same
                // field.
                GettingData.timePicker(OtherSettings.this, editText, 0, 0, true);
            }
        });
    }

    private void sendLightOnOffBtnClick() {
        sendLightOnOffBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String getOnTime = onTimeET.getText().toString();
                String getOffTime = OffTimeET.getText().toString();

                // Colons become spaces, so "06:30" becomes "06 30".
                String onTimeFilter = getOnTime.replace(":", " ");
                String offTimeFilter = getOffTime.replace(":", " ");

                // Both times must be set. Only the pair where both are "00 00" is rejected; a
                // single zero time is allowed.
                if (!onTimeFilter.isEmpty() && !offTimeFilter.isEmpty() && !(onTimeFilter.equals("00 00") && offTimeFilter.equals("00 00"))) {

                    // For on "06:30" and off "18:45", the command is "EL 06 30 18 45".
                    String finalCmd = "EL " + onTimeFilter + " " + offTimeFilter;
                    otherSettingAlert("Set Light Setting?", null, finalCmd, lightSettingExpandR);

                } else {
                    toastMsg("set on & off time");
                }
            }
        });
    }


    private void sendCtCoilBtnClick() {
        sendCtCoilBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // selectedCoil is set by onItemSelected once the spinner reports a selection. The
                // placeholder label at index 0 contains "--Select--" and is refused.
                if (!selectedCoil.contains("--Select--")) {

                    // The first word of the label is the amperage: "150 Amps CT" gives "150", so
                    // the command is "CT150" and the prompt reads "Set 150 Amps CT?".
                    String[] spiltCoil = selectedCoil.split(" ");
                    String ctCoilValue = spiltCoil[0];
                    String finalCtCoil = "CT" + ctCoilValue;
                    otherSettingAlert("Set " + ctCoilValue + " Amps CT?", null, finalCtCoil, ctCoilSettingExpandR);
                } else {
                    toastMsg("Select Coil Type");
                }

            }
        });
    }

    private void sendPowerOnDelayBtnClick() {
        powerOnDelayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String minSec = powerOnDelayET.getText().toString();

                if (!minSec.isEmpty()) {

                    // The text must hold two integer parts separated by ':', as the number picker
                    // writes them. For "05:30", the parts 5 and 30 are each passed through
                    // GettingData.numberFormatTwo before being joined after "POD".
                    String[] minSecSplit = minSec.split(":");
                    String powerOnDelay = "POD " + GettingData.numberFormatTwo(Integer.parseInt(minSecSplit[0])) + " "
                            + GettingData.numberFormatTwo(Integer.parseInt(minSecSplit[1]));
                    otherSettingAlert("Do you want  to set Power ON Delay for the motor", null, powerOnDelay, powerOnDelayExpand);
                } else {
                    toastMsg("Please enter the field");
                }

            }
        });
    }

    //** Creating Alert Message
    private void otherSettingAlert(String msg, final Switch switchSW, final String publishCmd, final ExpandableRelativeLayout expandableRelativeLayout) {

        // Shows a confirm dialog that publishes publishCmd over MQTT on OK. switchSW may be null;
        // when given, it is flipped back on Cancel or on a failed connection check, so the switch
        // keeps showing the device's last confirmed state.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(msg);
        // The dialog cannot be dismissed without a button, so one of the two handlers always runs
        // and the switch revert is never skipped.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A fresh MQTTConnection is created only to ask whether the shared connection is
                // up before publishing.
                if (new MQTTConnection().mqttIsConnected(OtherSettings.this)) {
                    //** Publish data using mqtt**//
                    MQTTConnection.publishCmdMQTT(publishCmd,OtherSettings.this,"");
                    // The section is collapsed and the keyboard hidden only after a publish, so
                    // the user's input stays visible for a retry.
                    expandableRelativeLayout.collapse();
                    GettingData.hideKeyboardActivity(OtherSettings.this);
                } else {
                    GettingData.showToast(OtherSettings.this,"Retry..");
                    if (switchSW != null) {
                        // The click already toggled the switch, so inverting it restores the state
                        // shown before the tap.
                        switchSW.setChecked(!switchSW.isChecked());
                    }
                }

            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // This undoes the toggle the click made, the same way the failure branch of the OK
                // button does.
                if (switchSW != null) {
                    if (!switchSW.isChecked()) {
                        switchSW.setChecked(true);
                    } else {
                        switchSW.setChecked(false);
                    }
                }
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    //** Send url alert (Device SIM Detail, Recharge Remainder, ) **//
    private void sendUrlAlert(final String finalUrl, String alertMsg) {
        // Confirms before calling makeServiceCall with finalUrl. Cancel only closes the dialog,
        // and any response is handled later in getResponse.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(alertMsg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                makeServiceCall(finalUrl);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * All calls share one Volley queue, built on first use. The response is handled on the main thread in
     * getResponse().
     */
    void makeServiceCall(final String finalLocation) {

        // Volley's inbuilt class to make Http request to the server
        StringRequest request = new StringRequest(Request.Method.GET, finalLocation, new Response
                .Listener<String>() {
            @Override
            public void onResponse(String response) {
                getResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Volley error classes show their names in toString, so matching on "Timeout" or
                // "NoConnection" tells a timeout from a missing network. Any other error is shown
                // as its full text.
                String msg = error.toString();
                if (msg.contains("Timeout")) {
                    toastMsg("Please try again..");
                } else if (msg.contains("NoConnection")) {
                    toastMsg("No Internet Connection");
                } else {
                    toastMsg("" + error);
                }
            }
        });

        //Making the request
        if (requestQueue == null) {
            // Created once and reused for later calls; onDestroy stops it.
            requestQueue = Volley.newRequestQueue(this);
        }
        // The request is queued and runs off the main thread; onResponse and onErrorResponse come
        // back on the main thread.
        requestQueue.add(request);
    }

    /**
     * Reads only the "action" key of the JSON reply and acts on two known messages. Any other
     * value only hides the keyboard, and a reply that is not JSON is logged and ignored.
     */
    private void getResponse(String response) {
        try {

            // Getting the JSON object from the response
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("action")) {

                String jsonData = jsonObject.getString("action");

                //** For updating sim detail **//
                if (jsonData.equals("SIM Details Updated")) {
                    // Rebuilds the SIM string from the fields set by the last SIM button click,
                    // not from the reply, so the stored value matches what was sent.
                    JavaBean.setSimDetail(networkType + "-" + getDeviceNum);
                    deviceSimNumExpandRL.collapse();

                }
                //** For updating recharge remainder  date**//
                else if (jsonData.equals("Recharge Details Updated")) {
                    rechargeRemainderExpand.collapse();
                    String expiredOn = gprsExpiryDateET.getText().toString();
                    // The field text has the form "Expire on DD/MM/YYYY", so index 2 after
                    // splitting on spaces is the date.
                    String[] expiredDate = expiredOn.split(" ");

                    // Converts the date to yyyy-MM-dd before storing it, the same form that was
                    // sent in the URL.
                    String getDate = dateFormat(expiredDate[2]);

                    // The checked radio button decides which stored expiry is updated; the radio
                    // group keeps rechargeType in step with the same choice.
                    if (gprsRbtn.isChecked()) {
                        JavaBean.setGprsExpDate(getDate);
                    } else {
                        JavaBean.setSmsExpDate(getDate);
                    }

                }

                //**Hide Keyboard**//
                GettingData.hideKeyboardActivity(OtherSettings.this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void setDeviceDetails() {
        String getSimDetail = JavaBean.getSimDetail();

        // JavaBean can return the literal text "null" when no SIM detail is stored, so that and
        // the empty string are both skipped.
        if (!getSimDetail.equals("null") && !getSimDetail.equals("")) {
            // A stored value such as "ABC-12345" shows "ABC" and "12345" as hints, so the user
            // sees the current detail without it being sent again.
            String[] simDetail = getSimDetail.split("-");

            networkTypeET.setHint(simDetail[0]);
            deviceNumberET.setHint(simDetail[1]);
        }

    }


    private void toastMsg(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void setPacket1Data() {
        // Getting packet
        String getRcvData = JavaBean.getFirstPacket();
        // The literal text "null" marks that no first packet has been received, and the fields are
        // left as they are.
        if (!getRcvData.equals("null")) {

            // The packet is comma-separated; this method reads only positions 4, 8 and 24.
            String[] splitPacket = getRcvData.split(",");

            String powerOnDelay = splitPacket[4];
            powerOnDelayET.setText(powerOnDelay);

            //0 -> state, 1-> onTime, 2->offTime
            String[] lightSetting = splitPacket[8].split("-");

            // A state of "1" turns the switch on, and anything else turns it off.
            setupSwitch(lightControlSW, lightSetting[0]);

            onTimeET.setText(lightSetting[1]);
            OffTimeET.setText(lightSetting[2]);

            // The packet's coil code is shifted by one and mapped to a spinner position. For
            // example, code 0 gives case 1, which is position 1 ("30 Amps CT"); code 1 selects
            // position 3 ("100 Amps CT"); code 5 selects position 2 ("50 Amps CT"). Any other code
            // shows the placeholder.
            int ctType = Integer.parseInt(splitPacket[24]) + 1;

            switch (ctType) {
                case 1:
                    ctCoilSp.setSelection(1);
                    break;
                case 2:
                    ctCoilSp.setSelection(3);
                    break;
                case 3:
                    ctCoilSp.setSelection(4);
                    break;
                case 4:
                    ctCoilSp.setSelection(5);
                    break;
                case 5:
                    ctCoilSp.setSelection(6);
                    break;
                case 6:
                    ctCoilSp.setSelection(2);
                    break;
                default:
                    ctCoilSp.setSelection(0);
                    break;
            }

        }

        // Stops the pull-to-refresh indicator whether or not a packet was present.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Kept only to satisfy GetPacketInfo; this screen uses nothing from the fourth packet.
     */
    @Override
    public void setPacket4Data() {

    }

    //** Light on off status (true / false)
    void setupSwitch(Switch switchBtn, String value) {
        // Only the exact text "1" counts as enabled.
        if (value.equals("1")) {   //1 means (Enable)
            switchBtn.setChecked(true);
        } else {  //0 means (Disable)
            switchBtn.setChecked(false);
        }
    }

    //** Recharge date **//
    private void rechargeDateETClk() {

        // Pre-fills only an empty field, so a date already in the field is kept.
        if (rechargeDateET.getText().toString().isEmpty()) {
            // Writes the date as dd/MM/yyyy, the same form dateFormat(String) later parses.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");  //Pass the format in which you want to print
            Date d = new Date();
            String set = sdf.format(d);
            rechargeDateET.setText(set);
        }

        rechargeDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GettingData's date picker writes the chosen date into the same field. A new date
                // does not itself recompute the expiry; that happens on the next validity change.
                GettingData.datePick(OtherSettings.this, rechargeDateET);
            }
        });
    }

    //** Recharge Remainder **//
    private void validityDateETClk() {
        validityDaysET.addTextChangedListener(mTextEditorWatcher);

    }

    private void powerOnDelayETClk() {
    powerOnDelayET.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        GettingData getMotorCapacity = new GettingData();
        // Opens GettingData's number picker, which writes its result into the power-on delay field
        // that sendPowerOnDelayBtnClick later splits on ':'.
        getMotorCapacity.numberPicker(OtherSettings.this, powerOnDelayET, 60, 0, 60, 0);
      }
    });
  }

    /**
     * Recomputes the expiry as recharge date plus validity days each time the validity text
     * changes, and writes it as the field's text, not its hint.
     */
    TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
        public void onTextChanged(CharSequence s, int start, int before,int count) {}

        public void afterTextChanged(Editable s) {

            String getRechargeDate = rechargeDateET.getText().toString();
            String validity = validityDaysET.getText().toString();

            if (!getRechargeDate.isEmpty() && !validity.isEmpty()) {

                Calendar c = Calendar.getInstance();
                // Parses with the "dd/MM/yy" pattern from sdf(), then adds the days through
                // Calendar.
                c.setTime(sdf(getRechargeDate));
                // Calendar rolls over months and years, so 10 days added to the 25th of a 30-day
                // month lands on the 5th of the next month.
                c.add(Calendar.DATE, Integer.parseInt(validity));

                // The "Expire on " prefix is two words, so the date is the third token that
                // getResponse and rechargeRemainderBtnClk split out.
                String remainder = "Expire on " + dateformat(c.getTime());
                gprsExpiryDateET.setText(remainder);
            }

        }
    };

    /**
     * Formats a Date as dd/MM/yyyy for display. It is a separate method from dateFormat(String),
     * which converts text to yyyy-MM-dd. It returns null only if formatting throws.
     */
    private String dateformat(Date data) {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String strDate = null;
        try {
            strDate = dateFormat.format(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Parses text with the "dd/MM/yy" pattern and returns null if parsing fails, after logging the
     * error.
     */
    public static Date sdf(String strDate) {
        SimpleDateFormat simpleDates = new SimpleDateFormat("dd/MM/yy");
        Date date = null;
        try {
            date = simpleDates.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    //** Recharge Remainder Button click **//
    private void rechargeRemainderBtnClk() {

        rechargeRemainderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String getRechargeDate = rechargeDateET.getText().toString();
                String remainder = validityDaysET.getText().toString();
                String expiredOn = gprsExpiryDateET.getText().toString();

                String loginNumber = JavaBean.getLoginNumber();
                String currentUser = JavaBean.getCurrentUser();
                String rechargeUrl;
                // The expiry field has text only after the validity watcher has run; a hint alone
                // leaves getText empty and stops the request.
                if (!getRechargeDate.isEmpty() && !remainder.isEmpty() && !expiredOn.isEmpty()) {

                    // The server receives dates as yyyy-MM-dd, so both the recharge date and the
                    // expiry date are converted from dd/MM/yyyy.
                    String formatRechargeDate = dateFormat(getRechargeDate);

                    String[] expiredDate = expiredOn.split(" ");

                    String getDate = dateFormat(expiredDate[2]);

                    // Only the chosen type gets dates; the other type's recharge and expiry
                    // parameters are sent empty.
                    if (rechargeType.equals("GPRS")) {
                        rechargeUrl = ipAddress + "action=recharge" + "&method=set_new" +
                                "&login_mobile=" + loginNumber + "&serial_no=" + unitId + "&gprs_recharge_date=" + formatRechargeDate + "" +
                                "&gprs_expiry_date=" + getDate + "" +
                                "&sms_recharge_date=" + "" + "&sms_expiry_date=" + "" +
                                "&device=" + "ad" + "&user=" + currentUser + "&product=" + "DCON";

                    } else {
                        rechargeUrl = ipAddress + "action=recharge" + "&method=set_new" +
                                "&login_mobile=" + loginNumber + "&serial_no=" + unitId + "&gprs_recharge_date=" + "" + "&gprs_expiry_date=" + "" +
                                "&sms_recharge_date=" + formatRechargeDate + "&sms_expiry_date=" + getDate + "" +
                                "&device=" + "ad" + "&user=" + currentUser + "&product=" + "DCON";

                    }
                    // As with the SIM update, only a view-only value of 0 lets the request go out.
                    if (JavaBean.getIsViewOnly()==0){
                        sendUrlAlert(rechargeUrl, "Do you want to set remainder");

                    }else{
                        toastMsg("View Only Mode1");
                    }

                } else {
                    toastMsg("Please enter validity days");
                }


            }
        });

    }

    private void radioGroupClk() {

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Keeps rechargeType in step with the radio selection that the recharge button
                // reads. Ids other than these two leave it unchanged.
                if (checkedId == R.id.gprsID) {
                    rechargeType = "GPRS";  //** Gprs is checked
                } else if (checkedId == R.id.smsPackOSID) {
                    //**  sms is checked
                    rechargeType = "SMS";
                }
            }
        });

    }

    /**
     * Sets only the hint of the expiry field, so rechargeRemainderBtnClk still sees an empty field
     * until the validity watcher writes text.
     */
    private void setRechargeExpiryDate() {
        String setGprsExpiry;
        setGprsExpiry = JavaBean.getGprsExpDate();

        if (!setGprsExpiry.equals("null")) {   //** Check condition for null
            setGprsExpiry = "Expired on " + setGprsExpiry;
        } else {

            setGprsExpiry = "No remainder";  //else set "No remainder" if data is not available.
        }

        gprsExpiryDateET.setHint(setGprsExpiry);

    }

    private void radioBtnClick() {
        //** Gprs radio button click **//
        gprsRbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same logic as setRechargeExpiryDate, repeated so that tapping GPRS restores
                // its hint after SMS has replaced it.
                String setGprsExpiry;
                setGprsExpiry = JavaBean.getGprsExpDate();

                if (!setGprsExpiry.equals("null")) {   //** Check condition for null
                    setGprsExpiry = "Expired on " + setGprsExpiry;
                } else {

                    setGprsExpiry = "No remainder";  //else set "No remainder" if data is not available.
                }
                gprsExpiryDateET.setHint(setGprsExpiry);
            }
        });
        //** Sms radio button click **//
        smsRbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The SMS expiry is shown in the same field as the GPRS expiry; the field holds
                // whichever type was tapped last.
                String setSmsExpiring = JavaBean.getSmsExpDate();
                if (!setSmsExpiring.equals("null")) {
                    setSmsExpiring = "Expired on " + setSmsExpiring;


                } else {
                    setSmsExpiring = "No remainder";  //** else set "No remainder" if data is not available.
                }
                // Only the hint changes; text already computed by the validity watcher stays and
                // hides this hint.
                gprsExpiryDateET.setHint(setSmsExpiring);
            }
        });
    }


    @Override
    public void setPacketLiveData() {
// Getting packet
        String getRcvData = JavaBean.getLivePacket();

        // Unlike setPacket1Data, this method does not check for the literal "null" before
        // splitting.
        String[] splitPacket = getRcvData.split(",");

        // Position 4 of the live packet replaces the field-name hint that onCreate set on the
        // location field.
        deviceLocationET.setHint(splitPacket[4]);
    }

    //** Setting up Custom Navigation Arrow on Action Bar  **//
    private void navigationArrow() {
        if (getSupportActionBar() != null) {
            //** Enable the Up button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // Returning true makes the menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // The Up arrow behaves like Back. The home icon returns to MotorStatus, and CLEAR_TOP
        // removes the screens stacked above it.
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.homeIconID) {
            Intent goHome = new Intent(OtherSettings.this, MotorStatus.class);
            goHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(goHome);
            finish();
        }
        // super still runs after the items are handled here.
        return super.onOptionsItemSelected(item);
    }

    //** Enabling the Navigation one by one go back to previous page
    @Override
    public void onBackPressed() {
        // finish() after super makes sure this screen closes even if the default back handling
        // does not finish it.
        super.onBackPressed();
        finish();
    }

    //** Convert dd/MM/yyyy to yyyy-MM-dd **//
    private String dateFormat(String expiredDate) {
        // Converts dd/MM/yyyy text to yyyy-MM-dd, so DD/MM/YYYY becomes YYYY-MM-DD. If parsing
        // fails, it returns null, and the null ends up in the URL or the stored value.
        SimpleDateFormat OriginalTimeFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat Time24HrFormat = new SimpleDateFormat("yyyy-MM-dd");

        Date date;
        String str = null;

        try {
            date = OriginalTimeFormat.parse(expiredDate);

            str = Time24HrFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }


}
