/*
 * Shows the notification history of the logged-in mobile number for one day, under a collapsible
 * app bar that holds a calendar. Every date change from the calendar, the minus and plus buttons
 * or reload goes through showdate, which syncs the calendar and label and then fetches that day
 * through httpUrl. A reply other than "[]" is kept in responseData and parsed by dataParsing into
 * parallel lists that adapter hands to NotificationList. The filter dialog sets filteredUnit from
 * device_list and reparses the kept reply without a new request. expand holds the last app bar
 * offset so taps know whether it is fully open.
 */
package syrorel.dconproject.dashboardSettings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Calendar;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHistory extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * date is kept in yyyy-MM-dd form because showdate splits it on "-"; responseData keeps the
     * last non-empty reply so filtering can reparse it, and an empty filteredUnit means every
     * title is shown.
     */
    String ipAddress, unitId, fieldName, date, responseData = "", filteredUnit = "";
    ListView list;
    /**
     * Last vertical offset reported by the app bar: 0 when fully expanded, negative while
     * collapsing or collapsed.
     */
    private int expand;
    /**
     * commandArray, timeArray and titleArray are parallel, one entry per shown row; deviceArray
     * holds the spinner choices from device_list.
     */
    ArrayList<String> commandArray, timeArray, titleArray, deviceArray;
    TextView dateTV, fieldNameTV;
    private LinearLayout dateLL;
    private CalendarView calendarView;
    private AppBarLayout appBarLayout;
    private ImageView minusImg, plusImg;
    private NotificationList notificationList;
    ImageButton reload, filter;
    private RequestQueue queue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_history);

        commandArray = new ArrayList<>();
        timeArray = new ArrayList<>();
        titleArray = new ArrayList<>();
        deviceArray = new ArrayList<>();
        unitId = JavaBean.getUnitId();
        fieldName = JavaBean.getFieldName();
        ipAddress = JavaBean.getIpAddress(this);
        list = findViewById(R.id.Notification_view);
        // Keeps the list scrolled to its last rows whenever the data changes.
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        calendarView = findViewById(R.id.notificationCalenderView);
        appBarLayout = findViewById(R.id.notificationAppbarLayout);
        Toolbar toolbar = findViewById(R.id.notificationToolbar);
        minusImg = toolbar.findViewById(R.id.minusNotificationBtnID);
        plusImg = toolbar.findViewById(R.id.plusNotificationBtnID);
        dateTV = toolbar.findViewById(R.id.dateNotificationTVID);
        fieldNameTV = toolbar.findViewById(R.id.fieldNameToolbarNotificationTVID);
        dateLL = toolbar.findViewById(R.id.dateNotificationLLID);
        reload = findViewById(R.id.reloadNotificationBtn);
        filter = findViewById(R.id.filterNotificationBtn);

        fieldNameTV.setText("Notifications");

        // Only the part before the first space is kept, and it must be in yyyy-MM-dd form for
        // showdate to parse.
        String currentDate = GettingData.getDate();
        String[] x = currentDate.split(" ");
        date = x[0];
        // This first showdate call also sends the first request, which creates the queue.
        showdate();
        setSupportActionBar(toolbar);
        appBarLayoutListener();
        calenderView();
        dateTvClick();
        imageViewClick();
        reloadClick();
        filterClick();
    }

    @Override
    protected void onDestroy() {
        // The queue is made lazily in httpUrl, so it is checked before stopping its dispatchers.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    private void filterClick() {
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilter();
            }
        });
    }

    private void showFilter() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.filter_dialog, null);
        Button apply = dialogView.findViewById(R.id.applyFilterBtn);
        Button cancel = dialogView.findViewById(R.id.cancelFilterBtn);
        Spinner spinner = dialogView.findViewById(R.id.selectUnitSPID);

        // Choices come from the last parsed reply, so the spinner is empty until a reply has been
        // parsed.
        adapterSpinner(spinner, deviceArray);
        // The activity is the listener; a Spinner also reports its initial selection once shown,
        // so filteredUnit can take the first device before the user picks one.
        spinner.setOnItemSelectedListener(this);

        alertDialog.setView(dialogView);

        final AlertDialog alertDialog1 = alertDialog.create();
        // Touching outside only dismisses; neither button listener runs and nothing is reparsed.
        alertDialog1.setCanceledOnTouchOutside(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog1.dismiss();
                // Cancel clears the filter and reparses the kept reply, so every row comes back
                // without a new request.
                filteredUnit = "";
                dataParsing();
            }
        });

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog1.dismiss();
                // Apply reparses the kept reply with whatever filteredUnit the spinner last set.
                dataParsing();
            }
        });

        alertDialog1.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes deviceArray because the spinner adapter was built from that same
        // list.
        if (adapterView.getId() == R.id.selectUnitSPID){
            filteredUnit = deviceArray.get(i);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void adapterSpinner(Spinner spinner, ArrayList<String> typeArray) {

        // creates an instance of the array adapter
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, typeArray);
        // sets the drop-down item layout
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // sets the adapter to the spinner variable
        spinner.setAdapter(arrayAdapter);
    }

    private void reloadClick() {
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showdate();
            }
        });
    }

    private void dateTvClick() {
        dateLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the app bar: an offset of 0 means fully open, so it collapses; any other
                // offset expands it.
                if (expand == 0) {
                    appBarLayout.setExpanded(false);
                } else
                    appBarLayout.setExpanded(true);

            }
        });
    }


    private void imageViewClick() {
        minusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Collapses an open app bar before stepping the date.
                if (expand == 0) {
                    appBarLayout.setExpanded(false);
                }

                // The result must stay in yyyy-MM-dd form since showdate splits it on "-"; -1
                // steps back and 1 steps forward.
                date = GettingData.fromDateMilli(date, -1);
                showdate();
            }
        });

        plusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (expand == 0) {
                    appBarLayout.setExpanded(false);
                }

                date = GettingData.fromDateMilli(date, 1);
                showdate();

            }
        });
    }

    private void showdate() {

        String[] x = date.split("-");
        // Parses the three parts; a part that is not a number throws NumberFormatException.
        int year = Integer.parseInt(x[0]);
        int month = Integer.parseInt(x[1]);
        int day = Integer.parseInt(x[2]);

        // Calendar months are zero-based, so a stored month of 3 is set as 2.
        month = month - 1;

        // Only year, month and day are set, so the time of day stays at now; the calendar view
        // only needs the day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        long milliTime = calendar.getTimeInMillis();
        calendarView.setDate(milliTime);

        // The label turns the yyyy-MM-dd value into "dd MMM yy".
        String newDate = GettingData.dateFormat("yyyy-MM-dd","dd MMM yy",date);

        dateTV.setText(newDate);
        // Each showdate call sends a request for the date as stored, which is why reload only
        // calls showdate.
        String httpUrl = ipAddress + "action=notify_his&mobile=" +
                JavaBean.getLoginNumber() + "&device_type=DCON&dt=" + date;
        httpUrl(httpUrl);
    }

    private void httpUrl(String URL) {

        // The request queue is created on the first fetch and reused afterwards.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                // the third param is a listener class which will receive the response
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // "[]" means the day has no notifications; responseData is only
                        // overwritten by a non-empty reply.
                        if (!response.equals("[]")) {
                            list.setVisibility(View.VISIBLE);
                            responseData = response;
                            dataParsing();
                        } else {
                            Toast.makeText(NotificationHistory.this, "No data", Toast.LENGTH_SHORT).show();
                            list.setVisibility(View.GONE);
                        }

                    }
                },
                // the last param is a listener that will receive notifications if any error occur
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMessage = error.toString();
                        // A failed request shows the error and hides the list.
                        Toast.makeText(NotificationHistory.this, "Error:" + errorMessage, Toast.LENGTH_SHORT).show();
                        list.setVisibility(View.GONE);

                    }
                }
        );
        queue.add(stringRequest);
    }

    private void dataParsing() {

        try {
            // An empty responseData means no non-empty reply has been received yet, e.g. when the
            // filter is used before the first load.
            if (!responseData.equals("")) {
                
                // Rebuilt on every parse, so spinner choices follow the latest reply.
                deviceArray = new ArrayList<>();

                JSONObject mainObject = new JSONObject(responseData);
                JSONArray msgList = mainObject.getJSONArray("msg_list");
                JSONArray devList = mainObject.getJSONArray("device_list");
                for (int i = 0; i<devList.length(); i++){
                    deviceArray.add(devList.getString(i));
                }
                // Fresh lists rather than cleared ones, so adapter can hand new references to
                // NotificationList.reload.
                commandArray = new ArrayList<>();
                timeArray = new ArrayList<>();
                titleArray = new ArrayList<>();

                for (int i = 0; i < msgList.length(); i++) {
                    JSONObject object = msgList.getJSONObject(i);
                    String msg = object.getString("msg");
                    // Each entry's "msg" value is itself a JSON string, parsed a second time for
                    // body, timestamp and title.
                    JSONObject msgObject = new JSONObject(msg);
                    String body = msgObject.getString("body");
                    String time = msgObject.getString("timestamp");
                    String title = msgObject.getString("title");
                    // With a filter set, only messages whose title equals the chosen device entry
                    // exactly are kept.
                    if (!filteredUnit.equals("")){
                        if (title.equals(filteredUnit)) {
                            commandArray.add(body);
                            // Keeps the second space-separated token, e.g. a timestamp "d
                            // 10:15:00" shows "10:15:00".
                            String[] y = time.split(" ");
                            timeArray.add(y[1]);
                            titleArray.add(title);
                        }
                    } else {

                        commandArray.add(body);
                        String[] y = time.split(" ");
                        timeArray.add(y[1]);
                        titleArray.add(title);
                    }
                }

                adapter();
            } else {
                Toast.makeText(this, "No data", Toast.LENGTH_SHORT).show();
                list.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "No data", Toast.LENGTH_SHORT).show();
            list.setVisibility(View.GONE);
        }
    }


    private void adapter() {

        // The adapter is created once; later parses swap its lists through reload.
        if (notificationList == null) {
            notificationList = new NotificationList(this, commandArray, timeArray, titleArray);
            list.setAdapter(notificationList);
        } else {
            notificationList.reload(commandArray, timeArray, titleArray);
        }
    }

    private void calenderView() {

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView calendarView, int year, int month, int day) {
                // Closes the app bar after a day is picked.
                appBarLayout.setExpanded(false);

                // CalendarView months are zero-based, so month + 1 rebuilds the year-month-day
                // string that showdate parses and the server receives.
                date = year + "-" + GettingData.numberFormatTwo(month + 1) + "-" + GettingData.numberFormatTwo(day);

                showdate();

            }
        });
    }

    private void appBarLayoutListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout1, int i) {

                // Stores the offset for the minus, plus and date-label click handlers.
                expand = i;
            }
        });
    }

}
