/*
 * Shows a dashboard of units from a server's JSON map, where each top-level key is a serial
 * number. Volley fetches the map once on start, every 30 seconds while in the foreground, and on
 * swipe. The reply is cached in SharedPreferences, and the cache is used when there is no
 * connection. getResponse flattens the map into parallel per-unit lists (live string, slave lists,
 * sixth-packet value), and the adapter and click handler index these by the same position. A tap
 * copies that unit's packets and settings into JavaBean static setters and then opens the
 * single-motor or multi-motor screen.
 */
package syrorel.dconproject;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import syrorel.dconproject.dashboardSettings.DashboardSetting;
import syrorel.dconproject.dashboardSettings.ListAllDevices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity {
    /**
     * Drives the 30-second polling. startTimer creates it and stopTimer cancels and nulls it, so
     * this field holds only the latest Timer.
     */
    private Timer startTimer;
    SharedPreferences tokenSP;
    ProgressDialog progressDialog;
    /**
     * livePacketArrayList gets one "live@timerName" string per unit from the last parse, and
     * sixthPacket gets one value per unit at the same index. secondPacket is only cleared here, in
     * onResume.
     */
    ArrayList<String> livePacketArrayList, secondPacket, sixthPacket;
    String serialNum, ipAddress, versionName,  userLevel, userMobileNo, unitStatusResponse;
    private SearchView searchView;
    RecyclerView recyclerView;
    SharedPreferences sharedPreferences, dashDataSP;
    CustomAdapter customAdapter;
    /**
     * One inner list per unit, at the same index as livePacketArrayList. An inner list holding
     * just "empty" marks a unit with no slaves.
     */
    ArrayList<ArrayList<String>> slaveArrayListTwoDimen; //this is old data
    /**
     * These filtered lists are the ones handed to the adapter. doFilter rebuilds them from the
     * unfiltered lists and keeps all three aligned by index.
     */
    ArrayList<ArrayList<String>> filterSlaveArrayListTwoDimen;
    ArrayList<String> filterLivePacketArray, filterSixthPacket;
    /**
     * Holds the last search text. While it is non-empty, the success handler in makeServiceCall
     * skips parsing and caching, so a poll cannot overwrite the filtered view.
     */
    String isSearchEmpty = "";
    String showUpdateAlert = "yes";  /* this string helps to open alert only once and not more than 1  */
    JavaBean  javaBean;
    /**
     * Serials an admin has selected, read in adminUnits. The LinkedHashSet made in onCreate is
     * replaced by whatever getStringSet returns.
     */
    private Set<String> selectedUnitArrayList;
    /**
     * Comma-joined admin serials built by adminUnits and appended to the dashboard URL.
     */
    StringBuilder formSerialNum;
    /**
     * Created on the main thread, so posting to it moves timer ticks from the Timer thread onto
     * the UI thread.
     */
    final Handler handler = new Handler();
    SwipeRefreshLayout swipeRefreshLayout;
    private ImageView noInternetImg;
    ArrayList<String> serialNumArrayList, fieldNameArrayList;
    private RequestQueue createVolleyObject;
    /**
     * Last parsed unit map, keyed by serial. getJsonData and the click handler read from it.
     */
    JSONObject jsonObject;
    private TimerTask timerTask;
    /**
     * Swipe cooldown flag. It is false while the 10-second countdown runs, so a second swipe in
     * that window only stops the spinner.
     */
    Boolean swiperefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        swipeRefreshLayout = findViewById(R.id.dashRefreshID);
        recyclerView = findViewById(R.id.dashboardRecyclerId);
        noInternetImg = findViewById(R.id.noInternetConnectionImgID);
        setTitle("Dashboard");

        javaBean = new JavaBean();
        selectedUnitArrayList = new LinkedHashSet<>();
        livePacketArrayList = new ArrayList<>();
        filterLivePacketArray = new ArrayList<>();
        slaveArrayListTwoDimen = new ArrayList<>();
        sixthPacket = new ArrayList<>();
        filterSixthPacket = new ArrayList<>();
        secondPacket = new ArrayList<>();
        filterSlaveArrayListTwoDimen = new ArrayList<>();
        // Installed version as a decimal string, compared numerically against the server's value
        // in compareVersion.
        versionName = "1.36";
        createVolleyObject = Volley.newRequestQueue(this);
        serialNumArrayList = new ArrayList<>();
        fieldNameArrayList = new ArrayList<>();

        ipAddress = JavaBean.getIpAddress(this);
        tokenSP = getSharedPreferences("tokenFile", MODE_PRIVATE);
        sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        dashDataSP = getSharedPreferences("DashFile",MODE_PRIVATE);
        userMobileNo = JavaBean.getLoginNumber();
        userLevel = sharedPreferences.getString("userLevel","1");

        // The dialog is shown before any request. It is dismissed by the first response or error,
        // or by adminUnits when no unit is selected.
        createProgressDialog();
        setupLayout();
        getSharedPreference();
        swipeToRefresh();
        // Admins get an extra live_status request here. The dashboard request itself is sent by
        // onStart, which runs after onCreate returns.
        liveUnitDetails();
    }

    /**
     * Wires the pull-to-refresh gesture to an immediate fetch, guarded by the network check and
     * the cooldown flag.
     */
    void swipeToRefresh(){
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (GettingData.checkInternetConnection(Dashboard.this)) {
                        if (swiperefresh) {
                            // Order matters: the cooldown starts first, then the fetch is sent,
                            // then the polling timer is restarted, so the next automatic poll
                            // comes a full 30 seconds after this one.
                            startswiperefreshtimer();
                            sendUrl();
                            stopTimer();
                            startTimer();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                } else {// no internet connection
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }
    /**
     * Runs a 10-second countdown with 1-second ticks. onTick keeps the flag false, and onFinish
     * sets it back to true so swiping works again.
     */
    private void startswiperefreshtimer() {
        new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {
                swiperefresh = false;
            }

            public void onFinish() {
                swiperefresh = true;
            }
        }.start();
    }

    /**
     * Runs each time the activity becomes visible, so returning from a unit screen re-reads the
     * admin selection and sends a fresh request.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.setIconified(true);//this will close search icon and search editText
        }
        JavaBean.setNoTheme(0);
        adminUnits();
        sendUrl();
    }

    /**
     * Only level "0" is treated here. With no selection, it shows an empty list, dismisses the
     * dialog and opens ListAllDevices. For other levels formSerialNum is left untouched.
     */
    void adminUnits() {//this function gets the selectedUnitArrayList of admin
        if (userLevel.equals("0")) { //user = admin
            selectedUnitArrayList = sharedPreferences.getStringSet("selectedUnitArrayList", null);

            if (selectedUnitArrayList == null || selectedUnitArrayList.size() == 0) {

                filterLivePacketArray.clear();
                filterSlaveArrayListTwoDimen.clear();
                if (progressDialog != null)
                    progressDialog.dismiss();
                adapter();
                startActivity(new Intent(this,ListAllDevices.class));
                toastMsg("No Unit Found.Please Select Unit.");

            } else {
                // Example: {"162","16315"} builds "162,16315," and the trailing comma is then
                // removed to give "162,16315".
                Iterator iterator = selectedUnitArrayList.iterator();
                formSerialNum = new StringBuilder();
                while (iterator.hasNext()) {// String.join after api 26
                    String serial = (String) iterator.next();
                    formSerialNum.append(serial).append(",");  //StringBuilder that form serial number
                }
                // The set is non-empty in this branch, so at least one comma exists to delete.
                formSerialNum.deleteCharAt(formSerialNum.lastIndexOf(","));  //remove last comma from string
            }
        }
    }

    /**
     * Builds the dashboard URL from the server base and the stored token. Admins add their joined
     * serials; other levels send the URL without a serial filter.
     */
    void sendUrl() {
        String token = tokenSP.getString("token", null);
        String serverUrl = ipAddress + "action=dashboard&type=otp&p=app&token_id=" + token+"&product=DCON";
        JavaBean.setDashUrl(serverUrl);
        // Only the logged copy has the token replaced by asterisks. The URL kept in JavaBean still
        // contains it.
        print(serverUrl.replace("token_id=" + token, "token_id=***"));
        if (userLevel.equals("0")) {//if user is admin or superadmin add serial number.
            // With no selection nothing is sent. adminUnits has already dismissed the dialog for
            // that case.
            if (selectedUnitArrayList != null && selectedUnitArrayList.size() != 0) {
                serverUrl += "&level=0&serial=" + formSerialNum;  //suppose multiple serial number like 162,16315
                makeServiceCall(serverUrl);//pass string not stringBuilder
            }
        } else {
            makeServiceCall(serverUrl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears all of this app's notifications once the dashboard is in front.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancelAll();
        // The first timed poll runs 30 seconds later; onStart has already sent an immediate
        // request.
        startTimer();

        secondPacket.clear();
        // Resets flags that unit screens may have set, so the next tapped unit starts from
        // defaults.
        JavaBean.setPressureEnabled("");
        JavaBean.setFlowEnabled("");
        JavaBean.setWlimode(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while the activity is not in the foreground, and onResume starts a new
        // Timer.
        stopTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Volley dispatchers, so no queued request is sent after the activity is gone.
        createVolleyObject.stop();
    }

    /**
     * schedule(task, 30000, 30000) first runs after 30 s and then repeats every 30 s. A cancelled
     * Timer cannot be reused, which is why a new one is created each time.
     */
    void startTimer() {
        startTimer = new Timer();
        initializeTimerTask();
        startTimer.schedule(timerTask, 30000, 30000);
    }

    void stopTimer() {
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
    }

    /**
     * A TimerTask can be scheduled only once, so a fresh task is built for every new Timer.
     */
    void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {// run the refresh on the main thread
                    public void run() {
                        sendUrl();
                    }
                });
            }
        };
    }

    private void setupLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Copies the stored mobile number into JavaBean. userMobileNo was read from JavaBean in
     * onCreate before this call.
     */
    private void getSharedPreference() {
        String userMobileNumber = sharedPreferences.getString("userMobileNo", null);
        JavaBean.setLoginNumber(userMobileNumber);

    }

    /**
     * Shared by the dashboard and live_status requests. Both replies go through getResponse, which
     * tells them apart by the "state" key.
     */
    void makeServiceCall(String detailUrl) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, detailUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        // While a search is active, the whole reply is dropped, including the
                        // cache write below.
                        if (isSearchEmpty.equals("")) {
                            getResponse(response);
                            JavaBean.setLoadedfromlocal(false);

                            try {
                                JSONObject obj = new JSONObject(response);
                                // Only unit maps are cached. Status or session replies carry
                                // "state", so an offline fallback never replays one of them.
                                if(!obj.has("state")){// store response in shared Preference if the response has not "state" key.
                                    dashDataSP.edit().putString("dashData",response).apply();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                String errorResponse = error.toString();

                String localData = dashDataSP.getString("dashData","empty");

                // Relies on Volley's NoConnectionError class name appearing in the error's
                // toString.
                if((errorResponse).contains("NoConnection")) {// No Internet

                    if("empty".equals(localData)) {//No Data Stored in Local.
                        if (filterLivePacketArray != null)
                            filterLivePacketArray.clear();
                        else
                            filterLivePacketArray = new ArrayList<>();
                        // Polling stays stopped until onResume or a successful swipe calls
                        // startTimer again.
                        stopTimer();
                        adapter();
                        noInternetImg.setVisibility(View.VISIBLE);
                    }
                    else{// use local data

                        JavaBean.setLoadedfromlocal(true);
                        getResponse(localData);
                    }
                }
                else{
                    // Any other failure, such as a timeout or a server error, is shown raw in a
                    // toast.
                    toastMsg(""+(error));
                }
            }
        });
        // Sets a 10 s timeout with one retry. Volley grows the timeout by 10000 × 1.0, so the
        // retry waits 20 s, and the error listener can fire about 30 s after sending.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        createVolleyObject.add(stringRequest);
    }

    /**
     * Handles two reply shapes. With "state": live_status is kept for the settings screen,
     * session_failed or failed logs out, and other states are ignored. Without "state": the reply
     * is the unit map.
     */
    void getResponse (String response){
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.has("state")) {
                String state = obj.getString("state");
                if (state.equals("live_status")) {
                    unitStatusResponse = response;
                } else if (state.equals("session_failed") || state.equals("failed")) {
                    navigateToLoginPage();
                }
            } else {
                jsonObject = obj;

                // All six lists are rebuilt from scratch. Live and slave lists must stay the same
                // length and in the same order, because the adapter and click handler index them
                // by one position.
                livePacketArrayList.clear();
                filterLivePacketArray.clear();
                slaveArrayListTwoDimen.clear();
                filterSlaveArrayListTwoDimen.clear();
                sixthPacket.clear();
                filterSixthPacket.clear();
                noInternetImg.setVisibility(View.GONE);
                Iterator<String> getSerialNumberList = jsonObject.keys();

                while (getSerialNumberList.hasNext()) {
                    // The field is overwritten on each pass. After the loop it holds the last
                    // unit's serial, which the version, notification and server-time reads below
                    // use.
                    serialNum = getSerialNumberList.next();
                    String timerName = "noGroupName", SixthPacketData = "";
                    JSONObject getJsonSerialNum = jsonObject.getJSONObject(serialNum);
                    // getString returns the text "null" for a JSON null, so a unit with no current
                    // timer keeps "noGroupName".
                    if (!getJsonSerialNum.getJSONObject("timers").getString("current").equals("null")) {
                        timerName = getJsonSerialNum.getJSONObject("timers").getJSONObject("current").getString("timer_name");
                    }
                    String liveData = getJsonSerialNum.getJSONObject("packets").getString("live");
                    String allSixthPacketData = getJsonSerialNum.getJSONObject("packets").getString("6");
                    getJsonSerialNum.getJSONObject("packets").getString("2");

                    // The sixth packet is comma-separated. Field 6 is split on "-" and its first
                    // part is kept, for example "a,b,c,d,e,f,12-34" gives "12". A missing, empty
                    // or "null" packet gives "0".
                    if (allSixthPacketData != null && !allSixthPacketData.equals("") && !allSixthPacketData.equals("null")) {
                        Log.d("packet6",allSixthPacketData);
                        String[] splitSixthPacketData = allSixthPacketData.split(",");
                        String[] pressureRawData = splitSixthPacketData[6].split("-");
                        SixthPacketData = pressureRawData[0];
                        sixthPacket.add(SixthPacketData);

                    } else {
                        SixthPacketData = "0";
                        sixthPacket.add(SixthPacketData);

                    }

                    // Example: live "x,ab-162,..." with timer "T1" becomes "x,ab-162,...@T1". The
                    // suffix joins the last comma field, so earlier fields read later by index
                    // keep their values.
                    String setClickData = liveData + '@' + timerName;
                    livePacketArrayList.add(setClickData); //old data
                    filterLivePacketArray.add(setClickData);//filter data
                    filterSixthPacket.add(SixthPacketData);

                    // Adds exactly one slave list for this unit, keeping it at the same index as
                    // the live entry just added.
                    slaveData(getJsonSerialNum);
                    adapter();
                    onClickGetData();
                }

                // The unit count is added to the title only when more than 6 units are listed.
                if(filterLivePacketArray.size() > 6){
                    setTitle("Dashboard - "+ filterLivePacketArray.size());
                }else{
                    setTitle("Dashboard");
                }

                // This local shadows the field. compareVersion receives the field (installed) and
                // this value (server).
                String versionName = jsonObject.getJSONObject(serialNum).getJSONObject("version").getString("android");
                String notification = jsonObject.getJSONObject(serialNum).getString("notification");
                String serverTime = jsonObject.getJSONObject(serialNum).getString("server_time");

                JavaBean.setServerTime(serverTime);

                // "1" turns push notifications on; any other value turns them off.
                if (notification.equals("1")) {
                    JavaBean.setPushNotification(true);
                } else {
                    JavaBean.setPushNotification(false);
                }compareVersion(this.versionName, versionName);
            }
        } catch (JSONException e) {
            // On a parse failure the adapter is reloaded with whatever the lists held when parsing
            // stopped.
            e.printStackTrace();
            GettingData.showToast(Dashboard.this, "Parsing Error" + e.toString());
            adapter();
        }
    }

    /**
     * Appends one inner list to both outer lists, and both share the same list object. If
     * getJSONArray or a slave read throws, nothing is appended for this unit.
     */
    private void slaveData(JSONObject getJsonSerialNum) {
        ArrayList<String> list = new ArrayList<>();
        try {
            if (getJsonSerialNum.has("slave")) {
                // A JSON null "slave" reads as the text "null" and is treated like a missing key.
                if (!getJsonSerialNum.getString("slave").equals("null")) {// multi motor slave
                    JSONArray jsonSlave = getJsonSerialNum.getJSONArray("slave");
                    for (int j = 0; j < jsonSlave.length(); j++) {
                        list.add(jsonSlave.getJSONObject(j).getString("live"));
                    }
                    // A present but empty array is also stored as ["empty"], so the click
                    // handler's index-0 check sees it as single motor.
                    if (list.isEmpty()) list.add("empty");
                    slaveArrayListTwoDimen.add(list);
                    filterSlaveArrayListTwoDimen.add(list);//this is filter 2D
                } else {
                    list.add("empty");
                    slaveArrayListTwoDimen.add(list);
                    filterSlaveArrayListTwoDimen.add(list);//this is filter 2D
                }
            } else { // no slave key
                list.add("empty");
                slaveArrayListTwoDimen.add(list);
                filterSlaveArrayListTwoDimen.add(list);//this is filter 2D
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Versions are compared as doubles, so "1.36" vs "1.4" gives 1.36 < 1.4 and the alert shows.
     * The alert appears only when the server's version is higher and only the first time in this
     * activity instance.
     */
    private void compareVersion(String appVersionName, String androidVersionName) {
        double mInstalledVersion = Double.parseDouble(appVersionName);
        double mRecentVersion = Double.parseDouble(androidVersionName);

        if (showUpdateAlert.equals("yes")) {
            if ((mInstalledVersion != mRecentVersion)) {
                if (mInstalledVersion < mRecentVersion) {
                    showUpdateAlert = "no";
                    alert("We've got an update for you.\n\nInstalled version: " + appVersionName + "\nNew version: " + androidVersionName);
                }
            }
        }
    }

    /**
     * Removes the login flag, then finishes this activity so Back does not return to the
     * dashboard.
     */
    private void navigateToLoginPage() {
        sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        sharedPreferences.edit().remove("isLogged").apply();
        Intent loginIntent = new Intent(this, LoginPage.class);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Walks a key path: the first key is read from the top-level map, middle keys as nested
     * objects, and the last key as a string. {"162","packets","5"} reads
     * jsonObject["162"]["packets"]["5"]. A missing key or an unset map returns "", and so does a
     * one-key path, because the loop never runs.
     */
    String getJsonData(String[] keyList) {
        String keyData="";
        try {
            JSONObject obj = jsonObject.getJSONObject(keyList[0]);
            for (int i = 1; i < keyList.length; i++) {
                if (i == keyList.length - 1) {
                    keyData= obj.getString(keyList[i]);
                } else {
                    obj = obj.getJSONObject(keyList[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyData;
    }

    /**
     * The decoration and adapter are created on the first call only, so the 20-pixel spacing is
     * not added again. Later calls pass the same filter list objects to reloadData.
     */
    void adapter() {
        if (customAdapter == null) {
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(20));
            customAdapter = new CustomAdapter(this, filterLivePacketArray,filterSlaveArrayListTwoDimen,filterSixthPacket);
            recyclerView.setAdapter(customAdapter);
        } else {
            customAdapter.reloadData(filterLivePacketArray,filterSlaveArrayListTwoDimen,filterSixthPacket);
        }
    }

    private void onClickGetData() {

        customAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The layout position indexes the filtered lists, which are the ones the adapter
                // is showing.
                int position = recyclerView.getChildLayoutPosition(v);
                String clickLiveData = filterLivePacketArray.get(position);
                ArrayList clickSlaveDataArray = filterSlaveArrayListTwoDimen.get(position);

                String[] fallPacketData = clickLiveData.split(",");
                // Live field 1 is split on "-" and its second part is used as the serial key, for
                // example "ab-162" gives "162".
                String[] getUnitId = fallPacketData[1].split("-");
                JavaBean.setUnitId(getUnitId[1]);
                // Runs before the try block, so the version number it sets is in place for the
                // check further below.
                setAllPacketData(getUnitId[1], clickLiveData);


                try {
                    JSONObject getJsonSerialNum = jsonObject.getJSONObject(getUnitId[1]);
                    String currentTimer = getJsonSerialNum.getJSONObject("timers").getString("current");
                    String previousTimer = getJsonSerialNum.getJSONObject("timers").getString("previous");
                    String nextTimer = getJsonSerialNum.getJSONObject("timers").getString("next");
                    String usersName = getJsonSerialNum.getJSONObject("packets").getString("users");
                    String tempSenTyp = getJsonSerialNum.getString("sens_typ");
                    String tempSentoken = getJsonSerialNum.getString("sens_tok");
                    String sensMeth = getJsonSerialNum.getString("sens_meth");
                    // The comma-separated plot list is stored as an ArrayList, one entry per item.
                    String[] sensPlot = getJsonSerialNum.getString("sens_plot").split(",");
                    ArrayList<String> sensPlotAL = new ArrayList<>();
                    for (int i=0;i<sensPlot.length;i++){
                        sensPlotAL.add(sensPlot[i]);
                    }

                    JavaBean.setSensPlot(sensPlotAL);

                    if (!clickSlaveDataArray.get(0).equals("empty")) {
                        ArrayList<String> slaveSerialAL = new ArrayList<>();
                        JSONArray jsonSlave = getJsonSerialNum.getJSONArray("slave");
                        // The master comes first as "serial-name-0", taking the name from live
                        // field 4. Each slave then adds "serial-name-pos", for example
                        // "162-Pump-0" followed by "170-Well-1".
                        slaveSerialAL.add(getUnitId[1]+ "-"+fallPacketData[4]+ "-"+"0");

                        for (int j = 0; j < jsonSlave.length(); j++) {
                            slaveSerialAL.add(jsonSlave.getJSONObject(j).getString("serial")+ "-"+jsonSlave.getJSONObject(j).getString("name")+ "-"+jsonSlave.getJSONObject(j).getString("pos"));
                        }
                        JavaBeanMultiMotor.setSlaveDataArrayList(slaveSerialAL);
                    }

                    JavaBean.setUsersName(usersName);
                    JavaBean.setSensMeth(sensMeth);
                    JavaBean.setSimDetail(getJsonSerialNum.getString("sim"));

                    //get 5th Packet JsonData.
                    String[] keyValue = new String[]{JavaBean.getUnitId(), "packets", "5"};
                    String fifthPacketData = getJsonData(keyValue);
                    JavaBean.setFifthPacket(fifthPacketData);
                    // Example: fifth field "X_V2.5(b)" splits on "_" to "V2.5(b)", then "V" is
                    // removed to give "2.5(b)", then the text before "(" gives "2.5". Versions
                    // under 65 store "0".
                    if(JavaBean.getVersionNumber() >= 65){
                        try {
                            String versionNumber = fifthPacketData.split(",")[4];
                            String[] version2 = versionNumber.split("_");
                            String version3 = version2[1].replace("V","");
                            String version4 = version3.split("\\(")[0];
                            JavaBean.setSoftwareVersion(version4);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            JavaBean.setSoftwareVersion("0");
                        }
                    }else
                        JavaBean.setSoftwareVersion("0");

                    String smsDate = getJsonSerialNum.getString("sms_ex");
                    String gprsDate = getJsonSerialNum.getString("gprs_ex");
                    javaBean.setSmsExpDate(smsDate);
                    javaBean.setGprsExpDate(gprsDate);
                    JavaBean.setCurrentTimer(currentTimer);
                    JavaBean.setPreviousTimer(previousTimer);
                    JavaBean.setNextTimer(nextTimer);

                    JavaBean.setTempSensor(tempSenTyp);
                    JavaBean.setTempSensorToken(tempSentoken);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent;
                // The "empty" marker from slaveData decides whether the single-motor or
                // multi-motor screen opens.
                if(clickSlaveDataArray.get(0).equals("empty")) {// single Motor
                    JavaBeanMultiMotor.setMultiMotor(false);
                    JavaBeanMultiMotor.setMaster(true);
                    intent = new Intent(Dashboard.this, MotorStatus.class);
                }
                else{// multi motor
                    JavaBeanMultiMotor.setMultiMotor(true);
                    intent = new Intent(Dashboard.this, MultiMotorDashboard.class);
                    intent.putStringArrayListExtra("slaveLiveData",clickSlaveDataArray);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Packets 1, 4, 6, 8 and 12 that getJsonData returns as "" are stored as the text "null".
     * Packet 2 is stored as returned.
     */
    private void setAllPacketData(String serialNumVal,String livePacketData) {

        ///setFirstPacket
        String firstPacketData = getJsonData(new String[]{serialNumVal, "packets", "1"});
        if(firstPacketData.equals(""))
            firstPacketData = "null";
        JavaBean.setFirstPacket(firstPacketData);

        ///setSixthPacket
        String sixthPacketData = getJsonData(new String[]{serialNumVal, "packets", "6"});
        if(sixthPacketData.equals(""))
            sixthPacketData = "null";
        JavaBean.setSixthPacket(sixthPacketData);

        ///set2ndPacket
        String secPacketData = getJsonData(new String[]{serialNumVal, "packets", "2"});
        JavaBean.setSecondPacket(secPacketData);

        ///set4thPacket
        String fourthPacket = getJsonData(new String[]{serialNumVal, "packets", "4"});
        if(fourthPacket.equals(""))
            fourthPacket = "null";
        JavaBean.setFourthPacket(fourthPacket);

        ///set8ThPacket
        String eighthPacket = getJsonData(new String[]{serialNumVal, "packets", "8"});
        if(eighthPacket.equals(""))
            eighthPacket = "null";
        JavaBean.setEighthPacket(eighthPacket);

        ///set12ThPacket
        String twoelthPacket = getJsonData(new String[]{serialNumVal, "packets", "12"});
        if(twoelthPacket.equals(""))
            twoelthPacket = "null";
        JavaBean.settwoelthPacket(twoelthPacket);

        JavaBean.setLivePacket(livePacketData);

        // If live field 3 contains "V", that letter becomes "0" before parsing, so "V65" gives
        // "065" and then 65. An empty field or one without "V" defaults to 65.
        String[] splitTwentyPacket = livePacketData.split(",");
        if(!splitTwentyPacket[3].equals("") && splitTwentyPacket[3].contains("V") ) {
            JavaBean.setVersionNumber(Integer.valueOf(Integer.parseInt(splitTwentyPacket[3].replace("V","0"))));
        }
        else
            JavaBean.setVersionNumber(65);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_setting, menu);
        // Retrieve the SearchView and plug it into SearchManager
        // Get the search menu.
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem searchMenu = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenu.getActionView();

        // Links the SearchView to the searchable settings declared for this activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);


        // Submitting and typing both filter immediately. Returning false leaves the SearchView's
        // default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                isSearchEmpty = s;
                doFilter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                isSearchEmpty = s;
                doFilter(s);
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The search item is consumed here; its action view handles the input itself.
        if (id == R.id.action_search) {
            return true;
        }else if (id == R.id.setting) {
            Intent intent = new Intent(Dashboard.this,DashboardSetting.class);
            // Passes the last live_status reply, which is null if none has arrived yet.
            intent.putExtra("unitStatusResponse",unitStatusResponse);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An empty query restores the full lists. Otherwise a unit is kept when live field 4 or field
     * 1 contains the query, ignoring case, so "pu" matches "Pump".
     */
    private void doFilter(String s) {

        ArrayList<String> filterArrayList = new ArrayList<>();
        ArrayList<ArrayList<String>> filterSlaveArrayList = new ArrayList<>();

        filterLivePacketArray.clear();
        filterSlaveArrayListTwoDimen.clear();
        filterSixthPacket.clear();
        if(s.isEmpty() ){
            filterLivePacketArray.addAll(livePacketArrayList);
            filterSlaveArrayListTwoDimen.addAll(slaveArrayListTwoDimen);
            filterSixthPacket.addAll(sixthPacket);

        }else {

            for(String str: livePacketArrayList){
                String[] splitArr = str.split(",");

                String getName = splitArr[4];
                String getUnitId = splitArr[1];
                if(getName.toLowerCase().contains(s.toLowerCase()) || getUnitId.toLowerCase().contains(s.toLowerCase())) {// using contains()
                    filterArrayList.add(str);
                    // indexOf returns the first equal string, so identical live strings all map to
                    // the first one's slave and sixth entries.
                    int position = livePacketArrayList.indexOf(str);

                    filterSlaveArrayList.add(slaveArrayListTwoDimen.get(position));
                    // Sixth values go straight into the filter list, while the other two lists go
                    // through temporaries, yet all three end up in the same order.
                    filterSixthPacket.add(sixthPacket.get(position));
                }
            }
            filterLivePacketArray.addAll(filterArrayList);
            filterSlaveArrayListTwoDimen.addAll(filterSlaveArrayList);

        }
        adapter();// (re)set adapter again once your arraylist is updated


    }

    void createProgressDialog() {
        // Cannot be dismissed by the user, so only the code paths above close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    private void alert(String string) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setMessage(string);
        builder.setCancelable(true);
        // The Update button opens the app's store listing through ACTION_VIEW; Cancel just closes
        // the dialog.
        builder.setPositiveButton("Update",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=syrorel.dconproject");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);

                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reads the level again from LoginFile into a local. Only admins send the request, and the
     * reply reaches unitStatusResponse through makeServiceCall and getResponse.
     */
    private void liveUnitDetails() {
        String token = tokenSP.getString("token", null);
        SharedPreferences  sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        String userLevel = sharedPreferences.getString("userLevel","1");

        if(userLevel.equals("0")) {
            String liveUnitUrl = ipAddress + "action=live_status&p=app&product=DCON&token_id=" + token;
            makeServiceCall(liveUnitUrl);
        }
    }

    private void print(String msg){
        // Debug log under one fixed tag, used for the masked URL.
        Log.d("dashboardPrint",msg);
    }

    void toastMsg(String toastMsg){
        Toast.makeText(this,toastMsg,Toast.LENGTH_SHORT).show();
    }

}
