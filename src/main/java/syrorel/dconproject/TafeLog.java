/*
 * Shows one sensor's log for a single day as a line chart with three series: two moisture readings
 * and temperature. onCreate takes the sensor id and token from the intent, wires up the date
 * picker and the send button, and requests today's log. frmUrl builds a query URL and
 * makeServicCall sends it as a GET request. getResponse rejects an empty or unparsable array on
 * the main thread, then hands the text to DataThread. DataThread parses the rows off the main
 * thread and posts the results back through the handler. There they replace the field lists,
 * update the summary text, and rebuild the x-axis labels and the chart. Each Entry's x value
 * equals its row index, and that index is how the chart listener and the axis formatter find the
 * matching strings.
 */
package syrorel.dconproject;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TafeLog extends AppCompatActivity {
    LineChart mChart;
    TextView sensorTV;
    EditText dateET;
    Button sendBtn;
    RequestQueue createVolleyObj;
    String sensorId;
    String token;
    /**
     * moistList, moistList2, dtList and tempList are parallel: index i holds row i of the last
     * response. They are only changed on the main thread, inside the runnable posted by
     * DataThread.
     */
    ArrayList<String> moistList ;
    ArrayList<String> moistList2 ;
    ArrayList<String> dtList ;
    ArrayList<String> tempList;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the main thread and may touch views.
     */
    Handler handler = new Handler();
    /**
     * These same three list instances are passed to new LineDataSets on every chartSetup call;
     * only their contents change between loads.
     */
    ArrayList<Entry> moistEntryList = new ArrayList<Entry>();
    ArrayList<Entry> moist2EntryList = new ArrayList<Entry>();
    ArrayList<Entry> tempEntryList = new ArrayList<Entry>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tafe_log);

        sensorId = getIntent().getStringExtra("id");
        token = getIntent().getStringExtra("token");
        mChart = (LineChart) findViewById(R.id.sensorTafeLineChartID);
        sensorTV = (TextView) findViewById(R.id.sensorTafeTVID);
        dateET = (EditText) findViewById(R.id.selectDateTafeETID);
        sendBtn = (Button) findViewById(R.id.sendTafeBtnID);
        createVolleyObj = Volley.newRequestQueue(this);

        setTitle("Sensor Log");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tempList = new ArrayList<String>();
        dtList = new ArrayList<String>();
        moistList = new ArrayList<String>();
        moistList2 = new ArrayList<String>();

        selectDateEtClick();
        frmUrl(GettingData.getDate());
        sendBtnClick();
    }

    private void selectDateEtClick() {
        dateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GettingData.datePick(TafeLog.this, dateET);
            }
        });
    }

    private void sendBtnClick() {
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String date = dateET.getText().toString();
                // An empty field does nothing. Otherwise a dd/MM/yyyy picker value becomes
                // dd-MM-yyyy, is normalised by fromDate, and is then turned into yyyy-MM-dd for
                // the query.
                if (!date.equals("")){
                    date = date.replace("/", "-");
                    date = fromDate(date);
                    date = changeFormat(date);
                    frmUrl(date);
                }

            }
        });
    }
    /**
     * Parses dd-MM-yyyy and formats it back with the same pattern; adding zero days leaves the
     * date as it is. The net effect is padding, so a one-digit day or month comes back with two
     * digits. If parsing fails, date1 keeps the current time, so today's date is returned.
     */
    private String fromDate(String resDate){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date date1 = new Date();
        try
        {
            date1 = sdf.parse(resDate);
        }
        catch(ParseException pe){
            pe.printStackTrace();
        }
        Calendar cal  = Calendar.getInstance();
        cal.setTime(date1);
        cal.add(Calendar.DAY_OF_YEAR,0);   // number of days to add
        resDate  = sdf.format(cal.getTime());
        return resDate;
    }

    /**
     * Converts dd-MM-yyyy to yyyy-MM-dd and returns null if parsing fails. Input from fromDate
     * always parses, because it was produced with the same pattern.
     */
    private String changeFormat(String theDate){
        DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
        DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        String formattedDate = null;
        try {
            date = originalFormat.parse(theDate);
            formattedDate = targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    private void frmUrl(String date) {
        // After decoding, the condition reads serial_no='<unit>' and sensor_id='<id>' and
        // date(last_sync)='<date>', with %27 for quotes and %20 for spaces. The unit id, sensor id
        // and date are inserted as they are.
        String url = JavaBean.getIpAddress(TafeLog.this) + "action=query_frame&type=select&table=tafe_sensor_log&columns=" + formJsonData()
                + "&condition=serial_no=%27"+JavaBean.getUnitId()+"%27%20and%20sensor_id=%27" + sensorId+"%27%20and%20date(last_sync)=%27"+date+"%27";

        makeServicCall(url);
    }

    private void makeServicCall(String url) {
        StringRequest logReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                getResponse(response);
            }
        }, new Response.ErrorListener() {
            // A failed request does nothing, so the chart and text from the previous load stay on
            // screen.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        createVolleyObj.add(logReq);
    }

    private void getResponse(String response) {
        try {
            JSONArray jsArray = new JSONArray(response);
            // This first parse is used only for the empty and invalid checks on the main thread;
            // DataThread parses the same text again to build the lists.
            if (jsArray.length() == 0){
                sensorTV.setText("No Data");
                mChart.setVisibility(View.GONE);
                return;
            }else {
                mChart.setVisibility(View.VISIBLE);
            }
        }catch (JSONException e){
            e.printStackTrace();
            sensorTV.setText("No Data");
            mChart.setVisibility(View.GONE);
            return;
        }

        // A new thread is started for each response, and it touches no views itself.
        DataThread dataThread = new DataThread(response);
        dataThread.start();
    }

    private String formJsonData() {
        JSONObject main = new JSONObject();
        try
        {
            // Produces {"col":"*"}, which URL encoding turns into %7B%22col%22%3A%22*%22%7D;
            // URLEncoder leaves '*' as it is.
            main.put("col", "*");
            return encodeJsonData(main + "");

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return "";
        }

    }

    private String encodeJsonData(String value)
    {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch that returns an
            // empty string is not reached for this name.
            value = URLEncoder.encode(value, "utf-8");
            return value;
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The formatter keeps a reference to the list it is given, here dtList, so labels always come
     * from its current contents. Each call also replaces the chart's selection listener.
     */
    void setXAxis(LineChart chart, final ArrayList<String> xAxisValues) {
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        // This forced call replaces the previous setting: exactly seven evenly spaced labels,
        // which can fall at non-integer x positions.
        xAxis.setLabelCount(7, true);
        xAxis.setValueFormatter(new ReportChartXAxisValueFormatter(xAxisValues));

        chartClickListener();
    }

    private class ReportChartXAxisValueFormatter implements IAxisValueFormatter {
        private List labels;

        private ReportChartXAxisValueFormatter(ArrayList<String> xAxisValues) {
            this.labels = xAxisValues;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The cast truncates, so 3.7 gives label index 3. An index outside the list throws and
            // yields an empty label.
            int xVal = (int) value;
            try {
                return String.valueOf(labels.get(xVal));
            } catch (Exception e) {

                return "";
            }
        }
    }

    private void chartClickListener() {
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // An entry's x is its row index, so it looks up the same row in all four parallel
                // lists.
                int counterValue = (int) e.getX();
                String temp = tempList.get(counterValue);
                String displayText = "Moisture 1:"+moistList.get(counterValue)+", Moisture 2:"+moistList2.get(counterValue)+" , Temperature:"+temp+","+dtList.get(counterValue);
                sensorTV.setText(displayText);

            }

            @Override
            public void onNothingSelected() {

            }
        });
    }


    void chartSetup() {

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

        LineDataSet dataSet = new LineDataSet(moistEntryList, "Moisture 1(CBar)");
        dataSet.setColor(Color.parseColor("#7FFF00"));
        dataSet.setLineWidth(1.5f);
        chartDesign(dataSet);
        dataSets.add(dataSet);

        LineDataSet dataSet2 = new LineDataSet(moist2EntryList, "Moisture 2(CBar)");
        dataSet2.setColor(Color.parseColor("#FF0000"));
        dataSet2.setLineWidth(1.5f);
        chartDesign(dataSet2);
        dataSets.add(dataSet2);

        LineDataSet dataSet3 = new LineDataSet(tempEntryList, "Temperature Value (° C)");
        dataSet3.setColor(Color.parseColor("#0A0AFF"));
        dataSet3.setLineWidth(1.5f);
        chartDesign(dataSet3);
        dataSets.add(dataSet3);

        LineData data = new LineData(dataSets);
        mChart.setData(data);
        mChart.getDescription().setEnabled(false);
        ((LineData) mChart.getData()).notifyDataChanged();
        mChart.notifyDataSetChanged();
        mChart.invalidate();
    }



    void chartDesign(LineDataSet dataSet){
        // Applied to all three series: no value text, fill or point circles, only the lines.
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setDrawCircles(false);
    }

    class DataThread extends Thread{
        private String response;
        /**
         * Ends as the index of the last row and is read by the posted runnable to show the latest
         * reading. getResponse has already rejected empty arrays, so at least one row exists.
         */
        int lastIndex = 0;
        DataThread(String response) {
            this.response = response;
        }


        @Override
        public void run() {
            try {
                // The results are built in new local lists and only copied into the fields inside
                // the posted runnable, so the main thread never sees half-filled lists.
                final ArrayList<String> newTempList = new ArrayList<String>();
                final ArrayList<String> newDtList = new ArrayList<String>();
                final ArrayList<String> newMoistList = new ArrayList<String>();
                final ArrayList<String> newMoistList2 = new ArrayList<String>();

                final ArrayList<Entry> newMoistEntryList = new ArrayList<Entry>();
                final ArrayList<Entry> newMoist2EntryList = new ArrayList<Entry>();
                final ArrayList<Entry> newTempEntryList = new ArrayList<Entry>();

                JSONArray jsArray = new JSONArray(response);
                for(int i=0; i<jsArray.length(); i++) {
                    JSONObject jsonObj = jsArray.getJSONObject(i);

                    String temp = jsonObj.getString("temperature");
                    String moist = jsonObj.getString("moisture");
                    String moist2 = jsonObj.getString("moisture2");
                    String timeDt = jsonObj.getString("last_sync");

                    // Keeps the part of last_sync after the first space, so a date, a space and a
                    // time leave only the time as the x-axis label.
                    String time = timeDt.split(" ")[1];

                    newTempList.add(temp);
                    newDtList.add(time);
                    newMoistList.add(moist);
                    newMoistList2.add(moist2);

                    // Entry x is the loop index i, which keeps chart points aligned with the
                    // string lists by position.
                    newMoistEntryList.add(new Entry(i, Float.parseFloat(newMoistList.get(i))));
                    newMoist2EntryList.add(new Entry(i, Float.parseFloat(newMoistList2.get(i))));
                    newTempEntryList.add(new Entry(i, Float.parseFloat(newTempList.get(i))));
                    lastIndex = i;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The lists are cleared and refilled rather than reassigned, because
                            // the axis formatter holds this same dtList instance.
                            tempList.clear();
                            tempList.addAll(newTempList);
                            dtList.clear();
                            dtList.addAll(newDtList);
                            moistList.clear();
                            moistList.addAll(newMoistList);
                            moistList2.clear();
                            moistList2.addAll(newMoistList2);
                            moistEntryList.clear();
                            moistEntryList.addAll(newMoistEntryList);
                            moist2EntryList.clear();
                            moist2EntryList.addAll(newMoist2EntryList);
                            tempEntryList.clear();
                            tempEntryList.addAll(newTempEntryList);
                            // The summary shows the last row of the response.
                            String displayText = "Moisture 1:"+moistList.get(lastIndex)+", Moisture 2:"+moistList2.get(lastIndex)+" , Temperature:"+tempList.get(lastIndex)+","+dtList.get(lastIndex);
                            sensorTV.setText(displayText);

                            // Runs after the lists are refilled, because the formatter and the
                            // data sets read their contents.
                            setXAxis(mChart, dtList);
                            chartSetup();
                        } catch (Exception e) {
                            // An exception here is only logged, which can leave the lists updated
                            // but the chart not rebuilt.
                            e.printStackTrace();
                        }
                    }
                });
            }catch (JSONException e){
                e.printStackTrace();
            }

        }
    }


}
