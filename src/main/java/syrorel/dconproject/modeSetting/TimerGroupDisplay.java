/*
 * Shows the irrigation timers of one unit for the current mode in a list and lets the user add,
 * edit, convert, enable, disable or delete them. Most changes are sent as command frames over
 * MQTT; a rename goes out as an HTTP request. The list comes from an HTTP query sent through
 * Volley: getResponse keeps the current mode's object in cyclicTimerData, and storingJSONKeys
 * merges pending rows from TimerDatabase, sorts the timer numbers and refreshes the adapter. While
 * the activity is resumed, a java.util.Timer re-sends the same query every 10 seconds. Long-press
 * handlers build frames into shared fields, and the value of addOrDelete tells the confirm dialog
 * which frame to publish. Published frames are also stored locally with a time stamp until the
 * server reports matching data.
 */
package syrorel.dconproject.modeSetting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.JavaBeanMultiMotor;
import syrorel.dconproject.MQTTConnection;
import syrorel.dconproject.R;
import syrorel.dconproject.VerticalSpaceItemDecoration;
import syrorel.dconproject.modeSetting.database.TimerDatabase;
import syrorel.dconproject.modeSetting.fertilizer.FertigationTankData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerGroupDisplay extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog progressDialog, progressDialog1;
    /**
     * Created by the first adapter() call; later refreshes hand it new data through reloadData.
     */
    TimerAdapter timerAdapter;
    /**
     * Holds the select query built by sendTimerModeUrl and reused by the periodic poll, so it must
     * be set before the first poll fires.
     */
    String unitId, url;
    RequestQueue createVolleyObj;
    AlertDialog.Builder builder;
    String getModeType, senddetails, getIpAddress, runTimeserver;
    TextView tapPlusIconTV;
    /**
     * Last reply parsed by getResponse.
     */
    JSONObject jsonObject;
    /**
     * Timer numbers of cyclicTimerData in ascending order; list positions index into it.
     */
    private List<Integer> timerListArray;
    ArrayList<String> sensorNames;
    String getGroupName;
    /**
     * groupNum is the timer number that addLocalTimerDB stores a frame under; getTimerNum is the
     * number of the row last tapped or long-pressed.
     */
    String groupNum, deleteAllGroupUrl, deleteGroupUrl, offTimerUrl, getTimerNum,
            timer_status, changeTimerStatus, frameValNum, timer_state;
    /**
     * Chooses the action of the shared confirm dialog: "no" deletes all timers, "yes" publishes
     * offTimerUrl, "ED" publishes formatTimerEDCmd and "longPress" publishes deleteGroupUrl; it is
     * reset to "" after each Yes.
     */
    String addOrDelete = "";
    /**
     * timer_status of the long-pressed timer; "1" and "2" are both treated as enabled, and "2"
     * also as fertigation enabled.
     */
    String checkTimerED = "";
    TextView onTimerTv, offTimerTv, backwashTv;
    TextView backwashToOffTV, backwashToOnTV, offToONTimerTV, offToBackwashTV, onToOffTimerTV, onToBackwashTV, changeGroupNameTV;
    TextView timerEDTv, timerDeleteTV, cancelTV, EnablefertiTV;
    View backwashToOnVw, backwashToOffVw, offToONTimerVw, offToBackwashVw, onToOffTimerVw, onToBackwashVw, changeGroupNameVw;
    String timerValNum, timerONDays, timerONTime, timerOFFTime, allValves, fertigationCmd;
    View FertigationTV, timerEDView;
    EditText timerGroupNameET, barcodeET;
    Button timerNameAddBtn, barcodeSendBtn;
    Integer timernumberlocalstorage;
    String backwashNum, frameTime, tank_list, tank_runtime, ferti_data, formatTimerEDCmd, ec_low_limit, ec_high_limit;
    String fertigationCmd1 = "";
    String frameOffTime = "";
    /**
     * newGroupNum is one above the highest listed timer number; getOldGroupNum is the timer being
     * edited or converted; cyclicfertienable is 1 only when the eighth packet says so; preproTime
     * is pre_mix plus post_mix, or 4.
     */
    int newGroupNum = 1, fertienable, getOldGroupNum, cyclicfertienable = 0, preproTime;
    LinearLayout barcodeLL;
    TextView enterBarcodeTv;
    String barcodeScanNum;
    /**
     * Timer objects of the current mode keyed by timer number, with local pending entries merged
     * in; every list, click and frame builder reads it.
     */
    JSONObject cyclicTimerData;
    MQTTConnection mqttConnection;
    String command;
    /**
     * Non-zero valve numbers used by the timers of modes 8 and 9, passed on through
     * JavaBean.setUsedValves.
     */
    ArrayList<String> valves = new ArrayList<>();
    private Timer startTimer;
    private TimerTask timerTask;
    /**
     * Created with the activity on the main thread, so runnables posted to it run there even when
     * posted from the Timer thread.
     */
    private final Handler handler = new Handler();
    TimerDatabase timerDatabase;
    /**
     * Raw rows from TimerDatabase for this unit and mode, each a command frame before "@" and a
     * stored date-time after it.
     */
    List<String> timerListLocal = new ArrayList<>();
    /**
     * Fertigation parts of the local row being merged; only mode 1 sets them, so other modes keep
     * the empty strings.
     */
    String tank_listlocal = "", tankruntimelocal = "";
    String ferti_datastore = "";
    String del = "";

    String offtimeferticheck = "0";
    /**
     * Gets a "VT0" + mode + timer-number key for each enable, disable or fertigation frame built,
     * and is printed by addsharedpref.
     */
    ArrayList<String> llongpresstimerListLocal = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before the findViewById calls below, and the helpers called
        // at the end rely on every field assigned here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_group_display);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sensorNames = new ArrayList<>();
        tapPlusIconTV = (TextView) findViewById(R.id.tapPlusIconTV);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.timerGroupRefreshID);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewTimerDisp);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(30));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        timerListArray = new ArrayList<>();
        // Created here rather than at its declaration further down, before any reply can reach
        // getResponse, which clears it.
        serverTimerKeyArrayList = new ArrayList<>();
        builder = new AlertDialog.Builder(this);
        // The mode code comes from the "LoginFile" preferences; with no stored value it is "",
        // which matches no title and shows no extra menu entries.
        SharedPreferences getShared = getSharedPreferences("LoginFile", MODE_PRIVATE);
        getModeType = getShared.getString("modeType", "");
        createVolleyObj = Volley.newRequestQueue(TimerGroupDisplay.this);
        mqttConnection = new MQTTConnection();
        JavaBean.setModeType(getModeType);
        getIpAddress = JavaBean.getIpAddress(this);
        unitId = JavaBean.getUnitId();
        allValves = JavaBean.getAllValveResponse();
        timerDatabase = new TimerDatabase(this);

        // The loading dialog can't be cancelled and stays up until the first reply or error
        // reaches httpCmdSend.
        createProgressDialog();
        navigationArrow();
        setupModeType();
        setupLayout();
        swipeRefresh();
        // Reads the fertigation flags from the eighth packet before any long press builds a frame
        // that depends on them.
        setPacketData();
        prePostMixResponse();

    }


    /**
     * Reads the comma-separated eighth packet held by JavaBean and sets the fertigation flags that
     * decide the valve-field width and the fertigation parts of mode 1 frames.
     */
    private void setPacketData() {
        String eighthPacket = JavaBean.getEighthPacket();
        String[] packetEight;
        try {
            // The text "null" and an empty packet both mean no packet, which leaves both flags at
            // their current values.
            if (!eighthPacket.equals("null") && !eighthPacket.equals("")) {
                packetEight = eighthPacket.split(",");
                if (packetEight.length > 18) {
                    int editNetworkStatusTransparency = Integer.parseInt(packetEight[17]);
                }

                // Field 13 feeds fertienable; a non-numeric value throws NumberFormatException,
                // which is caught below, so cyclicfertienable is not updated.
                fertienable = Integer.parseInt(packetEight[13]);
                // Cyclic fertigation is on only when there is a field 30 and it reads exactly "1":
                // with 31 fields and "1" at index 30 the flag becomes 1, with 25 fields it becomes
                // 0.
                if (packetEight.length > 30) {

                    if (packetEight[30].equals("1")) {
                        cyclicfertienable = Integer.parseInt(packetEight[30]);
                    } else {
                        cyclicfertienable = 0;
                    }

                } else {
                    cyclicfertienable = 0;

                }

            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    /**
     * A pull on the list sends the select query again; both callbacks of httpCmdSend stop the
     * refresh spinner.
     */
    private void swipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        sendTimerModeUrl();

                    }
                }
        );
    }

    /**
     * Non-cancellable loading dialog shown at creation; httpCmdSend dismisses it on success or on
     * error.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Sets the screen title from the mode code; codes 8 and 9 share a title, and any other code
     * keeps the default title.
     */
    void setupModeType() {
        switch (getModeType) {
            case "1":
                setTitle("Cyclic Timer");
                break;
            case "2":
                setTitle("Cyclic Flow");
                break;
            case "3":
                setTitle("Real Time Based");
                break;
            case "8":
                setTitle("Autonomous Irrigation");
                break;
            case "9":
                setTitle("Autonomous Irrigation");
                break;

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only the modes titled Autonomous Irrigation check the MQTT connection here, ahead of the
        // query.
        if (getModeType.equals("8") || getModeType.equals("9")) {
            GettingData.checkMqttConnectionOnStart(this);
        }
        // Volley delivers replies on the main thread, so the reply can't be handled before onStart
        // returns, and the local rows loaded on the next line are in place when splitLocalResponse
        // reads them.
        sendTimerModeUrl();
        responseFromDB();

    }

    /**
     * Checks the MQTT connection, builds the select query for this unit's serial number and sends
     * it; the query is kept in the url field so the poll can repeat it.
     */
    private void sendTimerModeUrl() {
        GettingData.checkMqttConnectionOnStart(this);
        url = JavaBean.outside("http://timer-server.example/http.php?action=dcon_timer&method=select1&serial_no=" + unitId);
        httpCmdSend(url);
        print(url);


    }


    /**
     * Reloads the stored rows for this unit and mode; the list is cleared first so repeated calls
     * don't duplicate rows.
     */
    private void responseFromDB() {
        timerListLocal.clear();
        timerListLocal.addAll(timerDatabase.getTimer(unitId, getModeType));
        Log.d("testing", String.valueOf(timerListLocal));
    }

    // Merges locally stored timer commands into the server timer data
    private void splitLocalResponse() {
        // Collects the keys of the server data before any local entry is added, so server entries
        // can be told apart from local ones below.
        ArrayList<String> serverTimerKeyArrayListname = new ArrayList<>();

        Iterator<String> iter = cyclicTimerData.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            serverTimerKeyArrayListname.add(key);
            print("key : " + key);

        }
        // Saves those server keys as a Gson JSON array, for example ["1","4"], under
        // "cyclicTimerlist" in the "cyclicTimerArraylist" preferences.
        SharedPreferences cyclicTimerArraylistlocal = getSharedPreferences("cyclicTimerArraylist", MODE_PRIVATE);
        SharedPreferences.Editor editor2 = cyclicTimerArraylistlocal.edit();
        Gson gson11 = new Gson();
        String json11 = gson11.toJson(serverTimerKeyArrayListname);
        editor2.putString("cyclicTimerlist", json11);
        editor2.apply();

        // For a mode 1 row "VT01-004-001,002,000,000,000,000,000,000,000,000-06
        // 30,Garden!0!0--!1@<time>", splitting on "-" gives number "004" and the valve list, the
        // "!" parts give motor field "0--" and status "1", and the branch at the end of the chain
        // gives on time "06:30" and group "Garden".
        for (int i = 0; i < timerListLocal.size(); i++) {
            String[] fframeDataArrayLocal = timerListLocal.get(i).split("@");
            String[] fframeDataArray22 = fframeDataArrayLocal[0].split("-");
            String[] fframeDataArray33 = fframeDataArrayLocal[0].split("!");
            // The timer number is parsed as an integer, so a stored "004" and a server key "4"
            // both become 4, and the text form "4" is the key compared with the server keys.
            timernumberlocalstorage = Integer.parseInt(fframeDataArray22[1]);
            String timerlocalstorage = String.valueOf(Integer.parseInt(fframeDataArray22[1]));
            // A non-numeric valve entry throws NumberFormatException here, outside the
            // JSONException handler below.
            String valvefertigationlocal = formatValveDetails(fframeDataArray22[2]);

            // The last "!" field is the status, and in a mode 1 fertigation frame
            // "status-tanks-runtimes-f1-...-f6", whatever the motor field ("0--", "12-") holds.
            String[] statusFields = fframeDataArray33[fframeDataArray33.length - 1].split("-");
            if (getModeType.equals("1")) {
                if (statusFields.length > 8) {
                    tank_listlocal = statusFields[1];
                    tankruntimelocal = statusFields[2];
                    ferti_datastore = statusFields[3] + "-" + statusFields[4] + "-" + statusFields[5] + "-" + statusFields[6] + "-" + statusFields[7] + "-" + statusFields[8];
                } else {
                    tank_listlocal = "";
                    tankruntimelocal = "";
                    ferti_datastore = "";
                }
            }
            // Third "!" part, such as "0--", compared with the server's motor_status to decide
            // whether the server has applied the frame.
            String motor_status_cyclic = fframeDataArray33[2];

            timer_state = statusFields[0];

            String timerOnTime;
            String offTime;
            String onDays;
            String groupName;

            // Each mode stores times, days and group name at different "-" positions, so each
            // branch picks its own fields.
            if (getModeType.equals("3")) {

                // Mode 3 OFF timers carry the group name after the on time in field 3, while
                // ordinary mode 3 timers carry it after the days in field 5.
                if (fframeDataArray22[3].contains("OFFTimer")) {

                    String[] valueDetails = fframeDataArray22[3].split(",");
                    timerOnTime = valueDetails[0];
                    timerOnTime = timerOnTime.replace(" ", ":");

                    offTime = fframeDataArray22[4];
                    offTime = offTime.replace(" ", ":");

                    onDays = fframeDataArray22[5].split(",")[0];

                    groupName = valueDetails[1];
                    groupName = groupName.replace("!0!", "");

                } else {

                    timerOnTime = fframeDataArray22[3];
                    timerOnTime = timerOnTime.replace(" ", ":");

                    offTime = fframeDataArray22[4];
                    offTime = offTime.replace(" ", ":");

                    onDays = fframeDataArray22[5].split(",")[0];

                    groupName = fframeDataArray22[5].split(",")[1];
                    groupName = groupName.split("!")[0];

                }

            } else if (getModeType.equals("8")) {

                timerOnTime = fframeDataArray22[3];
                offTime = fframeDataArray22[4];
                onDays = fframeDataArray22[5].split(",")[0];
                groupName = fframeDataArrayLocal[0].split(",")[5];
                groupName = groupName.split("!")[0];
                // Only mode 8 turns spaces in the days field into colons, so it compares with the
                // server's on_days form.
                onDays = onDays.replace(' ', ':');

            } else if (getModeType.equals("9")) {

                timerOnTime = fframeDataArray22[3];
                offTime = fframeDataArray22[4];
                onDays = fframeDataArray22[5].split(",")[0];
                groupName = fframeDataArrayLocal[0].split(",")[5];
                groupName = groupName.split("!")[0];

            } else {

                // Modes other than 3, 8 and 9 keep only an on time and the group name in field 3,
                // for example "06 30,Garden!0!0" gives "06:30" and "Garden"; off time and days get
                // fixed values.
                String[] valueDetails;
                valueDetails = fframeDataArray22[3].replace(" ", ":").split(",");
                timerOnTime = valueDetails[0];
                groupName = valueDetails[1].split("!")[0];
                offTime = "00:00";
                onDays = "0";

            }

            // Uses the same keys as the server objects, so the adapter and the click handlers
            // treat a local entry like a server entry; local_storage holds the stored time text.
            JSONObject localTimerObj = new JSONObject();
            try {
                localTimerObj.put("valve_details", valvefertigationlocal);
                localTimerObj.put("on_time", timerOnTime);
                localTimerObj.put("off_time", offTime);
                localTimerObj.put("on_days", onDays);
                localTimerObj.put("group_name", groupName);
                localTimerObj.put("local_storage", fframeDataArrayLocal[1]);
                localTimerObj.put("motor_status", motor_status_cyclic);
                localTimerObj.put("timer_status", timer_state);
                localTimerObj.put("data", " ");
                localTimerObj.put("tank_list", tank_listlocal);
                localTimerObj.put("tank_runtime", tankruntimelocal);
                localTimerObj.put("ferti_data", ferti_datastore);
                print(String.valueOf(serverTimerKeyArrayListname));
                // A timer the server doesn't list yet is added so the pending change shows in the
                // list.
                if (!serverTimerKeyArrayListname.contains(timerlocalstorage)) {
                    cyclicTimerData.put(timerlocalstorage, localTimerObj);
                } else {

                    String serverValves = cyclicTimerData.getJSONObject(timerlocalstorage).getString("valve_details");
                    String serverOnTime = cyclicTimerData.getJSONObject(timerlocalstorage).getString("on_time");
                    String serverOffTime = cyclicTimerData.getJSONObject(timerlocalstorage).getString("off_time");
                    String serverOnDays = cyclicTimerData.getJSONObject(timerlocalstorage).getString("on_days");
                    String motor_status = cyclicTimerData.getJSONObject(timerlocalstorage).getString("motor_status");

                    // The local entry counts as applied only when valves, on time, off time, days
                    // and motor field all equal the server values; otherwise the local entry
                    // replaces the server one so the user sees the pending state.
                    if (valvefertigationlocal.equals(serverValves) && timerOnTime.equals(serverOnTime) && offTime.equals(serverOffTime) && onDays.equals(serverOnDays) && motor_status_cyclic.equals(motor_status)) {

                        // Server already has this timer, so the local copy is no longer needed
                        if (serverTimerKeyArrayList.contains(timerlocalstorage)) {
                            // Only numbers present in the latest successful reply are removed from
                            // the database, using the number text as stored in the frame.
                            timerDatabase.deleteSingleTimerDB(unitId, getModeType, fframeDataArray22[1]);
                        }

                    } else {
                        cyclicTimerData.put(timerlocalstorage, localTimerObj);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Turns a comma list of numbers into a dash list without leading zeros, matching the server's
     * valve_details form: "001,002,000,000,000" gives "1-2-0-0-0". Five entries get dashes after
     * the first four, other counts after the first nine, which gives ten entries nine dashes.
     */
    private String formatValveDetails(String valveNumber) {
        String[] split = valveNumber.split(",");
        StringBuilder parsedValue = new StringBuilder();
        if (split.length == 5) {
            for (int i = 0; i < split.length; i++) {
                parsedValue.append("" + Integer.parseInt(split[i]));
                if (i < 4) {
                    parsedValue.append("-");
                }
            }
        } else {
            for (int i = 0; i < split.length; i++) {
                parsedValue.append("" + Integer.parseInt(split[i]));
                if (i < 9) {
                    parsedValue.append("-");
                }
            }
        }
        return parsedValue.toString();
    }

    /**
     * Sends a GET through the shared Volley queue; the first load, swipe refresh, periodic poll
     * and makeServiceCall reloads all come through here.
     */
    void httpCmdSend(String url) {

        StringRequest str = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Parsing happens after the loading dialog is dismissed, so a parse failure can't
                // leave the dialog up.
                getResponse(response);

                swipeRefreshLayout.setRefreshing(false);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();

                // The error is classified by its text: "Timeout" and "NoConnection" get short
                // messages, anything else is shown as is.
                String err = error.toString();
                if (err.contains("Timeout")) {
                    toastMsg("Poor Network Connection..");
                } else if (err.contains("NoConnection")) {
                    toastMsg("No Internet Connection");
                } else {
                    toastMsg("" + error);
                }
                swipeRefreshLayout.setRefreshing(false);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

            }
        });
        createVolleyObj.add(str);


    }


    /**
     * Keys of the current mode in the latest successful reply; splitLocalResponse removes a local
     * row only when its number is among them.
     */
    private ArrayList<String> serverTimerKeyArrayList;


    /**
     * Parses a reply of the form {"action":"dcon_timer", "<mode>":{"<timer number>":{...}}};
     * replies with another action change nothing.
     */
    public void getResponse(final String reply) {
        // Cleared on each reply so the used-valve list reflects only the latest server data.
        valves.clear();

        try {
            jsonObject = new JSONObject(reply);
            String actionString = jsonObject.getString("action");
            if (actionString.equals("dcon_timer")) {
                // The objects of modes 8 and 9 are scanned in every mode, so valves used by those
                // timers are known everywhere; valve_details "3-0-5-0-0" adds "3" and "5".
                if (jsonObject.has("8")) {
                    cyclicTimerData = jsonObject.getJSONObject("8");
                    Iterator<String> iter = cyclicTimerData.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String[] vvalues = cyclicTimerData.getJSONObject(key).getString("valve_details").split("-");
                        for (int k = 0; k < vvalues.length; k++) {
                            if (!vvalues[k].equals("0")) {
                                valves.add(vvalues[k]);
                            }

                        }
                    }
                }

                if (jsonObject.has("9")) {
                    cyclicTimerData = jsonObject.getJSONObject("9");
                    Iterator<String> iter = cyclicTimerData.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String[] vvalues = cyclicTimerData.getJSONObject(key).getString("valve_details").split("-");
                        for (int k = 0; k < vvalues.length; k++) {
                            if (!vvalues[k].equals("0")) {
                                valves.add(vvalues[k]);
                            }

                        }
                    }
                }
                // Set before the current mode lookup, so the valve list is published even when
                // that lookup throws.
                JavaBean.setUsedValves(valves);


                // Overwrites the object assigned above with the current mode's object; if the
                // reply has no entry for this mode, the JSONException path leaves an empty object,
                // and the list shows local rows only.
                cyclicTimerData = jsonObject.getJSONObject(getModeType);
                serverTimerKeyArrayList.clear();
                Iterator<String> iter = cyclicTimerData.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    serverTimerKeyArrayList.add(key);
                }


                storingJSONKeys();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cyclicTimerData = new JSONObject();
            storingJSONKeys();
        }
    }

    /**
     * Rebuilds the sorted timer list from cyclicTimerData and refreshes the screen;
     * addLocalTimerDB and the error path of getResponse also call it.
     */
    private void storingJSONKeys() {

        timerListArray.clear();

        // Must run before the keys are read, so local pending timers get places in the list.
        splitLocalResponse();

        Iterator<String> iter = cyclicTimerData.keys();
        while (iter.hasNext()) {
            Object key = iter.next();
            // Keys must be integers; sorting them as numbers puts 10 after 9 rather than after 1.
            timerListArray.add(Integer.parseInt(key.toString()));
        }
        Collections.sort(timerListArray);

        try {
            // With timers 1, 4 and 7 the next group number is 8; an empty list makes get(-1)
            // throw, and the handler falls back to 1.
            newGroupNum = timerListArray.get(timerListArray.size() - 1) + 1;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            newGroupNum = 1;
        }

        // The hint to tap the plus icon shows only when there are no timers.
        if (timerListArray.size() != 0) {
            tapPlusIconTV.setVisibility(View.GONE);
        } else {
            tapPlusIconTV.setVisibility(View.VISIBLE);
        }


        adapter();
    }

    /**
     * Creates the adapter on the first call and afterwards only passes it the new data, so the
     * list keeps its place.
     */
    private void adapter() {
        if (timerAdapter == null) {
            timerAdapter = new TimerAdapter(timerListArray, this, cyclicTimerData);
            recyclerView.setAdapter(timerAdapter);

        } else {
            timerAdapter.reloadData(timerListArray, cyclicTimerData);
        }


        // Both listeners are registered again after every refresh.
        getClickData();

        getLongPressData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling runs only while the activity is resumed and stops in onPause.
        setStartTimer();
        // Clears any motor chosen on another screen each time this screen comes back.
        JavaBeanMultiMotor.setSelectedMotor(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();

    }


    /**
     * A new Timer is needed each time because a cancelled java.util.Timer can't schedule again;
     * the first poll runs after 5 s, then every 10 s.
     */
    private void setStartTimer() {
        startTimer = new Timer();
        initializeTimer();
        startTimer.schedule(timerTask, 5000, 10000);
    }

    /**
     * Cancelling stops the poll thread; the field is cleared so a later onResume starts fresh.
     */
    private void stopTimer() {
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
    }

    /**
     * A fresh TimerTask is made for each Timer because a TimerTask can be scheduled only once.
     */
    private void initializeTimer() {
        timerTask = new TimerTask() {
            public void run() {
                // TimerTask runs on the Timer's own thread, so the request is posted to the main
                // thread, where the reply handling touches views.
                handler.post(new Runnable() {
                    public void run() {
                        httpCmdSend(url);


                    }
                });
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses another screen's menu and hides its send and save items, leaving delete and plus.
        getMenuInflater().inflate(R.menu.node_valve_display_menu, menu);
        MenuItem memberItem = menu.findItem(R.id.sendIconID);
        memberItem.setVisible(false);
        MenuItem saveItem = menu.findItem(R.id.saveItemID);
        saveItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.deleteIconID:
                // Delete-all is offered only when the list has at least one timer.
                if (timerListArray.size() != 0) {
                    deleteIconClick();
                }
                break;

            case R.id.plusIconID:
                JavaBean.setSelectedSensor("");
                // Mode 3 shows the type chooser only when a Backwash valve exists; modes 8 and 9
                // go straight to the add flow; any other mode always gets the chooser with its on,
                // off and backwash options.
                if (getModeType.equals("3")) {
                    if (allValves.contains("Backwash")) {
                        timerGroupAlert();
                    } else {
                        groupNameAlert();
                    }
                } else if (getModeType.equals("8") || getModeType.equals("9")) {
                    groupNameAlert();
                } else {
                    timerGroupAlert();
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the delete-all frame "VTA0" + mode + "-", for example "VTA01-" in mode 1, and marks
     * the confirm dialog to publish it.
     */
    private void deleteIconClick() {
        addOrDelete = "no";
        deleteAllGroupUrl = "VTA0" + getModeType + "-";

        alertAddOffTimer("Do you want delete all Timer?");
    }

    /**
     * If MQTT is connected, shows a wait dialog, starts the 80 s reply countdown and publishes the
     * frame. Otherwise it asks MQTTConnection to reconnect and shows Retry and Cancel on the
     * shared builder: Retry calls publish again with the same frame, Cancel closes the screen.
     */
    public void publish(final String cmdd) {
        if (mqttConnection.mqttIsConnected(this)) {
            progressDialog();
            countDownTimer();
            toastMsg("command published");
            MQTTConnection.publishCmdMQTT(cmdd, this, "");
            // This closes the loading dialog, not the wait dialog, which stays up until the
            // countdown sees a reply or runs out.
            if (progressDialog != null) {
                progressDialog.cancel();
            }

        } else {
            MQTTConnection.mqttConnect();
            toastMsg("Mqtt Disconnected.Reconnecting..");
            builder.setCancelable(false);
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.setNegativeButton("Retry", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    publish(cmdd);
                    dialogInterface.cancel();
                }
            });
            builder.show();

            if (progressDialog != null) {
                progressDialog.cancel();
            }
            countDownTimer.cancel();

        }
    }

    private CountDownTimer countDownTimer;

    /**
     * Watches for the node's reply: each second it reads the ninth packet from JavaBean, ignores
     * and clears a reply containing "delete", and passes any other non-empty reply to
     * packetNineDetails.
     */
    private void countDownTimer() {
        countDownTimer = new CountDownTimer(80000, 1000) {

            public void onTick(long millisUntilFinished) {

                String ninthPacketData = JavaBean.getNinthPacket();

                if (!ninthPacketData.equals("")) {
                    if (ninthPacketData.contains("delete")) {
                        JavaBean.setNinthPacket("");

                    } else {
                        packetNineDetails(ninthPacketData);

                    }
                }
            }

            // After 80 s without a usable reply it offers Retry, which republishes the command
            // field, or Cancel, which closes the screen, and clears the ninth packet.
            public void onFinish() {
                builder.setCancelable(false);
                builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                builder.setNegativeButton("Retry", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        publish(command);
                        dialogInterface.cancel();
                    }
                });
                builder.show();
                JavaBean.setNinthPacket("");
                if (progressDialog1 != null) {
                    progressDialog1.dismiss();
                }
                countDownTimer.cancel();
                GettingData.showToast(TimerGroupDisplay.this, "Time out");

            }
        };

        countDownTimer.start();
    }

    /**
     * Expects a comma-separated reply with at least five fields; field 4 must contain both "comm
     * ok" and "SEN" to count as success.
     */
    public void packetNineDetails(String response) {
        String[] frameData = response.split(",");

        // On success the user goes on to name the new group; the countdown is stopped first so its
        // timeout can't fire during naming.
        if (frameData[4].contains("comm ok") && frameData[4].contains("SEN")) {

            progressDialog1.dismiss();
            countDownTimer.cancel();
            groupNameAlert();
            JavaBean.setNinthPacket("");

        } else {
            builder.setCancelable(false);
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.setNegativeButton("Retry", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    publish(command);
                    dialogInterface.cancel();
                }
            });
            builder.show();
            GettingData.showToast(this, "Check node communication");


        }
        // Whatever the outcome, the reply is shown, the packet cleared, the countdown stopped and
        // the wait dialog closed, so the same reply is not processed twice.
        toastMsg(response);

        JavaBean.setNinthPacket("");
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (progressDialog1 != null) {
            progressDialog1.dismiss();
        }
    }

    private void progressDialog() {
        progressDialog1 = new ProgressDialog(this);
        progressDialog1.setMessage("Please wait..");
        progressDialog1.setCancelable(false);
        progressDialog1.show();
    }

    //    For Barcode
    public void scanView() {
        // Starts a ZXing scan limited to Code 39 on camera 0, without the beep and keeping the
        // scanned image.
        final IntentIntegrator integrator = new IntentIntegrator(TimerGroupDisplay.this);
        integrator.setDesiredBarcodeFormats("CODE_39");
        integrator.setPrompt("Scan a barcode");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(true);
        integrator.initiateScan();
    }


    /**
     * Builds the type chooser on the shared builder; each option closes the chooser after starting
     * its own flow.
     */
    private void timerGroupAlert() {
        View alertLayout = getLayoutInflater().inflate(R.layout.timer_group_name_layout, null);
        builder.setView(alertLayout);
        builder.setTitle("Select Timer");
        dialogTimerGroup = builder.create();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialogTimerGroup.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        }
        dialogTimerGroup.show();
        onTimerTv = (TextView) dialogTimerGroup.findViewById(R.id.onTimerSensorTVID);
        offTimerTv = (TextView) dialogTimerGroup.findViewById(R.id.offTimerTVID);
        backwashTv = (TextView) dialogTimerGroup.findViewById(R.id.backwashTVID);
        // The backwash option is offered only when the valve list contains a Backwash valve.
        if (allValves.contains("Backwash")) {
            backwashTv.setVisibility(View.VISIBLE);
        } else {
            backwashTv.setVisibility(View.GONE);
        }
        if (getModeType.equals("")) {
            offTimerTv.setVisibility(View.GONE);
        } else {
            offTimerTv.setVisibility(View.VISIBLE);
        }

        // Mode 3 never offers OFF timers, and neither does an empty mode code.
        if (getModeType.equals("3")) {
            offTimerTv.setVisibility(View.GONE);
        }

        onTimerClick();
        offTimerClick();
        backwashClick();
    }

    /**
     * Shared by the type chooser and the long-press menu; cancel closes whichever was created
     * last.
     */
    Dialog dialogTimerGroup;

    private void onTimerClick() {
        onTimerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupNameAlert();
                dialogTimerGroup.cancel();
            }
        });
    }

    private void offTimerClick() {
        offTimerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offTimerAlert();
                dialogTimerGroup.cancel();
            }
        });

    }

    private void backwashClick() {
        backwashTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new backwash timer takes the next free group number.
                Intent intent = new Intent(TimerGroupDisplay.this, TimerValveDisplay.class);
                intent.putExtra("isSelectedOrAdd", "add");
                intent.putExtra("timerType", "Backwash");
                intent.putExtra("newGroupNum", newGroupNum);
                startActivity(intent);
                dialogTimerGroup.cancel();


            }
        });
    }

    /**
     * Starts the on-timer add flow. Modes 8 and 9 skip the name dialog and use the fixed name
     * "Sensor Mode"; other modes ask for a name first.
     */
    private void groupNameAlert() {
        if (getModeType.equals("8") || getModeType.equals("9")) {
            Intent intent = new Intent(this, TimerValveDisplay.class);
            intent.putExtra("isSelectedOrAdd", "add");
            intent.putExtra("timerType", "onTimer");
            intent.putExtra("groupName", "Sensor Mode");


            // "yes" means an existing timer is being converted, so its own number is reused
            // instead of the next free one; the flag is reset so the next add gets a new number.
            if (conBackwashToOn.equals("yes")) {
                intent.putExtra("newGroupNum", getOldGroupNum);
                conBackwashToOn = "no";
            } else {
                intent.putExtra("newGroupNum", newGroupNum);
            }
            startActivity(intent);

        } else {
            alertInitialization("Group name");
            timerNameAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String typedGroupName = timerGroupNameET.getText().toString();
                    // Spaces are removed, so "North Field" is sent as "NorthField"; a name of only
                    // spaces counts as empty.
                    String groupNameStringNoSpace = typedGroupName.replaceAll(" ", "");
                    if (!groupNameStringNoSpace.isEmpty()) {
                        Intent intent = new Intent(TimerGroupDisplay.this, TimerValveDisplay.class);
                        intent.putExtra("isSelectedOrAdd", "add");
                        intent.putExtra("timerType", "onTimer");
                        intent.putExtra("groupName", groupNameStringNoSpace);

                        if (conBackwashToOn.equals("yes")) {
                            intent.putExtra("newGroupNum", getOldGroupNum);
                            conBackwashToOn = "no";
                        } else {
                            intent.putExtra("newGroupNum", newGroupNum);
                        }
                        startActivity(intent);
                        dialogOnTimer.cancel();


                    } else {
                        toastMsg("Enter group name");
                    }
                }
            });
        }

    }

    /**
     * Set to "yes" only by conversionToOnTimer and reset after one use in groupNameAlert.
     */
    String conBackwashToOn = "no";

    /**
     * Opens the OFF-time dialog. With checkOffTimerGroup set, it edits the existing timer
     * getOldGroupNum and starts the picker at its on time; otherwise it adds a timer under
     * newGroupNum with the picker at 00:00.
     */
    private void offTimerAlert() {
        int initialHour = 0, initialMin = 0;
        // The flag is consumed here, so the next open defaults to adding a new timer.
        if (checkOffTimerGroup) {
            alertInitialization("OFF Timer");
            timerGroupNameET.setFocusable(false);
            checkOffTimerGroup = false;
            timerNameAddBtn.setText("Save");
            try {
                String timeon = cyclicTimerData.getJSONObject(getTimerNum).getString("on_time");
                // A stored on time "18:30" gives hour 18 and minute 30; text without a colon
                // leaves the picker at 00:00 with an empty field.
                if (timeon.contains(":")) {
                    String[] txt = timeon.split(":");
                    initialHour = Integer.parseInt(txt[0]);
                    initialMin = Integer.parseInt(txt[1]);
                    timerGroupNameET.setText(timeon);
                } else {
                    timerGroupNameET.setHint("Set Off Time");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            groupNum = GettingData.numberFormatThree(getOldGroupNum);

        } else {
            alertInitialization("OFF Timer (" + newGroupNum + ")");
            // The field is not focusable, so a time can only be entered through the picker that
            // timePickerClick attaches.
            timerGroupNameET.setFocusable(false);
            timerGroupNameET.setHint("Set Off Time");
            groupNum = GettingData.numberFormatThree(newGroupNum);
            timerNameAddBtn.setText("Add");
        }

        timePickerClick(initialHour, initialMin);

        timerNameAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timerNameAddBtnClick();
            }
        });


    }

    /**
     * Tapping the time field opens GettingData.timePicker, which writes into that field starting
     * at the given hour and minute.
     */
    private void timePickerClick(final int initialHour, final int initialMin) {
        timerGroupNameET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GettingData.timePicker(TimerGroupDisplay.this, timerGroupNameET, initialHour, initialMin, true);

            }
        });
    }

    /**
     * Checks the picked OFF time, builds the OFF timer frame into offTimerUrl and asks for
     * confirmation; the confirm dialog publishes it and stores it locally.
     */
    private void timerNameAddBtnClick() {
        String getOffTime = timerGroupNameET.getText().toString();
        if (!getOffTime.isEmpty()) {

            // An empty time and "00:00" are both refused.
            if (getOffTime.equals("00:00")) {
                GettingData.showToast(TimerGroupDisplay.this, "Enter valid time");
            } else {

                // && binds tighter than ||, so the zero defaults apply when all three values are
                // empty or when all three are the text "null".
                if (TextUtils.isEmpty(tank_list) && TextUtils.isEmpty(tank_runtime) && TextUtils.isEmpty(ferti_data) ||tank_list.equals("null") && tank_runtime.equals("null") && ferti_data.equals("null") ) {
                    tank_list = "00,00,00,00,00";
                    tank_runtime = "0000,0000,0000,0000,0000";
                    ferti_data = "00-00-0-0-0000-0000";
                }
                // The frame uses a space between hour and minute, so "18:30" becomes "18 30".
                String timeStringNoColon = getOffTime.replace(":", " ");
                String frameTimerString = "000,000,000,000,000,000,000,000,000,000";
                // Mode 1 with cyclic fertigation uses five valve fields; every other case uses
                // ten.
                if (getModeType.equals("1") && cyclicfertienable == 1) {
                    frameTimerString = "000,000,000,000,000";
                } else {
                    frameTimerString = "000,000,000,000,000,000,000,000,000,000";
                }
                if (getModeType.equals("1") && cyclicfertienable == 1) {
                    // For mode 2, timer 008 and 18:30 this gives
                    // "VT02-008-000,000,000,000,000,000,000,000,000,000-18 30,OFFTimer!0!0--!1";
                    // mode 1 with fertigation adds zeroed tank, runtime and fertigation fields.
                    // The status 1 shows as enabled in the long-press menu.
                    offTimerUrl = "VT0" + getModeType + "-" + groupNum + "-" + frameTimerString + "-" + timeStringNoColon + ",OFFTimer!0!0--!1" + "-" + "00,00,00,00,00-0000,0000,0000,0000,0000-00-00-0-0-0000-0000";
                } else {
                    offTimerUrl = "VT0" + getModeType + "-" + groupNum + "-" + frameTimerString + "-" + timeStringNoColon + ",OFFTimer!0!0--!1";
                }
                addOrDelete = "yes";
                alertAddOffTimer("Do you want to add this timer?");
            }

        } else {
            toastMsg("Set Time");
        }
    }

    /**
     * Builds a text-and-button dialog on the shared builder under the given title and keeps
     * references to its field and button; callers attach the button listener after this returns.
     */
    private void alertInitialization(String title) {
        View alertLayout = getLayoutInflater().inflate(R.layout.timer_on_layout, null);
        builder.setTitle(title);

        builder.setView(alertLayout);
        dialogOnTimer = builder.create();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialogOnTimer.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        }
        dialogOnTimer.show();
        timerGroupNameET = (EditText) dialogOnTimer.findViewById(R.id.timerGroupNameETID);
        timerNameAddBtn = (Button) dialogOnTimer.findViewById(R.id.addTimerNameBtnID);
    }

    /**
     * Long press loads the timer's values into fields, prepares the delete frame and the enable or
     * disable frame, then opens the action menu; the menu's handlers publish those prepared
     * frames.
     */
    private void getLongPressData() {
        timerAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = recyclerView.getChildLayoutPosition(view);
                getTimerNum = timerListArray.get(position) + "";
                // Cleared first, so a failed lookup doesn't leave the previous timer's times in
                // the frames.
                String tempValues = "";
                timerValNum = tempValues;
                timerONTime = tempValues;
                timerOFFTime = tempValues;
                timerONDays = tempValues;

                try {
                    JSONObject valveObj = cyclicTimerData.getJSONObject(getTimerNum);
                    getGroupName = valveObj.getString("group_name");
                    timerValNum = valveObj.getString("valve_details");
                    timerONTime = valveObj.getString("on_time");
                    timerOFFTime = valveObj.getString("off_time");
                    timerONDays = valveObj.getString("on_days");
                    checkTimerED = valveObj.getString("timer_status");
                    tank_list = valveObj.getString("tank_list");
                    tank_runtime = valveObj.getString("tank_runtime");
                    ferti_data = valveObj.getString("ferti_data");


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getOldGroupNum = Integer.parseInt(getTimerNum);
                if (getModeType.equals("1") && cyclicfertienable == 1) {

                    // Mode 1 with fertigation rewrites real tank data into the frame's form: tank
                    // and runtime lists may be dash- or comma-separated and must hold at least
                    // five entries each, and the fertigation data needs six dash fields.
                    if ((!TextUtils.isEmpty(tank_list) && !TextUtils.isEmpty(tank_runtime) && !TextUtils.isEmpty(ferti_data)) && !(tank_list.equals("null") && tank_runtime.equals("null") && ferti_data.equals("null"))) {
                        offtimeferticheck = "1";


                        String[] tankl;

                        if (tank_list.contains("-")) {
                            tankl = tank_list.split("-");
                        } else {
                            tankl = tank_list.split(",");
                        }
                        StringBuilder pp = new StringBuilder();

                        String[] tankRuntime;
                        if (tank_runtime.contains("-")) {
                            tankRuntime = tank_runtime.split("-");
                        } else {
                            tankRuntime = tank_runtime.split(",");
                        }
                        String[] ft = ferti_data.split("-");
                        StringBuilder dd = new StringBuilder();
                        pp.append(GettingData.numberFormatTwo(Integer.parseInt(tankl[0])) + "," + GettingData.numberFormatTwo(Integer.parseInt(tankl[1])) + "," + GettingData.numberFormatTwo(Integer.parseInt(tankl[2])) + "," + GettingData.numberFormatTwo(Integer.parseInt(tankl[3])) + "," + GettingData.numberFormatTwo(Integer.parseInt(tankl[4])));
                        String a = GettingData.numberFormatFour(Integer.parseInt(tankRuntime[0]));
                        String b = GettingData.numberFormatFour(Integer.parseInt(tankRuntime[1]));
                        String c = GettingData.numberFormatFour(Integer.parseInt(tankRuntime[2]));
                        String d = GettingData.numberFormatFour(Integer.parseInt(tankRuntime[3]));
                        String e = GettingData.numberFormatFour(Integer.parseInt(tankRuntime[4]));
                        dd.append(
                                GettingData.numberFormatTwo(Integer.parseInt(ft[0])) + "-" + GettingData.numberFormatTwo(Integer.parseInt(ft[1]))
                                        + "-" + Integer.parseInt(ft[2]) + "-" + Integer.parseInt(ft[3])
                                        + "-" + GettingData.numberFormatFour(Integer.parseInt(ft[4])) + "-" + GettingData.numberFormatFour(Integer.parseInt(ft[5])));

                        String kk = pp.toString();
                        String qq = dd.toString();
                        tank_list = kk;
                        tank_runtime = a + "," + b + "," + c + "," + d + "," + e;

                        ferti_data = qq;
                        // Joined as tanks-runtimes-fertigation, which formTankDataJson and the
                        // valve screens later split apart on "-".
                        fertigationCmd1 = tank_list + "-" + tank_runtime + "-" + ferti_data;

                    }

                }

                // Comma list number,valves,on time,off time,days,group passed to the fertigation
                // tank screen.
                senddetails = getTimerNum + "," + timerValNum + "," + timerONTime + "," + timerOFFTime + "," + timerONDays + "," + getGroupName;
                String timerNumber = GettingData.numberFormatThree(getOldGroupNum);

                // Delete frames keep each mode's field layout with zeroed values and "delete" as
                // the group name: mode 3 has ten valves and on, off and days fields, modes 8 and 9
                // have five valves and extra zero fields, and the others have ten valves and one
                // time.
                if (getModeType.equals("3")) {
                    deleteGroupUrl = "VT0" + getModeType + "-" + timerNumber + "-" + "000,000,000,000,000,000,000,000,000,000" + "-" + "00 00" + "-" + "00 00" + "-" + "0000000" + "," + "delete!";
                } else if (getModeType.equals("8")) {
                    deleteGroupUrl = "VT0" + getModeType + "-" + timerNumber + "-" + "000,000,000,000,000" + "-" + "000" + "-" + "000" + "-" + "00 00" + "," + "delete!0!--!0";

                } else if (getModeType.equals("9")) {
                    deleteGroupUrl = "VT0" + getModeType + "-" + timerNumber + "-" + "000,000,000,000,000" + "-" + "000" + "-" + "000" + "-" + "000000" + "," + "delete!0!--!0";

                } else {
                    deleteGroupUrl = "VT0" + getModeType + "-" + timerNumber + "-" + "000,000,000,000,000,000,000,000,000,000" + "-" + "00 00" + "," + "delete!";
                }


                if ((TextUtils.isEmpty(tank_list) && TextUtils.isEmpty(tank_runtime) && TextUtils.isEmpty(ferti_data)) || tank_list.equals("null") && tank_runtime.equals("null") && ferti_data.equals("null")) {
                    tank_list = "00,00,00,00,00";
                    tank_runtime = "0000,0000,0000,0000,0000";
                    ferti_data = "00-00-0-0-0000-0000";
                }

                // OFF timers have no valves, so their enable or disable frame is built here with
                // the toggled status instead of through timerEnableAndDisable.
                if (getGroupName.contains("OFFTimer")) {
                    String a = changeTimerStatus();
                    if (getModeType.equals("1") && cyclicfertienable == 1) {
                        // A real tank list gets the ten-valve frame with fertigation; the all-zero
                        // list gets the five-valve frame with fertigation; the last branch is
                        // reached only when tank_list contains the zero list without equalling it.
                        if (!tank_list.contains("00,00,00,00,00")) {
                            formatTimerEDCmd = "VT0" + getModeType + "-" + timerNumber + "-" + "000,000,000,000,000,000,000,000,000,000" + "-" + timerONTime + "," + "OFFTimer!0!0--!" + a + "-" + tank_list + "-" + tank_runtime + "-" + ferti_data;
                            offtimeferticheck = "0";
                        } else if (tank_list.equals("00,00,00,00,00")) {
                            formatTimerEDCmd = "VT0" + getModeType + "-" + timerNumber + "-" + "000,000,000,000,000" + "-" + timerONTime + "," + "OFFTimer!0!0--!" + a + "-" + tank_list + "-" + tank_runtime + "-" + ferti_data;

                        } else {
                            formatTimerEDCmd = "VT0" + getModeType + "-" + timerNumber + "-" + "000,000,000,000,000,000,000,000,000,000" + "-" + timerONTime + "," + "OFFTimer!0!0--!" + a;

                        }
                    } else {
                        formatTimerEDCmd = "VT0" + getModeType + "-" + timerNumber + "-" + "000,000,000,000,000,000,000,000,000,000" + "-" + timerONTime + "," + "OFFTimer!0!0--!" + a;
                    }

                    print("OFF TO DIS:" + formatTimerEDCmd);
                } else {
                    timerEnableAndDisable(timerNumber, timerValNum, timerONTime, timerOFFTime, timerONDays);
                }

                longPressAlert();

                return false;
            }
        });
    }


    /**
     * Builds formatTimerEDCmd, the frame that flips a timer's enabled state. It turns the valve
     * list into fixed-width comma fields, converts the on time, toggles the status and picks the
     * layout of the mode.
     */
    private void timerEnableAndDisable(String timerNumber, String timerValNum, String timerONTime, String timerOFFTime, String timerONDays) {
        String dd = GettingData.getValvesNum(timerValNum);
        String[] data = null;
        // With no valves, data stays null and no valve fields are written.
        if (!dd.equals("")) {
            data = dd.split("-");
        }
        StringBuilder e = new StringBuilder();

        if (data != null) {
            if (getModeType.equals("1")) {
                if (cyclicfertienable == 1) {
                    // Writes each valve through numberFormatThree and pads with "000" up to five
                    // fields, or ten outside mode 1 fertigation; two valves plus eight "000"
                    // entries give ten fields with nine commas.
                    for (int i = 0; i < data.length; i++) {
                        e.append(GettingData.numberFormatThree(Integer.parseInt(data[i])));
                        if (i < 4) {
                            e.append(",");
                        }
                    }
                    for (int i = data.length; i < 5; i++) {
                        e.append("000");
                        if (i < 4) {
                            e.append(",");
                        }
                    }

                } else {

                    for (int i = 0; i < data.length; i++) {
                        e.append(GettingData.numberFormatThree(Integer.parseInt(data[i])));
                        if (i < 9) {
                            e.append(",");
                        }
                    }
                    for (int i = data.length; i < 10; i++) {
                        e.append("000");
                        if (i < 9) {
                            e.append(",");
                        }
                    }
                }
            } else {
                for (int i = 0; i < data.length; i++) {
                    e.append(GettingData.numberFormatThree(Integer.parseInt(data[i])));
                    if (i < 9) {
                        e.append(",");
                    }
                }
                for (int i = data.length; i < 10; i++) {
                    e.append("000");
                    if (i < 9) {
                        e.append(",");
                    }
                }
            }
        }
        frameValNum = e.toString();

        if (cyclicfertienable == 1 && frameValNum == "000,000,000,000,000,000,000,000,000,000") {
            frameValNum = "000,000,000,000,000";

        } else {
            frameValNum = e.toString();
        }

        // "06:30" becomes "06 30"; a value without a colon is parsed as an integer and passed
        // through numberFormatSix, and a non-numeric one throws.
        if (timerONTime.contains(":")) {
            String[] txt = timerONTime.split(":");
            frameTime = txt[0] + " " + txt[1];
        } else {
            frameTime = GettingData.numberFormatSix((Integer.parseInt(timerONTime)));
        }

        changeTimerStatus = changeTimerStatus();

        // The frame's backwash flag is "1" only when the group name contains "Backwash".
        backwashNum = "1";
        if (!getGroupName.contains("Backwash")) {
            backwashNum = "0";
        }

        if (getModeType.equals("8") || getModeType.equals("9")) {

            String sensorValNum;
            if ((!dd.equals(""))) {

                // The first 19 characters are five three-character fields and four commas, for
                // example "001,002,000,000,000", so modes 8 and 9 keep only the first five valves.
                sensorValNum = frameValNum.substring(0, 19);

            }
            else {
                sensorValNum = "000,000,000,000,000";
            }
            formatTimerEDCmd = "VT0" + getModeType + "-" + timerNumber + "-" + sensorValNum + "-" + timerONTime + "-" + timerOFFTime + "-" + timerONDays + "," + getGroupName + "!" + backwashNum + "!0--!" + changeTimerStatus;
            llongpresstimerListLocal.add("VT0" + getModeType + timerNumber);

        } else if (getModeType.equals("1") && cyclicfertienable == 1) {
            formatTimerEDCmd = "VT0" + getModeType + "-" + timerNumber + "-" + frameValNum + "-" + frameTime + "," + getGroupName + "!" + backwashNum + "!0--!" + changeTimerStatus + "-" + tank_list + "-" + tank_runtime + "-" + ferti_data;
            llongpresstimerListLocal.add("VT0" + getModeType + timerNumber);

        } else if (getModeType.equals("3")) {
                // The mode 3 off time gets the same colon-to-space change; without a colon the
                // field stays empty.
                String offTimeField= "";
            if (timerOFFTime.contains(":"))
            {
                String[] txt = timerOFFTime.split(":");
                offTimeField = txt[0] + " " + txt[1];
            }

            formatTimerEDCmd = "VT0" + getModeType + "-" + timerNumber + "-" + frameValNum + "-" + frameTime + "-" + offTimeField + "-" + timerONDays + "," + getGroupName + "!" + backwashNum + "!0--!" + changeTimerStatus;
            llongpresstimerListLocal.add("VT0" + getModeType + timerNumber);

        }
       else {
            formatTimerEDCmd = "VT0" + getModeType + "-" + timerNumber + "-" + frameValNum + "-" + frameTime + "," + getGroupName + "!" + backwashNum + "!0--!" + changeTimerStatus;
            llongpresstimerListLocal.add("VT0" + getModeType + timerNumber);

        }
    }

    /**
     * Returns the status a toggle should send: "0" when the timer is now "1" or "2", else "1", so
     * a timer with no status is enabled.
     */
    private String changeTimerStatus() {
        String changeTimerStatus = "1";
        if (checkTimerED.equals("1") || checkTimerED.equals("2")) {
            changeTimerStatus = "0";

        }
        return changeTimerStatus;
    }

    /**
     * Dialog made by alertInitialization for group names, OFF times and renames.
     */
    Dialog dialogOnTimer;

    /**
     * Set by conversionToOffTimer and by tapping an OFF timer; offTimerAlert reads it and clears
     * it.
     */
    boolean checkOffTimerGroup = false;

    /**
     * Sets preproTime to pre_mix plus post_mix from the first entry of the stored JSON array, for
     * example 2 + 3 = 5; no data, "null" or bad JSON gives 4.
     */
    private void prePostMixResponse() {
        String preproPostMixData = "";
        if (JavaBean.getPrePostMixResponse() != null) {
            preproPostMixData = JavaBean.getPrePostMixResponse();
        } else {
            preproPostMixData = "";
        }
        if (preproPostMixData.equals("null") || preproPostMixData.equals("")) {
            preproTime = 4;
        } else {
            try {
                JSONArray jsonArray = new JSONArray(preproPostMixData);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                Integer check_pro_mix = jsonObject.getInt("pre_mix");
                Integer postprommixtime = jsonObject.getInt("post_mix");
                preproTime = postprommixtime + check_pro_mix;
            } catch (JSONException e) {
                e.printStackTrace();
                preproTime = 4;
            }
        }
    }


    /**
     * Runtime list of the timer last tapped, split on dashes or commas.
     */
    String[] tank_runtimearray;

    /**
     * Builds the long-press menu on the shared builder, clearing any earlier title, and keeps it
     * in dialogTimerGroup. Visibility rules run in order and later ones override: the backwash
     * check, the hiding for modes 8 and 9, the per-type options, the mode 1 fertigation label, the
     * hiding for mode 3, then hiding fertigation for Backwash and OFF timers.
     */
    private void longPressAlert() {

        View alertLayout = getLayoutInflater().inflate(R.layout.timer_conversion_layout, null);

        builder.setView(alertLayout);
        builder.setTitle("");
        dialogTimerGroup = builder.create();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialogTimerGroup.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        }
        dialogTimerGroup.show();
        onToOffTimerTV = dialogTimerGroup.findViewById(R.id.onToOffTimerTVID);
        onToBackwashTV =  dialogTimerGroup.findViewById(R.id.onToBackwashTVID);
        changeGroupNameTV =  dialogTimerGroup.findViewById(R.id.changeGroupNameTVID);
        backwashToOnTV =  dialogTimerGroup.findViewById(R.id.backwashToOnTVID);
        backwashToOffTV =  dialogTimerGroup.findViewById(R.id.backwashToOffTVID);
        offToONTimerTV =  dialogTimerGroup.findViewById(R.id.offToONTimerTVID);
        offToBackwashTV =  dialogTimerGroup.findViewById(R.id.offToBackwashTVID);
        EnablefertiTV =  dialogTimerGroup.findViewById(R.id.FertigationTvID);
        timerEDTv =  dialogTimerGroup.findViewById(R.id.timerEDID);
        timerDeleteTV =  dialogTimerGroup.findViewById(R.id.timerDeleteTVID);
        cancelTV =  dialogTimerGroup.findViewById(R.id.cancelTVID);
        onToOffTimerVw =  dialogTimerGroup.findViewById(R.id.onToOffTimerVwID);
        onToBackwashVw =  dialogTimerGroup.findViewById(R.id.onToBackwashVwID);
        changeGroupNameVw =  dialogTimerGroup.findViewById(R.id.changeGroupNameVwID);
        backwashToOnVw =  dialogTimerGroup.findViewById(R.id.backwashToOnVwID);
        backwashToOffVw =  dialogTimerGroup.findViewById(R.id.backwashToOffVwID);
        offToONTimerVw =  dialogTimerGroup.findViewById(R.id.offToONTimerVwID);
        offToBackwashVw =  dialogTimerGroup.findViewById(R.id.offToBackwashVwID);
        timerEDView =  dialogTimerGroup.findViewById(R.id.timerEDViewID);
        FertigationTV =  dialogTimerGroup.findViewById(R.id.FertigationTV);
        EnablefertiTV.setVisibility(View.GONE);
        FertigationTV.setVisibility(View.GONE);


        checkBackwashValve();

        if (getModeType.equals("8") || getModeType.equals("9")) {
            EnablefertiTV.setVisibility(View.GONE);
            FertigationTV.setVisibility(View.GONE);
            onToOffTimerTV.setVisibility(View.GONE);
            backwashToOffTV.setVisibility(View.GONE);
            onToOffTimerVw.setVisibility(View.GONE);
            backwashToOffVw.setVisibility(View.GONE);
        }

        // Group names decide the timer type by substring, so any name containing "Backwash" or
        // "OFFTimer" gets that type's options.
        if (getGroupName.contains("Backwash")) {
            backwashConversionAlert();
        } else if (getGroupName.contains("OFFTimer")) {
            offTimerConversionAlert();
        } else {
            onTimerConversionAlert();


        }
        // In mode 1 with cyclic fertigation the label follows the status: "2" offers Disable
        // Fertigation, anything else Enable Fertigation; for a group named "Backwash" it is hidden
        // again further down.
        if (getModeType.equals(("1"))) {

                if (cyclicfertienable == 1) {
                    if (checkTimerED.equals("2")) {
                        EnablefertiTV.setVisibility(View.VISIBLE);
                        FertigationTV.setVisibility(View.VISIBLE);
                        EnablefertiTV.setText("Disable Fertigation");
                    } else {
                        EnablefertiTV.setVisibility(View.VISIBLE);
                        FertigationTV.setVisibility(View.VISIBLE);
                        EnablefertiTV.setText("Enable Fertigation");
                    }

                }
                else
                    {
                    EnablefertiTV.setVisibility(View.GONE);
                    FertigationTV.setVisibility(View.GONE);
                   }

        }
        if (checkTimerED.equals("1") || checkTimerED.equals("2")) {
            timerEDTv.setText("Disable Timer");
        } else {
            timerEDTv.setText("Enable Timer");
        }

        if (getModeType.equals("3")) {
            onToOffTimerTV.setVisibility(View.GONE);
            backwashToOffTV.setVisibility(View.GONE);
            onToOffTimerVw.setVisibility(View.GONE);
            backwashToOffVw.setVisibility(View.GONE);
            EnablefertiTV.setVisibility(View.GONE);
            FertigationTV.setVisibility(View.GONE);
        }

        if(getGroupName.contains("Backwash") || getGroupName.contains("OFFTimer"))
        {
            EnablefertiTV.setVisibility(View.GONE);
            FertigationTV.setVisibility(View.GONE);
        }


        // Handlers are attached after the visibility changes; hidden items keep theirs but can't
        // be tapped.
        deleteTimerTvClick();
        cancelTvClick();
        onclickTimerEDTv();
        clickEnablefertiTV();

    }


    /**
     * The handler is chosen when the menu is built, from the status loaded by the long press.
     * These paths publish straight through MQTTConnection without the reply countdown, then store
     * the frame locally. frameValNum and frameTime come from the timerEnableAndDisable call of the
     * same long press.
     */
    private void clickEnablefertiTV() {
        if (checkTimerED.equals("2")) {
            EnablefertiTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogTimerGroup.cancel();

                    AlertDialog.Builder builder = new AlertDialog.Builder(TimerGroupDisplay.this);
                    builder.setMessage("Do you want to Disable Fertigation?");
                    builder.setCancelable(false);

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            MQTTConnection.mqttConnect();
                            // The timer number is formatted before being put in the frame, and
                            // groupNum and offTimerUrl are set so addLocalTimerDB stores this
                            // frame under this timer.
                            getTimerNum = GettingData.numberFormatThree(Integer.parseInt(getTimerNum));
                            // Status "1" keeps the timer enabled but with fertigation off, and the
                            // current tank data is kept in the frame.
                            formatTimerEDCmd = "VT01-" + getTimerNum + "-" + frameValNum + "-" + frameTime + "," + getGroupName + "!0!0--!1-" + tank_list + "-" + tank_runtime + "-" + ferti_data;
                            groupNum = getTimerNum;
                            offTimerUrl = formatTimerEDCmd;
                            MQTTConnection.publishCmdMQTT(formatTimerEDCmd, TimerGroupDisplay.this, "");
                            llongpresstimerListLocal.add("VT0" + getModeType + getTimerNum);
                            addLocalTimerDB();

                            dialog.cancel();

                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            });
        } else {


            EnablefertiTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialogTimerGroup.cancel();
                    AlertDialog.Builder builder = new AlertDialog.Builder(TimerGroupDisplay.this);
                    builder.setMessage("Do you want to Enable Fertigation?");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No tank data yet: open the tank setup screen instead of publishing
                            if (tank_list.equals("00,00,00,00,00") && tank_runtime.equals("0000,0000,0000,0000,0000") && ferti_data.equals("00-00-0-0-0000-0000") || TextUtils.isEmpty(tank_list) && TextUtils.isEmpty(tank_runtime) && TextUtils.isEmpty(ferti_data) || tank_list.equals("0-0-0-0-0") && tank_runtime.equals("00-00-00-00-00") && ferti_data.equals("0-0-0-0-00-00") ||
                                    tank_list.equals("00-00-00-00-00") && tank_runtime.equals("0000-0000-0000-0000-0000") && ferti_data.equals("00-00-0-0-00-00")||tank_list.equals("null") && tank_runtime.equals("null") && ferti_data.equals("null")) {

                                // The tank screen gets the on time and tank JSON joined with "@"
                                // and answers under request code 2; an empty or "00:00" run time
                                // is refused.
                                if ((!timerONTime.equals("")) && !timerONTime.equals("00:00")) {

                                    Intent intent = new Intent(TimerGroupDisplay.this, FertigationTankData.class);
                                    intent.putExtra("data", timerONTime + "@" + formTankDataJson());
                                    intent.putExtra("reference", "fertiationcyclic");
                                    intent.putExtra("details", senddetails);
                                    print("//////////////////////////////////////");
                                    print(senddetails);
                                    print("//////////////////////////////////////");
                                    intent.putExtra("timer_status", timer_status);
                                    startActivityForResult(intent, 2);
                                } else {
                                    GettingData.showToast(TimerGroupDisplay.this, "Run Time is not valid Retry again");

                                }
                                dialog.cancel();

                            } else {

                                MQTTConnection.mqttConnect();
                                getTimerNum = GettingData.numberFormatThree(Integer.parseInt(getTimerNum));
                                // Status "2" enables the timer with fertigation, using the tank
                                // data already stored.
                                formatTimerEDCmd = "VT01-" + getTimerNum + "-" + frameValNum + "-" + frameTime + "," + getGroupName + "!0!0--!2-" + tank_list + "-" + tank_runtime + "-" + ferti_data;
                                groupNum = getTimerNum;
                                offTimerUrl = formatTimerEDCmd;

                                MQTTConnection.publishCmdMQTT(formatTimerEDCmd, TimerGroupDisplay.this, "");
                                llongpresstimerListLocal.add("VT0" + getModeType + getTimerNum);
                                addLocalTimerDB();

                                dialog.cancel();

                            }
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogTimerGroup.cancel();
                            dialog.cancel();


                        }
                    });
                    builder.create().show();

                }
            });
        }


    }

    /**
     * Marks the confirm dialog to publish formatTimerEDCmd, with wording that follows the current
     * status.
     */
    private void onclickTimerEDTv() {
        timerEDTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addOrDelete = "ED";
                if (checkTimerED.equals("1") || checkTimerED.equals("2")) {
                    alertAddOffTimer("Do you want to Disable Timer?");
                } else {
                    alertAddOffTimer("Do you want to Enable Timer?");
                }
            }
        });
    }


    /**
     * Turns fertigationCmd1 into the JSON the tank screen reads. Splitting on "-" gives the tank
     * list, the runtime list and then the fertigation fields, of which only the first four are
     * used, as pre_mix, post_mix, simul_seq and bulk_sep; empty input or "null-null-null" gives
     * "noData".
     */
    private String formTankDataJson() {
        if (TextUtils.isEmpty(fertigationCmd1) || fertigationCmd1.equals("null-null-null")) {
            return "noData";
        } else {
            String[] split = fertigationCmd1.split("-");
            JSONObject JsonObj = new JSONObject();
            try {
                JsonObj.put("tank_no", split[0]);
                JsonObj.put("tank_capacity", split[1]);
                JsonObj.put("pre_mix", split[2]);
                JsonObj.put("post_mix", split[3]);
                JsonObj.put("simul_seq", split[4]);
                JsonObj.put("bulk_sep", split[5]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return String.valueOf(JsonObj);
        }


    }


    /**
     * Conversion to backwash is offered only when the valve list has a Backwash valve.
     */
    private void checkBackwashValve() {
        if (!allValves.contains("Backwash")) {
            onToBackwashTV.setVisibility(View.GONE);
            offToBackwashTV.setVisibility(View.GONE);
            onToBackwashVw.setVisibility(View.GONE);
            offToBackwashVw.setVisibility(View.GONE);
        } else {
            onToBackwashTV.setVisibility(View.VISIBLE);
            offToBackwashTV.setVisibility(View.VISIBLE);
            onToBackwashVw.setVisibility(View.VISIBLE);
            offToBackwashVw.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An on timer can become an OFF or backwash timer or be renamed, so the options for converting
     * other types are hidden.
     */
    private void onTimerConversionAlert() {
        backwashToOnTV.setVisibility(View.GONE);
        backwashToOffTV.setVisibility(View.GONE);
        offToONTimerTV.setVisibility(View.GONE);
        offToBackwashTV.setVisibility(View.GONE);
        backwashToOnVw.setVisibility(View.GONE);
        backwashToOffVw.setVisibility(View.GONE);
        offToONTimerVw.setVisibility(View.GONE);
        offToBackwashVw.setVisibility(View.GONE);
        onToOffTimerClick();
        onToBackwashClick();
        changeGroupClick();

    }

    private void onToOffTimerClick() {
        onToOffTimerTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conversionToOffTimer();

            }
        });
    }

    private void onToBackwashClick() {
        onToBackwashTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                conversionToBackwash();

            }
        });
    }

    private void changeGroupClick() {
        changeGroupNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rename dialog replaces the menu; the name loses its spaces and is
                // URL-encoded, and a successful reply triggers a fresh query through
                // makeServiceCall.
                alertInitialization("Change Group Name");
                timerNameAddBtn.setText("Save");
                dialogTimerGroup.cancel();
                timerNameAddBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String typedGroupName = timerGroupNameET.getText().toString();
                        String groupNameStringNoSpace = typedGroupName.replaceAll(" ", "");
                        if (!groupNameStringNoSpace.isEmpty()) {
                            String renameUrl = JavaBean.outside("http://timer-server.example/http.php?action=dcon_timer&method=rename&serial_no=" + unitId + "&group_name=" + Uri.encode(groupNameStringNoSpace) + "&timer_no=" + getTimerNum + "&timer_mode=" + getModeType);

                            makeServiceCall(renameUrl);
                            print(renameUrl);
                            dialogOnTimer.cancel();
                        } else {
                            toastMsg("Enter group name");
                        }

                    }
                });
            }
        });
    }

    /**
     * A backwash timer can become an on or OFF timer; renaming and the on-timer options are
     * hidden.
     */
    private void backwashConversionAlert() {
        hideLabels();

        offToONTimerTV.setVisibility(View.GONE);
        offToBackwashTV.setVisibility(View.GONE);

        offToONTimerVw.setVisibility(View.GONE);
        offToBackwashVw.setVisibility(View.GONE);

        backwashToOnTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conversionToOnTimer();
            }
        });
        backwashToOffTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conversionToOffTimer();
            }
        });


    }

    /**
     * An OFF timer can become an on or backwash timer; renaming and the on-timer options are
     * hidden.
     */
    private void offTimerConversionAlert() {
        hideLabels();

        backwashToOnTV.setVisibility(View.GONE);
        backwashToOffTV.setVisibility(View.GONE);

        backwashToOnVw.setVisibility(View.GONE);
        backwashToOffVw.setVisibility(View.GONE);

        offToONTimerTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conversionToOnTimer();
            }
        });

        offToBackwashTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conversionToBackwash();
            }
        });
    }

    /**
     * Hides the on-timer options and renaming, which the backwash and OFF menus share.
     */
    private void hideLabels() {
        onToOffTimerTV.setVisibility(View.GONE);
        onToBackwashTV.setVisibility(View.GONE);
        changeGroupNameTV.setVisibility(View.GONE);

        onToOffTimerVw.setVisibility(View.GONE);
        onToBackwashVw.setVisibility(View.GONE);
        changeGroupNameVw.setVisibility(View.GONE);
    }

    /**
     * Sets the flag first, so offTimerAlert edits the long-pressed timer rather than adding one.
     */
    private void conversionToOffTimer() {
        checkOffTimerGroup = true;
        offTimerAlert();
        dialogTimerGroup.cancel();
    }

    /**
     * Sets the flag first, so groupNameAlert reuses the long-pressed timer's number.
     */
    private void conversionToOnTimer() {
        conBackwashToOn = "yes";
        groupNameAlert();
        dialogTimerGroup.cancel();
    }

    /**
     * Opens the backwash editor on the existing timer number, passing its fertigation data and
     * status.
     */
    private void conversionToBackwash() {
        Intent intent = new Intent(this, TimerValveDisplay.class);
        intent.putExtra("isSelectedOrAdd", "add");
        intent.putExtra("timerType", "Backwash");
        intent.putExtra("newGroupNum", getOldGroupNum);
        intent.putExtra("result", fertigationCmd1);
        intent.putExtra("timer_status", timer_status);
        startActivity(intent);
        dialogTimerGroup.cancel();
    }


    /**
     * Marks the confirm dialog to publish the delete frame built during the long press.
     */
    private void deleteTimerTvClick() {
        timerDeleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addOrDelete = "longPress";
                alertAddOffTimer("Delete this Timer?");
            }
        });
    }

    private void cancelTvClick() {
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogTimerGroup.cancel();
            }
        });
    }

    /**
     * Tapping a timer loads its values; an OFF timer reopens the time dialog, any other timer
     * opens TimerValveDisplay with the details text and fertigation data.
     */
    private void getClickData() {
        timerAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = recyclerView.getChildLayoutPosition(view);
                getTimerNum = timerListArray.get(position) + "";
                String valDetails = "";
                String onTim = "";
                String offTime = "";
                String groupName = "";
                String onDays = "";
                String details = "";

                try {
                    JSONObject valveObj = cyclicTimerData.getJSONObject(getTimerNum);
                    valDetails = valveObj.getString("valve_details");
                    onTim = valveObj.getString("on_time");
                    runTimeserver=onTim;
                    offTime = valveObj.getString("off_time");
                    onDays = valveObj.getString("on_days");
                    groupName = valveObj.getString("group_name");
                    // Optional keys are read only when present, so without them the values from
                    // the previous timer stay in the fields.
                    if (valveObj.has("timer_status")) {
                        timer_status = valveObj.getString("timer_status");
                    }
                    if (valveObj.has("tank_list")) {
                        tank_list = valveObj.getString("tank_list");
                    }
                    if (valveObj.has("tank_runtime")) {
                        tank_runtime = valveObj.getString("tank_runtime");
                    }
                    if (valveObj.has("ferti_data")) {
                        ferti_data = valveObj.getString("ferti_data");
                    }

                    getOldGroupNum = Integer.parseInt(getTimerNum);

                    try {
                        // Normalises tank data as the long press does; non-numeric entries throw
                        // NumberFormatException, which leaves the values as read from the JSON.
                        if (!TextUtils.isEmpty(tank_list) && !TextUtils.isEmpty(tank_runtime) && !TextUtils.isEmpty(ferti_data)) {

                            String[] tankl = new String[10];

                            if (tank_list.contains("-")) {
                                tankl = tank_list.split("-");
                            } else {
                                tankl = tank_list.split(",");
                            }
                            StringBuilder pp = new StringBuilder();

                            tank_runtimearray = new String[10];
                            if (tank_runtime.contains("-")) {
                                tank_runtimearray = tank_runtime.split("-");
                            } else {
                                tank_runtimearray = tank_runtime.split(",");
                            }
                            StringBuilder ff = new StringBuilder();
                            String[] ft = ferti_data.split("-");
                            StringBuilder dd = new StringBuilder();
                            pp.append(GettingData.numberFormatTwo(Integer.parseInt(tankl[0])) + "," + GettingData.numberFormatTwo(Integer.parseInt(tankl[1])) + "," + GettingData.numberFormatTwo(Integer.parseInt(tankl[2])) + "," + GettingData.numberFormatTwo(Integer.parseInt(tankl[3])) + "," + GettingData.numberFormatTwo(Integer.parseInt(tankl[4])));
                            StringBuilder a = ff.append(GettingData.numberFormatFour(Integer.parseInt(tank_runtimearray[0])) + "," + GettingData.numberFormatFour(Integer.parseInt(tank_runtimearray[1])) + "," + GettingData.numberFormatFour(Integer.parseInt(tank_runtimearray[2])) + "," + GettingData.numberFormatFour(Integer.parseInt(tank_runtimearray[3])) + "," + GettingData.numberFormatFour(Integer.parseInt(tank_runtimearray[4])));

                            dd.append(GettingData.numberFormatTwo(Integer.parseInt(ft[0])) + "-" + GettingData.numberFormatTwo(Integer.parseInt(ft[1])) + "-" + Integer.parseInt(ft[2]) + "-" + Integer.parseInt(ft[3]) + "-" + GettingData.numberFormatFour(Integer.parseInt(ft[4])) + "-" + GettingData.numberFormatFour(Integer.parseInt(ft[5])));

                            String kk = pp.toString();
                            String qq = dd.toString();
                            tank_list = kk;
                            tank_runtime = a.toString();
                            ferti_data = qq;


                            fertigationCmd1 = tank_list + "-" + tank_runtime + "-" + ferti_data;

                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // Stores the selection as group name, "-" and the formatted timer number.
                    JavaBean.setSelectedSensor(groupName + "-" + GettingData.numberFormatThree(Integer.parseInt(getTimerNum)));
                    // With several motors the motor status is appended as a seventh field, for
                    // example "4,1-2-0-0-0,06:30,00:00,0,Garden,0--".
                    if (JavaBeanMultiMotor.isMultiMotor()) {
                        String motorStatus = valveObj.getString("motor_status");
                        details = getTimerNum + "," + valDetails + "," + onTim + "," + offTime + "," + onDays + "," + groupName + "," + motorStatus;
                    } else {
                        details = getTimerNum + "," + valDetails + "," + onTim + "," + offTime + "," + onDays + "," + groupName;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // After a failed lookup the group name stays "", so the on-timer branch runs
                    // with empty details.
                    details = "";
                }
                if (groupName.contains("OFFTimer")) {
                    checkOffTimerGroup = true;
                    getOldGroupNum = Integer.parseInt(getTimerNum);
                    offTimerAlert();
                } else {
                    Intent intent = new Intent(TimerGroupDisplay.this, TimerValveDisplay.class);
                    intent.putExtra("isSelectedOrAdd", "selected");
                    if (groupName.contains("Backwash")) {
                        intent.putExtra("timerType", "Backwash");
                        intent.putExtra("result", fertigationCmd1);
                        intent.putExtra("timer_status", timer_status);
                    } else {
                        intent.putExtra("timerType", "onTimer");
                        intent.putExtra("result", fertigationCmd1);
                        intent.putExtra("timer_status", timer_status);
                    }
                    intent.putExtra("details", details);
                    startActivity(intent);
                }

            }
        });
    }


    /**
     * Single confirm dialog for every publish-and-store action; the action is read from
     * addOrDelete when Yes is pressed, not when the dialog opens.
     */
    private void alertAddOffTimer(String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(title);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (addOrDelete) {
                    case "no":
                        // Deletes every timer of this mode and the local rows; cyclicTimerData
                        // still holds the server entries, so the list shows them until a later
                        // poll reports the change.
                        MQTTConnection.publishCmdMQTT(deleteAllGroupUrl, TimerGroupDisplay.this, "");
                        if (timerDatabase.deleteAllTimerDB(unitId, getModeType)) {
                            GettingData.showToast(TimerGroupDisplay.this, "Local database deleted");
                        }
                        timerListLocal.clear();
                        adapter();

                        break;

                    case "yes":
                        // Publishes the OFF timer or conversion frame and stores it locally so it
                        // appears at once; cancel is wrapped because no name dialog exists when
                        // none was ever created.
                        MQTTConnection.publishCmdMQTT(offTimerUrl, TimerGroupDisplay.this, "");
                        addLocalTimerDB();
                        try {
                            dialogOnTimer.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    case "ED":
                        // The enable or disable frame is published without a local row, so the
                        // list changes once the server reports the new status.
                        MQTTConnection.publishCmdMQTT(formatTimerEDCmd, TimerGroupDisplay.this, "");

                        try {
                            dialogTimerGroup.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                        case "longPress":

                        MQTTConnection.publishCmdMQTT(deleteGroupUrl, TimerGroupDisplay.this, "");

                        // The local row is looked up by the formatted number used when it was
                        // stored. The server entry stays listed until the next poll. The local
                        // rows are reloaded either way, as a row the server confirmed has left
                        // the database but not the list in memory.
                        if (timerDatabase.isTimerStored(unitId, getModeType, GettingData.numberFormatThree(Integer.parseInt(getTimerNum)))) {
                            timerDatabase.deleteSingleTimerDB(unitId, getModeType, GettingData.numberFormatThree(Integer.parseInt(getTimerNum)));
                        }
                        responseFromDB();

                        dialogTimerGroup.cancel();

                        break;

                }
                // Reset after every Yes, so an old action can't run again from a later confirm.
                addOrDelete = "";
            }
        });


        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // No closes the menu behind the confirm; it is wrapped because no menu exists when
                // the confirm came from delete-all or the OFF-time dialog.
                try {
                    dialogTimerGroup.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();


    }

    private void addsharedpref() {
        print(String.valueOf(llongpresstimerListLocal));
    }



    /**
     * Stores the last published frame as a pending row and redraws the list with it. groupNum and
     * offTimerUrl default to the current timer and the enable or disable frame when empty; an
     * existing row for the number is updated, otherwise a new one is inserted.
     */
    private void addLocalTimerDB() {

        if(TextUtils.isEmpty(groupNum))
        {

            groupNum=GettingData.numberFormatThree(Integer.parseInt(getTimerNum));

        }
        if(TextUtils.isEmpty(offTimerUrl))
        {
                offTimerUrl=formatTimerEDCmd;
        }


        // The lookup uses the timer number reformatted by numberFormatThree; groupNum must be
        // numeric text or Integer.parseInt throws.
        boolean checkRow = timerDatabase.isTimerStored(unitId, getModeType, GettingData.numberFormatThree(Integer.parseInt(groupNum)));

        String ffff=offTimerUrl + "@" + GettingData.getCurrentDateTime();
        if (checkRow) {
            timerDatabase.updateTimerDB(unitId, getModeType, groupNum, ffff);
        } else {
            createLocalTimer(unitId, getModeType, groupNum, ffff);

        }
        // Reloading the rows and rebuilding the list makes the new pending entry visible before
        // the server reply.
        responseFromDB();
        storingJSONKeys();


    }


    /**
     * Sends a one-off GET and, on success, ignores the body and sends the select query again so
     * the list shows the change.
     */
    private void makeServiceCall(String url) {

        StringRequest str = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                sendTimerModeUrl();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                toastMsg("please try again later");


            }
        });
        createVolleyObj.add(str);
    }


    private void setupLayout() {
        // A vertical linear list; the item decorations were added in onCreate.
        LinearLayoutManager recyclerViewLayout = new LinearLayoutManager(this);
        recyclerViewLayout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(recyclerViewLayout);
    }

    private void navigationArrow() {
        // Acts only when the support action bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }


    @Override
    public void onBackPressed() {
        // finish is called after super so the screen closes even if the back handling would keep
        // it.
        super.onBackPressed();
        finish();
    }

    /**
     * Debug log under the tag "timerGroupDisplay".
     */
    private void print(String text) {
        Log.d("timerGroupDisplay", text);
    }

    private void toastMsg(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Appends "@" and the current date-time from GettingData to the frame and inserts it as a new
     * row.
     */
    private void createLocalTimer(String unitId, String modeType, String groupNum, String formatTimerEDCmd) {
        String ffff=formatTimerEDCmd + "@" + GettingData.getCurrentDateTime();
        timerDatabase.insertTimer(unitId, modeType, groupNum, ffff);
    }


}
