/*
 * Shows a bar chart of per-day flow readings for the current unit, fetched over HTTP with Volley.
 * On start it requests the range from six days back up to GettingData.getDate(). After that, the
 * two date text views open pickers and the send button reloads the chart for the picked range.
 * Responses go to getResponse, which fills the shared date and yValues lists and hands them to
 * setYChartValue; those lists and the chart are cleared before each button-triggered request so
 * bars from different ranges are not mixed. One request queue is created on first use and stopped
 * in onDestroy.
 */
package syrorel.dconproject.logReport;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowLog extends AppCompatActivity {

    /**
     * The picked dates are held here as day/month/year text joined by "/", and the send button
     * reads them back from these views.
     */
    TextView fromDateTv, toDateTv;
    Button sendDateBtn;
    private BarChart barChart;
    /**
     * X-axis labels, one per bar and at the same index as its entry in yValues; getResponse fills
     * both lists together and the send button clears both together.
     */
    ArrayList<String> date = new ArrayList<>();
    ArrayList<BarEntry> yValues = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Created on first use in makeServiceCall and reused by later requests; onDestroy stops it and
     * sets it back to null.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_log);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        barChart = findViewById(R.id.flowLogBarChartID);
        fromDateTv = findViewById(R.id.flowLogFromDateTVID);
        toDateTv = findViewById(R.id.flowLogToDateTVID);
        sendDateBtn = findViewById(R.id.flowLogSendBtnID);

        barChart.setDrawBarShadow(false);
        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.animateY(2000);
        barChart.setClickable(false);
        barChart.getAxisRight().setEnabled(false);
        // The request is queued before the dialog is created below; Volley delivers the response
        // on the main thread, so the listener that dismisses the dialog cannot run until onCreate
        // has returned.
        flowLogUrl(fromDate(), GettingData.getDate());
        setTitle("Flow Log");

        createProgressDialog();

        fromAndToDateClickTv();
    }

    private void createProgressDialog() {
        progressDialog = new ProgressDialog(FlowLog.this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void fromAndToDateClickTv() {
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
        sendDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the chart and both lists first keeps the new range's bars from being
                // appended to the old ones; chartSetUp then restores the chart settings and
                // replays the animation.
                barChart.clear();
                date.clear();
                yValues.clear();
                chartSetUp();
                String fromDate = fromDateTv.getText().toString();
                String toDate = toDateTv.getText().toString();
                // Nothing is requested until both dates are picked. Splitting the day/month/year
                // text on "/" gives day, month and year, which are rejoined in year-month-day
                // order to match the format fromDate() sends.
                if (!fromDate.isEmpty() && !toDate.isEmpty()) {
                    String[] from = fromDate.split("/");
                    fromDate = from[2] + "-" + from[1] + "-" + from[0];
                    String[] to = toDate.split("/");
                    toDate = to[2] + "-" + to[1] + "-" + to[0];
                    flowLogUrl(fromDate, toDate);
                }
            }
        });
    }

    /**
     * Re-applies the chart settings from onCreate after a clear, including the two-second Y
     * animation so the new bars grow in again.
     */
    private void chartSetUp() {
        barChart.setDrawBarShadow(false);
        barChart.animateY(2000);
        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.getAxisRight().setEnabled(false);
        barChart.setClickable(false);
    }

    /**
     * Opens a date picker preset to the current date and writes the chosen date into the given
     * text view as day/month/year; the dialog cannot be cancelled by back or an outside tap, only
     * by its buttons.
     */
    private void getFromAndToDate(final TextView textView) {
        Calendar mCalendar = Calendar.getInstance();
        DatePickerDialog mDatePicker = new DatePickerDialog(FlowLog.this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                // DatePicker months are zero-based, so one is added before formatting.
                String mountValueTV = GettingData.numberFormatTwo(selectedmonth + 1);
                String dateValueTV = GettingData.numberFormatTwo(selectedday) + "/" + mountValueTV + "/" + selectedyear;
                textView.setText(dateValueTV);
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        mDatePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mDatePicker.dismiss();
            }
        });
        mDatePicker.setCancelable(false);
        mDatePicker.show();
        // getButton only returns the buttons once show() has built the dialog, so the colouring
        // has to come after show().
        mDatePicker.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.green_color));
        mDatePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.green_color));
    }

    /**
     * Builds the GET URL from the configured server address, the unit serial number and both
     * dates, both expected as year-month-day, then queues it.
     */
    private void flowLogUrl(String fromDate, String toDate) {
        String flowLogUrl = JavaBean.getIpAddress(FlowLog.this) + "action=logs&method=flow_log&serial_no=" + JavaBean.getUnitId() + "&from=" + fromDate + "&to=" + toDate + "&product=DCON";
        makeServiceCall(flowLogUrl);
    }

    /**
     * Returns the date six days before now as yyyy-MM-dd; when the end date is today, the range
     * spans seven days counting both ends.
     */
    private String fromDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, -6);
        return dateFormat.format(cal.getTime());
    }

    /**
     * Reads the "log" array, and the chart is only built when its text is not "[]". A missing
     * "log" key makes getString throw, which lands in the catch below and leaves the chart empty.
     */
    private void getResponse(String response) {
        Log.d("response", response);
        try {
            String totalFLow;
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.optJSONArray("log");
            JSONObject lastObject;
            if (!jsonObject.getString("log").equals("[]")) {
                // The last entry's end_total_flow becomes the chart description, shown as the
                // total for the range.
                lastObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                totalFLow = lastObject.getString("end_total_flow");
                Description description = new Description();
                description.setText("Total Flow : " + totalFLow + " litres");
                description.setTextSize(18);
                barChart.setDescription(description);
                barChart.removeAllViews();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String start_total_flow = jsonArray.getJSONObject(i).getString("start_total_flow");
                    String end_total_flow = jsonArray.getJSONObject(i).getString("end_total_flow");
                    String end_current_flow = jsonArray.getJSONObject(i).getString("end_current_flow");
                    String dt = jsonArray.getJSONObject(i).getString("dt");
                    // This local array shadows the date field, so the field is reached through
                    // this.date below. Splitting a year-month-day value on "-" and joining parts 2
                    // and 1 gives a day/month label.
                    String[] date = dt.split("-");
                    dt = date[2] + "/" + date[1];
                    // Negative flow readings are drawn as zero-height bars; each bar's x is its
                    // array index, which the axis formatter maps back to its label.
                    int flow = Integer.parseInt(end_current_flow);
                    if (flow < 0) {
                        flow = 0;
                    }
                    yValues.add(new BarEntry(i, flow));
                    this.date.add(dt);

                }
                setYChartValue(yValues, this.date);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the entries in one data set labelled "flow" and puts date labels on the bottom axis.
     * Granularity 1 keeps labels on whole x values, and each is cast to an index into date; a
     * value outside the list gets an empty label instead of throwing.
     */
    void setYChartValue(ArrayList<BarEntry> array, final ArrayList<String> date) {
        BarDataSet barDataSet = new BarDataSet(array, "flow");
        BarData data = new BarData(barDataSet);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                try {
                    return date.get((int) value);
                } catch (IndexOutOfBoundsException ex) {
                    return "";
                }

            }
        });

        // invalidate redraws the chart with the new data.
        barChart.setData(data);
        barChart.invalidate();
    }

    /**
     * Sends a GET and hands the body to getResponse on success. Both paths dismiss the progress
     * dialog first; on error the chart is left as it was.
     */
    private void makeServiceCall(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                getResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
            }
        });
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    /**
     * The home id goes back like the back key. The home icon returns to MotorStatus, where
     * CLEAR_TOP removes activities above an existing MotorStatus, and this one finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        /*noinspection SimplifiableIfStatement*/
        if (id == R.id.home) {
            super.onBackPressed();
        } else if (id == R.id.homeIconID) {
            Intent intent = new Intent(FlowLog.this, MotorStatus.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
