/*
 * Shows one day of water level readings for a unit as a line chart, with a collapsible calendar in
 * the app bar and previous-day and next-day buttons in the toolbar. Each date change goes through
 * showdate, which clears the lists, moves the calendar and toolbar label to the day, and builds a
 * GET query URL that httpCmdSend issues with Volley. A non-empty JSON array reply is parsed again
 * on a background DataThread. That thread splits each row's comma-separated raw_data into a time
 * and a level, then posts to the main thread to fill the shared lists, label the x axis and draw
 * the chart. The expand field, updated by the app bar offset listener, decides whether taps
 * collapse the calendar or reveal it.
 */
package syrorel.dconproject;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import com.google.android.material.appbar.AppBarLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class wliGraph extends AppCompatActivity {

    LineChart mChart;
    /**
     * Level strings by row index; the same index is the entry's x value and the position in
     * timeArrayList, so chart taps look up both lists with it.
     */
    ArrayList<String> waterLevel;
    ArrayList<String> timeArrayList;
    String wliName;
    LinearLayout graphLL;
    TextView dateTV;
    /**
     * Selected day in yyyy-MM-dd form; every date control rewrites it before showdate splits it on
     * '-'.
     */
    String date,dc;
    private CalendarView calendarView;
    private AppBarLayout appBarLayout1;
    TextView fieldNameTV;
    /**
     * Last vertical offset reported by the app bar: 0 when fully expanded with the calendar
     * showing, negative once it has collapsed at all.
     */
    private int expand;
    private ImageView minusImg,plusImg;
    private LinearLayout dateLL;
    String fieldName;
    String unitId;
    RequestQueue createVolleyObj;
    /**
     * Created during field initialisation on the main thread, so runnables posted from DataThread
     * run on the UI thread.
     */
    Handler handler = new Handler();
    private ProgressDialog progressDialog;
    TextView wliTV;
    /**
     * LineDataSet is built directly on this list, so its contents are what the chart draws.
     */
    ArrayList<Entry> waterLevelEntryList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_wli_graph);
        graphLL =findViewById(R.id.wligraphLLID);
        mChart = (LineChart) findViewById(R.id.wliLineChartID);
        wliTV = findViewById(R.id.wliTVID);
        unitId = JavaBean.getUnitId();
        fieldName = JavaBean.getFieldName();
        waterLevel = new ArrayList<>();
        timeArrayList = new ArrayList<>();
        createVolleyObj = Volley.newRequestQueue(wliGraph.this);
        calendarView = findViewById(R.id.wliLineGraphCalenderView);
        appBarLayout1 = findViewById(R.id.wliLineGraphAppbarLayout);
        Toolbar toolbar =  findViewById(R.id.wliLineGraphToolbar);
        minusImg = (ImageView) toolbar.findViewById(R.id.minuswliPFTLIBtnID);
        plusImg = (ImageView) toolbar.findViewById(R.id.pluswliPFTLIBtnID);
        dateTV = (TextView) toolbar.findViewById(R.id.datewliPFTLTVID);
        fieldNameTV = toolbar.findViewById(R.id.fieldNameToolbarwliPFTVID);
        dateLL = (LinearLayout) toolbar.findViewById(R.id.datewliPFTLLLID);
        fieldNameTV.setText("WLI graph");
        // Keeps only the text before the first space, the date part that showdate later parses.
        date =  GettingData.getDate().split(" ")[0];
        // The first request starts before the dialog exists; Volley delivers replies on the main
        // thread, so no callback can dismiss the dialog before onCreate has returned and created
        // it.
        showdate();
        setSupportActionBar(toolbar);
        //Setting progress dialog
        createProgressDialog();
        appBarLayoutListener();
        calenderView();
        dateTvClick();
        imageViewClick();
    }

    private void createProgressDialog(){
        //Progress dialog
        progressDialog = new ProgressDialog(wliGraph.this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    /**
     * Both buttons move the date one day through GettingData.fromDateMilli, open a new dialog and
     * reload; a fully expanded calendar is collapsed first so the graph comes into view.
     */
    private void imageViewClick(){

        minusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //previous day
                if (expand==0) {
                    appBarLayout1.setExpanded(false);
                }
                date= GettingData.fromDateMilli(date,-1);
                createProgressDialog();
                showdate();
            }
        });

        plusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //next day
                if (expand==0) {
                    appBarLayout1.setExpanded(false);
                }
                date= GettingData.fromDateMilli(date,+1);
                createProgressDialog();
                showdate();
            }
        });
    }

    /**
     * Toggles between calendar and graph: expanded collapses and shows the graph, anything else
     * expands and hides it; the offset listener then keeps visibility matched to the bar as it
     * moves.
     */
    private void dateTvClick(){
        dateLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expand==0) {
                    appBarLayout1.setExpanded(false);
                    graphLL.setVisibility(View.VISIBLE);
                }
                else{
                    appBarLayout1.setExpanded(true);
                    graphLL.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void calenderView(){
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                appBarLayout1.setExpanded(false);
                // CalendarView months count from 0, so one is added to build the yyyy-MM-dd text
                // that showdate expects.
                date=year+"-"+GettingData.numberFormatTwo(month+1) + "-" + GettingData.numberFormatTwo(dayOfMonth);
                showdate();
                createProgressDialog();
            }
        });
    }




    private void appBarLayoutListener(){
        //To hide appbar layout calender view relative layout and show graph and vice versa
        appBarLayout1.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Any collapse gives a negative offset, so the graph becomes visible as soon as
                // the bar starts moving up, not only when fully collapsed.
                expand =verticalOffset;
                if (expand==0){
                    graphLL.setVisibility(View.INVISIBLE);
                }else{
                    graphLL.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    private void showdate(){
        waterLevel.clear();
        timeArrayList.clear();
        String ipAddress = JavaBean.getIpAddress(wliGraph.this);
        //Date display
        String[] dateCon = date.split("-");
        // Any value without three '-' separated numeric parts throws here, before a request is
        // made.
        int year = Integer.parseInt(dateCon[0]);
        int month = Integer.parseInt(dateCon[1]);
        int day = Integer.parseInt(dateCon[2]);
        // java.util.Calendar months also count from 0.
        month = month-1;
        // getInstance starts from the current moment, and only year, month and day are replaced.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month );
        calendar.set(Calendar.DAY_OF_MONTH, day);
        long milli = calendar.getTimeInMillis();
        calendarView.setDate(milli);
        dateTV.setText(GettingData.dateFormat("yyyy-MM-dd","dd MMM yy",date));
        // Asks for rows of this unit's serial number whose dt falls on the chosen day, oldest
        // first; quotes and spaces are written pre-encoded as %27 and %20, while unitId and date
        // go in as they are.
        String url = ipAddress+"action=query_frame&type=select&table=dcon_wli&columns="+formJsonData()+"&condition=serial_no=%27"+unitId+"%27%20and%20date(`dt`)=%27"+date+"%27%20order%20by%20dt%20asc";

        httpCmdSend(url);

    }

    /**
     * Builds {"ok":"*"} and URL-encodes it, giving %7B%22ok%22%3A%22*%22%7D; if the JSON step
     * throws, an empty string is returned and the URL carries an empty columns value.
     */
    private String formJsonData() {
        JSONObject jsonObject = new JSONObject();
        String jsonData = "";
        try {
            jsonObject.put("ok","*");
            jsonData = jsonObject+"";
            jsonData = encodeJsonData(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * format the json string data to url encoded string
     * @param jsonData - JSON data string
     * @return url encoded string
     */
    private String encodeJsonData(String jsonData) {
        // Stays empty only if the UTF-8 charset is rejected, which every Java platform is required
        // to support.
        String encodedUrl="";
        try {
            encodedUrl = URLEncoder.encode(jsonData, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedUrl;
    }


    void httpCmdSend(String url){
        // Clearing first means the previous day's line is gone while the new reply is pending and
        // stays gone if it fails or is empty.
        mChart.clear();
        waterLevelEntryList.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // A day with no rows hides the readout label and leaves the chart
                            // cleared.
                            if (jsonArray.length()==0||jsonArray.equals("")){
                                wliTV.setVisibility(View.GONE);
                            }else {
                                getResponse(response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only closes the dialog, leaving an empty chart with no message.
                progressDialog.dismiss();
                if (progressDialog!=null){
                    progressDialog.dismiss();
                }
            }
        });
        createVolleyObj.add(stringRequest);
    }

    private void getResponse(String response) {
        //Data thread for handling JSON
        DataThread dataThread = new DataThread(response);
        dataThread.start();
    }

    /**
     * Parses one reply off the main thread; temp2 ends as the index of the last row, which is
     * shown as the latest reading.
     */
    class DataThread extends Thread{
        private String response ;
        int temp2=0;

        DataThread(String response){
            this.response = response;
        }
        @Override
        public void run() {
            try {
                // Results collect in local lists and are copied into the shared fields only on the
                // UI thread, so the lists the tap listener reads are never changed from this
                // thread.
                final ArrayList<String> levels = new ArrayList<>();
                final ArrayList<String> times = new ArrayList<>();
                final ArrayList<Entry> entries = new ArrayList<>();
                JSONArray jsonArray=new JSONArray(response);
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                    String rawData = jsonObject.getString("raw_data");
                    // Field 2 of raw_data is split on a space and the second part is kept as the
                    // time, e.g. "X 10:15:00" gives "10:15:00"; field 15 is the level.
                    String time = (rawData.split(",")[2]).split(" ")[1];
                    times.add(time);
                    String level = rawData.split(",")[15];
                    levels.add(level);
                    // x is the row index, which keeps entries aligned with both string lists.
                    entries.add(new Entry(i,
                            Float.parseFloat((levels.get(i))))
                    );
                    temp2=i;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            waterLevel.clear();
                            waterLevel.addAll(levels);
                            timeArrayList.clear();
                            timeArrayList.addAll(times);
                            waterLevelEntryList.clear();
                            waterLevelEntryList.addAll(entries);
                            graphLL.setVisibility(View.VISIBLE);
                            wliTV.setVisibility(View.VISIBLE);
                            mChart.setVisibility(View.VISIBLE);
                            String unit_wli = JavaBean.getUnitWli();
                            String string = "Water Level: "+waterLevel.get(temp2)+" "+unit_wli+"   Time: "+timeArrayList.get(temp2);
                            wliTV.setText(string);
                            // format the data
                            setXAxis(mChart,timeArrayList);
                            chartSetup();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        wliTV.setVisibility(View.GONE);
                        Toast.makeText(wliGraph.this, "Unable to read water level data", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            progressDialog.dismiss();

        }
    }

    /**
     * Granularity 1 keeps the axis from stepping below whole indices; setLabelCount(7, true)
     * forces exactly seven evenly spaced labels, which can land between entries and are then
     * truncated by the formatter.
     */
    void setXAxis(LineChart lineGraph, final ArrayList<String> xAxisValues) {

        final XAxis xAxis = lineGraph.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setLabelCount(7, true);
        xAxis.setValueFormatter(new ReportChartXAxisValueFormatter(xAxisValues));
        chartClickListener();
    }

    /**
     * Maps an axis position to a time label; labels refers to the list passed in, here
     * timeArrayList itself, so later changes to that field show up in the labels.
     */
    private class ReportChartXAxisValueFormatter implements IAxisValueFormatter {

        private List labels;

        private ReportChartXAxisValueFormatter(ArrayList<String> xAxisValues) {
            labels = xAxisValues;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {

            // Casting drops the fraction, so 3.6 reads label 3; an index outside the list falls
            // into the catch and yields an empty label.
            int index = (int) value;

            try {
                return String.valueOf(labels.get(index));
            } catch (Exception e) {
                return "";
            }
        }
    }

    private void chartClickListener(){
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The entry's x equals its row index, so it indexes both string lists directly.
                int index = (int) e.getX();
                String waterL = waterLevel.get(index);
                String time= timeArrayList.get(index);
                wliTV.setVisibility(View.VISIBLE);
                String limit = "Water Level: "+waterL+" "+JavaBean.getUnitWli() +"   Time: "+time;
                wliTV.setText(""+limit);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Rebuilds the chart from scratch with a single data set each time; the two notify calls
     * recompute data and axis bounds before invalidate redraws.
     */
    void chartSetup() {



        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        LineDataSet wliValueLineSet = new LineDataSet(waterLevelEntryList, "water level");
        wliValueLineSet.setColor(Color.parseColor("#7FFF00"));
        wliValueLineSet.setLineWidth(1.5f);
        wliValueLineSet.setValueTextSize(1f);
        chartDesign(wliValueLineSet);
        dataSets.add(wliValueLineSet);

        LineData data = new LineData(dataSets);
        mChart.setData(data);
        mChart.getDescription().setEnabled(false);
        ((LineData) mChart.getData()).notifyDataChanged();
        mChart.notifyDataSetChanged();
        mChart.invalidate();

    }

    /**
     * Turns off value labels, area fill and point markers so only the plain line is drawn.
     */
    void chartDesign(LineDataSet lineDataSet) {
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawCircles(false);
    }

}
