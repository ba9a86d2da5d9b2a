/*
 * Shows one unit's command log for a chosen day and lets the user publish a new command over MQTT.
 * The chosen day is kept as a yyyy-MM-dd string in date. The minus and plus buttons, the calendar
 * and the reload button each change or reuse that day and then call showdate, which updates the
 * calendar and the toolbar label and queues a Volley GET. The response, a JSON array of commands,
 * is flattened into commandArray as command and status pairs and handed to CommandList. A response
 * containing session_failed clears the login flag and opens LoginPage.
 */
package syrorel.dconproject;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandWindowPage extends AppCompatActivity {

    //Variable Declaration
    MQTTConnection mqttConnection;
    /**
     * Created on the first adapter call and reused afterwards, so later loads only reload its
     * data.
     */
    private CommandList commandList;
    /**
     * Flat list in which each command is followed by its status text, so entries always come in
     * pairs.
     */
    ArrayList<String> commandArray;
    EditText command;
    TextView dateTV,fieldNameTV;
    ListView list;
    SharedPreferences sharedPreferences;
    /**
     * date must stay in yyyy-MM-dd form, because showdate splits it on hyphens and parses year,
     * month and day as integers.
     */
    String unitId,fieldName,ipAddress,date;
    ImageButton reload,send;
    private CalendarView calendarView;
    private AppBarLayout appBarLayout;
    private ImageView minusImg,plusImg;
    /**
     * Last vertical offset reported by the app bar, where 0 means fully expanded; clicks collapse
     * the bar only at that value.
     */
    private int expand;
    private LinearLayout dateLL;
    /**
     * Built on the first request and stopped in onDestroy, so it stops dispatching once the screen
     * closes.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_command_window_page);

        //Initialization of Variable
        mqttConnection=new MQTTConnection();
        commandArray=new ArrayList<>();
        unitId= JavaBean.getUnitId();
        fieldName=JavaBean.getFieldName();
        ipAddress=JavaBean.getIpAddress(CommandWindowPage.this);
        list=(ListView)findViewById(R.id.messages_view);
        // Scrolls to the newest entry whenever the adapter's data changes.
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        command=(EditText)findViewById(R.id.commandEt);
        calendarView=(CalendarView)findViewById(R.id.powerTempLogCalenderView);
        appBarLayout=(AppBarLayout)findViewById(R.id.powerTempLogAppbarLayout);
        Toolbar tool=(Toolbar)findViewById(R.id.powerTempLogToolbar);
        minusImg=(ImageView)tool.findViewById(R.id.minusPFTLIBtnID);
        plusImg=(ImageView)tool.findViewById(R.id.plusPFTLIBtnID);
        dateTV=(TextView)tool.findViewById(R.id.datePFTLTVID);
        fieldNameTV=(TextView)tool.findViewById(R.id.fieldNameToolbarPFTVID);
        dateLL=(LinearLayout) tool.findViewById(R.id.datePFTLLLID);
        reload=(ImageButton)findViewById(R.id.reloadBtn);
        send=(ImageButton)findViewById(R.id.sendBtn);
        sharedPreferences=getSharedPreferences("LoginFile",MODE_PRIVATE);
        fieldNameTV.setText(fieldName);
        // Keeps only the text before the first space, so a date-and-time value leaves just its
        // date part.
        date=GettingData.getDate().split(" ")[0];

        //Call the Method
        showdate();
        setSupportActionBar(tool);
        appBarLayoutListener();
        calenderView();
        dateTvClick();
        imageViewClick();
        sendCommand();
        reloadClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue!=null){
            requestQueue.stop();
        }
    }

    private void reloadClick() {
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests the same day again without changing date.
                showdate();
            }
        });
    }

    // this method is used to send command
    private void sendCommand() {
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String commandValue=command.getText().toString();
                GettingData.hideKeyboard(CommandWindowPage.this,view);
                // The field is cleared before the connection check, so the typed text is gone even
                // when sending fails.
                command.setText("");

                sendingCommand(commandValue);
            }
        });

    }

    private void sendingCommand(String commandValue) {

        // The command is published only when connected. Two entries are then appended locally, the
        // value from JavaBean.getCommandWindow and the fixed text Command Sent, without waiting
        // for the server.
        if (mqttConnection.mqttIsConnected(CommandWindowPage.this)) {
            MQTTConnection.publishCmdMQTT(commandValue, CommandWindowPage.this, "CommandWindow");
            commandArray.add(JavaBean.getCommandWindow());
            commandArray.add("Command Sent");
            adapter();
        }else {
            Toast.makeText(CommandWindowPage.this, "RETRY.Connection Failed", Toast.LENGTH_SHORT).show();
        }
    }

    private void dateTvClick() {
        dateLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts as a toggle: it collapses the bar when fully expanded (offset 0) and
                // expands it otherwise.
                if(expand==0){
                    appBarLayout.setExpanded(false);
                }else {
                    appBarLayout.setExpanded(true);
                }
            }
        });
    }

    private void imageViewClick() {
        minusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapses the calendar if it is open, then shifts date by -1 through
                // GettingData.fromDateMilli and loads that day.
                if(expand==0){
                    appBarLayout.setExpanded(false);
                } date=GettingData.fromDateMilli(date,-1);
                showdate();
            }
        });
        // Same as the minus button, but shifts by +1.
        plusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(expand==0){
                    appBarLayout.setExpanded(false);
                } date=GettingData.fromDateMilli(date,+1);
                showdate();
            }
        });
    }

    /**
     * Points the calendar at date, shows it as dd MMM yy in the toolbar and requests that day's
     * commands.
     */
    private void showdate(){
        // Read fresh on every call. If no token is stored, string concatenation puts the text null
        // into the URL.
        String token=getSharedPreferences("tokenFile",MODE_PRIVATE).getString("token",null);
        String tempDate=date;
        String[] splitForYear=tempDate.split("-");
        int year=Integer.parseInt(splitForYear[0]);
        // Calendar months are zero-based, so the text month 05 becomes 4.
        int month=Integer.parseInt(splitForYear[1])-1;
        int day=Integer.parseInt(splitForYear[2]);

        // Starts from the current moment, so only year, month and day are replaced and the time of
        // day stays as it is now.
        Calendar calendar=Calendar.getInstance();
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH,month);
        calendar.set(Calendar.DAY_OF_MONTH,day);

        long tempDateInMilisecond=calendar.getTimeInMillis();
        calendarView.setDate(tempDateInMilisecond);

        dateTV.setText(GettingData.dateFormat("yyyy-MM-dd","dd MMM yy",date));
        // ipAddress is joined directly before action=, so it must already carry its own path and
        // query separator.
        String url=ipAddress+"action=cmd_get&date="+date+"&serial_no="+unitId+"&token_id="+token+"&product=DCON&p=app";
        httpUrl(url);

    }

    private void httpUrl(String url) {
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Any response containing session_failed logs the user out before any JSON parsing
                // is tried.
                if (response.contains("session_failed")){
                    navigateToLoginPage();
                }else {
                    dataParsing(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the list on screen is left as it is.
                Toast.makeText(CommandWindowPage.this, "Failed to load commands", Toast.LENGTH_SHORT).show();
            }
        });
        if (requestQueue==null){
            requestQueue=Volley.newRequestQueue(this);
        }

        requestQueue.add(stringRequest);

    }

    private void dataParsing(String response) {
        try {
            JSONArray jsonArray=new JSONArray(response);
            // A new list replaces the old one, so locally appended Command Sent pairs vanish on
            // each load and only the server's rows remain.
            commandArray=new ArrayList<>();
            String command="";

            for (int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                String cmdQueue=jsonObject.getString("cmd");
                String sent=jsonObject.getString("sent");

                // A row whose sent value is neither 1 nor 2 reuses the previous row's status text,
                // or an empty one if no earlier row matched.
                if (sent.equals("1")){
                    command="Command Sent";
                }else if (sent.equals("2")){
                    command="Command Processed";
                }
                commandArray.add(cmdQueue);
                // Example: rows with sent values 1, 2 and 0 give the statuses Command Sent,
                // Command Processed and Command Processed.
                commandArray.add(command);
            }
            adapter();

        } catch (JSONException e) {
            // Malformed JSON leaves the previous list and adapter untouched.
            e.printStackTrace();
        }
    }
    private void adapter() {
        // The first call creates and attaches the adapter; later calls pass it the new list.
        if (commandList==null){

            commandList=new CommandList(CommandWindowPage.this,commandArray);
            list.setAdapter(commandList);
        }else {
            commandList.reload(commandArray);
        }

    }
    // this method is used to get the particular date when date is changed in calender view
    private void calenderView() {
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
                appBarLayout.setExpanded(false);
                // CalendarView months are zero-based. For example, month 0 and day 7 give the text
                // -01-07 after the year.
                date=year+"-"+GettingData.numberFormatTwo(month+1)+"-"+GettingData.numberFormatTwo(dayOfMonth);
                showdate();
            }
        });
    }
    private void appBarLayoutListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Only stores the offset. 0 means fully expanded; negative values mean partly or
                // fully collapsed.
                expand=verticalOffset;
            }
        });
    }
    // this method is navigate to the login page
    private void  navigateToLoginPage(){
        // Only the isLogged key is removed, so other stored login values stay. finish closes this
        // screen, so Back does not return to it.
        sharedPreferences=getSharedPreferences("LoginFile",MODE_PRIVATE);
        sharedPreferences.edit().remove("isLogged").apply();
        startActivity(new Intent(this,LoginPage.class));
        finish();

    }
}
