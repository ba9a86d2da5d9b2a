/*
 * Shows a unit's motor run log. A server request returns a JSON "log" array whose entries hold
 * three-phase and two-phase runtime strings, and these feed a summary, an arc chart and a list.
 * onCreate first renders any copy cached in the "LoginFile" preferences, or shows a wait dialog if
 * there is none, and then requests the last seven days; the date pickers and send button request a
 * chosen range. getResponse parses a reply, getElectricityMotorTime splits one entry into
 * electricity and motor times, and radioBtnClick draws whichever phase is selected. Tapping a list
 * row reloads the summary from that entry, and the radio buttons switch phase without making a new
 * request.
 */
package syrorel.dconproject.logReport;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import devlight.io.library.ArcProgressStackView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;
import syrorel.dconproject.VerticalSpaceItemDecoration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotorLog extends AppCompatActivity {

    RecyclerView recyclerView;
    MotorLogAdapter motorLogAdapter;
    /**
     * Parsed "log" array from the latest reply; the adapter displays it and row taps index into
     * it.
     */
    JSONArray logJsonArray;
    TextView electricityTimeTv, motorTimeTv,phaseTV,fromDateTv,toDateTv;
    /**
     * whichPhase is "Both", "3 Phase" or "2 Phase"; radioBtnClick sets it and passes it to the
     * adapter.
     */
    String getUnitID,getIpAddress,whichPhase;
    ArcProgressStackView arcProgressStackView;
    RadioButton bothRBtn, threePhaseRBtn, twoPhaseRBtn;
    View upperView, lowerView,electricityVW,motorVW;
    RelativeLayout timeRelativeLayout;
    /**
     * Assigned only in getStoredResponse. storeResponse relies on it, and onCreate guarantees it
     * is set by calling getStoredResponse before sendUrl.
     */
    SharedPreferences sharedPreferences;
    /**
     * Summary times as text, with ':' in place of the server's '.'. While bothElectricityTime is
     * null no entry has been parsed yet, and both radioBtnClick and getResponse stop early in that
     * case.
     */
    String response,bothElectricityTime,bothMotorTime,threePhaseElectricityTime,threePhaseMotorTime,
            twoPhaseElectricityTime,twoPhaseMotorTime;
    ProgressDialog progressDialog;
    RadioGroup radioGroup;
    LinearLayout tableHeaderLL;
    Button dateSelectBtn;
    /**
     * Created lazily on the first request and reused for every later request.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motor_log);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        recyclerView = findViewById(R.id.motorLogRecyclerViewID);
        arcProgressStackView = findViewById(R.id.motorLogARCID);
        timeRelativeLayout = findViewById(R.id.timeRelativeLayoutID);
        tableHeaderLL = findViewById(R.id.tableHeaderLLID);
        radioGroup = findViewById(R.id.radioGroupLayoutID);

        bothRBtn = findViewById(R.id.bothRBtnID);
        threePhaseRBtn = findViewById(R.id.threePhaseRBtnID);
        twoPhaseRBtn = findViewById(R.id.twoPhaseRBtnID);
        electricityVW = findViewById(R.id.electricityVwMLID);
        motorVW = findViewById(R.id.motorVwMLID);
        lowerView = findViewById(R.id.lowerViewID);
        upperView = findViewById(R.id.upperViewID);

        phaseTV = findViewById(R.id.phaseTvMLID);
        electricityTimeTv = findViewById(R.id.electricityTvMLID);
        motorTimeTv = findViewById(R.id.motorTvMLID);

        fromDateTv = findViewById(R.id.motorLogFromDateTVID);
        toDateTv = findViewById(R.id.motorLogToDateTVID);
        dateSelectBtn = findViewById(R.id.motorLogSendBtnID);
        progressDialog = new ProgressDialog(this);

        getIpAddress = JavaBean.getIpAddress(this);
        getUnitID = JavaBean.getUnitId();

        setTitle("Motor Log");
        // Both is the default selection. phaseSensingCheck, called next, selects three-phase
        // instead when phase sensing is on. Both steps must come before getStoredResponse, because
        // radioBtnClick reads the checked state.
        bothRBtn.setChecked(true);
        phaseSensingCheck();
        bothRBtnClick();
        // Cached data is rendered before the network reply arrives, so the screen shows content or
        // the wait dialog while the request runs.
        getStoredResponse();
        threePhaseRBtnClick();
        twoPhaseRBtnClick();
        setupLayout();
        // The initial request covers seven days back from today up to the current date-time
        // supplied by GettingData.
        sendUrl(fromDate(),GettingData.getCurrentDateTime());
        fromAndToDateClickTv();
    }

    private void phaseSensingCheck() {
        boolean phaseSensing = JavaBean.isPhaseSensing();
        // With phase sensing on, only the three-phase option is offered and it is selected;
        // otherwise all three options are shown.
        if (phaseSensing){
            bothRBtn.setVisibility(View.GONE);
            twoPhaseRBtn.setVisibility(View.GONE);
            threePhaseRBtn.setVisibility(View.VISIBLE);
            threePhaseRBtn.setChecked(true);
        } else {
            bothRBtn.setVisibility(View.VISIBLE);
            twoPhaseRBtn.setVisibility(View.VISIBLE);
            threePhaseRBtn.setVisibility(View.VISIBLE);
        }

    }

    private void fromAndToDateClickTv(){
        fromDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFromAndToDate(fromDateTv);
            }
        });
        toDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFromAndToDate(toDateTv);
            }
        });
        dateSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fromDateText = fromDateTv.getText().toString();
                String toDateText = toDateTv.getText().toString();

                // A request is sent only when both dates have text; the two dates are not compared
                // with each other here.
                if (!fromDateText.isEmpty() && !toDateText.isEmpty()){
                    String[] splitFrom = fromDateText.split("/");
                    // Picker text is day/month/year, so the parts are reversed into year-month-day
                    // for the query, the same layout that fromDate produces.
                    String fromDate = splitFrom[2] +"-"+ splitFrom[1] +"-"+ splitFrom[0];

                    String[] splitTo = toDateText.split("/");
                    String toDate = splitTo[2] +"-"+ splitTo[1] +"-"+ splitTo[0];
                    sendUrl(fromDate,toDate);
                }

            }
        });
    }

    private void getFromAndToDate(final TextView textView) {
        final Calendar newCalendar = Calendar.getInstance();

        final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // The picker's month is zero-based, hence the +1 before formatting. The text is
                // written as day/month/year, which the send button later splits on '/'.
                String getMonth = GettingData.numberFormatTwo(monthOfYear + 1);
                String getDay = GettingData.numberFormatTwo(dayOfMonth);
                String selectedDate = getDay + "/" + getMonth + "/" + year;

                textView.setText(selectedDate);
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // The negative button is replaced with a CANCEL label that only dismisses the dialog, and
        // setCancelable(false) stops the back key or outside taps from closing it.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        datePickerDialog.dismiss();
                    }
                });
        datePickerDialog.setCancelable(false);
        datePickerDialog.show();

        // Button colours are set after show() because the dialog's buttons are only available once
        // it has been shown.
        datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.green_color));
        datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.green_color));

    }

    private void bothRBtnClick(){
        bothRBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioBtnClick();
            }
        });
    }

    private void threePhaseRBtnClick(){
        threePhaseRBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioBtnClick();
            }
        });
    }

    private void twoPhaseRBtnClick(){
        twoPhaseRBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioBtnClick();
            }
        });
    }

    /**
     * Fills the summary labels and arc chart with the times of the selected phase, sets
     * whichPhase, and refreshes the list. Both is checked first, then three-phase, and anything
     * else counts as two-phase. Nothing changes until getElectricityMotorTime has filled
     * bothElectricityTime.
     */
    private void radioBtnClick(){
        if (bothElectricityTime == null) {
            return;
        }

        if (bothRBtn.isChecked()) {
                whichPhase = "Both";
                String electivityTime = "Electricity - " + bothElectricityTime;
                String motorTime = "Motor ON - " + bothMotorTime;

                electricityTimeTv.setText(electivityTime);
                motorTimeTv.setText(motorTime);
                createLog(graphData(bothElectricityTime),graphData(bothMotorTime));

        } else if (threePhaseRBtn.isChecked()){
                whichPhase = "3 Phase";
                String electivityTime = "Electricity 3p - " + threePhaseElectricityTime;
                String motorTime = "Motor ON 3p - " + threePhaseMotorTime;
                electricityTimeTv.setText(electivityTime);
                motorTimeTv.setText(motorTime);
                createLog(graphData(threePhaseElectricityTime),graphData(threePhaseMotorTime));

        } else {
                whichPhase = "2 Phase";
                String electivityTime = "Electricity 2p - " + twoPhaseElectricityTime;
                String motorTime = "Motor ON 2p - " + twoPhaseMotorTime;
                electricityTimeTv.setText(electivityTime);
                motorTimeTv.setText(motorTime);
                createLog(graphData(twoPhaseElectricityTime),graphData(twoPhaseMotorTime));

        }
        phaseTV.setText(whichPhase);
        // adapter receives the new whichPhase so the rows follow the selected phase.
        adapter();
    }

    /**
     * Turns time text into an arc progress value by removing the colon and reading the digits as
     * one number. For example, "05:30" gives 530 and (530 + 24) / 24 ≈ 23.08, while "12:00" gives
     * 1224 / 24 = 51. Exactly "00:00" returns 0 rather than (0 + 24) / 24 = 1.
     */
    private float graphData(String time){
        String replaceDot = time.replace(":", "");
        float m = Float.parseFloat(replaceDot);
        float z;
        if (!time.equals("00:00")) {
            z = (m + 24) / 24;
        } else  {
            z = m;
        }
        return z;
    }

    /**
     * Rebuilds both arcs on every call, electricity first and then motor; two-phase uses its own
     * palette, and the other two selections share the default one.
     */
    private void createLog(float electricityTime, float motorTime){
        arcProgressStackView.setDrawWidthDimension(100f);
        ArrayList<ArcProgressStackView.Model> models = new ArrayList<>();
        int undrawnColor = Color.parseColor("#c7d8e2");
        int undrawnColor2 = Color.parseColor("#FFD4EDD1");
        int strokeColor = Color.parseColor("#0084d6");
        int strokeColor2 = Color.parseColor("#3daf2c");
        if (twoPhaseRBtn.isChecked()){
            undrawnColor = Color.parseColor("#e1b997");
            undrawnColor2 = Color.parseColor("#c0c2ee");
            strokeColor = Color.parseColor("#db6c0e");
            strokeColor2 = Color.parseColor("#8085e9");
        }

        models.add(new ArcProgressStackView.Model("Electricity", electricityTime, undrawnColor, strokeColor));
        models.add(new ArcProgressStackView.Model("Motor ON", motorTime, undrawnColor2, strokeColor2));
        arcProgressStackView.setModels(models);
        // Each redraw animates over 3000 ms.
        arcProgressStackView.setAnimationDuration(3000);
        arcProgressStackView.animateProgress();
    }

    private void sendUrl(String fromDate, String toDate){
        // getIpAddress is used directly as the URL prefix, so it must end where the query
        // parameters begin; the dates are inserted without encoding.
        String motorLogUrl = getIpAddress + "action=logs&method=motor_log&serial_no=" + getUnitID
                + "&from=" + fromDate + "&to=" + toDate + "&product=DCON";
        makeServiceCall(motorLogUrl);
    }

    /**
     * Returns the date seven days before now, formatted as yyyy-MM-dd in the device's default
     * locale.
     */
    private String fromDate(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        Calendar calendars = Calendar.getInstance();
        calendars.setTime(date);
        calendars.add(Calendar.DAY_OF_YEAR, -7 );
        return dateFormat.format(calendars.getTime());
    }

    /**
     * Any response containing "null" anywhere is not parsed. It is still stored, replacing the
     * cached copy. On the next launch, getStoredResponse then treats the cache as empty and shows
     * the wait dialog. A network error leaves the cache as it was. All calls share one
     * RequestQueue, which is stopped when the screen is destroyed.
     */
    private void makeServiceCall(String url)  {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The wait dialog is cancelled on both success and error, whether or not
                // getStoredResponse showed it.
                progressDialog.cancel();
                if (!response.contains("null")) {
                    getResponse(response);
                    setupVisibleLayout();
                }
                storeResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();
            }
        });
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);

    }

    private void storeResponse(String response){
        // The key is the unit id plus "motorLog", so each unit keeps its own cached reply; apply()
        // writes asynchronously.
        sharedPreferences.edit().putString(getUnitID + "motorLog", response).apply();
    }

    /**
     * Reveals the phase selector, time summary, list header and dividers; it is called only after
     * a reply without "null" has been parsed.
     */
    private void setupVisibleLayout(){
        radioGroup.setVisibility(View.VISIBLE);
        timeRelativeLayout.setVisibility(View.VISIBLE);
        tableHeaderLL.setVisibility(View.VISIBLE);
        lowerView.setVisibility(View.VISIBLE);
        upperView.setVisibility(View.VISIBLE);
    }

    private void getStoredResponse(){
        sharedPreferences = getSharedPreferences("LoginFile", Context.MODE_PRIVATE);
        // The default "null" makes a missing cache take the same path as a stored reply containing
        // "null".
        response = sharedPreferences.getString(getUnitID + "motorLog", "null");
        if (!response.contains("null")){
            getResponse(response);
            setupVisibleLayout();
        } else {
            progressBar();
        }
    }

    /**
     * radioBtnClick and adapter run even if parsing throws, once summary times have been read
     * at least once. radioBtnClick already creates or
     * reloads the adapter, and onClickGetData must follow because it sets the click on that
     * adapter.
     */
    private void getResponse(String response){
        try {
            JSONObject mainJsonObject = new JSONObject(response);
            logJsonArray = mainJsonObject.getJSONArray("log");
            // Summary times come from the last entry of the array, which is the entry that row 0
            // maps to in onClickGetData.
            getElectricityMotorTime(logJsonArray.length() - 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (bothElectricityTime == null) {
            return;
        }
        /*calling methods*/
        radioBtnClick();
        adapter();
        onClickGetData();
    }

    private void getElectricityMotorTime(int position){
        try {
            // Each runtime string holds two times joined by '-', with electricity before motor;
            // '.' is replaced with ':' so graphData and the labels receive colon-separated text.
            String ph3_runtime = logJsonArray.getJSONObject(position).getString("ph3_runtime").replace(".",":");
            String ph2_runtime = logJsonArray.getJSONObject(position).getString("ph2_runtime").replace(".",":");

            String[] threePhaseSplit = ph3_runtime.split("-");
            String[] twoPhaseSplit = ph2_runtime.split("-");

            threePhaseElectricityTime = threePhaseSplit[0];
            threePhaseMotorTime = threePhaseSplit[1];
            twoPhaseElectricityTime = twoPhaseSplit[0];
            twoPhaseMotorTime = twoPhaseSplit[1];

            // GettingData combines the three-phase and two-phase times to produce both "Both"
            // values.
            bothElectricityTime = GettingData.bothElectAndMotorTime(threePhaseElectricityTime, twoPhaseElectricityTime) ;
            bothMotorTime = GettingData.bothElectAndMotorTime(threePhaseMotorTime, twoPhaseMotorTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onClickGetData(){
        motorLogAdapter.setClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int layoutPosition = recyclerView.getChildLayoutPosition(v);
                // Rows run in reverse array order: with 8 entries, row 0 maps to index 7 and row 7
                // maps to index 0.
                int getArrayPosition = logJsonArray.length() - 1 - layoutPosition;
                getElectricityMotorTime(getArrayPosition);
                // Redraws the summary and chart for the tapped entry under the current phase; the
                // list keeps the same data.
                radioBtnClick();
            }
        });
    }

    private void adapter(){
        // Decorations are added only when the adapter is first created, so repeated loads do not
        // stack extra dividers or spacing.
        if (motorLogAdapter == null){
            motorLogAdapter = new MotorLogAdapter(this, logJsonArray, whichPhase);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(20));
            recyclerView.setAdapter(motorLogAdapter);
        } else {
            motorLogAdapter.reloadLog(logJsonArray, whichPhase);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the shared queue prevents queued requests from being dispatched after the
        // screen has been destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home case uses the inherited onBackPressed. The home icon returns to MotorStatus
        // with FLAG_ACTIVITY_CLEAR_TOP and then finishes this screen.
        switch (item.getItemId()){
            case R.id.home: onBackPressed();
                break;
            case R.id.homeIconID:
                Intent homeIntent = new Intent(this, MotorStatus.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*Layout setup*/

    private void setupLayout(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayout.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /*Progress bar*/
    private void progressBar(){
        // The dialog is not cancelable, so it stays up until makeServiceCall's reply or error
        // handler cancels it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait..");
        progressDialog.show();
    }
}
