/*
 * Shows one unit's fertilizer run: time left for pre-mix, fertigation and post-mix, the mode type,
 * the last sync time and a list of enabled tanks. The data comes from the comma-separated live
 * packet held in JavaBean. When fertigation is not running live, it comes from a JSON record of
 * the last fertigation, fetched from the dashboard URL. setCondition picks the source from the
 * motor status and field 43, and fetches once each time that state flips. livePacket then parses
 * the data, works out the minutes and colours, and refills the lists behind the adapter. A Timer
 * started in onResume and cancelled in onPause reruns setCondition every 10 seconds on the main
 * thread.
 */
package syrorel.dconproject;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FertilizerTankDetails extends AppCompatActivity {
    private TextView noFertigationTV, modeTypeTV, fertigationTV, preMixTV, postMixTV;
    private LinearLayout tankDetailsLL;         // used to hide tank details information if there is no fertigation
    private ListView fertilizerLv;
    private ProgressDialog progressDialog;
    private FertilizerAdapter fertilizerAdapter;
    /**
     * The four lists stay index-aligned: livePacket appends one entry to each for every enabled
     * tank, so position i in every list describes the same tank.
     */
    private ArrayList<String> enabledTankArrayList = new ArrayList<>();
    private ArrayList<String> minsTankArrayList = new ArrayList<>();
    private ArrayList<String> totalMinsArrayLst = new ArrayList<>();
    private ArrayList<String> tankONOFFStatusArrayList = new ArrayList<>();
    /**
     * JSON text of the last fertigation record. It starts as the "fertiData" intent extra and is
     * replaced by each successful dashboard fetch; the literal text "null" means there is no
     * record and hides the tank details.
     */
    private String fertidata;
    private TextView lastSynTv;
    TextView startingTimeTV, endingTimeTv;

    private Timer startTimer;
    private TimerTask timerTask;
    /**
     * Created with the activity on the main thread, so timer ticks posted through it touch views
     * on the UI thread.
     */
    final Handler handler = new Handler();
    /**
     * Defaults to 1 and is overwritten from field 17 of the eighth packet when that packet has
     * more than 18 fields.
     */
    private int sequentialIntervalTime = 1;

    /**
     * onFetched and offFetched are latches for setCondition: each is 1 after the server was
     * queried in its state and is reset when the other state is entered. completedFlag and
     * redColourFlag are handed to the adapter when it is first built.
     */
    Integer offFetched = 0, onFetched = 0, completedFlag = 0, redFlag = 0, redColourFlag = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fertilizer_tank_details);

        tankDetailsLL = (LinearLayout) findViewById(R.id.tankDetailsFTDLLID);
        progressDialog = new ProgressDialog(this);
        fertilizerLv = (ListView) findViewById(R.id.fertilizerListViewID);
        noFertigationTV = (TextView) findViewById(R.id.noFertigationFTDTVID);
        modeTypeTV = (TextView) findViewById(R.id.modeTypeFTDTVID);
        preMixTV = (TextView) findViewById(R.id.preMixTankDetailsTVID);
        fertigationTV = (TextView) findViewById(R.id.fertigationTankDetailsTVID);
        postMixTV = (TextView) findViewById(R.id.postMixTankDetailsVID);
        lastSynTv = (TextView) findViewById(R.id.lastSyncFTDTV);
        startingTimeTV = findViewById(R.id.startingTimeTv);
        endingTimeTv = findViewById(R.id.endingTimeTv);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("Fertilizer Details");

        Intent intent = getIntent();
        // Null if the extra is absent; getUrlResponse later overwrites this field.
        fertidata = intent.getStringExtra("fertiData");

        // The sequential interval is read before the first draw; setCondition then either draws
        // from the live packet or starts a fetch.
        setPacketData();
        setCondition();
    }

    private void progressBar() {
        // The user cannot dismiss the dialog; only the response and error handlers of
        // makeServiceCall close it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait..");
        progressDialog.show();
    }

    private void setCondition() {
        // Fertigation counts as running when the motor status is "1" and the first dash part of
        // live field 43 is "1", for example "1-0".
        String fertiStatus = JavaBean.getLivePacket().split(",")[43];
        String[] motorFertiStatus = fertiStatus.split("-");
        boolean value;
        if (JavaBean.getMotorStatus().equals("1") && motorFertiStatus[0].equals("1")) {
            value = true;
        } else {
            value = false;
        }
        if (value) {
            // On entering the running state, the record is fetched once and the live packet is
            // drawn 5 seconds later. The fetch response also redraws, and later ticks draw
            // straight from the live packet.
            if (onFetched == 0) {
                String url = JavaBean.getDashUrl() + "&serial_no=" + JavaBean.getUnitId();
                makeServiceCall(url);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        livePacket();
                    }
                }, 5000);
                onFetched = 1;

            } else {
                livePacket();
            }
            offFetched = 0;

        } else {
            onFetched = 0;
            // In the idle state the record is fetched only on entry, behind the wait dialog; later
            // ticks leave the view as last drawn until the state changes.
            if (offFetched == 0) {
                String url = JavaBean.getDashUrl() + "&serial_no=" + JavaBean.getUnitId();
                print(url);
                progressBar();
                makeServiceCall(url);
                offFetched = 1;
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.liveferti, menu);
        return true;
    }

    /**
     * Only the first call passes packetMode and the two flags; later calls just reload the
     * existing adapter, which was built over the same list objects that livePacket refills.
     */
    private void adapter(String packetMode) {
        if (fertilizerAdapter == null) {
            fertilizerAdapter = new FertilizerAdapter(this, enabledTankArrayList, minsTankArrayList, tankONOFFStatusArrayList, packetMode, totalMinsArrayLst, completedFlag, redColourFlag);
            fertilizerLv.setAdapter(fertilizerAdapter);
        } else {
            fertilizerAdapter.reload();
        }
    }

    private void setPacketData() {
        String eighthPacket = JavaBean.getEighthPacket();
        // Compares against the text "null", not a null reference.
        if (!eighthPacket.equals("null") && !eighthPacket.equals("")) {
            String[] eightPacket = eighthPacket.split(",");
            if (eightPacket.length > 18)
                sequentialIntervalTime = Integer.parseInt(eightPacket[17]);
        }
    }


    /**
     * Kept as fields, so values not reassigned in a livePacket call carry over from the previous
     * call, such as totalMins when neither source sets it.
     */
    String[] runTime, totalMins;
    int completedStatus;

    /**
     * Fields read: 2 sync stamp after "!", 7 and 9 for the live check, 13 run times, 42 end time,
     * 43 fertigation flags, 44 to 46 per-tank enabled, minutes and status, 48 and 49 pre-mix and
     * post-mix, 50 device mode.
     */
    private void livePacket() {
        String packet, lastSync, lastSyncDate, lastSyncTime, lastSyncSeconds, lastSyncTimeWithSeconds;
        String[] livePackets = JavaBean.getLivePacket().split(",");
        packet = livePackets[2];
        // Without a "!", the sync stamp falls back to a placeholder in the same date-time layout,
        // so the splits below still find their parts.
        if (packet.contains("!")) {
            lastSync = livePackets[2].split("!")[1];
        } else {
            lastSync = "0000-00-00 00:00:00";
        }
        lastSync = GettingData.dateTimeFormatConversion(lastSync);
        if (JavaBean.isTwentyFourHoursEnable()) {
            lastSync = "Last sync @ " + lastSync;
        } else {
            // The 12-hour conversion drops seconds. They are taken from the third colon-separated
            // part of the 24-hour stamp and put back between the clock part and its suffix, which
            // the code expects after a single space.
            lastSyncDate = lastSync.split(" ")[0];
            lastSyncTime = GettingData.twentyFourTo12Hours(lastSync.split(" ")[1]);
            lastSyncSeconds = lastSync.split(":")[2];
            lastSyncTimeWithSeconds = lastSyncTime.split(" ")[0] + ":" + lastSyncSeconds + " " + lastSyncTime.split(" ")[1];
            lastSync = "Last Sync @ " + lastSyncDate + " " + lastSyncTimeWithSeconds;
        }
        lastSynTv.setText(lastSync);
        String[] tank = livePackets[44].split("-");
        String tankEnabled = livePackets[44];            // used to compare against all zeros
        String[] eachTankRunningTime = livePackets[45].split("-");
        String[] tankStatusLive = livePackets[46].split("-");
        String[] preMixStatus = livePackets[48].split("-");
        String[] postMixStatus = livePackets[49].split("-");
        String[] fertigaionStatusArray = livePackets[43].split("-");
        String packetMode = livePackets[9];
        String deviceMode = livePackets[50];
        int preMixStatusInt, postMixStatusInt;
        String startingTime;
        String endingTime;
        long timing = 0;
        runTime = livePackets[13].split("-");

        print("-----------------------------------------------");
        print(packetMode);
        print("------------------------------------------------");


        // runTime[0] is converted only when it looks like a time; otherwise timing stays 0 unless
        // the JSON branch sets it.
        if (runTime[0].contains(":")) {
            timing = GettingData.hoursToMins(livePackets[13].split("-")[0]);        //fertigation mins
        }

        // While fertigation runs, field 45 supplies totalMins; the live branch below may still
        // replace it with ferti_start.
        if (JavaBean.getMotorStatus().equals("1") && fertigaionStatusArray[0].equals("1")) {
            tankEnabled = livePackets[44];
            totalMins = livePackets[45].split("-");
        }
        // Only these four packet modes, with field 7 at "1" and fertigation on, draw from the live
        // packet. Every other case falls to the JSON record.
        if ((packetMode.equals("1-1") || packetMode.equals("1-4") || packetMode.equals("3-0") || packetMode.equals("3-4"))
                && livePackets[7].equals("1") && fertigaionStatusArray[0].equals("1")) {
            tankDetailsLL.setVisibility(View.VISIBLE);
            noFertigationTV.setVisibility(View.GONE);
            // a completed flag read from an earlier stored run is not this running one's
            completedStatus = 0;
            String endTime = livePackets[42];

            //this for fetch tank start time frome json
            JSONObject json = null;
            try {
                // An empty record leaves totalMins as set above; a parse error is logged and does
                // the same.
                if (!fertidata.isEmpty())
                    json = new JSONObject(fertidata);
                if (json != null)
                    totalMins = json.getString("ferti_start").split("-");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            startingTimeTV.setText("Start Time:");
            endingTimeTv.setText(endTime);

            print(String.valueOf(tankEnabled));
            print(String.valueOf(String.valueOf(tankEnabled).equals("0-0-0-0-0")));
            if (JavaBean.getMotorStatus().equals("1") && fertigaionStatusArray[0].equals("0")) {
                if (String.valueOf(tankEnabled).equals("0-0-0-0-0")) {
                    tankDetailsLL.setVisibility(View.GONE);
                    noFertigationTV.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The text "null" means there is no stored record, so the details are hidden.
            if (!fertidata.equals("null")) {
                noFertigationTV.setVisibility(View.GONE);
                // Both flags are forced to "0", so the later colour rules treat this run as not
                // fertigating live. The array needs at least two parts.
                fertigaionStatusArray[0] = "0";
                fertigaionStatusArray[1] = "0";
                try {
                    JSONObject json = new JSONObject(fertidata);
                    // sim_seq is doubled into the device-mode form: "0" gives "0-0" (Simultaneous
                    // - Bulk), and any other value falls to Sequential below.
                    deviceMode = json.getString("sim_seq") + "-" + json.getString("sim_seq");
                    // With the motor off, run times come from the record; with it on, the live
                    // field 13 values are kept.
                    if (JavaBean.getMotorStatus().equals("0"))
                        runTime = json.getString("run_time").split("-");

                    completedStatus = json.getInt("completed");
                    timing = GettingData.hoursToMins(runTime[0]);
                    // A one-minute run that is marked completed is shown as zero minutes.
                    if (timing == 1) {
                        if (completedStatus == 1) {
                            timing = 0;
                        }
                    }

                    tank = json.getString("ferti_tank").split("-");
                    tankEnabled = json.getString("ferti_tank");
                    eachTankRunningTime = json.getString("ferti_end").split("-");
                    // With the motor off, totalMins holds the record's start minutes; otherwise it
                    // is the same array as the end minutes.
                    if (JavaBean.getMotorStatus().equals("0"))
                        totalMins = json.getString("ferti_start").split("-");
                    else
                        totalMins = eachTankRunningTime;

                    tankStatusLive = json.getString("ferti_status").split("-");
                    preMixStatusInt = json.getInt("premix");
                    postMixStatusInt = json.getInt("postmix");
                    startingTime = json.getString("time");
                    endingTime = json.getString("time_end");

                    startingTimeTV.setText("Start Time:\n" + startingTime);
                    endingTimeTv.setText("OFF Time:\n" + endingTime);

                    // The OFF time is shown only once the record is completed.
                    if (completedStatus == 0) {
                        endingTimeTv.setVisibility(View.GONE);
                    } else {
                        endingTimeTv.setVisibility(View.VISIBLE);
                    }


                    long currentTimeMINS = 0;
                    // The gap in minutes between the two run-time parts, used as time already
                    // spent. For example, parts worth 34 and 30 minutes give 4; a pre-mix of 10
                    // then leaves "6", and a pre-mix of 3 leaves "0".
                    currentTimeMINS = GettingData.hoursToMins(runTime[1]) - GettingData.hoursToMins(runTime[0]);
                    if (preMixStatusInt <= currentTimeMINS) {
                        preMixStatus[0] = "0";
                        preMixStatus[1] = "0";
                    } else {
                        preMixStatus[0] = "0";
                        preMixStatus[1] = String.valueOf(preMixStatusInt - (int) currentTimeMINS);
                    }
                    print("=============================================");
                    print(String.valueOf(currentTimeMINS));
                    print("=============================================");

                    // Post-mix shows the smaller of its setting and the gap, or 0 when there is no
                    // gap or the run is completed. For example, post-mix 5 with a gap of 4 shows
                    // 4, and post-mix 2 shows 2.
                    if (currentTimeMINS == 0 || completedStatus == 1) {
                        postMixStatus[0] = "0";
                        postMixStatus[1] = "0";
                    } else {
                        postMixStatus[0] = "0";
                        if (postMixStatusInt >= currentTimeMINS) {
                            postMixStatus[1] = String.valueOf(currentTimeMINS);
                        } else {
                            postMixStatus[1] = String.valueOf(postMixStatusInt);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                print(String.valueOf(tankEnabled));
                print(String.valueOf(String.valueOf(tankEnabled).equals("0-0-0-0-0")));
                // Because the flags were forced to "0", this hides the details whenever the motor
                // status is "1".
                if (JavaBean.getMotorStatus().equals("1") && fertigaionStatusArray[0].equals("0")) {
                    tankDetailsLL.setVisibility(View.GONE);
                    noFertigationTV.setVisibility(View.VISIBLE);
                }
            } else {
                tankDetailsLL.setVisibility(View.GONE);
                noFertigationTV.setVisibility(View.VISIBLE);
            }
        }

        // The second dash parts carry the remaining pre-mix and post-mix minutes, either from the
        // live packet or computed above; they must be integers or parseInt throws.
        preMixStatusInt = Integer.parseInt(preMixStatus[1]);
        postMixStatusInt = Integer.parseInt(postMixStatus[1]);


        print("--------------------------fertidata-------------------------------");
        print(JavaBean.getMotorStatus());
        print(livePackets[9]);
        print(fertidata);
        print("---------------------------fertidata------------------------------");


        // Cleared and refilled in place, because the adapter was built over these same list
        // objects.
        minsTankArrayList.clear();
        totalMinsArrayLst.clear();
        enabledTankArrayList.clear();
        tankONOFFStatusArrayList.clear();

        // Exactly five tank slots are read, so the tank, minutes, status and totalMins arrays need
        // at least five parts. parseInt normalises the tank value, so "03" becomes "3".
        for (int i = 0; i < 5; i++) {
            if (!tank[i].equals("0")) {
                print(String.valueOf(totalMins));
                totalMinsArrayLst.add(totalMins[i]);
                minsTankArrayList.add(eachTankRunningTime[i]);
                tankONOFFStatusArrayList.add(tankStatusLive[i]);
                enabledTankArrayList.add(String.valueOf(Integer.parseInt(tank[i])));
            }
        }

        // A completed run shows no remaining time in any phase.
        if (completedStatus == 1) {
            timing = 0;
            postMixStatusInt = 0;
            preMixStatusInt = 0;
        }
        // Remaining fertigation is the total time minus pre-mix and post-mix, floored at zero: 60
        // - (10 + 5) = 45, while 12 - (10 + 5) = -3 becomes 0.
        long fertigatonTime = timing - (preMixStatusInt + postMixStatusInt);
        String DURATION = null;
        if (fertigatonTime <= 0) {
            fertigatonTime = 0;
        }
        if (completedStatus == 1) {
            fertigatonTime = 0;
        }


        print("fertigationMins:  " + String.valueOf(fertigatonTime));


        // fertigatonTime is zero or more here, so one branch always runs and DURATION is never
        // null below.
        if (fertigatonTime != 0) {
            DURATION = "fertigation : \n" + fertigatonTime;
        } else if (fertigatonTime <= 0) {
            fertigationTV.setBackgroundColor(Color.parseColor("#1bad4c"));
            DURATION = "fertigation : \nCompleted";
        }

        // The colour rules run in order and later ones override: a pending pre-mix gives #EEC544,
        // but a completed text reverts to #1bad4c.
        if (preMixStatusInt != 0) {
            fertigationTV.setBackgroundColor(Color.parseColor("#EEC544"));
        }
        if (DURATION.contains("Completed")) {
            fertigationTV.setBackgroundColor(Color.parseColor("#1bad4c"));
        }

        String deviceModeString;
        // deviceMode is live field 50, or sim_seq doubled in the JSON branch.
        if (deviceMode.equals("0-0")) {
            deviceModeString = "Mode Type : Simultaneous - Bulk";
        } else if (deviceMode.equals("0-1")) {
            deviceModeString = "Mode Type : Simultaneous - Spread";
        } else {
            deviceModeString = "Mode Type : Sequential";
        }

        modeTypeTV.setText(deviceModeString);
        if (completedStatus != 0) {
            postMixStatusInt = 0;
        }

        setTextView(preMixStatusInt, preMixTV, "PreMix :");
        setTextView(postMixStatusInt, postMixTV, "PostMix :");

        // completedFlag is only ever raised here, never cleared.
        if(postMixStatusInt==0){
            completedFlag=1;
        }

        // changeTvColor may set any of three colours; the two checks below force #1bad4c when no
        // minutes remain.
        changeTvColor(preMixStatus, preMixTV, fertigaionStatusArray[0]);
        changeTvColor(postMixStatus, postMixTV, fertigaionStatusArray[0]);

        if (preMixStatusInt == 0) {
            preMixTV.setBackgroundColor(Color.parseColor("#1bad4c"));
        }

        print("postMix" + String.valueOf(postMixStatusInt));
        if (postMixStatusInt == 0) {
            postMixTV.setBackgroundColor(Color.parseColor("#1bad4c"));
        }

        // With no enabled tanks the run is plain irrigation, so the pre-mix and post-mix boxes are
        // hidden.
        if (enabledTankArrayList.size() == 0) {
            preMixTV.setVisibility(View.GONE);
            postMixTV.setVisibility(View.GONE);
        } else {
            preMixTV.setVisibility(View.VISIBLE);
            postMixTV.setVisibility(View.VISIBLE);
        }


        if (fertigaionStatusArray[1].equals("1") && preMixStatus[0].equals("0")) {                      //for irrigation
            if (!DURATION.contains("Completed") || !DURATION.contains("incomplete")) {
                fertigationTV.setBackgroundColor(Color.parseColor("#53BCDD"));
            }
        }

        // Outside the live modes, while field 43 still reports fertigation on, any enabled tank
        // with minutes left marks the run incomplete in #DE1738 and raises both red flags.
        if (!packetMode.equals("1-1") && !packetMode.equals("1-4") && !packetMode.equals("3-0") && !packetMode.equals("3-4")) {
            if (fertigaionStatusArray[0].equals("1")) {
                for (int i = 0; i < minsTankArrayList.size(); i++) {
                    if (Integer.parseInt(minsTankArrayList.get(i)) != 0) {
                        fertigationTV.setBackgroundColor(Color.parseColor("#DE1738"));
                        redColourFlag=1;
                        redFlag = 1;
                        DURATION = "fertigation : \nInComplete";
                        break;
                    }
                }
            }
        }

        // Final status: a completed zero-minute run gets #1bad4c; time left on an unfinished run
        // with fertigation off gets #DE1738.
        if (completedStatus == 1 && fertigatonTime == 0) {
            fertigationTV.setBackgroundColor(Color.parseColor("#1bad4c"));
            DURATION = "Fertigation : \nCompleted";
        } else if (fertigatonTime != 0 && completedStatus == 0) {
            if (fertigaionStatusArray[0].equals("0")) {
                fertigationTV.setBackgroundColor(Color.parseColor("#DE1738"));
                redFlag = 1;
                redColourFlag = 1;
            }
        }
        fertigationTV.setText(DURATION);

        // With no tanks, the fertigation label is reused for irrigation and the mode line is
        // hidden; the remaining minutes shown are fertigatonTime.
        if (enabledTankArrayList.size() == 0) {
            if (completedStatus == 1 && fertigatonTime == 0) {
                fertigationTV.setText("Irrigation : \n Completed");
                fertigationTV.setBackgroundColor(Color.parseColor("#1bad4c"));
                modeTypeTV.setVisibility(View.GONE);
            } else
            {
                fertigationTV.setText("Irrigation  \n  Remaining Minutes : " + fertigatonTime + " mins");
                modeTypeTV.setVisibility(View.GONE);
                fertigationTV.setBackgroundColor(Color.parseColor("#53BCDD"));
            }
        }

        if (DURATION.contains("Completed")) {
            fertigationTV.setBackgroundColor(Color.parseColor("#1bad4c"));
        }

        // redFlag is never cleared in this class, so once raised, the post-mix box is #DE1738 on
        // every later redraw.
        if(redFlag==1){
            postMixTV.setBackgroundColor(Color.parseColor("#DE1738"));
            redColourFlag=1;
        }

        adapter(packetMode);


    }

    /**
     * All debug output goes to logcat under the tag "dashboardPrint".
     */
    private void print(String printStatement) {
        Log.d("dashboardPrint", printStatement);
    }

    /**
     * A new Volley queue is created for every call. A failed request closes the wait dialog and
     * leaves the view unchanged.
     */
    private void makeServiceCall(String url) {
        print(url);
        // Volley delivers the response on the main thread, so getUrlResponse can update views
        // directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                getUrlResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null)
                    progressDialog.cancel();
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Expects an object keyed by the unit id, holding "timers" with a "last_ferti" string. On
     * success that string replaces fertidata, the eighth packet is reread and the view is redrawn.
     * On a parse error the dialog closes and fertidata keeps its old value.
     */
    private void getUrlResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObjectUnitId = jsonObject.getJSONObject(JavaBean.getUnitId());
            JSONObject jsonTimers = jsonObjectUnitId.getJSONObject("timers");
            String fertigationStatus = jsonTimers.getString("last_ferti");
            fertidata = fertigationStatus;
            if (progressDialog != null)
                progressDialog.cancel();
            setPacketData();
            livePacket();
        } catch (JSONException e) {
            e.printStackTrace();
            if (progressDialog != null)
                progressDialog.cancel();
        }
    }


    /**
     * Zero reads "Completed"; any other value is shown as its minute count, so 6 gives "PreMix :
     * \n6".
     */
    private void setTextView(long status, TextView tv, String message) {
        if (status == 0) {
            message = message + " \nCompleted";
        } else {
            message = message + " \n" + status;
        }
        tv.setText(message);
    }


    /**
     * status[0] at "1" means the phase is running (#53BCDD). Otherwise, non-zero remaining minutes
     * give #EEC544, or #DE1738 and a raised redColourFlag when both the motor status and the
     * fertigation flag are "0"; zero gives #1bad4c.
     */
    private void changeTvColor(String[] status, TextView tv, String fertigationStatus) {
        if (status[0].equals("1")) {
            tv.setBackgroundColor(Color.parseColor("#53BCDD"));
        } else {
            if (!status[1].equals("0")) {    // for off and completed time
                tv.setBackgroundColor(Color.parseColor("#EEC544"));
                if (JavaBean.getMotorStatus().equals("0")) {
                    if (fertigationStatus.equals("0")) {
                        tv.setBackgroundColor(Color.parseColor("#DE1738"));
                        redColourFlag = 1;
                    }
                }
            } else {
                tv.setBackgroundColor(Color.parseColor("#1bad4c"));
            }
        }
    }

    /**
     * Menu reload reruns the same source choice as a timer tick.
     */
    private void swipeRefresh() {
        setCondition();
        print("referesh");
    }


    @Override
    protected void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();

    }

    /**
     * The first tick comes after 5 seconds, then one every 10. A new Timer is made on each resume,
     * and onPause cancels it.
     */
    void startTimer() {
        startTimer = new Timer();
        initializeTimerTask();
        startTimer.schedule(timerTask, 5000, 10000);
    }

    void stopTimer() {
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
    }

    void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                // The TimerTask runs on a background thread, so the work is posted to the
                // main-thread handler before it touches views.
                handler.post(new Runnable() {
                    public void run() {
                        setCondition();
                        GettingData.checkMqttConnectionOnStart(FertilizerTankDetails.this);

                    }
                });
            }
        };
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items still fall through to the superclass call below.
        switch (item.getItemId()) {
            case R.id.reloadBtn:
                swipeRefresh();
                break;
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
