/*
 * Fetches pressure and flow log rows for one unit over a date range and plots them as a line chart
 * with min, average and max summaries. onCreate reads the range and title from the launching
 * Intent, then formUrl builds the query and makeServiceCall sends it with Volley while a blocking
 * progress dialog shows. A non-empty response goes to DataThread, which parses rows off the main
 * thread into parallel lists indexed by row position, then posts back to the main thread to draw
 * the axis, datasets and statistics. The flow and pressure flags from JavaBean decide which
 * series, labels and summary rows appear, both in the chart and when a point is tapped.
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PressureLineGraph extends AppCompatActivity {
LineChart mChart;
    /**
     * Chart points for each series; x is the row index, so any x maps back to the same position in
     * the string lists below.
     */
    ArrayList<Entry> phEntryList = new ArrayList<>();
    ArrayList<Entry> pressure2EntryList = new ArrayList<Entry>();
    ArrayList<Entry> flowEntryList = new ArrayList<>();
    String fromDate,toDate,unitId,tokenId,timerName;
    TextView phValueTV,minp1TV,avgp1TV,maxp1TV,minp2TV,maxp2TV,avgp2TV,maxfrTV,minfrTV,avgfrTV;
    /**
     * Parallel lists filled by DataThread: position i in each belongs to response row i, which the
     * tap listener and the axis formatter rely on.
     */
    ArrayList<String> phArrayList,dateArrayList,pressure2ArrayList,flowArrayList;
    ProgressDialog progressDialog;
    /**
     * Time-of-day part of each row's dt, used as the x-axis labels and in the reading text.
     */
    final ArrayList<String> timeArrayList = new ArrayList<>();
    SharedPreferences tokenSP;
    /**
     * Created during field initialisation on the main thread, so runnables posted to it from
     * DataThread run on the UI thread where views may be changed.
     */
    Handler handler = new Handler();
    LinearLayout p1LL,p2LL,frLL;
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pressure_line_graph);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intentHere = getIntent();
        fromDate = intentHere.getStringExtra("fromDate");
        toDate = intentHere.getStringExtra("toDate");
        timerName = intentHere.getStringExtra("timerName");
        setTitle(timerName);
        phArrayList =new ArrayList<>();
        dateArrayList = new ArrayList<>();
        pressure2ArrayList=new ArrayList<>();
        flowArrayList = new ArrayList<>();
        p1LL = (LinearLayout) findViewById(R.id.pressure1LLID);
        p2LL = (LinearLayout) findViewById(R.id.pressure2LLID);
        frLL = (LinearLayout) findViewById(R.id.frLLID);
        minp1TV =(TextView) findViewById(R.id.minp1ID);
        avgp1TV =(TextView) findViewById(R.id.avgp1Id);
        maxp1TV = (TextView) findViewById(R.id.maxp1Id);
        minp2TV = (TextView) findViewById(R.id.minp2ID);
        avgp2TV =(TextView) findViewById(R.id.avgp2ID);
        maxp2TV = (TextView) findViewById(R.id.maxp2ID);
        minfrTV = (TextView) findViewById(R.id.minfrID);
        avgfrTV = (TextView) findViewById(R.id.avgfrID);
        maxfrTV = (TextView) findViewById(R.id.maxfrID);

        JavaBean.getFieldName();
        // Unit serial used as the serial_no filter in the query built by formUrl.
        unitId= JavaBean.getUnitId();

        tokenSP = getSharedPreferences("tokenFile",MODE_PRIVATE);
        // Defaults to null when the preference file holds no token.
        tokenId = tokenSP.getString("token",null);
        mChart = (LineChart) findViewById(R.id.PressurelineChartID);

        phValueTV = (TextView)findViewById(R.id.ecphPressureValueTVID);

        // Called last, after every view is bound, because the response callbacks write to mChart
        // and the text views.
        formUrl();
    }

    private void formUrl() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ok", "*");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Quotes are hand-encoded as %27 and spaces as %20; the condition keeps rows whose
        // serial_no equals unitId and whose dt lies between fromDate and toDate inclusive, with
        // both dates inserted exactly as passed in the Intent.
        String string = JavaBean.getIpAddress(this) + "action=query_frame&type=select&table=dcon_pressure&columns="+ jsonObject+"&condition=serial_no=%27"+unitId+"%27" + "%20and%20dt>=%27"+fromDate+"%27" + "%20and%20dt<=%27"+toDate+"%27";
        makeServiceCall(string);
        // The dialog is created right after the request is queued; Volley delivers responses on
        // the main thread, so this call completes before any listener can dismiss it.
        createProgressDialog();
    }

    private void makeServiceCall(String url) {
        StringRequest deviceNoStringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // An empty body means no data: the chart is cleared and no parsing thread
                        // starts.
                        if (response.equals("")){
                            mChart.clear();
                            progressDialog.dismiss();
                        }else {
                            getLogResponse(response);
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(PressureLineGraph.this, "Unable to load data", Toast.LENGTH_SHORT).show();
            }
        });
        // A new queue is made per call and kept in a field so onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(deviceNoStringRequest);
    }

    private void getLogResponse(String response) {
        // Parsing runs on its own thread so the main thread is not blocked while rows are
        // converted.
        DataThread dataThread = new DataThread(response);
        dataThread.start();
    }
    /**
     * Worker that turns the JSON array into the parallel lists and chart entries, then hands all
     * drawing back to the main thread through handler.
     */
    class DataThread extends Thread{
        private String response;
        /**
         * Index of the last parsed row; the posted runnable uses it to show the latest reading. It
         * stays 0 when no rows were parsed.
         */
        int temp = 0;
        DataThread(String response) {
            this.response = response;
        }
        @Override
        public void run() {

            try {
                // The string lists are emptied first so a fresh parse does not mix rows from an
                // earlier response.
                phArrayList.clear();
                dateArrayList.clear();
                pressure2ArrayList.clear();
                flowArrayList.clear();
                timeArrayList.clear();

                JSONArray jsonArray = new JSONArray(response);
                if (jsonArray.length() != 0 && !jsonArray.equals("")){

                    for (int i =0; i<jsonArray.length(); i++){

                        JSONObject object  = jsonArray.getJSONObject(i);
                        // The pressure field carries both readings joined by a hyphen: for
                        // "2.5-3.1", index 0 gives "2.5" for pressure 1 and index 1 gives "3.1"
                        // for pressure 2. A value without a hyphen makes index 1 throw, which ends
                        // the whole parse in the outer catch.
                        phArrayList.add(object.getString("pressure").split("-")[0]);
                        pressure2ArrayList.add(object.getString("pressure").split("-")[1]);
                        // The raw flow_rate is divided by 10 before storing, so "125" is kept as
                        // "12.5".
                        float flowRate = (Float.parseFloat(object.getString("flow_rate"))/10);
                        flowArrayList.add(String.valueOf(flowRate));
                        dateArrayList.add(object.getString("dt"));

                        // dt is split on the space and the part after it kept, so a value ending
                        // in " 14:30:00" yields "14:30:00" as its axis label.
                        String timeValue = (object.getString("dt").split(" ")[1]);
                        timeArrayList.add(timeValue);

                        // Each entry's x is the loop index, tying chart points to list positions;
                        // y is the string just stored, parsed back to a float.
                        phEntryList.add(new Entry((float) i,Float.parseFloat(phArrayList.get(i))));
                        pressure2EntryList.add(new Entry((float) i,Float.parseFloat(pressure2ArrayList.get(i))));
                        flowEntryList.add(new Entry((float) i,Float.parseFloat(flowArrayList.get(i))));
                        temp = i;
                    }
                }

                // The reading text, axis and datasets are changed only inside this runnable, which
                // runs on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (!jsonArray.equals("[]") && !jsonArray.equals("")){

                                // Only the flag pairs 1/1, 1/0 and 0/1 set text; with both flags
                                // "0" the reading text is left unchanged.
                                if (JavaBean.getFlowEnabled().equals("1") && JavaBean.getPressureEnabled().equals("1")) {
                                    phValueTV.setText("Pressure 1 : " + phArrayList.get(temp) + " , Pressure 2 : " + pressure2ArrayList.get(temp) + " , " + "Flow rate : " + flowArrayList.get(temp) + " ,\n Time : " + timeArrayList.get(temp));
                                }else if (JavaBean.getFlowEnabled().equals("1") && JavaBean.getPressureEnabled().equals("0")) {
                                    phValueTV.setText(" Flow rate : " + flowArrayList.get(temp) + " ,\n Time : " + timeArrayList.get(temp));

                                }else if (JavaBean.getFlowEnabled().equals("0") && JavaBean.getPressureEnabled().equals("1")) {
                                    phValueTV.setText("Pressure 1 : " + phArrayList.get(temp) + " , Pressure 2 : " + pressure2ArrayList.get(temp) + " ,\n Time : " + timeArrayList.get(temp));

                                }

                                // The axis formatter is installed before chartSetup so it already
                                // holds timeArrayList when the chart redraws.
                                setXAxis(mChart,timeArrayList);
                                chartSetup();
                            }
                        } catch (Exception e) {
                            // Any exception here, such as the index error from get(temp) when no
                            // rows were parsed, is only printed and the chart is not set up.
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
    protected void onDestroy() {
        // The queue exists only once makeServiceCall has run; stopping it halts its dispatch
        // threads when the screen closes.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home just finishes this screen; homeIconID returns to MotorStatus with
        // FLAG_ACTIVITY_CLEAR_TOP, which removes activities stacked above an existing MotorStatus
        // instance, and then finishes this one.
        switch (item.getItemId()){
            case R.id.home :
                finish();
                break;

            case R.id.homeIconID :
                Intent intentTemp =new Intent(this, MotorStatus.class);
                intentTemp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentTemp);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    private void createProgressDialog(){
        progressDialog =new ProgressDialog(this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    /**
     * Configures the bottom x-axis and its time labels. setLabelCount(7, true) places exactly
     * seven evenly spaced labels, which can fall between rows; the formatter truncates each to a
     * row index. The tap listener is installed here too, so taps show readings only after data has
     * been drawn.
     */
    void setXAxis(LineChart mChart, final ArrayList<String> timeLabels) {
        XAxis xaxis = mChart.getXAxis();
        xaxis.setPosition(XAxis.XAxisPosition.BOTTOM); // set xAxis to bottom
        xaxis.setDrawGridLines(false);
        xaxis.setGranularity(1f); // one label per entry index at most
        xaxis.setLabelCount(7);
        xaxis.setLabelCount(7, true); // force 7 labels
        xaxis.setValueFormatter(new ReportChartXAxisValueFormatter(timeLabels));
        chartClickListener();
    }
    private void chartClickListener() {
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The entry's x is its row index, so it indexes straight into the parallel lists;
                // tapping the point at x 4 shows the fifth row's values and time.
                int temp = (int) e.getX();
                String text = "";
                String phText = phArrayList.get(temp);
                String pressure2Text = pressure2ArrayList.get(temp);
                String flowText = flowArrayList.get(temp);
                String time = timeArrayList.get(temp);
                if (JavaBean.getFlowEnabled().equals("1") && JavaBean.getPressureEnabled().equals("1")) {
                    text = "Pressure 1 : " + phText + " , Pressure 2 : " + pressure2Text + " , " + "Flow rate  :" + flowText + " ,\n Time : " + time;
                } else if (JavaBean.getFlowEnabled().equals("1") && JavaBean.getPressureEnabled().equals("0")) {
                    text = " Flow rate : " + flowText + " ,\n Time : " + time;
                } else if (JavaBean.getFlowEnabled().equals("0") && JavaBean.getPressureEnabled().equals("1")) {
                    text = "Pressure 1 : " + phText + " , Pressure 2 : " + pressure2Text + " ,\n Time : " + time;
                }
                phValueTV.setText(text);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }
    /**
     * Maps an x-axis position to the time label of the row at that index.
     */
    private class ReportChartXAxisValueFormatter implements IAxisValueFormatter
    {

        private List labels;

        private ReportChartXAxisValueFormatter(ArrayList<String> labels) {

            this.labels = labels;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis)
        {

            // Truncates the axis position to a row index, so 3.7 becomes 3. Positions outside the
            // label list, such as negatives or past the last row, throw and render as an empty
            // label.
            int index = (int) value;
            try {
                return String.valueOf(labels.get(index));
            } catch (Exception ignore) {
                return "";
            }
        }

    }

    /**
     * Rounds to one decimal with DecimalFormat's default half-even rounding, using US symbols so
     * the decimal separator is always '.' and the result parses back. The float round trip drops
     * the padding zero: 5.26 formats as "05.3" and is returned as "5.3", while 12.0 returns
     * "12.0".
     */
    public static String numberFormatter(float getNum){
        DecimalFormat formatter = new DecimalFormat("00.0", DecimalFormatSymbols.getInstance(Locale.US));
        float temp = Float.parseFloat(formatter.format(getNum));
        return String.valueOf(temp);
    }
    /**
     * Builds one dataset per enabled series, computes min, average and max from the string lists,
     * and fills or hides the summary rows. Each summarising branch reads index 0 of its lists, so
     * an empty list throws here.
     */
    private void chartSetup() {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        if (JavaBean.getFlowEnabled().equals("1") && JavaBean.getPressureEnabled().equals("1")) {
            LineDataSet lineDataSet = new LineDataSet(phEntryList, "Pressure 1(Bar)");
            lineDataSet.setColor(Color.parseColor("#E66F55"));
            lineDataSet.setLineWidth(1.5f);
            chartDesign(lineDataSet);
            dataSets.add(lineDataSet);

            LineDataSet lineDataSet2 = new LineDataSet(pressure2EntryList, "Pressure 2(Bar)");
            lineDataSet2.setColor(Color.parseColor("#7CFC00"));
            lineDataSet2.setLineWidth(1.5f);
            chartDesign(lineDataSet2);
            dataSets.add(lineDataSet2);

            LineDataSet lineDataSet3 = new LineDataSet(flowEntryList, "Flow Rate(litre/second)");
            lineDataSet3.setColor(Color.parseColor("#23AFF5"));
            lineDataSet3.setLineWidth(1.5f);
            chartDesign(lineDataSet3);
            dataSets.add(lineDataSet3);

            // Min and max start from the first value and the loop widens them; the sum over the
            // count gives the mean. For 2, 4 and 6: min 2, max 6, average 12 / 3 = 4.
            float p1MaxValue = Float.parseFloat(phArrayList.get(0));
            float p1MinValue = Float.parseFloat(phArrayList.get(0));
            float p1Sum = 0;

            for (int i = 0; i < phArrayList.size(); i++) {
                if (Float.parseFloat(phArrayList.get(i)) > p1MaxValue)
                    p1MaxValue = Float.parseFloat(phArrayList.get(i));
                if (Float.parseFloat(phArrayList.get(i)) < p1MinValue)
                    p1MinValue = Float.parseFloat(phArrayList.get(i));
                p1Sum+=Float.parseFloat(phArrayList.get(i));
            }
            float p1AVG = (p1Sum/phArrayList.size());

            //min, max and average of pressure 2..

            float p2MaxValue = Float.parseFloat(pressure2ArrayList.get(0));
            float p2MinValue = Float.parseFloat(pressure2ArrayList.get(0));
            float p2Sum = 0;

            for (int i = 0; i < pressure2ArrayList.size(); i++) {
                if (Float.parseFloat(pressure2ArrayList.get(i)) > p2MaxValue)
                    p2MaxValue = Float.parseFloat(pressure2ArrayList.get(i));
                if (Float.parseFloat(pressure2ArrayList.get(i)) < p2MinValue)
                    p2MinValue = Float.parseFloat(pressure2ArrayList.get(i));
                p2Sum+=Float.parseFloat(pressure2ArrayList.get(i));
            }
            float p2AVG = (p2Sum/pressure2ArrayList.size());


            //min, max and average of flow rate..

            float flowMaxValue = Float.parseFloat(flowArrayList.get(0));
            float flowMinValue = Float.parseFloat(flowArrayList.get(0));
            float frSum = 0;
            for (int i = 0; i < flowArrayList.size(); i++) {
                if (Float.parseFloat(flowArrayList.get(i)) > flowMaxValue)
                    flowMaxValue = Float.parseFloat(flowArrayList.get(i));
                if (Float.parseFloat(flowArrayList.get(i)) < flowMinValue)
                    flowMinValue = Float.parseFloat(flowArrayList.get(i));
                frSum+=Float.parseFloat(flowArrayList.get(i));
            }
            float frAVG = (frSum/flowArrayList.size());

            //setting some comparison values into textviews here..

            minp1TV.setText("Min : "+numberFormatter(p1MinValue));
            avgp1TV.setText("Avg : "+numberFormatter(p1AVG));
            maxp1TV.setText("Max : "+numberFormatter(p1MaxValue));
            minp2TV.setText("Min : "+numberFormatter(p2MinValue));
            avgp2TV.setText("Avg : "+numberFormatter(p2AVG));
            maxp2TV.setText("Max : "+numberFormatter(p2MaxValue));
            minfrTV.setText("Min : "+numberFormatter(flowMinValue));
            avgfrTV.setText("Avg : "+numberFormatter(frAVG));
            maxfrTV.setText("Max : "+numberFormatter(flowMaxValue));

        } else if (JavaBean.getFlowEnabled().equals("1") && JavaBean.getPressureEnabled().equals("0")) {
            LineDataSet lineDataSet3 = new LineDataSet(flowEntryList, "Flow Rate(litre/second)");
            lineDataSet3.setColor(Color.parseColor("#006400"));
            lineDataSet3.setLineWidth(1.5f);
            chartDesign(lineDataSet3);
            dataSets.add(lineDataSet3);

            //min, max and average of flow rate..
            float flowMaxValue = Float.parseFloat(flowArrayList.get(0));
            float flowMinValue = Float.parseFloat(flowArrayList.get(0));
            float frSum = 0;
            for (int i = 0; i < flowArrayList.size(); i++) {
                if (Float.parseFloat(flowArrayList.get(i)) > flowMaxValue)
                    flowMaxValue = Float.parseFloat(flowArrayList.get(i));
                if (Float.parseFloat(flowArrayList.get(i)) < flowMinValue)
                    flowMinValue = Float.parseFloat(flowArrayList.get(i));
                frSum+=Float.parseFloat(flowArrayList.get(i));
            }
            float frAVG = (frSum/flowArrayList.size());

            p1LL.setVisibility(View.GONE);
            p2LL.setVisibility(View.GONE);
            minfrTV.setText("Min : "+numberFormatter(flowMinValue));
            avgfrTV.setText("Avg : "+numberFormatter(frAVG));
            maxfrTV.setText("Max : "+numberFormatter(flowMaxValue));

        } else if (JavaBean.getFlowEnabled().equals("0") && JavaBean.getPressureEnabled().equals("1")) {

            // Pressure only: both pressure datasets are drawn, using different colours from the
            // combined branch, and the flow summary row is hidden at the end.
            LineDataSet lineDataSet = new LineDataSet(phEntryList, "Pressure 1(Bar)");
            lineDataSet.setColor(Color.parseColor("#fc3f3f"));
            lineDataSet.setLineWidth(1.5f);
            chartDesign(lineDataSet);
            dataSets.add(lineDataSet);

            LineDataSet lineDataSet2 = new LineDataSet(pressure2EntryList, "Pressure 2(Bar)");
            lineDataSet2.setColor(Color.parseColor("#34b2ff"));
            lineDataSet2.setLineWidth(1.5f);
            chartDesign(lineDataSet2);
            dataSets.add(lineDataSet2);

            float p1MaxValue = Float.parseFloat(phArrayList.get(0));
            float p1MinValue = Float.parseFloat(phArrayList.get(0));
            float p1Sum = 0;

            for (int i = 0; i < phArrayList.size(); i++) {
                if (Float.parseFloat(phArrayList.get(i)) > p1MaxValue)
                    p1MaxValue = Float.parseFloat(phArrayList.get(i));
                if (Float.parseFloat(phArrayList.get(i)) < p1MinValue)
                    p1MinValue = Float.parseFloat(phArrayList.get(i));
                p1Sum+=Float.parseFloat(phArrayList.get(i));

            }
            float p1AVG = (p1Sum/phArrayList.size());

            //min, max and average of pressure 2..

            float p2MaxValue = Float.parseFloat(pressure2ArrayList.get(0));
            float p2MinValue = Float.parseFloat(pressure2ArrayList.get(0));
            float p2Sum = 0;

            for (int i = 0; i < pressure2ArrayList.size(); i++) {
                if (Float.parseFloat(pressure2ArrayList.get(i)) > p2MaxValue)
                    p2MaxValue = Float.parseFloat(pressure2ArrayList.get(i));
                if (Float.parseFloat(pressure2ArrayList.get(i)) < p2MinValue)
                    p2MinValue = Float.parseFloat(pressure2ArrayList.get(i));
                p2Sum+=Float.parseFloat(pressure2ArrayList.get(i));
            }

            float p2AVG = (p2Sum/pressure2ArrayList.size());

            minp1TV.setText("Min : "+numberFormatter(p1MinValue));
            avgp1TV.setText("Avg : "+numberFormatter(p1AVG));
            maxp1TV.setText("Max : "+numberFormatter(p1MaxValue));
            minp2TV.setText("Min : "+numberFormatter(p2MinValue));
            avgp2TV.setText("Avg : "+numberFormatter(p2AVG));
            maxp2TV.setText("Max : "+numberFormatter(p2MaxValue));
            frLL.setVisibility(View.GONE);

        }

        // With both flags "0", dataSets stays empty and the chart receives empty data.
        // notifyDataChanged recomputes the data's value bounds and notifyDataSetChanged the
        // chart's axes and legend before invalidate redraws.
        LineData lineData = new LineData(dataSets);
        mChart.setData(lineData);
        mChart.getDescription().setEnabled(false);
        ((LineData) mChart.getData()).notifyDataChanged();
        mChart.notifyDataSetChanged();
        mChart.invalidate();
    }

    /**
     * Shared styling for every series: plain lines without per-point value labels, fill or circle
     * markers.
     */
    void chartDesign(LineDataSet lineDataSet){
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawCircles(false);
    }
}
