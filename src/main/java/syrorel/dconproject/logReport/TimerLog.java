/*
 * Shows a unit's timer log for a date range picked on a calendar in a collapsing app bar. onCreate
 * loads today's log; after that, each range the user confirms goes through sendTimerLogUrl, which
 * builds a GET URL, queues it on Volley and opens a blocking progress dialog. The response is
 * parsed as JSON and handed to a new TimerLogAdapter in the RecyclerView. The date label toggles
 * the app bar using the offset the listener last stored in expand, and the lazily built request
 * queue is stopped in onDestroy.
 */
package syrorel.dconproject.logReport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView;
import com.google.android.material.appbar.AppBarLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerLog extends AppCompatActivity {

    private RecyclerView recyclerView;
    TextView noDataTv;
    private TextView dateTV;
    private DateRangeCalendarView dateRangeCalendarView;
    private AppBarLayout appBarLayout;
    private LinearLayout dateLL;
    /**
     * Last vertical offset reported by the AppBarLayout: 0 when fully expanded and negative while
     * it is collapsing or collapsed.
     */
    private int expand;
    TimerLogAdapter timerLogAdapter;
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_log);
        // Locks the screen to portrait so a rotation does not recreate the activity mid-request.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        recyclerView = findViewById(R.id.recyclerViewTimerLog);
        noDataTv = findViewById(R.id.timerLogTvID);
        dateRangeCalendarView = findViewById(R.id.timerLogCalendarDateRangeID);
        appBarLayout = findViewById(R.id.timerLogAppbarLayout);
        Toolbar toolbar = findViewById(R.id.timerLogToolbar);
        dateTV = toolbar.findViewById(R.id.timerLogDateTVID);
        TextView titleTV = toolbar.findViewById(R.id.timerLogFieldNameToolbarTVID);
        dateLL = toolbar.findViewById(R.id.timerLogDateLLID);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleTV.setText("Timer log");
        dateTvClick();
        appBarLayoutListener();
        calenderListener();
        setCalendarRange();
        // Both ends of the range are today, so the first load covers a single day; the string must
        // be in yyyy-MM-dd because sendTimerLogUrl converts from that pattern.
        String strDate = GettingData.getDate();
        sendTimerLogUrl(strDate, strDate);
        // The layout manager can be attached after the request is queued, because the response is
        // delivered later on the main thread, after onCreate has returned.
        setupLayout();
    }

    /**
     * Highlights today as both the start and end of the calendar selection, so the calendar agrees
     * with the initial fetch.
     */
    private void setCalendarRange() {
        final Calendar currentCalender = Calendar.getInstance();
        dateRangeCalendarView.setSelectedDateRange(fromDateMilli(formatDate(currentCalender)), fromDateMilli(formatDate(currentCalender)));
    }

    /**
     * Parses a yyyy-MM-dd string back into a Calendar. The month is reduced by one because
     * Calendar months start at zero, so "…-03-05" gives MONTH 2 and DAY_OF_MONTH 5. The time of
     * day stays at the current time.
     */
    private Calendar fromDateMilli(String Date) {
        String[] dateSpilt = Date.split("-");
        int year = Integer.parseInt(dateSpilt[0]);
        int month = Integer.parseInt(dateSpilt[1]) - 1;
        int oDay = Integer.parseInt(dateSpilt[2]);
        int day = oDay;
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.set(Calendar.YEAR, year);
        selectedCalendar.set(Calendar.MONTH, month);
        selectedCalendar.set(Calendar.DAY_OF_MONTH, day);
        selectedCalendar.add(Calendar.DAY_OF_YEAR, 0);
        return selectedCalendar;
    }

    /**
     * from and to must be yyyy-MM-dd strings, because they go into the query as they are and are
     * also reformatted to dd/MM/yy for the toolbar label, e.g. "dd/MM/yy  -  dd/MM/yy". The base
     * from JavaBean.getIpAddress has the query appended directly, with no separator added here.
     */
    private void sendTimerLogUrl(String from, String to) {
        String url = JavaBean.getIpAddress(TimerLog.this);
        String unitId = JavaBean.getUnitId();
        String timerLogUrl = url + ("action=logs&method=timer_log&serial_no=") + unitId + ("&from=") + from + ("&to=") + to + ("&product=DCON");
        String CurrentDate = GettingData.dateFormat("yyyy-MM-dd", "dd/MM/yy", from);
        String EndDate = GettingData.dateFormat("yyyy-MM-dd", "dd/MM/yy", to);
        String date = CurrentDate + "  -  " + EndDate;
        dateTV.setText(date);
        // The request is queued before the dialog exists, but its callbacks run later on the main
        // thread, so progressDialog is assigned by the time they dismiss it.
        makeServiceCall(timerLogUrl);
        createProgressDialog();
    }

    private void dateTvClick() {
        dateLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An offset of 0 means the bar is fully open, so a tap collapses it; any other
                // offset expands it again.
                if (expand == 0)
                    appBarLayout.setExpanded(false);
                else
                    appBarLayout.setExpanded(true);
            }
        });
    }

    private void appBarLayoutListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                expand = i;
            }
        });

    }

    private void calenderListener() {
        dateRangeCalendarView.setCalendarListener(new DateRangeCalendarView.CalendarListener() {
            @Override
            public void onFirstDateSelected(Calendar startDate) {

            }

            @Override
            public void onDateRangeSelected(Calendar startDate, Calendar endDate) {
                // Formats with the default locale into the same yyyy-MM-dd pattern that
                // sendTimerLogUrl expects.
                final String startDateFormat = formatDate(startDate);
                final String endDateFormat = formatDate(endDate);
                alertdate(startDateFormat, endDateFormat);
            }
        });
    }

    /**
     * Asks for confirmation before fetching. Because the dialog is not cancelable, only Yes or No
     * closes it. Yes collapses the calendar before starting the request.
     */
    private void alertdate(final String startDateFormat1, final String endDateFormat1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TimerLog.this);
        builder.setMessage("Press ok to view log for selected days");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                appBarLayout.setExpanded(false);
                sendTimerLogUrl(startDateFormat1, endDateFormat1);
                dialog.cancel();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private String formatDate(Calendar calendar) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    /**
     * The dialog is not cancelable, so the user is blocked until the response or the error
     * listener dismisses it.
     */
    void createProgressDialog() {
        progressDialog = new ProgressDialog(TimerLog.this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void makeServiceCall(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                getResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                String errorString = error.toString();
                // Classifies the error by its string form, which includes the Volley error class
                // name, e.g. TimeoutError or NoConnectionError. Other errors are shown as their
                // raw text.
                if (errorString.contains("Timeout")) {
                    GettingData.showToast(TimerLog.this, "Please try again..");
                } else if (errorString.contains("NoConnection")) {
                    GettingData.showToast(TimerLog.this, "No Internet Connection");
                } else {
                    GettingData.showToast(TimerLog.this, error.toString());
                }
            }
        });
        // One queue is built on first use and reused for every later fetch.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(TimerLog.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Expects a JSON object with "action" and "log". Only the "timer_log" action is handled. "log"
     * is either the text of a JSON array or "null", since getString turns a JSON null into that
     * string. For "null", an empty adapter clears the old rows and the no-data label is shown. A
     * parse failure is only printed, and the current list stays on screen.
     */
    void getResponse(String response) {
        String action, log;
        Log.d("responseforline", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            action = jsonObject.getString("action");
            if (action.equals("timer_log")) {
                log = jsonObject.getString("log");
                if (!log.equals("null")) {
                    noDataTv.setVisibility(View.GONE);
                    recyclerView.setBackgroundColor(Color.parseColor("#D3D3D3"));
                    // Each array element becomes one row in TimerLogAdapter.
                    JSONArray jsonArray = new JSONArray(log);
                    adapter(jsonArray);
                } else {
                    noDataTv.setVisibility(View.VISIBLE);
                    recyclerView.setBackground(null);
                    JSONArray jsonArray = new JSONArray();
                    adapter(jsonArray);
                }
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void setupLayout() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

    }

    /**
     * Builds a fresh adapter for every response, replacing the previous rows rather than appending
     * to them.
     */
    private void adapter(final JSONArray jsonArrayResponse) {
        timerLogAdapter = new TimerLogAdapter(this, jsonArrayResponse);
        recyclerView.setAdapter(timerLogAdapter);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so no pending request delivers into a destroyed activity;
        // the queue is null only if no fetch was ever queued.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow acts as back. The home icon returns to MotorStatus: CLEAR_TOP removes any
        // activities above an existing MotorStatus instance, and finish closes this screen. Both
        // cases still fall through to the superclass call.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.homeIconID:
                Intent intent = new Intent(TimerLog.this, MotorStatus.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
