/*
 * Shows a tank log as an HTML table inside a WebView. On start it asks the server for the range
 * from seven days before today up to GettingData.getDate(). After that, the user fills the from
 * and to fields with date pickers and the send button repeats the request with those dates. Every
 * request goes through one lazily created Volley queue while a modal progress dialog is shown. The
 * response is a JSON object keyed by tank number, each holding values keyed by date; it is turned
 * into header and row HTML and loaded into the WebView, or replaced by a NO DATA label when
 * parsing fails.
 */
package syrorel.dconproject.logReport;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TankLogTable extends AppCompatActivity {
    private WebView tankLogWebView;
    private ArrayList<String> tankNumArrayList;
    private TextView fromDateTV, toDateTv,selectFromToDate;
    private Button sendBtn;
    private ProgressDialog progressDialog;
    /**
     * Date keys of the first tank in the response; they set the table's columns for every tank.
     */
    private ArrayList<String> dateArrayList;
    /**
     * Last parsed response, kept so createTable can read each tank's values by key.
     */
    private JSONObject allLogObj;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tank_log_table);

        tankLogWebView = findViewById(R.id.tankmyWebView);
        tankLogWebView.getSettings().setLoadWithOverviewMode(true);
        // JavaScript must be on for the table script embedded in the generated page to run.
        tankLogWebView.getSettings().setJavaScriptEnabled(true);

        fromDateTV = findViewById(R.id.tankLogFromDateTVID);
        toDateTv = findViewById(R.id.tankLogToDateTVID);
        selectFromToDate = findViewById(R.id.tankselectFromToDateTVID);
        sendBtn = findViewById(R.id.tankLogSendBtnID);

        setTitle("Tank Log");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The first request is sent before any listener is attached, so the screen loads the
        // default range without user input.
        onCreateUrl();
        fromAndToDateClickTv();

    }
    private void fromAndToDateClickTv() {
        fromDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFromAndToDate(fromDateTV);
            }
        });
        toDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFromAndToDate(toDateTv);
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fromDate = fromDateTV.getText().toString();
                String toDate = toDateTv.getText().toString();

                // Both fields must be filled; if either is empty the tap does nothing. The text is
                // day/month/year as written by getFromAndToDate, so splitting on "/" and reversing
                // the parts gives year-month-day for the request.
                if(!fromDate.isEmpty() && !toDate.isEmpty()){
                    String[] fromOriginalStrDate = fromDate.split("/");
                    fromDate = fromOriginalStrDate[2]+"-"+fromOriginalStrDate[1]+"-"+fromOriginalStrDate[0];

                    String[] toOriginalStrDate = toDate.split("/");
                    toDate = toOriginalStrDate[2]+"-"+toOriginalStrDate[1]+"-"+toOriginalStrDate[0];

                    sendUrl(fromDate,toDate);
                }
            }
        });
    }
    /**
     * Builds the request by appending query parameters straight onto the stored address string,
     * with the token read from the tokenFile preferences and the unit id from JavaBean.
     */
    private void sendUrl(String fromDate, String toDate) {
        String ipAddress = JavaBean.getIpAddress(this);
        String serialNo = JavaBean.getUnitId();
        SharedPreferences sp1 = this.getSharedPreferences("tokenFile", Context.MODE_PRIVATE);
        String token = sp1.getString("token", null);

        String url = ipAddress + "action=ferti&type=tank_log_web&product=DCON&p=app&tokenid="+token+"&from="+fromDate+"&to="+toDate+"&serial_no="+serialNo;
        makeServiceCall(url);
        // The dialog is created in this same main-thread call, after the request is queued; Volley
        // delivers both callbacks on the main thread later, so progressDialog is already set when
        // they dismiss it.
        createProgressDialog();
    }

    private void onCreateUrl() {
        // The range starts seven days before today (fromDate) and ends at the date
        // GettingData.getDate() returns.
        String date = GettingData.getDate();
        String fromDate = fromDate();
        sendUrl(fromDate,date);
    }

    /**
     * On success the dialog is dismissed and the body parsed. On error only the dialog is
     * dismissed, so the WebView and label keep their previous state.
     */
    private void makeServiceCall(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                getResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

            }
        });
        // Created once and reused, so every later send adds to the same queue that onDestroy
        // stops.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    private void getResponse(String response) {
        // The prompt is hidden and the WebView shown before parsing; the catch below reverses this
        // when parsing fails.
        selectFromToDate.setVisibility(View.GONE);
        tankLogWebView.setVisibility(View.VISIBLE);
        // Fresh lists for each response, so tanks and dates from an earlier request never carry
        // into the new table.
        tankNumArrayList = new ArrayList<>();
        dateArrayList = new ArrayList<>();
        try {
            allLogObj =new JSONObject(response);
            Iterator iterator = allLogObj.keys();
            while(iterator.hasNext()){
                String tankNum = (String)iterator.next();
                tankNumArrayList.add(tankNum);
            }
            createTable();
        } catch (JSONException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            tankLogWebView.setVisibility(View.GONE);
            selectFromToDate.setText("NO DATA");
            selectFromToDate.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Column dates come only from the first tank's keys, so every other tank must hold the same
     * date keys or getString throws JSONException. Both the header and each row walk the dates
     * from last to first, so columns appear in reverse of keys() order.
     */
    private void createTable() throws JSONException {
        StringBuilder td = new StringBuilder();
        StringBuilder th = new StringBuilder();
        // Date Array List
        JSONObject jsonObject = allLogObj.getJSONObject(tankNumArrayList.get(0));
        Iterator iterator = jsonObject.keys();
        while(iterator.hasNext()){
            String dateStr =(String) iterator.next();
            dateArrayList.add(dateStr);
        }

        for(int j = dateArrayList.size()-1;j>=0;j--){
            th.append("<td style='font-color:white' class='td_over'><b>"+dateArrayList.get(j)+"</b></td>\n");
        }

        for(int i=0;i<tankNumArrayList.size();i++){
            String tankNum = tankNumArrayList.get(i);
            String getValveDetail = GettingData.getValveDetail(tankNum);
            // The detail text is split on "-"; the first part is the shown name and the second is
            // the type.
            String[] split = getValveDetail.split("-");
            // Only a Fertilizer type opens a row with its name cell, HTML-encoded so characters
            // such as < or & show as text; the value cells below are appended for every tank.
            if(split[1].equals("Fertilizer")){
                td.append("<tr>\n" +
                        "    <td class='sticky'>"+TextUtils.htmlEncode(split[0])+"</td>\n");
            }
            for(int j=dateArrayList.size()-1;j>=0;j--){
                JSONObject object = allLogObj.getJSONObject(tankNumArrayList.get(i));
                String tankLogValue =object.getString(dateArrayList.get(j));
                int tankValue=0;
                // Only the exact string "0" becomes "-". Any other value is parsed as a float and
                // rounded to the nearest int: "12.6" gives 13, "2.5" gives 3, and "0.0" is shown
                // as 0. Values must be numeric strings.
                if(tankLogValue.equals("0")){
                    td.append("    <td >"+"-"+"</td>\t\t\n");
                }else {
                    tankValue=  Math.round(Float.valueOf(Float.parseFloat(tankLogValue)));
                    td.append("    <td >"+String.valueOf(tankValue)+"</td>\t\t\n");
                }
            }
        }
        // The page puts a "Tank Name" cell before the date header cells, then the rows. The script
        // turns the table into a scrolling table with the first column fixed, and the media
        // queries set widths for screens up to 425px. The jQuery, Bootstrap and DataTables files
        // are fetched from the network when the page loads.
        String html = "<html><head>\n" +
                "               <script src='https://cdnjs.cloudflare.com/ajax/libs/jquery/3.3.1/jquery.min.js'></script>\n" +
                "               <script src='https://code.jquery.com/jquery-3.3.1.js'></script>\n" +
                "               <script src='https://stackpath.bootstrapcdn.com/bootstrap/4.1.3/js/bootstrap.min.js'></script>\n" +
                "               <link href='https://stackpath.bootstrapcdn.com/bootstrap/4.1.3/css/bootstrap.min.css' rel='stylesheet' integrity='sha384-MCw98/SFnGE8fJT3GXwEOngsV7Zt27NXFoaoApmYm81iuXoPkFOJwJ8ERdknLPMO' crossorigin='anonymous'>\n" +
                "               <link href='https://cdn.datatables.net/1.10.19/css/dataTables.bootstrap4.min.css' rel='stylesheet' crossorigin='anonymous'>\n" +
                "               <script src='https://cdn.datatables.net/1.10.9/js/jquery.dataTables.min.js'></script>\n" +
                "               <script src='https://cdn.datatables.net/fixedcolumns/3.2.6/js/dataTables.fixedColumns.min.js'></script>\n" +
                "               <style> </style>\n" +
                "               </head><body>\n" +
                "                <div><table id='example' class='table' >\n" +
                "               <tbody><tr><td style='position:sticky;background-color:#f1f2f6;left:0px;top:0px;width:100% !important;display:block;overflow: visible;'>Tank Name</td>"+th+"</tr><tr>"+td+" </tr></tbody>\n" +
                "               </table>\n" +
                "               <script>\n" +
                "               $(document).ready(function() {\n" +
                "                   var table = $('#example').DataTable( {\n" +
                "                                        scrollX: true,\n" +
                "                                        scrollY: true,\n" +
                "                                        fixedColumns: {\n" +
                "                                            leftColumns: 1\n" +
                "                                        }, scrollCollapse: true, " +
                "\"fixedHeader\": {\n" +
                "        header: true,\n" +
                "    },\n" +
                "                                  } );\n" +
                "               $('table').scroll(function(e) {   $('table').css(\"left\", -$(\"table\").scrollLeft())}); } );\n" +
                "               </script>\n"+
                "               </div></body><style>table {\n" +
                "  position: relative;\n"+
                "  overflow: scroll;}\n"+
                "\n" +
                " @media screen and (min-width:0px) and (max-width:320px){\n" +
                "            table{\n" +
                "\t\t\t\twidth: 325px;\n" +
                "                height: 100%\n"+
                "\t\t\t}\n" +
                "\t\t\ttbody {              \n" +
                "                width: 305px;\n" +
                "                height: 100%\n"+
                "\t\t    }\n" +
                "        }\n" +
                "        @media screen and (min-width:321px) and (max-width:375px){\n" +
                "            table{\n" +
                "\t\t\t\twidth: 375px;\n" +
                "                height: 100%;\n" +
                "\t\t\t}\n" +
                "\t\t\ttbody {              \n" +
                "                width: 365px;\n" +
                "                height: 100%;\n" +
                "\t\t    }\n" +
                "        }\n" +
                "\t\t\n" +
                "        @media screen and (min-width:376px) and (max-width:425px){\n" +
                "            table{\n" +
                "\t\t\t\twidth: 425px;\n" +
                "                height: 100%;\n" +
                "\t\t\t}\n" +
                "\t\t\ttbody {              \n" +
                "                width: 405px;\n" +
                "                height: 100%;\n" +
                "\t\t    }\n" +
                "\t\t\t\t\n" +
                "        }"+
                "table tr td{white-space: nowrap;text-align:center;}\n" +
                "/*tbody*/\n" +
                "tbody {\n" +
                "  position: relative;\n" +
                "  display: block; /*seperates the tbody from the header*/\n" +
                "   text-align:center;\n"+
                "  overflow: scroll;\n"+
                "}\n" +
                " table tr .sticky{position: sticky;left:0;position: -webkit-sticky;}\n" +
                "tbody td {\n" +
                "  min-width: 120px;\n" +
                "   text-align:center;\n"+
                " top:40px; left:190px;\n"+
                "}\n" +
                "\n" +
                ".td_over{\n"+
                "  position: sticky;top:0;\n" +
                "  background-color:#f1f2f6; left:120px;\n"+
                "}.sticky {  /*the first cell in each tr*/\n" +
                "  position: sticky;  top:41px;  background-color:#f1f2f6;\n"+
                "  display: block; /*seperates the first column from the tbody*/\n" +
                "overflow:auto;\n" +
                "}\n" +
                "</style></html>";

        // With a null base URL, the page's remote scripts and styles are still loaded by their
        // full addresses.
        tankLogWebView.loadDataWithBaseURL(null,html, "text/html","utf-8",null);
    }
    /**
     * Returns the date seven days before now in yyyy-MM-dd form, the same form the send button
     * builds. Calendar.add rolls month and year over, so a date early in a month lands in the
     * previous month.
     */
    private String fromDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        String tomorrowAsString = simpleDateFormat.format(calendar.getTime());
        return tomorrowAsString;
    }
    /**
     * Opens a date picker preset to today and writes the chosen date into the given field. The
     * send button reads that field back later.
     */
    private void getFromAndToDate(final TextView textView) {
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        // date picker dialog
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.DialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // set day of month , month and year value in the text view
                        String monthNum = GettingData.numberFormatTwo(monthOfYear+1);
                        String  dayValue = GettingData.numberFormatTwo(dayOfMonth);
                        // The picker's month is zero-based, hence the +1 above. The day/month/year
                        // order here is what the send button's split depends on.
                        String displayDate = dayValue + "/" + monthNum + "/"
                                + year;
                        textView.setText(displayDate);
                    }
                }, mYear, mMonth, mDay);

        // Cancel Button
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                datePickerDialog.dismiss();
            }
        });
        // Not cancelable, so the dialog only closes through its buttons.
        datePickerDialog.setCancelable(false);
        datePickerDialog.show();
        // getButton only returns the buttons after show(), so the colours are set after the dialog
        // is shown.
        datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.green_color));
        datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.green_color));

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen. The home icon returns to MotorStatus, clearing the activities
        // above it, and closes this one. Both cases still fall through to the superclass call.
        switch (item.getItemId()){
            case android.R.id.home:finish();
                break;
            case R.id.homeIconID:
                Intent intent = new Intent(this,MotorStatus.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Each call makes a new dialog and overwrites the field. Because it cannot be cancelled, it
     * stays up until a response or error callback dismisses it.
     */
    void createProgressDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued requests are not processed after the
        // activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
