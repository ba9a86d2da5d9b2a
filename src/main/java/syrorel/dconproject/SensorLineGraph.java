/*
 * Shows one sensor's readings for a single day as two line charts: one holds three soil readings
 * and two temperatures, and the other holds battery and solar voltage. onCreate wires the views
 * and listeners and then calls showdate, which builds the query URL for the current date and
 * passes it to httpCmdSend. The Volley response is parsed on a DataThread, which fills the shared
 * string lists and Entry lists and then posts a Runnable to the main thread that draws both charts
 * through setXAxis, chartSetup and chartSetup1. The minus and plus buttons and the collapsing
 * calendar change the date, and each change repeats the fetch; tapping a point looks up the same
 * row index in the string lists to fill the text under that chart.
 */
package syrorel.dconproject;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorLineGraph extends AppCompatActivity {
    /**
     * Last vertical offset reported by the app bar; 0 means it is fully expanded with the calendar
     * showing, and any other value means it is collapsing or collapsed. It also starts at 0 before
     * the first callback.
     */
    private int expand;
    private CalendarView calendarView;
    private TextView dateTV, fieldNameTV;
    private LinearLayout dateLL;
    private ImageView minusImg, plusImg;
    private ProgressDialog progressDialog;
    /**
     * Parallel lists with one element per response row, so index i in each list refers to the same
     * reading; the entry lists, the x-axis labels and the click listeners all depend on that
     * alignment.
     */
    ArrayList<String> lowLimit, highLimit, mediumLimit,solarVoltage,tempList;
    ArrayList<String>batteryVoltage,tempLastList;
    TextView sensorTV,batteryTV;
    LinearLayout graphLL;
    ArrayList<String> timeArrayList;
    String fieldName;
    String modeType;
    String date;
    /**
     * Set to 1 when the last response had an empty data array and to 0 otherwise; hide() only
     * reveals the battery chart while it is 0.
     */
    int noData = 0;
    String unitId;
    /**
     * dc comes from the "dcList" extra; any value other than "0" keeps the battery chart hidden in
     * hide().
     */
    String timerNum,sensorName,dc;
    LineChart mChart;
    TextView noDataLL;
    LineChart mChart1;
    private AppBarLayout appBarLayout1;
    RequestQueue createVolleyObj;
    int test = 0;
    String enable = "0";
    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so it posts to the main looper; DataThread uses it to hand chart drawing back to the
     * UI thread.
     */
    Handler handler = new Handler();
    /**
     * Chart points whose x is the row index; DataThread fills them, and httpCmdSend clears them
     * before each new request.
     */
    ArrayList<Entry> lowEntryList = new ArrayList<>();
    ArrayList<Entry> highEntryList = new ArrayList<>();
    ArrayList<Entry> mediumEntryList = new ArrayList<>();
    ArrayList<Entry> batteryEntryList = new ArrayList<>();
    ArrayList<Entry> solarEntryList = new ArrayList<>();
    ArrayList<Entry> tempEntryList = new ArrayList<>();
    ArrayList<Entry> tempLastEntryList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_sensor_line_graph);
        // timerNum must hold an integer string, because showdate parses it into the request URL.
        timerNum = getIntent().getStringExtra("timerNum");
        sensorName = getIntent().getStringExtra("sensorName");
        dc = getIntent().getStringExtra("dcList");
        graphLL = findViewById(R.id.graphLLID);
        mChart = findViewById(R.id.sensorLineChartID);
        mChart1 = findViewById(R.id.batteryLineChartID);
        noDataLL =findViewById(R.id.noDataTVID);
        sensorTV = findViewById(R.id.sensorTVID);
        batteryTV = findViewById(R.id.batteryTVID);
        unitId = JavaBean.getUnitId();
        fieldName = JavaBean.getFieldName();
        lowLimit = new ArrayList<String>();
        highLimit = new ArrayList<String>();
        mediumLimit = new ArrayList<String>();
        solarVoltage = new ArrayList<String>();
        batteryVoltage = new ArrayList<String>();
        timeArrayList = new ArrayList<String>();
        tempList = new ArrayList<String>();
        tempLastList = new ArrayList<String>();
        createVolleyObj = Volley.newRequestQueue(this);
        calendarView = findViewById(R.id.sensorLineGraphCalenderView);
        appBarLayout1 = findViewById(R.id.sensorLineGraphAppbarLayout);
        Toolbar toolbar = findViewById(R.id.sensorLineGraphToolbar);
        minusImg = toolbar.findViewById(R.id.minusSensorPFTLIBtnID);
        plusImg = toolbar.findViewById(R.id.plusSensorPFTLIBtnID);
        dateTV = toolbar.findViewById(R.id.dateSensorPFTLTVID);
        fieldNameTV = toolbar.findViewById(R.id.fieldNameToolbarSensorPFTVID);
        dateLL = toolbar.findViewById(R.id.dateSensorPFTLLLID);
        fieldNameTV.setText(sensorName);
        // Keeps only the part of GettingData.getDate() before the first space; showdate expects
        // this value to split on "-" into year, month and day.
        date = GettingData.getDate().split(" ")[0];
        // showdate sends the request before the progress dialog exists, but Volley delivers its
        // callbacks on the main thread after onCreate has returned, so the dismiss calls find the
        // dialog set.
        showdate();
        setSupportActionBar(toolbar);
        createProgressDialog();
        appBarLayoutListener();
        calenderView();
        dateTvClick();
        imageViewClick();
    }

    /**
     * Each call builds and shows a new non-cancelable dialog and replaces the field, so later
     * dismiss calls act only on the newest one.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(SensorLineGraph.this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    private void imageViewClick() {
        minusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the calendar is open it is collapsed first, so the newly fetched day's
                // charts are visible.
                if(expand == 0){
                    appBarLayout1.setExpanded(false);
                }
                // The date string is replaced with GettingData's result for -1, and showdate then
                // refetches for that value; the plus button does the same with 1.
                date = GettingData.fromDateMilli(date, -1);
                createProgressDialog();
                showdate();
            }
        });
        plusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(expand == 0){
                    appBarLayout1.setExpanded(false);
                }
                date = GettingData.fromDateMilli(date,1);
                createProgressDialog();
                showdate();
            }
        });
    }

    private void dateTvClick() {
        dateLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between the two states: with the calendar open it collapses it and shows
                // the graphs, otherwise it opens the calendar and hides the graphs. The offset
                // listener also sets graphLL as the bar moves.
                if (expand == 0) {
                    appBarLayout1.setExpanded(false);
                    graphLL.setVisibility(View.VISIBLE);
                    hide();
                } else {
                    appBarLayout1.setExpanded(true);
                    graphLL.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void calenderView() {
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView calendarView, int year, int month, int dayofmonth) {
                appBarLayout1.setExpanded(false);
                // CalendarView reports months starting at 0, so 1 is added; the parts are joined
                // as year-month-day because showdate splits on "-" in that order.
                date = year + "-" + GettingData.numberFormatTwo(month + 1) + "-" + GettingData.numberFormatTwo(dayofmonth);
                showdate();
                createProgressDialog();
            }
        });
    }
    private void appBarLayoutListener() {
        appBarLayout1.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // At offset 0 the calendar fills the space and the graph container is hidden; any
                // other offset shows it and lets hide() decide on the battery chart.
                expand = verticalOffset;
                if (expand == 0) {
                    graphLL.setVisibility(View.INVISIBLE);
                } else {
                    graphLL.setVisibility(View.VISIBLE);
                    hide();
                }
            }
        });
    }
    private void showdate() {
        // The string lists are emptied here and again in DataThread.run before refilling, so rows
        // from the previous day never mix with the new ones.
        lowLimit.clear();
        highLimit.clear();
        mediumLimit.clear();
        batteryVoltage.clear();
        solarVoltage.clear();
        timeArrayList.clear();
        tempList.clear();
        tempLastList.clear();
        SharedPreferences prefs = this.getSharedPreferences(
                "tokenFile", Context.MODE_PRIVATE);
        String tokenId = prefs.getString("token", null);
        String ipAddress = JavaBean.getIpAddress(this);
        // Turns the date string into a Calendar so the calendar widget highlights the same day
        // after a button press. A month part of 03 is stored as MONTH 2, because Calendar months
        // also start at 0; the time of day stays at the current time.
        String[] dateValues = date.split("-");
        int yearValue = Integer.parseInt(dateValues[0]);
        int monthValue = Integer.parseInt(dateValues[1]) - 1;
        int dayValue = Integer.parseInt(dateValues[2]);
        Calendar calendar = Calendar.getInstance();
        calendar.set(YEAR, yearValue);
        calendar.set(MONTH, monthValue);
        calendar.set(DAY_OF_MONTH, dayValue);
        long milliTime = calendar.getTimeInMillis();
        calendarView.setDate(milliTime);
        dateTV.setText(GettingData.dateFormat("yyyy-MM-dd", "dd MMM yy", date));
        // timerNum goes through Integer.parseInt, so a value such as "03" is sent as 3, and a
        // non-numeric value throws before any request is queued.
        String url = ipAddress + "action=timer_sensor&serial_no=" + unitId + "&date=" + date + "&sensor_no="+Integer.parseInt(timerNum)+"&token_id="+tokenId;
        httpCmdSend(url);
    }
    void httpCmdSend(String url) {
        // Charts and entry lists are emptied before the request, so an empty or failed response
        // leaves blank charts instead of the previous day's lines.
        mChart1.clear();
        mChart.clear();
        batteryEntryList.clear();
        lowEntryList.clear();
        highEntryList.clear();
        mediumEntryList.clear();
        solarEntryList.clear();
        tempEntryList.clear();
        tempLastEntryList.clear();
        StringRequest putRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed as soon as any reply arrives, before parsing.
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            JSONArray jsonArray = jsonObj.getJSONArray("data");
                            // An empty data array only hides both text views and sets noData; any
                            // other array is parsed again on a worker thread in getResponse.
                            if ((jsonArray.length() == 0) || (jsonArray.equals(""))) {
                                batteryTV.setVisibility(View.GONE);
                                sensorTV.setVisibility(View.GONE);
                                noData = 1;
                            } else {
                                getResponse(response);
                                noData = 0;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the dialog is dismissed and nothing else
                        // changes, so the charts stay cleared.
                        progressDialog.dismiss();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
        createVolleyObj.add(putRequest);
    }
    private void getResponse(String response) {
        // Parsing runs on its own thread; DataThread posts the drawing back through handler once
        // the lists are full.
        DataThread dataThread = new DataThread(response);
        dataThread.start();
    }
    private void hide() {
        // Whenever dc is not "0" the battery chart and text stay hidden. Otherwise they are shown
        // only while noData is 0, and when noData is 1 their visibility is left unchanged.
        if (!dc.equals("0")) {
            enable ="1";
            mChart1.setVisibility(View.GONE);
            batteryTV.setVisibility(View.GONE);
        } else if (noData == 0) {
            mChart1.setVisibility(View.VISIBLE);
            batteryTV.setVisibility(View.VISIBLE);
        }
    }
    class DataThread extends Thread {
        /**
         * temp2 ends up as the index of the last parsed row, which the posted Runnable uses to
         * show the latest reading in both text views.
         */
        private String response;int temp2 = 0;
        DataThread(String data) {
            this.response = data;
        }
        public void run() {
            try {
                // Only the string lists are cleared here; the entry lists are emptied in
                // httpCmdSend before the request, and the loop relies on that.
                lowLimit.clear();
                highLimit.clear();
                mediumLimit.clear();
                batteryVoltage.clear();
                solarVoltage.clear();
                timeArrayList.clear();
                tempList.clear();
                tempLastList.clear();
                JSONObject jsonObj = new JSONObject(response);
                JSONArray jsonArray = jsonObj.getJSONArray("data");
                if ((jsonArray.length() == 0) || (jsonArray.equals(""))) {
                    batteryTV.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object;
                        object = jsonArray.getJSONObject(i);
                        // Each row's "data" value is "!"-separated. Field 0 is a timestamp whose
                        // part after the first space becomes the x label, fields 2 to 4 are the
                        // three readings, 6 and 7 are the voltages, and 11 and 12 are optional
                        // temperatures.
                        String data = object.getString("data");
                        String[] dataArray = data.split("!");
                        String time = dataArray[0];
                        String timeSubString = time.split(" ")[1];
                        timeArrayList.add(timeSubString);
                        // readings of 240 or of 255 and above are plotted as 0
                        String sensorValue1 = dataArray[2];
                        // For example, "120" is kept, while "240", "255" and "300" become "0". A
                        // field that is not an integer throws NumberFormatException, which the
                        // outer catch takes, so the rest of the rows are skipped and no drawing is
                        // posted.
                        if ((Integer.parseInt(sensorValue1) < 255) && !(sensorValue1.equals("240"))) {
                            lowLimit.add(dataArray[2]);
                        } else {
                            lowLimit.add("0");
                        }
                        String sensorValue2 = dataArray[3];
                        if ((Integer.parseInt(sensorValue2) < 255) && !(sensorValue2.equals("240"))) {
                            highLimit.add(dataArray[3]);
                        } else {
                            highLimit.add("0");
                        }
                        String sensorValue3 = dataArray[4];
                        if ((Integer.parseInt(sensorValue3) < 255) && !(sensorValue3.equals("240"))) {
                            mediumLimit.add(dataArray[4]);
                        } else {
                            mediumLimit.add("0");
                        }
                        String batteryValue = dataArray[6];
                        String solarValue = dataArray[7];
                        // Raw voltages are divided by 100; for example, "1275" becomes 12.75 and
                        // is stored as the string "12.75".
                        float batteryVoltageValue = Float.parseFloat(batteryValue) / 100;
                        batteryVoltage.add(String.valueOf(batteryVoltageValue));
                        float solarVoltageValue = Float.parseFloat(solarValue) / 100;
                        solarVoltage.add(String.valueOf(solarVoltageValue));
                        // A row with 11 or fewer fields gets "0" for soil temperature, and one
                        // with 12 or fewer gets "0" for temperature, so every list keeps one value
                        // per row.
                        if (dataArray.length > 11) {
                            tempList.add(dataArray[11]);
                        } else {
                            tempList.add("0");
                        }
                        if (dataArray.length > 12) {
                            tempLastList.add(dataArray[12]);
                        } else {
                            tempLastList.add("0");
                        }
                        // Points are parsed back from the string lists, so the readings replaced
                        // by "0" above are plotted as 0, and x is the row index i that the
                        // formatter and the click listeners use to index the lists.
                        lowEntryList.add(new Entry(i, Float.parseFloat(lowLimit.get(i))));
                        highEntryList.add(new Entry(i, Float.parseFloat(highLimit.get(i))));
                        mediumEntryList.add(new Entry(i, Float.parseFloat(mediumLimit.get(i))));
                        batteryEntryList.add(new Entry(i, Float.parseFloat(batteryVoltage.get(i))));
                        solarEntryList.add(new Entry(i, Float.parseFloat(solarVoltage.get(i))));
                        tempEntryList.add(new Entry(i, Float.parseFloat(tempList.get(i))));
                        tempLastEntryList.add(new Entry(i, Float.parseFloat(tempLastList.get(i))));
                        temp2 = i;
                    }
                    // View updates go through handler because this code runs off the UI thread;
                    // parsing is complete before the Runnable is posted.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The graph container is shown first, then hide() settles the
                                // battery chart, and then both text views show the last row.
                                noDataLL.setVisibility(View.INVISIBLE);
                                graphLL.setVisibility(View.VISIBLE);
                                hide();
                                sensorTV.setVisibility(View.VISIBLE);
                                mChart.setVisibility(View.VISIBLE);
                                // Blank names fall back to defaults. The second name is shown with
                                // the highLimit value and the third with the mediumLimit value,
                                // the same pairing that chartSetup and chartClickListener use.
                                String sensorName1 = JavaBean.getSensor1();
                                if (sensorName1.equals("")){sensorName1 = "Low";}

                                String sensorName2 = JavaBean.getSensor2();
                                if (sensorName2.equals("")){sensorName2 = "Medium";}

                                String sensorName3 = JavaBean.getSensor3();
                                if (sensorName3.equals("")){sensorName3 = "High";}
                                    String sensor = sensorName1+" : " + lowLimit.get(temp2)+ " kPa, " +
                                            sensorName2 +" : "+ highLimit.get(temp2) + " kPa, "+sensorName3+" : "+ mediumLimit.get(temp2)+" kPa\n Soil Temperature : "+ tempList.get(temp2)+
                                            ", Temperature : " + tempLastList.get(temp2)+" \n Time : "+timeArrayList.get(temp2);
                                    sensorTV.setText(sensor);
                                String text = "Battery : " + batteryVoltage.get(temp2) + " , Solar : " + solarVoltage.get(temp2)+", Time : "+timeArrayList.get(temp2);
                                batteryTV.setText(text);
                                // Both charts get the same time labels because both plot against
                                // the row index.
                                setXAxis(mChart, timeArrayList);
                                setXAxis(mChart1, timeArrayList);
                                chartSetup();
                                chartSetup1();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after parsing whether or not it succeeded; the drawing posted to handler may
            // still be pending at this point.
            progressDialog.dismiss();
        }
    }
    /**
     * setLabelCount(7, true) forces exactly seven evenly spaced labels, which can fall between
     * rows; the formatter truncates each one to a row index. Each call also registers both chart
     * click listeners, so the second call per draw replaces the listeners set by the first.
     */
    void setXAxis(LineChart chart, final ArrayList<String> xAxisValues) {
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setLabelCount(7, true);

        xAxis.setValueFormatter(new ReportChartXAxisValueFormatter(xAxisValues));
        chartClickListener();
        chart1ClickListener();
    }


    private void chart1ClickListener() {
        mChart1.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // x is the row index, so it indexes the battery, solar and time lists directly.
                int position = (int) e.getX();
                String batteryV = batteryVoltage.get(position);
                String solarV = solarVoltage.get(position);
                String time = timeArrayList.get(position);
                batteryTV.setVisibility(View.VISIBLE);
                String text = "Battery : " + batteryV + " , Solar : " + solarV+", Time : "+time;
                batteryTV.setText(text);
            }
            @Override
            public void onNothingSelected() {
            }
        });
    }

    private void chartClickListener() {
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The lookup uses the same row index; highLimit is shown under the second name and
                // mediumLimit under the third, matching the line labels in chartSetup.
                int position = (int) e.getX();
                String ch1 = lowLimit.get(position);
                String ch3 = highLimit.get(position);
                String ch2 = mediumLimit.get(position);
                String time = timeArrayList.get(position);
                String tempValue = tempList.get(position);
                String tempLast=tempLastList.get(position);
                sensorTV.setVisibility(View.VISIBLE);
                String sensorName1 = JavaBean.getSensor1();
                if (sensorName1.equals("")){sensorName1 = "Low";}

                String sensorName2 = JavaBean.getSensor2();
                if (sensorName2.equals("")){sensorName2 = "Medium";}

                String sensorName3 = JavaBean.getSensor3();
                if (sensorName3.equals("")){sensorName3 = "High";}
                String text = sensorName1 +" : "+ ch1 + " kPa,"+ sensorName2+" : " +
                        ch3 + " kPa,"+sensorName3+" : "+ ch2 + " kPa,\n Soil Temperature : "+tempValue +", Temperature : "+tempLast+"\n Time : " + time;
                sensorTV.setText(text);
            }
            @Override
            public void onNothingSelected() {
            }
        });
    }
    void chartSetup() {
        ArrayList<ILineDataSet> linedataSet = new ArrayList<>();
        // When getSensorNumber returns 1, the first line is labelled "sensorvalue(kPa)" and given
        // a value text size of 1; otherwise it takes the first sensor name, or "low" if that is
        // blank. The other four lines are added in either case.
        if (JavaBean.getSensorNumber() == 1) {
            LineDataSet lineDataSet = new LineDataSet(lowEntryList, "sensorvalue(kPa)");
            lineDataSet.setColor(Color.parseColor("#7FFF00"));
            lineDataSet.setLineWidth(1.5f);
            lineDataSet.setValueTextSize(1f);
            chartDesign(lineDataSet);
            linedataSet.add(lineDataSet);
        } else {
            String sensor1 = JavaBean.getSensor1();
            if (sensor1.equals("")){
                sensor1 = "low";
            }
            LineDataSet lineDataSet = new LineDataSet(lowEntryList, sensor1);
            lineDataSet.setColor(Color.parseColor("#7FFF00"));
            lineDataSet.setLineWidth(1.5f);
            chartDesign(lineDataSet);
            linedataSet.add(lineDataSet);
        }
        String sensor2 = JavaBean.getSensor2();
        if (sensor2.equals("")){
            sensor2 = "medium";
        }
        // highEntryList is labelled with the second sensor name (default "medium"), and the next
        // set draws mediumEntryList under the third name (default "high"), which keeps the legend
        // consistent with the text views.
        LineDataSet lineDataSet = new LineDataSet(highEntryList, sensor2);
        lineDataSet.setColor(Color.parseColor("#0A0AFF"));
        lineDataSet.setLineWidth(1.5f);
        chartDesign(lineDataSet);
        linedataSet.add(lineDataSet);

        String sensor3 = JavaBean.getSensor3();
        if (sensor3.equals("")){
            sensor3 = "high";
        }
        LineDataSet lineDataSet1 = new LineDataSet(mediumEntryList,sensor3);
        lineDataSet1.setColor(Color.parseColor("#34b2ff"));
        lineDataSet1.setLineWidth(1.5f);
        chartDesign(lineDataSet1);
        linedataSet.add(lineDataSet1);
        LineDataSet lineDataSet2 = new LineDataSet(tempEntryList,"soil temperature");
        lineDataSet2.setColor(Color.parseColor("#FF0000"));
        lineDataSet2.setLineWidth(1.5f);
        chartDesign(lineDataSet2);
        linedataSet.add(lineDataSet2);
        LineDataSet tempLasstDataSet = new LineDataSet(tempLastEntryList,"temperature");
        tempLasstDataSet.setColor(Color.parseColor("#FF00FF"));
        tempLasstDataSet.setLineWidth(1.5f);
        chartDesign(tempLasstDataSet);
        linedataSet.add(tempLasstDataSet);
        // The order of datasets fixes the legend order. notifyDataChanged recomputes the data
        // bounds, and notifyDataSetChanged with invalidate makes the chart redraw.
        LineData lineData = new LineData(linedataSet);
        mChart.setData(lineData);
        mChart.getDescription().setEnabled(false);
        ((LineData) mChart.getData()).notifyDataChanged();
        mChart.notifyDataSetChanged();
        mChart.invalidate();
    }
    void chartSetup1() {
        ArrayList<ILineDataSet> linedataSet = new ArrayList<>();
        // The battery and solar lines use the same row-index x values as the sensor chart, so the
        // two charts line up by time label.
        LineDataSet lineDataSet = new LineDataSet(batteryEntryList, "battery voltage");
        lineDataSet.setColor(Color.parseColor("#fc3f3f"));
        lineDataSet.setLineWidth(1.5f);
        chartDesign(lineDataSet);
        linedataSet.add(lineDataSet);
        LineDataSet lineDataSet1 = new LineDataSet(solarEntryList, "solar voltage");
        lineDataSet1.setColor(Color.parseColor("#34b2ff"));
        lineDataSet1.setLineWidth(1.5f);
        chartDesign(lineDataSet1);
        linedataSet.add(lineDataSet1);
        LineData lineData = new LineData(linedataSet);
        mChart1.setData(lineData);
        mChart1.getDescription().setEnabled(false);
        ((LineData) mChart1.getData()).notifyDataChanged();
        mChart1.notifyDataSetChanged();
        mChart1.invalidate();
    }
    private class ReportChartXAxisValueFormatter implements IAxisValueFormatter {
        /**
         * Keeps a reference to the list passed in rather than a copy, so labels follow any later
         * changes to timeArrayList.
         */
        private List labels;
        private ReportChartXAxisValueFormatter(ArrayList<String> labelss) {
            this.labels = labelss;
        }
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            try {

                // A value of 4.7 is truncated to 4 and shows the label at index 4; a negative or
                // too-large index throws, and the catch returns an empty string so that slot stays
                // blank.
                int sValue = (int) value;
                return String.valueOf(labels.get(sValue));
            } catch (Exception e) {
                return "";
            }
        }
    }
    void chartDesign(LineDataSet sensorDataSet) {
        // Applied to every dataset so only the lines are drawn, with no value text, fill or point
        // markers.
        sensorDataSet.setDrawValues(false);
        sensorDataSet.setDrawFilled(false);
        sensorDataSet.setDrawCircleHole(false);
        sensorDataSet.setDrawCircles(false);
    }
}
