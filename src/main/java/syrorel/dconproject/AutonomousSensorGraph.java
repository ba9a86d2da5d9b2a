/*
 * Shows two line charts of one sensor's readings, soil temperature and moisture, fetched as JSON
 * over HTTP with Volley. On start and on each Send press, two GET requests go out that differ only
 * in the flag after UID and in which chart they feed. Every response goes through getResponse,
 * which picks a series by its key, fills that series' parallel lists and redraws its chart. A
 * blocking progress dialog stays up until both series have answered or any request fails. Tapping
 * a point shows that reading's value and time from the same parallel lists.
 */
package syrorel.dconproject;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutonomousSensorGraph extends AppCompatActivity {

    /**
     * Each series keeps three parallel lists in which index i is one reading: its time label, its
     * raw value text and its chart Entry whose x is i.
     */
    private LineChart tempLC, moistureLC;
    private TextView temperatureDispTV, moistureDispTV,lastSyncTV;
    private EditText selectDateET;
    private Button sendBtn;

    private String sensorID, sensorToken;

    /**
     * These two are "yes"/"no" strings, not booleans; the dialog is cancelled only once both read
     * "yes", and then both go back to "no" for the next round.
     */
    private String tempResponseCame = "no";
    private String moistureResponseCame = "no";
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;
    /**
     * valueJsonArray and valueType are set by getResponse and read by setResponse within the same
     * callback; Volley delivers responses one at a time on the main thread.
     */
    private JSONArray valueJsonArray;
    private String valueType;

    private ArrayList<Entry> temperatureEntryArrayList = new ArrayList<>();
    private ArrayList<Entry> moistureEntryArrayList = new ArrayList<>();

    private ArrayList<String> tempTimeArrayList = new ArrayList<>();
    private ArrayList<String> temperatureArrayList = new ArrayList<>();

    private ArrayList<String> moistureTimeArrayList = new ArrayList<>();
    private ArrayList<String> moistureArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autonomous_sensor_graph);

        tempLC = findViewById(R.id.tempChartID);
        moistureLC = findViewById(R.id.moistureChartID);
        temperatureDispTV = findViewById(R.id.temperatureInfoASGTVID);
        moistureDispTV = findViewById(R.id.moistureInfoASGTVID);
        lastSyncTV = findViewById(R.id.lastSyncASGTVID);
        selectDateET = findViewById(R.id.selectDateASGETID);
        sendBtn = findViewById(R.id.sendASGBtnID);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The extra must contain at least one dash: "12-Field A" gives ID 12 and title Field A,
        // text after a second dash is dropped, and with no dash the index 1 lookup throws.
        String sensorData = getIntent().getStringExtra("sensorData");

        String[] sensorDetails = sensorData.split("-");
        String sensorTitle = sensorDetails[1];
        sensorID = sensorDetails[0];
        setTitle(sensorTitle);

        sensorToken = JavaBean.getTempSensorToken();

        sendUrl();
        selectDateEtClick();
        sendBtnClick();
    }

    private void sendUrl() {
        // With no date chosen, the window runs from exactly 24 hours ago to now, both in UTC (see
        // dateFormat).
        String tempUrl = JavaBean.outside("https://portal.pycno.co/api")+"/v2/data/1?TK="+sensorToken+"&UID="+sensorID+"&ST1&start="+dateFormat("previousData")+"&end="+dateFormat("currentDate");
        String moistureUrl = JavaBean.outside("https://portal.pycno.co/api")+"/v2/data/1?TK="+sensorToken+"&UID="+sensorID+"&S2T&start="+dateFormat("previousData")+"&end="+dateFormat("currentDate");

        createProgressDialog();
        makeServiceCall(tempUrl);
        makeServiceCall(moistureUrl);
    }

    private void makeServiceCall(String url) {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                getResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure of either request ends the wait and resets both flags; a response
                // from the other request that still arrives is drawn normally.
                progressDialog.cancel();
                tempResponseCame = "no";
                moistureResponseCame = "no";
                GettingData.showToast(AutonomousSensorGraph.this, ""+error);
            }
        });
        // All calls share one queue, but the two requests are not ordered and either response
        // may arrive first.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    private void getResponse(String response) {
        try {
            // The body must be an array whose first object holds a "key" string and a "values"
            // array; a missing field or a non-array body lands in the catch, which closes the
            // dialog.
            JSONArray jsonArray = new JSONArray(response);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            valueType = jsonObject.getString("key");
            valueJsonArray = jsonObject.getJSONArray("values");

            // Only a key containing "Soil temperature" goes to the temperature chart; every other
            // key, including an unexpected one, is treated as moisture.
            if (valueType.contains("Soil temperature")){
                tempResponseCame = "yes";
                // Clearing before refilling stops readings from piling up across repeated Send
                // presses; the formatter and data set hold these same list objects.
                clearArrayList(tempTimeArrayList, temperatureArrayList, temperatureEntryArrayList);
                if (valueJsonArray.length()!= 0){
                    setResponse(tempTimeArrayList, temperatureArrayList, temperatureEntryArrayList, tempLC, temperatureDispTV);
                    powerFactorChartSetup();
                }else {
                    tempLC.clear();
                    temperatureDispTV.setText("");
                    // Both series write to the one shared sync label, so whichever response is
                    // handled last decides whether it shows No Data or a Last Sync time.
                    noDataDispTv();
                }
            }
            else {
                moistureResponseCame = "yes";
                clearArrayList(moistureTimeArrayList, moistureArrayList, moistureEntryArrayList);
                if (valueJsonArray.length()!= 0) {
                    setResponse(moistureTimeArrayList, moistureArrayList, moistureEntryArrayList, moistureLC, moistureDispTV);
                    moistureChartSetup();
                }else {
                    moistureLC.clear();
                    moistureDispTV.setText("");
                    noDataDispTv();
                }
            }

            if (tempResponseCame.equals("yes") && moistureResponseCame.equals("yes") ){
                progressDialog.cancel();
                tempResponseCame = "no";
                moistureResponseCame = "no";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.cancel();
            tempResponseCame = "no";
            moistureResponseCame = "no";
        }
    }

    private void noDataDispTv() {
        lastSyncTV.setText("No Data Found..!!!");
        lastSyncTV.setTypeface(lastSyncTV.getTypeface(), Typeface.BOLD);
    }

    private void clearArrayList(ArrayList<String> timeArrayList, ArrayList<String> valveArrayList, ArrayList<Entry> entryArrayList) {
        timeArrayList.clear();
        valveArrayList.clear();
        entryArrayList.clear();
    }

    private void setResponse(ArrayList<String> timeArrayList, ArrayList<String> valveArrayList, ArrayList<Entry> entryArrayList, LineChart lineChart, TextView valveDispTV) {
        try {
            long milliSecs = 0;
            // Values are walked from the last index down to 0, so list order is the reverse of the
            // response order, and milliSecs ends up holding the timestamp of values[0], which
            // becomes Last Sync.
            for (int i = valueJsonArray.length()-1; i >= 0 ; i--) {
                JSONArray jsonArray = valueJsonArray.getJSONArray(i);
                // Each element is a two-item array: a millisecond timestamp sent as text, then the
                // reading as text.
                milliSecs = Long.parseLong(jsonArray.getString(0));
                String value = jsonArray.getString(1);

                // convertMilliSecs yields "yyyy/MM/dd hh:mm a", so splitting on spaces gives date,
                // time and marker; the label keeps only the last two, for example "03:15 PM".
                String[] dateFormat = convertMilliSecs(milliSecs).split(" ");
                timeArrayList.add(dateFormat[1]+" "+dateFormat[2]);
                valveArrayList.add(value);
            }
            for (int i = 0; i < timeArrayList.size(); i++) {
                // The x value is the list index, not the time, which lets the axis formatter and
                // the tap listeners map x straight back to the string lists.
                entryArrayList.add(new Entry(i, Float.parseFloat(valveArrayList.get(i))));
                setXAxis(lineChart, timeArrayList);
            }

            String unit;
            if (valueType.contains("Soil temperature")) {
                unit = "ºC";
            }else {
                unit = "%";
            }

            // The last list element, which is values[0], is shown as the current reading, for
            // example "23.5 ºC - 03:15 PM".
            valveDispTV.setText(valveArrayList.get(valveArrayList.size()-1)+" "+unit+" - "+timeArrayList.get(timeArrayList.size()-1));
            String syncText = "Last Sync : " + convertMilliSecs(milliSecs);

            lastSyncTV.setText(syncText);
            lastSyncTV.setTypeface(lastSyncTV.getTypeface(), Typeface.NORMAL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void selectDateEtClick() {
        selectDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.datePick(AutonomousSensorGraph.this, selectDateET);
            }
        });
    }

    private void sendBtnClick() {
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedDate = selectDateET.getText().toString();
                // An empty field is ignored, so the button does nothing until a date has been
                // picked.
                if (!selectedDate.equals("")) {
                    // The picked date is expected as dd/MM/yyyy; turning slashes into dashes
                    // matches the dd-MM-yyyy pattern that fromDate and changeFormat parse.
                    selectedDate = selectedDate.replace("/", "-");
                    String currentDate = selectedDate;
                    selectedDate = fromDate(selectedDate);

                    // For a selected day D the window is D minus one at 18:30:00Z to D at
                    // 18:29:59Z, one second short of 24 hours.
                    String tempUrl = JavaBean.outside("https://portal.pycno.co/api")+"/v2/data/1?TK="+sensorToken+"&UID="+sensorID+"&ST1&start="+ changeFormat(selectedDate)+"T18:30:00Z&end="+changeFormat(currentDate)+"T18:29:59Z";
                    String moistureUrl = JavaBean.outside("https://portal.pycno.co/api")+"/v2/data/1?TK="+sensorToken+"&UID="+sensorID+"&S2T&start="+ changeFormat(selectedDate)+"T18:30:00Z&end="+changeFormat(currentDate)+"T18:29:59Z";

                    createProgressDialog();
                    makeServiceCall(tempUrl);
                    makeServiceCall(moistureUrl);
                }
            }
        });
    }

    /**
     * Returns the day before the given dd-MM-yyyy date in the same pattern; if parsing fails, date
     * stays at now, so the result is yesterday.
     */
    private String fromDate(String selectedDate) {
        String datePattern = "dd-MM-yyyy";
        String resDate;
        SimpleDateFormat simDf = new SimpleDateFormat(datePattern);
        Date date = new Date();
        try {
            date = simDf.parse(selectedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, -1);
        resDate = simDf.format(cal.getTime());
        return resDate;
    }

    /**
     * Converts dd-MM-yyyy to yyyy-MM-dd; on a parse failure it returns null, which string
     * concatenation writes into the URL as the text null.
     */
    private String changeFormat(String selectedDate) {

        DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
        DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        String formattedDate = null;
        try {
            date = originalFormat.parse(selectedDate);
            formattedDate = targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    private void setXAxis(LineChart lineChart, ArrayList<String> timeArrayList) {
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setDrawGridLines(false);
        // Granularity 1 with seven forced labels keeps the axis on whole indexes, so each label
        // comes from one list entry.
        lineChart.getXAxis().setGranularity(1.0f);
        lineChart.getXAxis().setLabelCount(7);
        lineChart.getXAxis().setLabelCount(7, true);
        // The formatter keeps a reference to the live list, not a copy, so later clears and
        // refills change the labels it returns.
        lineChart.getXAxis().setValueFormatter(new ReportChartXAxisValueFormatter(timeArrayList));

        // Attaches the tap listeners to both charts each time an axis is set up; a later call
        // replaces the earlier listener.
        tempChartClickListener();
        moistureChartClickListener();
    }

    private void powerFactorChartSetup() {
        ArrayList<ILineDataSet> iLineDataSets = new ArrayList<>();
        // The data set wraps temperatureEntryArrayList, so the chart shows whatever that list
        // holds when it is drawn.
        LineDataSet pfDataSet = new LineDataSet(temperatureEntryArrayList, "Temperature");

        pfDataSet.setColor(Color.RED);
        pfDataSet.setLineWidth(1.5f);
        chartDesign(pfDataSet);
        iLineDataSets.add(pfDataSet);

        LineData lineData = new LineData(iLineDataSets);
        tempLC.setData(lineData);
        tempLC.getDescription().setEnabled(false);
        ((LineData) tempLC.getData()).notifyDataChanged();
        tempLC.notifyDataSetChanged();
        tempLC.invalidate();
    }

    private void moistureChartSetup() {
        ArrayList<ILineDataSet> iLineDataSets = new ArrayList<>();
        // Same steps as the temperature chart but over the moisture entries, drawn in blue.
        LineDataSet pfDataSet = new LineDataSet(moistureEntryArrayList, "Moisture");

        pfDataSet.setColor(Color.BLUE);
        pfDataSet.setLineWidth(1.5f);
        chartDesign(pfDataSet);
        iLineDataSets.add(pfDataSet);

        LineData lineData = new LineData(iLineDataSets);
        moistureLC.setData(lineData);
        moistureLC.getDescription().setEnabled(false);
        ((LineData) moistureLC.getData()).notifyDataChanged();
        moistureLC.notifyDataSetChanged();
        moistureLC.invalidate();
    }

    void tempChartClickListener() {
        tempLC.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Entry x was set to the list index, so truncating it to int picks the matching
                // value and time.
                int position = (int) e.getX();
                String dispText = temperatureArrayList.get(position)+" ºC"+ " - " + tempTimeArrayList.get(position);
                temperatureDispTV.setText(dispText);
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    private void moistureChartClickListener() {
        moistureLC.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The moisture lists are filled in the same order as their entries, so the same
                // index holds for them.
                int position = (int) e.getX();
                String dispText = moistureArrayList.get(position)+" %"+ " - " + moistureTimeArrayList.get(position);
                moistureDispTV.setText(dispText);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Maps an axis position to its time label; a position beyond the list gets an empty label from
     * the catch rather than an exception.
     */
    private class ReportChartXAxisValueFormatter implements IAxisValueFormatter {
        private List labels;

        private ReportChartXAxisValueFormatter(ArrayList<String> xAxisValues) {
            labels = xAxisValues;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Casting truncates, so a fractional axis value such as 2.7 shows the label at index
            // 2.
            int position = (int) value;
            String data;
            try {
                data = String.valueOf(labels.get(position));
            } catch (Exception e) {
                data = "";
            }
            return data;
        }
    }

    void chartDesign(LineDataSet lineDataSet) {
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawCircles(false);
    }

    private String convertMilliSecs(long milliSecs) {
        // Uses the device time zone and default locale with a 12-hour clock, and setResponse
        // relies on this pattern containing exactly two spaces.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm a");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSecs);
        return dateFormat.format(calendar.getTime());

    }

    /**
     * "previousData" gives the instant 24 hours ago; any other argument gives now, both formatted
     * in UTC with a literal Z.
     */
    private String dateFormat(String value) {
        // The fixed UK locale keeps the numbers in the URL from changing with the device's locale
        // settings.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.UK);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        if (value.equals("previousData")) {
            return dateFormat.format(calendar.getTime());
        }
        else {
            return dateFormat.format(new Date());
        }
    }

    /*               Menu Implements           */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    //Menu Click Listener
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The action bar's up arrow simply closes this screen.
                finish();
                break;
            case R.id.homeIconID:
                // CLEAR_TOP brings an existing MotorStatus back to the top and drops the screens
                // above it, and this one also finishes.
                Intent homeIntent = new Intent(AutonomousSensorGraph.this, MotorStatus.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    void createProgressDialog(){
        // Each call makes a new dialog and replaces the reference, so later cancel calls reach
        // only the newest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("please wait..!!");
        // Not cancelable by the user, so only the response and error paths in this class dismiss
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers, so requests still queued are not processed
            // once the screen is gone.
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
