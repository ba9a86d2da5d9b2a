/*
 * Fetches a weather forecast for a latitude and longitude kept in shared preferences and shows it
 * as a summary header plus a horizontally scrolling HTML table in a WebView. When coordinates are
 * already stored, a request starts at once; otherwise a dialog asks for them, saves them and then
 * requests. makeURL builds the request URL and makeServiceCall queues a Volley GET. getResponse
 * parses the JSON into eight parallel string lists, one entry per forecast slot, and fills the
 * summary views, then createTable turns those lists into HTML rows. The lists are activity fields
 * shared by parsing and table building, and a progress dialog covers each request until either
 * listener dismisses it.
 */
package syrorel.dconproject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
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

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity keeps view references, the request queue and the per-slot forecast lists as fields,
 * so one instance serves the first load and every later refresh.
 */
public class WeatherDisplay extends AppCompatActivity {
    WebView weatherWebView;
    LinearLayout totalweather;
    EditText latET,longET;
    Button okBTN;
    TextView cityTV,avtempTV,humTV;
    SharedPreferences sharedPreferences;
    Dialog dialog;
    /**
     * Hold the raw dialog text while the OK handler checks and saves it; makeURL rereads the
     * coordinates from preferences rather than from these fields.
     */
    String lattitude,longitude;
    /**
     * Replaced by a new dialog each time makeURL runs; the listeners dismiss whichever one is
     * current.
     */
    private ProgressDialog progressDialog;
    /**
     * Created lazily on the first request, reused afterwards, and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Parallel lists where index i in each one describes forecast slot i of the response's "list"
     * array; every value is kept as a display string.
     */
    ArrayList<String> tempList,dateList,maxtempList,mintempList,humidityList,windspeedList,cloudList,rainList;
    /**
     * Set right after the response parses as a JSON object and before the "city" lookup, so a
     * response that fails later in parsing still replaces it.
     */
    String totalResponse="";


    /**
     * The views and the lists must be set up before checkAlreadyEntered runs, because it may start
     * a request whose response handler clears and fills the lists and writes to the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_weather_display);
        setTitle("Weather");
        weatherWebView = findViewById(R.id.myWebViewForWeather);
        weatherWebView.setBackgroundColor(Color.TRANSPARENT);
        totalweather=findViewById(R.id.totalWeatherLLID);
        cityTV=findViewById(R.id.cityTVID);
        avtempTV=findViewById(R.id.avgtempTVID);
        humTV=findViewById(R.id.humidityTVID);
        tempList=new ArrayList<>();
        dateList=new ArrayList<>();
        maxtempList=new ArrayList<>();
        mintempList=new ArrayList<>();
        humidityList=new ArrayList<>();
        windspeedList=new ArrayList<>();
        cloudList=new ArrayList<>();
        rainList=new ArrayList<>();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The coordinates live under the keys "latitude" and "longitude" in the private
        // "LoginFile" preferences, which checkAlreadyEntered, createAlertBox and makeURL all read.
        sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        checkAlreadyEntered();

    }

    @Override
    protected void onDestroy() {
        // The queue only exists after the first request. Stopping it halts its dispatch threads,
        // so requests still waiting are not sent once the activity is gone.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }
    /**
     * The dialog is non-cancelable, so the user cannot dismiss it; it closes only when
     * makeServiceCall's success or error listener dismisses it.
     */
    private void createProgressDialog(){
        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * A missing key reads as "" through the default, so both values must be stored and non-empty
     * to skip the prompt; on first launch the dialog always opens.
     */
    private void checkAlreadyEntered() {
        String latitude = sharedPreferences.getString("latitude", "");
        String longitude = sharedPreferences.getString("longitude", "");
        if (!latitude.equals("")&&!longitude.equals("")){
            //URL Call
            makeURL();
            // The toast shows the coordinates in use, read again from preferences.
            Toast.makeText(this, "Latitude:" + sharedPreferences.getString("latitude", "")+" Longitude:"+sharedPreferences.getString("longitude", ""), Toast.LENGTH_LONG).show();

        }
        else {
            //Alert Box
            createAlertBox();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tankinfo_page, menu);
        return true;
    }

    /**
     * The settings item reopens the coordinate dialog. Every item, including that one, is still
     * passed to the superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.tank_alert_setting) {

            createAlertBox();

        }
        return super.onOptionsItemSelected(item);
    }
    private void createAlertBox(){

        // The custom layout is inflated with no parent because the dialog, not a view group, hosts
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View row = inflater.inflate(R.layout.tank_alert_layout, null);
        builder.setTitle("Set Latitude & Longitude");
        builder.setView(row);

        dialog = builder.create();
        dialog.show();

        // A dialog's findViewById only finds views from setView after show() has installed its
        // content, which is why these lookups come after dialog.show().
        latET = dialog.findViewById(R.id.alertTankETID);
        // LengthFilter caps the text at 7 characters; for example, "12.9716" fits exactly, and any
        // further characters are dropped.
        latET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
        longET = dialog.findViewById(R.id.longitudeETID);
        // The shared layout's second field is made visible here to take the longitude.
        longET.setVisibility(View.VISIBLE);
        String latitude = sharedPreferences.getString("latitude", "");
        String longitude = sharedPreferences.getString("longitude", "");
        // Stored values prefill the fields; where none is stored, a hint names the field instead.
        if (latitude.equals("")){
            latET.setHint("Latitude");
        }
        else {
            latET.setText(latitude);
        }
        if (longitude.equals("")){
            longET.setHint("Longitude");
        }
        else {
            longET.setText(longitude);
        }
        longET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
        okBTN = dialog.findViewById(R.id.alertTankBtnID);
        // The dialog stays open until both fields are non-empty; if either is empty, only a toast
        // appears.
        okBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lattitude = latET.getText().toString();
                WeatherDisplay.this.longitude=longET.getText().toString();

                if (!lattitude.equals(null) && !lattitude.equals("") && !WeatherDisplay.this.longitude.equals("")) {

                    // Both values are saved before makeURL because makeURL reads the coordinates
                    // from preferences, not from the fields. apply() updates the in-memory
                    // preferences at once, so those reads see the new values.
                    sharedPreferences.edit().putString("latitude", lattitude).apply();
                    sharedPreferences.edit().putString("longitude", WeatherDisplay.this.longitude).apply();
                    makeURL();
                    // The dialog closes only after the request has been queued and the progress
                    // dialog shown.
                    dialog.cancel();

                } else {
                    Toast.makeText(WeatherDisplay.this, "Latitude & Longitude cant be empty", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Uri.encode escapes each coordinate so that characters such as spaces or '&' in the user's
     * text cannot alter the query string.
     */
    private void makeURL(){
        String latitude = sharedPreferences.getString("latitude", "");
        String longitude = sharedPreferences.getString("longitude", "");
        // GettingData.getDate() must return at least ten characters with at least three
        // '-'-separated parts, the third an integer. Otherwise parseInt or setCharAt throws.
        String currentDate= GettingData.getDate();
        String[]aa=currentDate.split("-");
        int date=Integer.parseInt(aa[2])+1;
        // bb needs at least two characters, because its first two are written into indexes 8 and 9
        // of the copied date string.
        String bb=String.valueOf(GettingData.numberFormatTwo(date));
        StringBuilder sb=new StringBuilder(currentDate);
        sb.setCharAt(8,bb.charAt(0));
        sb.setCharAt(9,bb.charAt(1));
        String url="https://api.openweathermap.org/data/2.5/forecast?lat="+Uri.encode(latitude)+"&lon="+Uri.encode(longitude)+"&appid=YOUR_OPENWEATHERMAP_APP_ID";
        // The URL passes through JavaBean.outside, and that result is what gets queued.
        makeServiceCall(JavaBean.outside(url));
        // The progress dialog is created after queuing. Volley delivers responses on the main
        // thread, which is also running this method, so no listener can run before progressDialog
        // is assigned.
        createProgressDialog();
    }
    /**
     * The argument is the full request URL. Each call adds one GET to the activity's single request
     * queue.
     */
    private void makeServiceCall(String json) {
        // The success listener parses and fills the views first and dismisses the progress dialog
        // afterwards; both listeners check progressDialog for null.
        StringRequest strRequest = new StringRequest(Request.Method.GET,json,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        getResponse(response);
                        if (progressDialog!=null)
                            progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast text is the VolleyError's string form.
                GettingData.showToast(WeatherDisplay.this, "" + error);
                if (progressDialog!=null)
                    progressDialog.dismiss();
            }
        });
        // The queue is built with the application context and reused by every later call until
        // onDestroy stops it.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(strRequest);
    }
    private void getResponse(String response){
        try {
            // Clearing every list first makes a refresh replace the previous slots instead of
            // appending to them.
            dateList.clear();
            tempList.clear();
            maxtempList.clear();
            mintempList.clear();
            humidityList.clear();
            windspeedList.clear();
            cloudList.clear();
            rainList.clear();
            // A missing key or a value of the wrong type anywhere below throws JSONException,
            // which is caught at the end with a toast; by then the lists may be partly filled.
            JSONObject jsonObject=new JSONObject(response);
            totalResponse=response;
            JSONObject cityobject=jsonObject.getJSONObject("city");
            String city=cityobject.getString("name");
            cityTV.setText(city);
            JSONArray jsonArray=jsonObject.getJSONArray("list");
            // Each slot of "list" adds one value to each list, apart from the date case noted
            // below, so index i lines up across the lists.
            for (int i=0; i<jsonArray.length(); i++){
                JSONObject object=jsonArray.getJSONObject(i);
                JSONObject mainobject=object.getJSONObject("main");
                JSONObject windobject=object.getJSONObject("wind");
                JSONObject cloudObject=object.getJSONObject("clouds");
                String temp=mainobject.getString("temp");
                String maxTemp=mainobject.getString("temp_max");
                String minTemp=mainobject.getString("temp_min");
                String humidity=mainobject.getString("humidity");
                String windspeed=windobject.getString("speed");
                String cloud=cloudObject.getString("all");
                String date=object.getString("dt_txt");
                // A slot with no "rain" object or no "3h" value shows "-". Otherwise the "3h"
                // value is used as given.
                String rain="-";
                if (object.has("rain")){
                    JSONObject rainObject=object.getJSONObject("rain");
                    rain=rainObject.optString("3h", "-");
                }
                // The URL sets no units parameter, so OpenWeatherMap returns kelvin, and
                // subtracting 273.15 gives Celsius. For example, 300.15 parsed as a float is about
                // 300.14999, which becomes about 26.99999 and is then formatted as "27".
                float tt=Float.parseFloat(temp);
                double tempDouble=tt;
                tempDouble=tempDouble-273.15;
                float ma=Float.parseFloat(maxTemp);
                double maxdouble=ma;
                float mi=Float.parseFloat(minTemp);
                double mindouble=mi;
                maxdouble=maxdouble-273.15;
                mindouble=mindouble-273.15;
                // The "#" pattern prints no fraction digits and rounds with DecimalFormat's
                // default half-even mode.
                DecimalFormat decimalFormat = new DecimalFormat("#");
                SimpleDateFormat utcFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // dt_txt is parsed in the zone given to utcFormat and formatted again in the
                // device's default zone. The stored hour is therefore the hour in that zone, which
                // createTable compares against its fixed hour labels.
                utcFormat.setTimeZone(TimeZone.getTimeZone("UTC+5:30"));
                try {
                    Date date1=utcFormat.parse(date);
                    SimpleDateFormat toFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date2=toFormat.format(date1);
                    dateList.add(date2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tempList.add(String.valueOf(decimalFormat.format(tempDouble)));
                maxtempList.add(String.valueOf(decimalFormat.format(maxdouble)));
                mintempList.add(String.valueOf(decimalFormat.format(mindouble)));
                humidityList.add(humidity);
                windspeedList.add(windspeed);
                cloudList.add(cloud);
                rainList.add(rain);
            }
            // The summary shows the first slot, so the response needs at least one entry in
            // "list"; get(0) on an empty list throws IndexOutOfBoundsException.
            avtempTV.setText(tempList.get(0)+"\u00b0 c");
            humTV.setText("Humidity : "+humidityList.get(0)+" %");
            // The background is chosen from the first slot's cloud percentage: up to 25, 26 to 50,
            // 51 to 75, and anything above. For example, 40 fails the first test and passes the
            // second, giving cloudfifty. At 25 or 50 the earlier branch wins.
            if (Integer.parseInt(cloudList.get(0))<=25){
                totalweather.setBackgroundResource(R.drawable.cloudtwentyfive);
            }
            else if (Integer.parseInt(cloudList.get(0))>=25&&Integer.parseInt(cloudList.get(0))<=50){
                totalweather.setBackgroundResource(R.drawable.cloudfifty);
            }

            else if (Integer.parseInt(cloudList.get(0))>=50&&Integer.parseInt(cloudList.get(0))<=75){
                totalweather.setBackgroundResource(R.drawable.cloudseventyfive);
            }
            else {
                totalweather.setBackgroundResource(R.drawable.cloudhundered);
            }
            //Table Creation
            createTable();
        } catch (JSONException e) {
            e.printStackTrace();
            // The toast tells the user the response could not be read, while the stack trace goes
            // to the log.
            Toast.makeText(this, "Could not read weather data", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Every row begins with a label cell and a unit cell, followed by one cell per forecast slot.
     * In every row the "02" hour cell gets a white left border, so the divider lines up across all
     * rows.
     */
    private void createTable(){
        // The header strings open the date, time and image rows; each is closed only after the
        // slot loop.
        String dateHeader="<tr><td>Date</td><td>&#128198;</td>";
        String timeHeader="<tr><td>Time</td><td>&#9200;</td>";
        String cloudimages="<tr><td></br></br></br></td><td></br></br></br></td>";
        // newString keeps the previous image when the cloud value is outside 0-100
        String firstRow="",onlyDate="",newString="";
        // The date row prints the date only at the first slot of each new date and writes an empty
        // cell for the remaining slots of that date.
        for (int i=0; i<dateList.size(); i++){
            onlyDate=dateList.get(i).split(" ")[0];
            if (!onlyDate.equals(firstRow)) {
                firstRow = onlyDate;
                if (dateList.get(i).split(" ")[1].split(":")[0].equals("02")){
                    // substring(5,10) of a "yyyy-MM-dd" date is the month and day. Splitting on
                    // "-" and joining the parts in reverse prints them in day-month order.
                    dateHeader=dateHeader+"<td style='border-left:1px solid white'>"+dateList.get(i).split(" ")[0].substring(5,10).split("-")[1]+"-"+dateList.get(i).split(" ")[0].substring(5,10).split("-")[0]+"</td>";
                }
                else {
                    dateHeader = dateHeader + "<td>" + dateList.get(i).split(" ")[0].substring(5, 10).split("-")[1] + "-" + dateList.get(i).split(" ")[0].substring(5, 10).split("-")[0] + "</td>";
                }
            }
            else{
                dateHeader=dateHeader+"<td></td>";
            }
            // The time row shows only the two-digit hour taken from the "HH:mm:ss" part.
            if (dateList.get(i).split(" ")[1].split(":")[0].equals("02")){
                timeHeader=timeHeader+"<td style='border-left:1px solid white'>"+dateList.get(i).split(" ")[1].split(":")[0]+"</td>";
            }
            else
                timeHeader=timeHeader+"<td>"+dateList.get(i).split(" ")[1].split(":")[0]+"</td>";

            // The image row gets a cell only for the hours 02, 05, 08, 11, 14, 17, 20 and 23, so
            // slots at other hours add no cell to this row. These hours use moon icons, as do 05,
            // 20 and 23, while 08 to 17 use sun icons.
            if (dateList.get(i).split(" ")[1].split(":")[0].equals("02")){
                // The cloud percentage is banded as 0 to 25, 26 to 50, 51 to 75 and 76 to 100;
                // where the tests overlap at 50 and 75, the earlier branch wins. For example, 60
                // at hour 02 selects moonbackcloudfront.
                if (Integer.parseInt(cloudList.get(i))==0||(Integer.parseInt(cloudList.get(i))>=0&&Integer.parseInt(cloudList.get(i))<26))
                {
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/ngtfirst.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=26&&Integer.parseInt(cloudList.get(i))<51){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/moonfrontcloudback.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=50&&Integer.parseInt(cloudList.get(i))<76){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/moonbackcloudfront.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=75&&Integer.parseInt(cloudList.get(i))<101){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/doublecloud.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                cloudimages=cloudimages+"<td style='border-left:1px solid white'>"+newString+"</td>";
            }
            // Hour 05 uses the same night icons and bands as 02, but without the border.
            if (dateList.get(i).split(" ")[1].split(":")[0].equals("05")){
                if (Integer.parseInt(cloudList.get(i))==0||(Integer.parseInt(cloudList.get(i))>=0&&Integer.parseInt(cloudList.get(i))<26))
                {
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/ngtfirst.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=26&&Integer.parseInt(cloudList.get(i))<51){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/moonfrontcloudback.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=50&&Integer.parseInt(cloudList.get(i))<76){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/moonbackcloudfront.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=75&&Integer.parseInt(cloudList.get(i))<101){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/doublecloud.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                cloudimages=cloudimages+"<td>"+newString+"</td>";
            }
            // From hour 08 through 17 the first two bands switch to sun icons, while the top band
            // stays doublecloud.
            if (dateList.get(i).split(" ")[1].split(":")[0].equals("08")){
                if (Integer.parseInt(cloudList.get(i))==0||(Integer.parseInt(cloudList.get(i))>=0&&Integer.parseInt(cloudList.get(i))<26))
                {
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/sun.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";

                }
                else if (Integer.parseInt(cloudList.get(i))>=26&&Integer.parseInt(cloudList.get(i))<51){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/sunfrontcoludback.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=50&&Integer.parseInt(cloudList.get(i))<76){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/sunbackcloudfront.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=75&&Integer.parseInt(cloudList.get(i))<101){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/doublecloud.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                cloudimages=cloudimages+"<td>"+newString+"</td>";
            }
            if (dateList.get(i).split(" ")[1].split(":")[0].equals("11")){
                if (Integer.parseInt(cloudList.get(i))==0||(Integer.parseInt(cloudList.get(i))>=0&&Integer.parseInt(cloudList.get(i))<26))
                {
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/sun.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=26&&Integer.parseInt(cloudList.get(i))<51){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/sunfrontcoludback.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=50&&Integer.parseInt(cloudList.get(i))<76){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/sunbackcloudfront.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=75&&Integer.parseInt(cloudList.get(i))<101){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/doublecloud.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                cloudimages=cloudimages+"<td>"+newString+"</td>";
            }
            if (dateList.get(i).split(" ")[1].split(":")[0].equals("14")){
                if (Integer.parseInt(cloudList.get(i))==0||(Integer.parseInt(cloudList.get(i))>=0&&Integer.parseInt(cloudList.get(i))<26))
                {
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/sun.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=26&&Integer.parseInt(cloudList.get(i))<51){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/sunfrontcoludback.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=50&&Integer.parseInt(cloudList.get(i))<76){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/sunbackcloudfront.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=75&&Integer.parseInt(cloudList.get(i))<101){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/doublecloud.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                cloudimages=cloudimages+"<td>"+newString+"</td>";
            }
            if (dateList.get(i).split(" ")[1].split(":")[0].equals("17")){
                if (Integer.parseInt(cloudList.get(i))==0||(Integer.parseInt(cloudList.get(i))>=0&&Integer.parseInt(cloudList.get(i))<26))
                {
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/sun.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=26&&Integer.parseInt(cloudList.get(i))<51){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/sunfrontcoludback.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=50&&Integer.parseInt(cloudList.get(i))<76){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/sunbackcloudfront.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=75&&Integer.parseInt(cloudList.get(i))<101){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/doublecloud.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                cloudimages=cloudimages+"<td>"+newString+"</td>";
            }
            // Hours 20 and 23 use the night icon set again.
            if (dateList.get(i).split(" ")[1].split(":")[0].equals("20")){
                if (Integer.parseInt(cloudList.get(i))==0||(Integer.parseInt(cloudList.get(i))>=0&&Integer.parseInt(cloudList.get(i))<26))
                {
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/ngtfirst.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=26&&Integer.parseInt(cloudList.get(i))<51){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/moonfrontcloudback.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=50&&Integer.parseInt(cloudList.get(i))<76){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/moonbackcloudfront.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=75&&Integer.parseInt(cloudList.get(i))<101){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/doublecloud.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                cloudimages=cloudimages+"<td>"+newString+"</td>";
            }
            if (dateList.get(i).split(" ")[1].split(":")[0].equals("23")){
                if (Integer.parseInt(cloudList.get(i))==0||(Integer.parseInt(cloudList.get(i))>=0&&Integer.parseInt(cloudList.get(i))<26))
                {
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/ngtfirst.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=26&&Integer.parseInt(cloudList.get(i))<51){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/moonfrontcloudback.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=50&&Integer.parseInt(cloudList.get(i))<76){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/moonbackcloudfront.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                else if (Integer.parseInt(cloudList.get(i))>=75&&Integer.parseInt(cloudList.get(i))<101){
                    newString="<img border=\"0\" src=\"file:///android_res/drawable/doublecloud.png\" alt=\"nothing\" width=\"30\" height=\"30\" />";
                }
                cloudimages=cloudimages+"<td>"+newString+"</td>";
            }

        }
        // Each row string is closed before the rows are joined in their display order.
        dateHeader=dateHeader+"</tr>";
        timeHeader=timeHeader+"</tr>";
        cloudimages=cloudimages+"</tr>";
        String head=dateHeader+timeHeader;
        String img=head+cloudimages;
        // Each later row is appended to the accumulated string, so the final cloud variable holds
        // every row in order.
        String temperatures = img+"<tr><td>Temperature</td><td>&#176;C</td>";
        // The value loops iterate over each value list's size but read the hour from dateList at
        // the same index, so dateList must be at least as long as the list being looped.
        for (int i=0; i<tempList.size(); i++){
            if (dateList.get(i).split(" ")[1].split(":")[0].equals("02"))
                temperatures=temperatures+"<td style='border-left:1px solid white'>"+tempList.get(i)+"&#176;</td>";
            else
                temperatures=temperatures+"<td>"+tempList.get(i)+"&#176;</td>";
        }
        temperatures=temperatures+"</tr>";
        String maxTemp=temperatures+"<tr><td>Max Temperature</td><td>H &#176;C</td>";
        for (int i=0; i<maxtempList.size(); i++){
            if (dateList.get(i).split(" ")[1].split(":")[0].equals("02"))
                maxTemp=maxTemp+"<td style='border-left:1px solid white'>"+maxtempList.get(i)+"&#176;</td>";
            else
                maxTemp=maxTemp+"<td>"+maxtempList.get(i)+"&#176;</td>";
        }
        maxTemp=maxTemp+"</tr>";
        String minTemp=maxTemp+"<tr><td>Min Temperature</td><td>L &#176;C</td>";
        for (int i=0; i<mintempList.size(); i++){
            if (dateList.get(i).split(" ")[1].split(":")[0].equals("02"))
                minTemp=minTemp+"<td style='border-left:1px solid white'>"+mintempList.get(i)+"&#176;</td>";
            else
                minTemp=minTemp+"<td>"+mintempList.get(i)+"&#176;</td>";
        }
        minTemp=minTemp+"</tr>";
        String humidity=minTemp+"<tr><td>Humidity</td><td>&#128167; %</td>";
        for (int i=0; i<humidityList.size(); i++){
            // Humidity, rain, wind and cloud values are raw strings from the response, so
            // htmlEncode escapes them before they go into the markup; temperatures are numbers
            // formatted in getResponse.
            if (dateList.get(i).split(" ")[1].split(":")[0].equals("02"))
                humidity=humidity+"<td style='border-left:1px solid white'>"+TextUtils.htmlEncode(humidityList.get(i))+"</td>";
            else
                humidity=humidity+"<td>"+TextUtils.htmlEncode(humidityList.get(i))+"</td>";
        }
        humidity=humidity+"</tr>";
        String rain=humidity+"<tr><td>Rain</td><td>&#9928; mm</td>";
        for (int i=0; i<rainList.size(); i++){
            if (dateList.get(i).split(" ")[1].split(":")[0].equals("02"))
                rain=rain+"<td style='border-left:1px solid white'>"+TextUtils.htmlEncode(rainList.get(i))+"</td>";
            else
                rain=rain+"<td>"+TextUtils.htmlEncode(rainList.get(i))+"</td>";
        }
        rain=rain+"</tr>";
        String windspeed=rain+"<tr><td>Wind Speed</td><td>m/s</td>";
        for (int i=0; i<windspeedList.size(); i++){
            if (dateList.get(i).split(" ")[1].split(":")[0].equals("02"))
                windspeed=windspeed+"<td style='border-left:1px solid white'>"+TextUtils.htmlEncode(windspeedList.get(i))+"</td>";
            else
                windspeed=windspeed+"<td>"+TextUtils.htmlEncode(windspeedList.get(i))+"</td>";
        }
        windspeed=windspeed+"</tr>";
        // The cloud row is the last one, and its string now holds the full tbody content.
        String cloud=windspeed+"<tr><td>Cloud</td><td>\t&#9729; %</td>";
        for (int i=0; i<cloudList.size(); i++){
            if (dateList.get(i).split(" ")[1].split(":")[0].equals("02"))
                cloud=cloud+"<td style='border-left:1px solid white'>"+TextUtils.htmlEncode(cloudList.get(i))+"</td>";
            else
                cloud=cloud+"<td>"+TextUtils.htmlEncode(cloudList.get(i))+"</td>";
        }
        cloud=cloud+"</tr>";
        // The page loads jQuery, Bootstrap, DataTables and its FixedColumns extension from CDNs,
        // so the table script and styling depend on reaching those hosts. DataTable turns on
        // horizontal and vertical scrolling with the first column fixed, and the CSS keeps the
        // unit column sticky.
        String html="<html><head>\n" +
                "               <script src='https://cdnjs.cloudflare.com/ajax/libs/jquery/3.3.1/jquery.min.js'></script>\n" +
                "               <script src='https://code.jquery.com/jquery-3.3.1.js'></script>\n" +
                "               <script src='https://stackpath.bootstrapcdn.com/bootstrap/4.1.3/js/bootstrap.min.js'></script>\n" +
                "               <link href='https://stackpath.bootstrapcdn.com/bootstrap/4.1.3/css/bootstrap.min.css' rel='stylesheet' integrity='sha384-MCw98/SFnGE8fJT3GXwEOngsV7Zt27NXFoaoApmYm81iuXoPkFOJwJ8ERdknLPMO' crossorigin='anonymous'>\n" +
                "               <link href='https://cdn.datatables.net/1.10.19/css/dataTables.bootstrap4.min.css' rel='stylesheet' crossorigin='anonymous'>\n" +
                "               <script src='https://cdn.datatables.net/1.10.9/js/jquery.dataTables.min.js'></script>\n" +
                "               <script src='https://cdn.datatables.net/fixedcolumns/3.2.6/js/dataTables.fixedColumns.min.js'></script>\n" +
                "               </head><body>\n" +
                "               <div style='padding-top:5px'><table id='example' class='table-striped' >\n" +
                "               <tbody>"+cloud+"</tbody>\n" +
                "               </table>\n" +
                "               <script>\n" +
                "  var table = $('#example').DataTable( {\n" +
                "                                        scrollX: true,\n" +
                "                                        scrollY: true,\n" +
                "                                        fixedColumns: {\n" +
                "                                            leftColumns: 1\n" +
                "                                        }, scrollCollapse: true, \"fixedHeader\": {\n" +
                "        header: true,\n" +
                "    },\n" +
                "                                  } );\n" +
                "               $('table').scroll(function(e) {   $('table').css(\"left\", -$(\"table\").scrollLeft())});                </script>\n" +
                "               </div></body><style>body{ background:rgba(0, 0, 0, 0.5);}table {\n" +
                "  position: fixed;\n" +
                "  overflow: scroll;width: 100%;\n" +
                "    color:white;\n" +
                "    border: 0px solid rgba(0, 0, 0, 0.5);\n" +
                "}\n" +
                "#example tbody tr td:nth-child(2) {position:sticky;background-color:rgba(0, 0, 0, 0.5);left:1px;top:0px;display:block;overflow: visible;}#example tbody tr td:nth-child(1) {background-color:rgba(0, 0, 0, 0.5);} @media screen and (min-width:0px) and (max-width:320px){\n" +
                "            table{\n" +
                "\t\t\t\twidth: 325px;\n" +
                "                height: 100%;\n" +
                "\t\t\t}\n" +
                "\t\t\ttbody {              \n" +
                "                width: 305px;\n" +
                "                height: 100%\n" +
                "\t\t    }\n" +
                "        }\n" +
                "        @media screen and (min-width:321px) and (max-width:375px){\n" +
                "            table{\n" +
                "\t\t\t\twidth: 375px;\n" +
                "                height: 100%;\n" +
                "\t\t\t}\n" +
                "\t\t\ttbody {              \n" +
                "                width: 365px;\n" +
                "                height:100%;\n" +
                "\t\t    }\n" +
                "        }\n" +
                "\t\t\n" +
                "        @media screen and (min-width:376px) and (max-width:425px){\n" +
                "            table{\n" +
                "\t\t\t\twidth: 425px;\n" +
                "                height:100%\n" +
                "\t\t\t}\n" +
                "\t\t\ttbody {              \n" +
                "                width: 405px;\n" +
                "                height: 100%;\n" +
                "\t\t    }\n" +
                "\t\t\t\t\n" +
                "        }table tr td{white-space: nowrap;text-align:center;}\n" +
                "/*tbody*/\n" +
                "tbody {\n" +
                "  position: relative;\n" +
                "  display: block; /*seperates the tbody from the header*/\n" +
                "   text-align:center;\n" +
                "  overflow: scroll;\n" +
                "}\n" +
                " table tr .sticky{position: sticky;left:0;position: -webkit-sticky;}\n" +
                "tbody td {\n" +
                "  min-width: 50px;\n" +
                "   text-align:center;\n" +
                " top:40px; left:90px;font-size:13px;\n" +
                "}\n" +
                "\n" +
                ".td_over{\n" +
                "  position: sticky;top:0;\n" +
                "  background-color:#f1f2f6; left:110px;\n" +
                "}.sticky {  /*the first cell in each tr*/\n" +
                "  position: sticky;  top:41px;  background-color:#f1f2f6;\n" +
                "  display: block; /*seperates the first column from the tbody*/\n" +
                "overflow:auto;\n" +
                "}\n" +
                "</style></html>";
        weatherWebView.loadDataWithBaseURL(null,html,"text/html","utf-8",null);
    }
}
