/*
 * Shows one master motor and a grid of its slave motors, and keeps both current by polling the
 * dashboard URL for the master serial. The master image and last-sync text come from the live
 * packet held in JavaBean. The slave grid starts from the list passed in the intent. A request is
 * made on start, on swipe and every 10 seconds while the screen is in the foreground. Each
 * response refills the shared slave list, stores the server time and live packet back into
 * JavaBean, redraws the master and reloads the adapter. A tap on the master or a slave stores that
 * choice in JavaBeanMultiMotor, then opens MotorStatus.
 */
package syrorel.dconproject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiMotorDashboard extends AppCompatActivity
{

    private TextView masterFieldNameTV,masterDaysAgoTV;
    private ImageView masterImg;
    private GridView salveGridView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Master electricity, phase and motor codes come from fields 5, 6 and 7 of the comma-separated
     * live packet, read in livePacketDetails, and decide the master image.
     */
    private String masterID,electricity,phaseStatus,motorStatus;
    private boolean isCommunication;
    private RequestQueue requestQueue;
    /**
     * Last parsed dashboard response; it stays null until the first request succeeds, and grid
     * taps are ignored until then.
     */
    private JSONObject responseObj;
    /**
     * This one list instance is handed to the adapter and is cleared and refilled in place on each
     * response.
     */
    private ArrayList<String> slaveLiveDataArrayList;
    private SalveAdapter salveAdapter;

    private Timer startTimer;
    private TimerTask timerTask;
    /**
     * Created with the activity on the main thread, so runnables posted here from the timer thread
     * run on that thread and may touch views.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_motor_dashboard);

        masterFieldNameTV = findViewById(R.id.masterMotorFieldNameTvID);
        masterDaysAgoTV = findViewById(R.id.daysAgoMMDTVID);
        masterImg = findViewById(R.id.masterMotorImgID);
        salveGridView = findViewById(R.id.slaveGridViewID);
        swipeRefreshLayout = findViewById(R.id.multiMotorSwipeRefreshID);

        setTitle("Multi Motor");
        requestQueue = Volley.newRequestQueue(this);

        // slave live data from the intent
        slaveLiveDataArrayList = getIntent().getStringArrayListExtra("slaveLiveData");

        // master unit id
        masterID = JavaBean.getUnitId();

        // back button
        ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The master view is drawn from the cached JavaBean packet and the adapter from the intent
        // list, so the screen shows data before any response arrives.
        livePacketDetails();
        masterImgClick();
        itemClick();
        adapter();

        swipeToRefresh();

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // onStart fetches right away, because the timer started in onResume fires its first poll
        // only after 5 seconds.
        formUrl();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        startTimer();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Cancelling here means polls run only while the activity is in the foreground.
        stopTimer();
    }

    /**
     * A fresh Timer is built on every resume because a cancelled Timer cannot schedule new tasks.
     */
    void startTimer() {
        //set a new Timer
        startTimer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer, after the first 5000ms the TimerTask will run every 10000ms
        startTimer.schedule(timerTask, 5000, 10000);
    }

    void stopTimer() {
        //stop the timer, if it's not already null
        if (startTimer != null) {
            startTimer.cancel();
            // Nulling the field turns a repeated stopTimer call into a no-op.
            startTimer = null;
        }
    }

    void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                // The TimerTask runs on the Timer's own thread, so formUrl and the view updates
                // after it are moved onto the main thread through handler.
                handler.post(new Runnable() {
                    public void run() {
                        formUrl();
                    }
                });
            }
        };
    }

    private void formUrl(){
        // The serial number is joined with '&', so the JavaBean dashboard URL must already carry a
        // query string. masterID is read once in onCreate.
        String url = JavaBean.getDashUrl() + "&serial_no=" + masterID;
        makeServiceCall(url);
    }

    private void swipeToRefresh(){

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Pull-to-refresh sends the same request, and both callbacks in makeServiceCall
                // stop the spinner.
                formUrl();

            }
        });
    }

    //master motor click
    private void masterImgClick(){

        masterImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only the master flag is changed here; slave id and packets stored by an earlier
                // slave tap stay in JavaBeanMultiMotor.
                JavaBeanMultiMotor.setMaster(true); //setting master status
                startActivity(new Intent(MultiMotorDashboard.this, MotorStatus.class));


            }
        });

    }

    // slave image view click
    private void itemClick(){

        salveGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l)
            {

                try
                {
                    // Before the first response there is nothing to look up, so the tap does
                    // nothing.
                    if (responseObj == null)
                        return;
                    // pos indexes the response's slave array directly, which matches the grid
                    // because the adapter list is rebuilt from that array in the same order.
                    String slaveLivePacket = responseObj.getJSONObject(masterID).getJSONArray("slave").getJSONObject(pos).getString("live");
                    String slaveFirstPacket = responseObj.getJSONObject(masterID).getJSONArray("slave").getJSONObject(pos).getString("1");
                    String slaveSixthPacket = responseObj.getJSONObject(masterID).getJSONArray("slave").getJSONObject(pos).getString("6");

                    String[] slaveLivePacketSplit = slaveLivePacket.split(",");
                    // The unit id is the second '-' piece of the second comma field: a field
                    // "AB-42" gives "42".
                    String unitID=slaveLivePacketSplit[1].split("-")[1];

                    JavaBeanMultiMotor.setSlaveUnitID(unitID);
                    JavaBeanMultiMotor.setSlaveLivePacket(slaveLivePacket);
                    JavaBeanMultiMotor.setSlaveFirstPacket(slaveFirstPacket);
                    JavaBeanMultiMotor.setSlaveSixthPacket(slaveSixthPacket);
                    JavaBeanMultiMotor.setMaster(false);

                    startActivity(new Intent(MultiMotorDashboard.this,MotorStatus.class));
                }
                catch (JSONException e)
                {
                    // On a missing key or index the exception is only printed and no screen opens.
                    e.printStackTrace();
                }

            }
        });


    }

    private void livePacketDetails(){
        String imgLivePacket=JavaBean.getLivePacket();

        // The text "null" marks a missing packet, and then the master views keep what they showed
        // before.
        if(!imgLivePacket.equals("null"))
        {
            String[] liveStatus = imgLivePacket.split(",");

            masterFieldNameTV.setText(liveStatus[4]);

            electricity = liveStatus[5];
            phaseStatus = liveStatus[6];
            motorStatus = liveStatus[7];

            // master communication
            String timeData;
            // The sync time is the text between the first and second '!' of field 2.
            if (liveStatus[2].contains("!"))
                timeData = liveStatus[2].split("!")[1];
            else
                timeData = "0000-00-00 00:00:00";

            // The result is {days, hours, minutes} between that time and the server time stored in
            // JavaBean.
            int[] lastSync = MultiMotorGettingData.dateTimeDifference(timeData);
            masterDaysAgoTV.setText(MultiMotorGettingData.lastCummTV(lastSync[0], lastSync[1], lastSync[2]));
            // communicating if the last sync was less than an hour ago
            isCommunication = lastSync[0] == 0 && lastSync[1] < 1;

            // Example: a lastSync of {0, 0, 40} counts as communicating, while {0, 2, 5} or {1, 0,
            // 0} shows the communication image below whatever the motor codes are.
            if (isCommunication) {

                // While communicating, the image is picked from the electricity, phase and motor
                // codes. Motor code "1" ends in the running image on either branch.
                if (electricity.equals("1") && phaseStatus.equals("1-R") || phaseStatus.equals("1-Y") || phaseStatus.equals("1-B") || phaseStatus.equals("1--") && !motorStatus.equals("3") && !motorStatus.equals("2"))
                {
                    if (motorStatus.equals("1"))
                        masterImg.setImageResource(R.drawable.motoron);
                    else
                        masterImg.setImageResource(R.drawable.phase_fail);

                } else if (motorStatus.equals("1") || motorStatus.equals("3"))
                    masterImg.setImageResource(R.drawable.motoron);
                else
                    masterImg.setImageResource(R.drawable.motor_off);
            }
            else {
                masterImg.setImageResource(R.drawable.motor_comm);
            }

        }
    }

    private void makeServiceCall(String url){

        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                print("response : " + response);
                // The response is parsed before the spinner stops, so the indicator stays up until
                // the grid and master view are updated.
                getResponse(response);
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                swipeRefreshLayout.setRefreshing(false);
                // The Volley error text is shown as it is, and the earlier data stays on screen.
                GettingData.showToast(MultiMotorDashboard.this,error + "");

            }
        });

        // Volley runs the request off the main thread and delivers both listeners on the main
        // thread, so they can update views directly.
        requestQueue.add(stringRequest);

    }

    private void getResponse(String response){
        try
        {
            // The list is cleared before parsing. If parsing then throws, the exception is only
            // printed and the adapter is not reloaded.
            slaveLiveDataArrayList.clear();
            responseObj = new JSONObject(response);

            // The response is read as an object keyed by masterID holding a "slave" array of
            // objects with "live", "1" and "6" strings, a "packets" object with "live", and
            // "server_time".
            JSONArray jsonArray = responseObj.getJSONObject(masterID).getJSONArray("slave");

            for(int i=0; i<jsonArray.length(); i++){
                String slaveLivePacket = jsonArray.getJSONObject(i).getString("live");
                slaveLiveDataArrayList.add(slaveLivePacket);

            }

            String currentLivePacket = responseObj.getJSONObject(masterID).getJSONObject("packets").getString("live");

            String serverTime=responseObj.getJSONObject(masterID).getString("server_time");
            // The server time is stored before livePacketDetails runs because dateTimeDifference
            // reads it from JavaBean to age the master's last sync.
            JavaBean.setServerTime(serverTime);
            JavaBean.setLivePacket(currentLivePacket);
            livePacketDetails();

            adapter();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void adapter(){
        // The first call, from onCreate, builds the adapter around the shared list; each later
        // call hands that same list to reload.
        if(salveAdapter == null){
            salveAdapter = new SalveAdapter(this, slaveLiveDataArrayList);
            salveGridView.setAdapter(salveAdapter);
        }
        else {

            salveAdapter.reload(slaveLiveDataArrayList);
        }
    }

    private void print(String message){
        Log.d("multiMotorDashboard", message);
    }
}
