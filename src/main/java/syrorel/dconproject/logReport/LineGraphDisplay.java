/*
 * Shows pH and EC readings for the current unit as two line charts, over a date range passed in by
 * the starting Intent. onCreate builds a request URL, and a background DataThread parses the
 * Volley response into parallel lists of pH, EC, timestamp and time-of-day strings, plus chart
 * entries indexed by position. The thread then posts to a main-thread Handler, which shows the
 * latest reading in two text views, installs time labels on both X axes and builds the charts.
 * Tapping a point reads the same lists at that point's index, so the lists and entries must stay
 * aligned.
 */
package syrorel.dconproject.logReport;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineGraphDisplay extends AppCompatActivity {

    ProgressDialog progressDialog;
    String unitId;
    SharedPreferences tokenSP;
    String tokenId;
    LineChart mChart, mChart1;
    TextView phValueTV, ecphValueTv;
    TextView fromDateTv, toDateTv;
    /**
     * Both dates come from the Intent extras "fromDate" and "toDate"; they are shown as given and
     * go unchanged into the request URL.
     */
    String fromDate, toDate;
    /**
     * Parallel lists: index i of each holds the values from the i-th element of the response's
     * "data" array.
     */
    ArrayList<String> phArrayList;
    ArrayList<String> ecArrayList;
    ArrayList<String> dateArrayList;
    /**
     * Entries whose x is the list index, so a selected entry's x can be used to look up its pH or
     * EC text and time.
     */
    ArrayList<Entry> phEntryList = new ArrayList<>();
    ArrayList<Entry> ecEntryList = new ArrayList<>();
    final ArrayList<String> timeArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_graph_display);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        fromDate = intent.getStringExtra("fromDate");
        toDate = intent.getStringExtra("toDate");

        ecArrayList = new ArrayList<>();
        phArrayList = new ArrayList<>();
        dateArrayList = new ArrayList<>();
        String fieldName = JavaBean.getFieldName();
        unitId = JavaBean.getUnitId();

        setTitle(fieldName);
        tokenSP = getSharedPreferences("tokenFile", MODE_PRIVATE);
        tokenId = tokenSP.getString("token", null);

        mChart = findViewById(R.id.lineChartID);
        mChart1 = findViewById(R.id.lineChart2ID);
        fromDateTv = findViewById(R.id.fromdataLGTvID);
        toDateTv = findViewById(R.id.toDateLGTVID);
        ecphValueTv = findViewById(R.id.ecphValueTVID);
        phValueTV = findViewById(R.id.pHvalueTVID);

        fromDateTv.setText("FROM : " + fromDate);
        toDateTv.setText("TO :" + toDate);

        formUrl();
    }

    private void formUrl() {
        // The URL is the configured server address plus the unit serial number and the two dates.
        String url = JavaBean.getIpAddress(this) + "action=ferti_ph&serial_no=" + unitId + "&from=" + fromDate + "&to=" + toDate;
        makeServiceCall(url);
        // The dialog is created right after the request is queued; the response listener runs on
        // the main thread only after onCreate returns, so progressDialog is set by then.
        createProgressDialog();
    }

    private void makeServiceCall(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty body clears both charts; anything else is parsed on a
                        // background thread.
                        if (response.equals("")) {
                            mChart.clear();
                            mChart1.clear();
                            progressDialog.dismiss();
                        } else {
                            getLogResponse(response);
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(LineGraphDisplay.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and runnables posted from DataThread run where views may be touched.
     */
    Handler handler = new Handler();

    private void getLogResponse(String response) {
        DataThread thread = new DataThread(response);
        thread.start();
    }

    /**
     * Parses the response off the main thread, then posts the view updates back through handler,
     * since views may only be changed on the main thread.
     */
    class DataThread extends Thread {
        /**
         * Index of the last parsed reading, used to show the newest pH and EC; stays 0 if "data"
         * is empty.
         */
        int temp = 0;
        private String response;

        DataThread(String response) {
            this.response = response;
        }

        @Override
        public void run() {
            try {
                // The string lists are cleared before each parse so their indices restart at zero.
                phArrayList.clear();
                ecArrayList.clear();
                dateArrayList.clear();
                timeArrayList.clear();
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() != 0 && !jsonArray.equals("")) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject log = jsonArray.getJSONObject(i);
                        String pH = log.getString("ph");
                        phArrayList.add(pH);
                        String ec = log.getString("ec");
                        ecArrayList.add(ec);
                        String date = log.getString("dt");
                        dateArrayList.add(date);
                        String time = log.getString("dt");
                        // The "dt" value is split on a space and the second part, the time,
                        // becomes the axis label; the full value goes into dateArrayList.
                        String[] timeArray = time.split(" ");
                        time = timeArray[1];
                        timeArrayList.add(time);
                        // Entries are built from the values just added, so each entry's x equals
                        // the list index i.
                        phEntryList.add(new Entry(i, Float.parseFloat(phArrayList.get(i))));
                        ecEntryList.add(new Entry(i, Float.parseFloat(ecArrayList.get(i))));
                        temp = i;
                    }
                }
                // The runnable parses the response again, then updates the text views and both
                // charts from the lists filled above.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (!jsonArray.equals("[]") && !jsonArray.equals("")) {
                                // ecphValueTv gets the pH reading and phValueTV the EC reading,
                                // both with the time of the last entry.
                                ecphValueTv.setText("pH VALUE: " + phArrayList.get(temp) + " ," + timeArrayList.get(temp));
                                phValueTV.setText("EC VALUE: " + ecArrayList.get(temp) + " (\u00B5S/cm) ," + timeArrayList.get(temp));
                                setXAxis(mChart,timeArrayList);
                                setXAxis(mChart1,timeArrayList);
                                chartSetup();
                                chartSetup1();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();
        }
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

        if (id == R.id.home) {
            super.finishActivity(1);
        } else if (id == R.id.homeIconID) {
            // Returns to MotorStatus, where CLEAR_TOP removes activities above an existing
            // MotorStatus, and this activity finishes.
            Intent intent = new Intent(LineGraphDisplay.this, MotorStatus.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void createProgressDialog() {
        progressDialog = new ProgressDialog(LineGraphDisplay.this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Puts time labels on the bottom axis of the given chart and attaches both value-selection
     * listeners; because it is called once per chart, each listener is set twice, the second
     * replacing the first.
     */
    void setXAxis(LineChart lineChart, final ArrayList<String> xAxisValues) {
        final XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        // The second call forces exactly seven evenly spaced labels, which can fall between whole
        // x values. With ten points over 0 to 9 they sit every 1.5 and, after the cast in the
        // formatter, show the times at indices 0, 1, 3, 4, 6, 7 and 9.
        xAxis.setLabelCount(7, true);
        xAxis.setValueFormatter(new ReportChartXAxisValueFormatter(xAxisValues));
        chartClickListener();
        chart1ClickListener();
    }

    /**
     * Turns an axis value into a label by truncating it to an index into the given list; any
     * failure, such as an index past the end, yields an empty label.
     */
    private class ReportChartXAxisValueFormatter implements IAxisValueFormatter {
        private List labels;

        private ReportChartXAxisValueFormatter(ArrayList<String> xAxisValues) {
            // The list is kept by reference, so later changes to timeArrayList show up in the
            // labels.
            labels = xAxisValues;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axisBase) {
            String retval;
            try {
                int index = (int) value;
                retval = String.valueOf(labels.get(index));
            } catch (Exception e) {
                retval = "";
            }

            return retval;
        }

    }

    /**
     * Selecting a point on the EC chart writes that point's EC value and time into phValueTV,
     * using the entry's x as the list index.
     */
    private void chart1ClickListener() {
        mChart1.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                int no = (int) e.getX();
                String time = "EC VALUE: " + ecArrayList.get(no) + " (\u00B5S/cm) ," + timeArrayList.get(no);
                phValueTV.setText(time);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Selecting a point on the pH chart writes that point's pH value and time into ecphValueTv,
     * using the entry's x as the list index.
     */
    private void chartClickListener() {
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                int no = (int) e.getX();
                String time = "pH VALUE:" + phArrayList.get(no) + " ," + timeArrayList.get(no);
                ecphValueTv.setText(time);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Builds the pH chart from phEntryList as a red line of width 1.5 with no description text.
     * notifyDataChanged and notifyDataSetChanged make the data and the chart recompute their
     * ranges before invalidate redraws.
     */
    void chartSetup() {

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        LineDataSet lineDataSet = new LineDataSet(phEntryList, "PH");
        lineDataSet.setColor(Color.parseColor("#fc3f3f"));
        lineDataSet.setLineWidth(1.5f);
        chartDesign(lineDataSet);
        dataSets.add(lineDataSet);
        LineData lineData = new LineData(dataSets);
        mChart.setData(lineData);
        mChart.getDescription().setEnabled(false);
        ((LineData) mChart.getData()).notifyDataChanged();
        mChart.notifyDataSetChanged();
        mChart.invalidate();
    }

    /**
     * Same steps as chartSetup, but for the EC chart, using ecEntryList and a blue line.
     */
    void chartSetup1() {

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        LineDataSet lineDataSet = new LineDataSet(ecEntryList, "Ec");
        lineDataSet.setColor(Color.parseColor("#34b2ff"));
        lineDataSet.setLineWidth(1.5f);
        chartDesign(lineDataSet);
        dataSets.add(lineDataSet);

        LineData lineData = new LineData(dataSets);
        mChart1.setData(lineData);
        mChart1.getDescription().setEnabled(false);
        ((LineData) mChart1.getData()).notifyDataChanged();
        mChart1.notifyDataSetChanged();
        mChart1.invalidate();
    }

    /**
     * Leaves only the line: no value labels, no fill and no point circles.
     */
    void chartDesign(LineDataSet lineDataSet) {
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawCircles(false);
    }
}
