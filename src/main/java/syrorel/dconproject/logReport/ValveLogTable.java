/*
 * Fetches valve runtimes for a date range from the server and renders them as an HTML table in a
 * WebView. On start it requests the seven days before now up to GettingData.getDate(). The user
 * can pick from and to dates and press send to request again. Each request shows a progress dialog
 * that either Volley listener dismisses. A successful response is filtered to Irrigation and
 * Backwash valves, then turned into one row per valve with one column per date. The request queue
 * is created on first use and stopped in onDestroy.
 */
package syrorel.dconproject.logReport;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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

public class ValveLogTable extends AppCompatActivity {

    private WebView valveLogWebView;
    private ArrayList<String> valveNumArrayList,dateArrayList;
    private JSONObject allLogObj;
    private TextView fromDateTV,toDateTv,selectFromToDate;
    private Button sendBtn;
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valve_log_table);
        valveLogWebView = findViewById(R.id.myWebView);
        valveLogWebView.getSettings().setJavaScriptEnabled(true);
        fromDateTV = findViewById(R.id.valveLogFromDateTVID);
        toDateTv = findViewById(R.id.valveLogToDateTVID);
        selectFromToDate = findViewById(R.id.selectFromToDateTVID);
        sendBtn = findViewById(R.id.valveLogSendBtnID);
        setTitle("Valve Log");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        onCreateUrl();
        fromAndToDateClickTv();

    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so no queued request is sent after the
        // activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void fromAndToDateClickTv() {
        fromDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFromAndToDate(fromDateTV);
            }
        });
        toDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFromAndToDate(toDateTv);
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The texts are what the date picker wrote, day/month/year separated by '/'. A
                // field that was never picked stays empty, so nothing is sent until both dates are
                // set. The two dates are not checked against each other.
                String fromDate = fromDateTV.getText().toString();
                String toDate = toDateTv.getText().toString();
                if (!fromDate.isEmpty() && !toDate.isEmpty()) {
                    String[] from = fromDate.split("/");
                    String[] to = toDate.split("/");
                    // Reorders the picker text to year-month-day for the server; for example,
                    // '05/03/YYYY' becomes 'YYYY-03-05'.
                    fromDate = (from[2] + "-" + from[1] + "-" + from[0]);
                    toDate = (to[2] + "-" + to[1] + "-" + to[0]);
                    sendUrl(fromDate, toDate);
                }
            }
        });
    }

    private void sendUrl(String fromDate, String toDate) {
        String unitId=JavaBean.getUnitId();
        String getActionUrl = "action=dcon_node&method=get_all_valve";
        // The query is appended directly to the string that getIpAddress returns, so that base
        // string must end where a query can begin.
        String getParameter = "&from=" + fromDate + "&to=" + toDate +"&serial_no="+unitId;
        makeServiceCall(JavaBean.getIpAddress(this) + getActionUrl + getParameter);
        // The dialog is created after the request is queued. This still works because Volley
        // delivers responses on the main thread, after the current call returns, so the field is
        // set before a listener reads it. Each call stores a new dialog in the same field, so the
        // listeners dismiss the most recently created one.
        createProgressDialog();
    }

    private void onCreateUrl() {
        String toDate = GettingData.getDate();
        // The range starts seven days before now, in the yyyy-MM-dd form of fromDate().
        String fromDate = fromDate();
        sendUrl(fromDate,toDate);
    }

    private void makeServiceCall(String URL) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        getResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the dialog is closed; the WebView keeps whatever table it showed
                // before.
                progressDialog.dismiss();
            }
        });

        // One request queue is created on first use and reused for later calls.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    private void getResponse(String response) {
        selectFromToDate.setVisibility(View.GONE);
        // Both lists are recreated for each response, so a new range replaces the old rows and
        // dates instead of adding to them.
        valveNumArrayList = new ArrayList<>();
        dateArrayList = new ArrayList<>();
        try {
            allLogObj = new JSONObject(response);
            Iterator iterator = allLogObj.keys();
            while (iterator.hasNext()) {
                String val = (String) iterator.next();
                // The "action" key is not a valve and is skipped. Every other key must be an
                // object with valve_type, or the JSONException ends parsing and no table is built.
                if (!val.equals("action")) {
                    if (allLogObj.getJSONObject(val).getString("valve_type").equals("Irrigation") || allLogObj.getJSONObject(val).getString("valve_type").equals("Backwash")) {
                        valveNumArrayList.add(val);
                    }
                }
            }
            createTable();
        } catch (JSONException |ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void createTable() {
        StringBuilder valveLogTable = new StringBuilder();
        StringBuilder valveLogTab=new StringBuilder();
        try {
            // The date columns come only from the first valve's runtime keys. If no valves are
            // kept, the header and body are empty but the page still loads.
            JSONObject valRunTimeObj = valveNumArrayList.isEmpty() ? new JSONObject() : allLogObj.getJSONObject(valveNumArrayList.get(0)).getJSONObject("runtime");
            Iterator iterator = valRunTimeObj.keys();
            while (iterator.hasNext()) {
                String date = (String) iterator.next();
                dateArrayList.add(date);
            }
            for (int i = 0; i < valveNumArrayList.size(); i++) {
                String getValname = GettingData.getValveDetail(valveNumArrayList.get(i));
                // Keeps the text before the first '-' plus at most four characters of the part
                // after it. For example, "V3-Tomato" gives "V3-Toma" and "V3-Pea" gives "V3-Pea".
                // Any parts after the second are dropped.
                String[] valName = getValname.split("-");
                String nameVal = "";
                if(valName[1].length()>=4)
                nameVal = valName[1].substring(0,4);
                else
                    nameVal = valName[1];
                // server values are escaped before being placed into the HTML page
                valveLogTable.append("<tr>\n" +
                        "    <td  class='sticky'>" + TextUtils.htmlEncode(valName[0] + "-" + nameVal) + "</td>\n");
                // Dates are walked from last key to first, the same order as the header loop
                // below, so each cell sits under its date. Every valve must have a runtime entry
                // for each of the first valve's dates. A missing one throws, and the catch below
                // still loads the rows built so far.
                for (int j = dateArrayList.size()-1; j>=0; j--) {
                    JSONObject getValTimeObj = allLogObj.getJSONObject(valveNumArrayList.get(i)).getJSONObject("runtime");
                    String valTime = getValTimeObj.getString(dateArrayList.get(j));
                    // A zero runtime is shown as '-' so that unused days stand out from real
                    // times.
                    if (valTime.equals("00:00"))
                        valTime = "-";
                    valveLogTable.append("    <td>" + TextUtils.htmlEncode(valTime) + "</td>\t\t\n");
                }
            }
            for (int i = dateArrayList.size()-1; i >= 0; i--) {
                valveLogTab.append("<th style='font-color:white' class='td_over'>" + TextUtils.htmlEncode(dateArrayList.get(i)) + "</th>\n");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The page loads jQuery, Bootstrap and DataTables from remote URLs. fixedColumns with
        // leftColumns 1 keeps the valve-name column in place while the date columns scroll
        // sideways, and the media queries fix the table width for screens up to 425 CSS pixels
        // wide.
        String loadHtml = "<html><head>\n" +
                "               <script src='https://cdnjs.cloudflare.com/ajax/libs/jquery/3.3.1/jquery.min.js'></script>\n" +
                "               <script src='https://code.jquery.com/jquery-3.3.1.js'></script>\n" +
                "               <script src='https://stackpath.bootstrapcdn.com/bootstrap/4.1.3/js/bootstrap.min.js'></script>\n" +
                "               <link href='https://stackpath.bootstrapcdn.com/bootstrap/4.1.3/css/bootstrap.min.css' rel='stylesheet' integrity='sha384-MCw98/SFnGE8fJT3GXwEOngsV7Zt27NXFoaoApmYm81iuXoPkFOJwJ8ERdknLPMO' crossorigin='anonymous'>\n" +
                "               <link href='https://cdn.datatables.net/1.10.19/css/dataTables.bootstrap4.min.css' rel='stylesheet' crossorigin='anonymous'>\n" +
                "               <script src='https://cdn.datatables.net/1.10.9/js/jquery.dataTables.min.js'></script>\n" +
                "               <script src='https://cdn.datatables.net/fixedcolumns/3.2.6/js/dataTables.fixedColumns.min.js'></script>\n" +
                "               </head><body>\n" +
                "                <div><table id='example' class='table' >\n" +
                "               <tbody><tr><td style='position:sticky;background-color:#f1f2f6;left:0px;top:0px;width:100% !important;display:block;overflow: visible;'>Valve</td>" + valveLogTab + "</tr><tr>" + valveLogTable + " </tr></tbody>\n" +
                "               </table>\n" +
                "               <script>\n" +
                "               $(document).ready(function() {\n" +
                "                   var table = $('#example').DataTable( {\n" +
                "                                        scrollX: true,\n" +
                "                                        scrollY: true,\n" +
                "                                        fixedColumns: {\n" +
                "                                            leftColumns: 1\n" +
                "                                        }, scrollCollapse: true, \"fixedHeader\": {\n" +
                "        header: true,\n" +
                "    },\n" +
                "                                  } );\n" +
                "               $('table').scroll(function(e) {   $('table').css(\"left\", -$(\"table\").scrollLeft())}); } );\n" +
                "               </script>\n" +
                "               </div></body><style>table {\n" +
                "  position: relative;\n" +
                "  overflow: scroll;" +
                "}\n" +
                "\n\n" +
                " @media screen and (min-width:0px) and (max-width:320px){\n" +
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
                "        }" +
                "table tr td{white-space: nowrap;text-align:center;}\n" +
                "/*tbody*/\n" +
                "tbody {\n" +
                "  position: relative;\n" +
                "  display: block; /*seperates the tbody from the header*/\n" +
                "   text-align:center;\n" +
                "  overflow: scroll;\n" +
                "}\n" +
                " table tr .sticky{position: sticky;left:0;position: -webkit-sticky;}\n" +
                "tbody td {\n" +
                "  min-width: 110px;\n" +
                "   text-align:center;\n" +
                " top:40px; left:90px;\n" +
                "}\n" +
                "\n" +
                ".td_over{\n" +
                "  position: sticky;top:0;\n" +
                "  background-color:#f1f2f6; left:110px;\n" +
                "}" +
                ".sticky {  /*the first cell in each tr*/\n" +
                "  position: sticky;  top:41px;  background-color:#f1f2f6;\n" +
                "  display: block; /*seperates the first column from the tbody*/\n" +
                "overflow:auto;\n" +
                "}\n" +
                "</style></html>";
        // A null base URL gives the page no origin of its own, so the scripts and styles load only
        // from the absolute URLs in the page.
        valveLogWebView.loadDataWithBaseURL(null, loadHtml, "text/html", "utf-8", null);
    }

    /**
     * Subtracting 7 days through Calendar rolls correctly across month and year boundaries; the
     * result uses the device's default locale.
     */
    private String fromDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        return dateFormat.format(calendar.getTime());
    }

    private void getFromAndToDate(final TextView dateTV) {
        Calendar mCurretDate = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months start at 0, hence the +1. The result is day/month/year joined
                // with '/', the form that the send handler splits.
                String monthOfYear1 = GettingData.numberFormatTwo(monthOfYear + 1);
                String dayOfMonth2 = GettingData.numberFormatTwo(dayOfMonth);
                String setPickerDate = dayOfMonth2 + "/" + monthOfYear1 + "/" + year;
                dateTV.setText(setPickerDate);

            }
        }, mCurretDate.get(Calendar.YEAR), mCurretDate.get(Calendar.MONTH), mCurretDate.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                datePickerDialog.dismiss();
            }
        });
        // The dialog cannot be dismissed by touching outside it; only the buttons close it.
        datePickerDialog.setCancelable(false);
        datePickerDialog.show();
        // getButton returns the buttons only after show(), so the colours must be set after the
        // dialog is shown.
        datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.green_color));
        datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.green_color));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow, enabled in onCreate, simply closes this screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.homeIconID:
                Intent homeIntent = new Intent(this, MotorStatus.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
