/*
 * Shows one node's battery voltage, solar voltage and temperature for a single day as a three-line
 * chart, with a calendar in a collapsing app bar for picking the day. Every date change goes
 * through showdate, which syncs the calendar and toolbar and sends a Volley GET for that day's
 * node log. The response is parsed on a DataThread into fresh lists, and a main-thread Handler
 * then swaps those lists into the activity's fields before drawing. Each chart point's x value is
 * its index in those lists, so the axis formatter and the tap listener both look up labels and
 * readings by that index. The app bar's offset, kept in expand, decides whether the graph or the
 * calendar is visible.
 */
package syrorel.dconproject.logReport;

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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NodeLineGraph extends AppCompatActivity {
    LineChart mChart;
    private CalendarView calendarView;
    TextView sensorTV, dateTV, fieldNameTV, noDataLL;
    LinearLayout graphLL;
    private LinearLayout dateLL;
    /**
     * Holds the last vertical offset reported by the app bar; 0 means fully expanded, which is
     * when the calendar is shown and the graph hidden.
     */
    private int expand;
    private ImageView minusImg, plusImg;
    /**
     * Selected day in dash-separated year-month-day form. showdate splits it on '-' and sends it
     * as both the from and the to bound of the request.
     */
    String date;
    private ProgressDialog progressDialog;
    RequestQueue createVolleyObj;
    /**
     * Parallel display lists: index k in each of them belongs to the same log record and to the
     * chart entry whose x is k.
     */
    ArrayList<String> solarVoltage, batteryVoltage, timeArrayList, temperatureArrayList;
    /**
     * Chart points per series, rebuilt on each response; x is the record index, not a time value.
     */
    ArrayList<Entry> batteryEntryList = new ArrayList<>(), solarEntryList = new ArrayList<>(), temperatureEntryList = new ArrayList<>();
    String fieldName, unitId,nodeName = "";
    private AppBarLayout appBarLayout1;
    /**
     * Maps a node name to its type string, such as DC-1, and stays empty if the intent extra does
     * not parse.
     */
    JSONObject type = new JSONObject();
    /**
     * Created during activity construction on the main thread, so runnables posted to it run there
     * and may touch views.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_node_line_graph);
        nodeName = getIntent().getStringExtra("nodeName");
        String typeJson = getIntent().getStringExtra("type");

        try {
            // If parsing fails, type stays the empty object, and the later
            // type.getString(nodeName) in DataThread throws, so no chart is drawn for any
            // response.
            type = new JSONObject(typeJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        graphLL = findViewById(R.id.nodeGraphLLID);
        mChart = findViewById(R.id.nodeLineChartID);
        noDataLL = findViewById(R.id.noDataNodeTVID);
        sensorTV = findViewById(R.id.nodeTVID);

        unitId = JavaBean.getUnitId();
        fieldName = JavaBean.getFieldName();

        solarVoltage = new ArrayList<>();
        batteryVoltage = new ArrayList<>();
        timeArrayList = new ArrayList<>();
        temperatureArrayList = new ArrayList<>();

        createVolleyObj = Volley.newRequestQueue(NodeLineGraph.this);

        calendarView = findViewById(R.id.nodeLineGraphCalenderView);
        appBarLayout1 = findViewById(R.id.nodeLineGraphAppbarLayout);

        Toolbar toolbar = findViewById(R.id.nodeLineGraphToolbar);
        minusImg = toolbar.findViewById(R.id.minusNodePFTLIBtnID);
        plusImg = toolbar.findViewById(R.id.plusNodePFTLIBtnID);
        dateTV = toolbar.findViewById(R.id.dateNodePFTLTVID);
        fieldNameTV = toolbar.findViewById(R.id.fieldNameToolbarNodePFTVID);
        dateLL = toolbar.findViewById(R.id.dateNodePFTLLLID);
        fieldNameTV.setText(nodeName);

        // Only the part before the first space of the current date-time string is kept, giving the
        // day for the first request.
        date = GettingData.getDate().split(" ")[0];
        // Sends the first request before the dialog exists; Volley delivers responses on the main
        // thread, so the dismiss in onResponse cannot run before createProgressDialog below.
        showdate();
        setSupportActionBar(toolbar);

        createProgressDialog();

        appBarLayoutListener();

        calenderView();
        dateTvClick();
        imageViewClick();
    }

    /**
     * Each call builds and shows a new dialog and replaces the field, so the response handlers
     * dismiss whichever dialog was created last.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(NodeLineGraph.this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void imageViewClick() {
        minusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapses the app bar first if it is fully expanded, so the chart for the new
                // day is visible.
                if (expand == 0) {
                    appBarLayout1.setExpanded(false);

                }
                // Steps the selected day with an offset of -1 through GettingData.fromDateMilli;
                // the plus button passes 1.
                date = GettingData.fromDateMilli(date, -1);
                createProgressDialog();
                showdate();
            }
        });
        plusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expand == 0) {
                    appBarLayout1.setExpanded(false);
                }
                date = GettingData.fromDateMilli(date, 1);
                createProgressDialog();
                showdate();
            }
        });
    }

    private void dateTvClick() {
        dateLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the calendar: a fully expanded bar is collapsed and the graph shown,
                // otherwise the bar expands and the graph is hidden.
                if (expand == 0) {
                    appBarLayout1.setExpanded(false);
                    graphLL.setVisibility(View.VISIBLE);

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
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                appBarLayout1.setExpanded(false);
                // CalendarView reports months from 0, so 1 is added before the date is rebuilt in
                // the dash-separated form that showdate splits.
                date = year + "-" + GettingData.numberFormatTwo(month + 1) + "-" + GettingData.numberFormatTwo(dayOfMonth);
                showdate();
                createProgressDialog();
            }
        });
    }

    private void appBarLayoutListener() {
        appBarLayout1.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is 0 only when the bar is fully expanded; any scroll away from that
                // shows the graph again.
                expand = i;
                if (expand == 0) {
                    graphLL.setVisibility(View.INVISIBLE);
                } else {
                    graphLL.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showdate() {
        // These lists are cleared before the new request. DataThread later replaces them with new
        // list objects rather than filling these.
        batteryVoltage.clear();
        solarVoltage.clear();
        timeArrayList.clear();
        temperatureArrayList.clear();

        String ipAddress = JavaBean.getIpAddress(NodeLineGraph.this);
        String[] date = this.date.split("-");

        int year = Integer.parseInt(date[0]);
        // Calendar months start at 0, so month text "03" becomes index 2.
        int month = Integer.parseInt(date[1]) - 1;
        int day = Integer.parseInt(date[2]);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);

        long milliTime = c.getTimeInMillis();
        // Keeps the calendar in step with days changed by the plus and minus buttons, not only
        // with days tapped on the calendar.
        calendarView.setDate(milliTime);
        dateTV.setText(GettingData.dateFormat("yyyy-MM-dd", "dd MMM yy", this.date));

        // The same day is sent as both from and to, so the log covers one day. ipAddress is
        // prefixed directly, so it must already end where the first query parameter starts.
        String cmd = ipAddress + "action=logs&method=node_log_line&serial_no=" + unitId + "&from=" + this.date + "&to=" + this.date + "&node_name=" + nodeName;

        httpCmdSend(cmd);
    }

    void httpCmdSend(String cmd) {
        // The chart and entry lists are emptied before sending, so a failed or empty response
        // leaves a blank chart rather than the previous day.
        mChart.clear();
        batteryEntryList.clear();
        solarEntryList.clear();
        temperatureEntryList.clear();

        StringRequest request = new StringRequest(Request.Method.GET, cmd, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // An empty body means there is no log for the day. The chart stays cleared, the
                // reading text is hidden and the no-data view is shown.
                if (!response.equals("")) {
                    // Parsing runs on a separate DataThread, and drawing returns to the main
                    // thread through handler.
                    getResponse(response);
                } else {
                    noDataLL.setVisibility(View.VISIBLE);
                    sensorTV.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the dialog is dismissed; the chart stays cleared and no
                // message is shown.
                progressDialog.dismiss();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });

        createVolleyObj.add(request);
    }

    private void getResponse(String message) {
        Thread thread = new DataThread(message);
        thread.start();
    }

    /**
     * Parses the response off the main thread into local lists and publishes them in a single
     * handler post, so views and the activity's lists are only changed on the main thread.
     */
    class DataThread extends Thread {

        private String response;

        DataThread(String response) {
            this.response = response;
        }
        /**
         * Kept as a field so that after the loop it equals the record count, and i - 1 in the
         * posted runnable points at the last record.
         */
        int i;
        @Override
        public void run() {
            try {
                final ArrayList<String> batteryList = new ArrayList<>(), solarList = new ArrayList<>();
                final ArrayList<String> timeArrayList = new ArrayList<>(), temperatureArrayList = new ArrayList<>();
                final ArrayList<Entry> batteryEntryList = new ArrayList<>(), solarEntryList = new ArrayList<>(), temperatureEntryList = new ArrayList<>();

                JSONArray graphData = new JSONArray(response);
                if (graphData.length() != 0 && !graphData.equals("")) {
                    for (i = 0; i < graphData.length(); i++) {
                        JSONObject array = graphData.getJSONObject(i);
                        String batteryVoltage = array.getString("battery_voltage");
                        // Keeps only the part of dt after the first space, the time of day used
                        // for the axis labels.
                        String time = array.getString("dt").split(" ")[1];
                        String solarVoltage = array.getString("solar_voltage");
                        String temperatureString = array.getString("temp");
                        // Temperature arrives in tenths: "253" becomes 25.3.
                        float temperature = Float.parseFloat(temperatureString) / 10;
                        temperatureArrayList.add(String.valueOf(temperature));

                        // DC-1 and DC-2 nodes report voltages with an extra decimal place
                        String typeString = type.getString(nodeName);
                        if (typeString.equals("DC-2") || typeString.equals("DC-1")) {
                            // Battery "1234" becomes 12.34 here; for other types the else branch
                            // turns "124" into 12.4.
                            float volt = Float.parseFloat(batteryVoltage) / 100;
                            // Locale.US forces a '.' decimal separator, so Float.parseFloat can
                            // read the formatted string back when the chart entry is built.
                            DecimalFormat precision = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                            batteryList.add(precision.format(volt));
                        } else {
                            float volt = Float.parseFloat(batteryVoltage) / 10;
                            DecimalFormat precision = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                            batteryList.add(precision.format(volt));
                        }

                        timeArrayList.add(time);

                        float solar = Float.parseFloat(solarVoltage);
                        float pow;
                        if (typeString.equals("DC-2") || typeString.equals("DC-1")) {
                            // Solar uses the same divisors as battery but is stored through
                            // String.valueOf, without the two-place format.
                            pow = (solar) / 100;
                        } else {
                            pow = (solar) / 10;
                        }
                        solarList.add(String.valueOf(pow));

                        // x is the loop index, matching this record's position in every string
                        // list, so the formatter and the tap listener can index by it.
                        batteryEntryList.add(new Entry(i, Float.parseFloat(batteryList.get(i))));
                        solarEntryList.add(new Entry(i, Float.parseFloat(solarList.get(i))));
                        temperatureEntryList.add(new Entry(i, Float.parseFloat(temperatureArrayList.get(i))));
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Whole new lists replace the ones showdate cleared; chartSetup
                                // reads the entry fields assigned here.
                                NodeLineGraph.this.batteryVoltage = batteryList;
                                NodeLineGraph.this.solarVoltage = solarList;
                                NodeLineGraph.this.timeArrayList = timeArrayList;
                                NodeLineGraph.this.temperatureArrayList = temperatureArrayList;
                                NodeLineGraph.this.batteryEntryList = batteryEntryList;
                                NodeLineGraph.this.solarEntryList = solarEntryList;
                                NodeLineGraph.this.temperatureEntryList = temperatureEntryList;
                                noDataLL.setVisibility(View.INVISIBLE);
                                graphLL.setVisibility(View.VISIBLE);
                                sensorTV.setVisibility(View.VISIBLE);
                                mChart.setVisibility(View.VISIBLE);

                                // Shows the day's last record, at index i - 1, until a point is
                                // tapped; batteryVoltage and solarVoltage here are the activity
                                // fields just assigned.
                                String s = "Battery:" + batteryVoltage.get(i - 1) + " , Solar:"
                                        + solarVoltage.get(i - 1) + ", Temperature:" + temperatureArrayList.get(i - 1) + " , " + timeArrayList.get(i - 1);
                                sensorTV.setText(s);

                                // The axis gets the same time list the entries were built from, so
                                // label k matches point k.
                                setXAxis(mChart, timeArrayList);
                                chartSetup();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // An empty array is reported as no data, the same as an empty response body.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            noDataLL.setVisibility(View.VISIBLE);
                            sensorTV.setVisibility(View.GONE);
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dialog.dismiss may be called from any thread, so the dialog closes whether parsing
            // succeeded or threw.
            progressDialog.dismiss();
        }
    }

    void setXAxis(LineChart mChart, final ArrayList<String> xAxisValue) {
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps labels on whole indices, since each x is a record index.
        xAxis.setGranularity(1);

        xAxis.setLabelCount(7, false);
        // This later call overrides the one above and forces exactly 7 evenly spaced labels, which
        // may fall between indices; the formatter truncates those to the preceding record.
        xAxis.setLabelCount(7, true);

        xAxis.setValueFormatter(new ReportChartXAxisValueFormatter(xAxisValue));
        chartClickListener();
    }

    private void chartClickListener() {
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // x was set to the record index, so it selects the matching entry in each parallel
                // list.
                int i = (int) e.getX();
                String time = timeArrayList.get(i);
                String solarVolt = solarVoltage.get(i);
                String batteryVolt = batteryVoltage.get(i);
                String temperature = temperatureArrayList.get(i);
                sensorTV.setVisibility(View.VISIBLE);
                String s = "Battery:" + batteryVolt + " , Solar:"
                        + solarVolt + ", Temperature:" + temperature + " , " + time;
                sensorTV.setText(s);
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    void chartSetup() {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        // The three series share the same x indices, and their label strings give the units shown
        // in the legend.
        LineDataSet batteryDataSet = new LineDataSet(batteryEntryList, "battery voltage(V)");
        batteryDataSet.setColor(Color.parseColor("#7FFF00"));
        batteryDataSet.setLineWidth(1.5f);
        batteryDataSet.setValueTextSize(1f);
        chartDesign(batteryDataSet);
        dataSets.add(batteryDataSet);

        LineDataSet solarDataSet = new LineDataSet(solarEntryList, "solar voltage(V)");
        solarDataSet.setColor(Color.parseColor("#0A0AFF"));
        solarDataSet.setLineWidth(1.5f);
        solarDataSet.setValueTextSize(1f);
        chartDesign(solarDataSet);
        dataSets.add(solarDataSet);

        LineDataSet temperatureDataSet = new LineDataSet(temperatureEntryList, "temperature(C)");
        temperatureDataSet.setColor(Color.parseColor("#FF0000"));
        temperatureDataSet.setLineWidth(1.5f);
        temperatureDataSet.setValueTextSize(1f);
        chartDesign(temperatureDataSet);
        dataSets.add(temperatureDataSet);

        LineData data = new LineData(dataSets);
        mChart.setData(data);
        mChart.getDescription().setEnabled(false);

        ((LineData) mChart.getData()).notifyDataChanged();
        mChart.notifyDataSetChanged();
        mChart.invalidate();

    }

    void chartDesign(LineDataSet lineDataSet) {
        // Draws plain lines only, with no value text, fill or point circles.
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawCircles(false);
    }

    /**
     * Maps an x axis value to the time label at that index; an index outside the list gives an
     * empty label.
     */
    private class ReportChartXAxisValueFormatter implements IAxisValueFormatter {
        private List labels;

        private ReportChartXAxisValueFormatter(ArrayList<String> xAxisValues) {
            labels = xAxisValues;
        }

        @Override
        public String getFormattedValue(float pIndex, AxisBase axis) {
            try {
                // The cast truncates toward zero, so 2.7 maps to the label at index 2.
                int index=(int)pIndex;
                return String.valueOf(labels.get(index));
            } catch (Exception ignored) {

            }
            return "";

        }

    }
}
