/*
 * Provides a fertigation settings screen where the user sets boost pump/agitator time,
 * sequence-mode next-interval time and pre-/post-mix times, and turns the pH meter, EC meter and
 * EC control on or off. The screen also mirrors device state from a comma-separated status packet
 * read from JavaBean. onCreate binds the views, wires every listener, and fills the fields from
 * the stored packet and a stored pre/post-mix JSON reply. It then starts a timer that rereads the
 * packet every 10 seconds and refreshes the switches on the UI thread. Every change passes through
 * alert, which checks view-only mode and asks for confirmation before sending either an HTTP GET
 * through Volley (pre/post mix) or an MQTT command (everything else).
 */
package syrorel.dconproject.modeSetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MQTTConnection;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FertigationSettings extends AppCompatActivity {

    TextView agitatorTxtTv,sequentialTxtTV,prePostMixTV;
    EditText agitatorTimeET,sequentialTimeET,preMixTimeET,postMixTimeET;
    ExpandableRelativeLayout expandAgitator,expandSequentialTime, expandPrePostMixTime;
    Button sendAgitatorTime,sendSequentialTime,sendPrePostMixTime;
    GettingData gettingData;
    /**
     * eigthPacket caches JavaBean's comma-separated status string; the timer thread overwrites it
     * and eigthPacketDetails parses it.
     */
    String getUnitID,getIpAddress,eigthPacket;
    Switch phSW,ecSW,ecControlSW;
    View ecControlVw;
    /**
     * A fresh timerTask is built for every new Timer, because a TimerTask cannot be scheduled a
     * second time.
     */
    TimerTask timerTask;
    Timer timer;

    /**
     * This instance is used only to check the connection; commands are published through the
     * static publishCmdMQTT.
     */
    private MQTTConnection mqttConnection = new MQTTConnection();
    /**
     * Created lazily on the first service call and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_mode);

        sendAgitatorTime=(Button)findViewById(R.id.sendAgitatorTimeBtnID);
        sendSequentialTime=(Button)findViewById(R.id.sendSeqTimeBtnID);
        sendPrePostMixTime=(Button)findViewById(R.id.sendPrePostMixTimeBtnID);
        expandSequentialTime =(ExpandableRelativeLayout)findViewById(R.id.SequentialExpandID);
        expandAgitator=(ExpandableRelativeLayout)findViewById(R.id.AgitatorExpandID);
        expandPrePostMixTime =(ExpandableRelativeLayout)findViewById(R.id.prePostMixExpandID);
        agitatorTimeET=(EditText)findViewById(R.id.AgiOnTimeETID);
        sequentialTimeET=(EditText)findViewById(R.id.sequentialTimeETId);
        preMixTimeET=(EditText)findViewById(R.id.preMixTimeETID);
        postMixTimeET=(EditText)findViewById(R.id.postMixTimeETID);
        agitatorTxtTv=(TextView)findViewById(R.id.agitatorTxtTVID);
        sequentialTxtTV=(TextView)findViewById(R.id.sequentialTxtTVID);
        prePostMixTV=(TextView)findViewById(R.id.prePostMixTVID);
        phSW=(Switch)findViewById(R.id.phSWID);
        ecSW=(Switch)findViewById(R.id.ecSWID);
        ecControlSW=(Switch)findViewById(R.id.ecControlSWID);
        ecControlVw = (View)findViewById(R.id.ecControlVwId);

        // The EC control switch and its view stay hidden until a packet shows EC enabled and
        // carries a control part after "-" in field 19.
        ecControlSW.setVisibility(View.GONE);
        ecControlVw.setVisibility(View.GONE);
        // All three sections start collapsed; the header click handlers then keep at most one of
        // them open.
        expandSequentialTime.collapse();
        expandAgitator.collapse();
        expandPrePostMixTime.collapse();
        gettingData=new GettingData();
        getUnitID= JavaBean.getUnitId();
        getIpAddress= JavaBean.getIpAddress(FertigationSettings.this);
        eigthPacket= JavaBean.getEighthPacket();

        setTitle("Fertigation Setting");
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // Tapping a time field opens GettingData's number picker instead of relying on free
        // typing.
        delayTimeClick(agitatorTimeET);
        sequenceModeEtClick();
        delayTimeClick(preMixTimeET);
        delayTimeClick(postMixTimeET);
        agitatorTvClick();
        sequentialTimeTvClick();
        prePostMixTimeTvclk();
        sendSequentialTimeBtnClick();
        sendAgitatorTimeBtnClick();
        sendPrePostMixTimeBtnClk();
        // Order matters: the time fields and switches are first filled from values already cached
        // in JavaBean, and only then does the periodic refresh begin.
        setPacketData();
        responseProcess();
        eigthPacketDetails();
        phSwitchclick();
        ecSwitchClick();
        ecControlSwitchClick();
        // This leaves timer non-null, so the onResume that follows onCreate does not schedule a
        // second refresh.
        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The refresh is started again in onResume.
        stoptimertask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null timer means onPause cancelled it, so a new Timer and task are needed.
        if (timer == null) {
            startTimer();
        }
    }

    public void startTimer() {
        timer = new Timer();
        getEigthPacket();
        // The first refresh runs after 5000 ms and then repeats every 10000 ms on the Timer's
        // background thread.
        timer.schedule(timerTask, 5000, 10000);
    }

    private void getEigthPacket() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Only the packet read happens off the main thread; the view updates are posted to
                // the UI thread, because Android views must be touched there.
                eigthPacket = JavaBean.getEighthPacket();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        eigthPacketDetails();
                    }
                });
            }
        };
    }

    public void stoptimertask() {
        if (timer != null) {
            // A cancelled Timer cannot be reused, so the field is nulled to tell onResume to build
            // a new one.
            timer.cancel();
            timer = null;
        }
    }

    private void ecControlSwitchClick() {
        ecControlSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time onClick runs, isChecked already holds the new position, so the
                // prompt confirms that change; alert flips the switch back if the user declines or
                // sending is blocked.
                if (ecControlSW.isChecked()) {
                    alert("Do you want to enable EC Control?", "EECC",false,ecControlSW);
                } else {
                    alert("Do you want to disable EC Control?", "DECC",false,ecControlSW);
                }
            }
        });
    }

    // Field 18 holds the pH flag, field 19 the EC flag optionally followed by "-" and the EC control flag.
    private void eigthPacketDetails() {
        // This compares against the literal text "null", not a null reference.
        if (!eigthPacket.equals("null")) {
            String[] packets = eigthPacket.split(",");
            // At least 20 fields are required because index 19 is read.
            if(packets.length>19) {
                String phFlag = packets[18];
                // For example, field 19 "1-0" gives ecFlag "1" and ecControlFlag "0", while "1"
                // alone gives ecFlag "1" and leaves ecControlFlag at its default "0".
                String ecFlag = packets[19].split("-")[0];
                // The shared flag uses contains, but the switches below use equals, so a value
                // such as "11" sets the flag to 1 while leaving the switch unchecked.
                if (phFlag.contains("1") || ecFlag.contains("1")){
                    JavaBean.setIsPHorECEnabled(1);
                }else  {
                    JavaBean.setIsPHorECEnabled(0);
                }
                String ecControlFlag = "0";
                if (packets[19].contains("-")) {
                    ecControlFlag = packets[19].split("-")[1];
                }
                if (ecFlag.equals("1")) {
                    ecSW.setChecked(true);
                    // With no "-" part, the EC control switch keeps whatever visibility and state
                    // it already had, and the stored EC control flag is not touched.
                    if (packets[19].contains("-")) {
                        ecControlSW.setVisibility(View.VISIBLE);
                        ecControlVw.setVisibility(View.VISIBLE);
                        if(ecControlFlag.equals("1")){
                            ecControlSW.setChecked(true);
                            JavaBean.setIsECControlEnabled(1);
                        } else {
                            JavaBean.setIsECControlEnabled(0);
                            ecControlSW.setChecked(false);
                        }
                    }
                } else {
                    // Any EC value other than exactly "1" unchecks EC and hides EC control,
                    // whatever its control flag says.
                    ecSW.setChecked(false);
                    ecControlSW.setVisibility(View.GONE);
                    ecControlVw.setVisibility(View.GONE);
                }
                if (phFlag.equals("1")) {
                    phSW.setChecked(true);
                }else {
                    phSW.setChecked(false);
                }
            }
        }
    }

    private void ecSwitchClick() {
        ecSW.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ecSW.isChecked()) {
                    alert("Do you want to enable EC Meter?", "EEC",false,ecSW);
                } else {
                    alert("Do you want to disable EC Meter?", "DEC", false,ecSW);
                }
            }
        });
    }

    private void phSwitchclick() {
        phSW.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (phSW.isChecked()) {
                    alert("Do you want to enable pH Meter?", "EPH", false,phSW);
                } else {
                    alert("Do you want to disable pH MEter?", "DPH", false,phSW);
                }
            }
        });
    }

    private void sendPrePostMixTimeBtnClk() {
        sendPrePostMixTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String preMix= preMixTimeET.getText().toString();
                String postMix=postMixTimeET.getText().toString();
                // Both fields must be non-empty; otherwise only a toast is shown and nothing is
                // sent.
                if(!preMix.isEmpty()&&!postMix.isEmpty()) {
                    // The parameters are appended straight onto the stored address with no
                    // separator added, and the result goes to alert as a URL rather than an MQTT
                    // command.
                    String url=getIpAddress+"action=ferti&type=ferti_set&serial_no="+getUnitID+"&pre_mix="+preMix+"&post_mix="+postMix;
                    alert("Do you want to send pre-mix and post-mix time",url,true,null);
                } else {
                    Toast.makeText(FertigationSettings.this, "set time", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void makeServiceCall(String cmd) {
        // The request fires and is forgotten: both the success and error listeners are empty, so
        // the reply is not read and failures are silent.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, cmd,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // One queue is kept for the activity's life and reused by later calls.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    private void responseProcess() {
        String prePostMixResponse=JavaBean.getPrePostMixResponse();
        if(prePostMixResponse!=null) {
            try {
                // Only the first element of the JSON array is read; a malformed reply or a missing
                // key raises JSONException, which is caught and leaves both fields unchanged.
                JSONArray jsonArray = new JSONArray(prePostMixResponse);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String preMixVal = jsonObject.getString("pre_mix");
                String postMixVal = jsonObject.getString("post_mix");
                preMixTimeET.setText(preMixVal);
                postMixTimeET.setText(postMixVal);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void sendAgitatorTimeBtnClick() {
        sendAgitatorTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String agiTime= agitatorTimeET.getText().toString();
                if(!agiTime.isEmpty()) {
                    // The picked number goes through GettingData.numberFormatTwo before "BPAD-" is
                    // prefixed, and the result is sent over MQTT after confirmation.
                    String cmd="BPAD-"+GettingData.numberFormatTwo(Integer.parseInt(agiTime));
                    alert("Do you want to Set Boost pump and agitator time?",cmd,false,null);
                } else {
                    GettingData.showToast(FertigationSettings.this,"set time");
                }
            }
        });
    }

    private void sendSequentialTimeBtnClick() {
        sendSequentialTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String seqTime= sequentialTimeET.getText().toString();
                if(!seqTime.isEmpty()) {
                    // Built the same way as the agitator command, but with the "NXTI-" prefix.
                    String cmd="NXTI-"+GettingData.numberFormatTwo(Integer.parseInt(seqTime));
                    alert("Do you want to Set Sequence mode Next interval time?",cmd,false,null);

                } else {
                    GettingData.showToast(FertigationSettings.this,"set time");
                }
            }
        });
    }
    private void delayTimeClick(final EditText editText){
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same picker arguments are used for the agitator, pre-mix, post-mix and
                // sequential time fields.
                gettingData.numberPicker(FertigationSettings.this,editText ,99,0,0,0);
            }
        });
    }
    private void sequenceModeEtClick() {
        sequentialTimeET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gettingData.numberPicker(FertigationSettings.this,sequentialTimeET ,99,0,0,0);
            }
        });
    }
    private void agitatorTvClick() {
        agitatorTxtTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three section headers act as an accordion: opening one collapses the other
                // two, and tapping an open one closes it.
                if(expandAgitator.isExpanded())
                    expandAgitator.collapse();
                else {
                    expandAgitator.expand();
                    expandSequentialTime.collapse();
                    expandPrePostMixTime.collapse();
                }
            }
        });
    }
    private void sequentialTimeTvClick() {
        sequentialTxtTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(expandSequentialTime.isExpanded())
                    expandSequentialTime.collapse();
                else {
                    expandSequentialTime.expand();
                    expandAgitator.collapse();
                    expandPrePostMixTime.collapse();
                }
            }
        });
    }
    private void prePostMixTimeTvclk() {
        prePostMixTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(expandPrePostMixTime.isExpanded())
                    expandPrePostMixTime.collapse();
                else {
                    expandPrePostMixTime.expand();
                    expandAgitator.collapse();
                    expandSequentialTime.collapse();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, including on return from another activity.
        GettingData.checkMqttConnectionOnStart(FertigationSettings.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue cancels processing of pending requests so none finish against a
        // destroyed activity.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The action-bar up arrow just closes this screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.homeIconID:
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MotorStatus in
                // the task, returning to it instead of stacking a new copy on top.
                Intent intent=new Intent(FertigationSettings.this, MotorStatus.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * cmd is a full URL when url is true and an MQTT command otherwise; phecswitch is the switch
     * to revert on refusal or failure and is null for the time buttons.
     */
    private void alert(String msg, final String cmd, final boolean url, final Switch phecswitch) {
        // When view-only mode is on, no dialog appears: the user gets a toast and the switch is
        // flipped back to its previous position.
        if(JavaBean.getIsViewOnly()==0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg);
            // The dialog cannot be dismissed by back or an outside tap, so one of the two buttons
            // always runs and a switch is never left in an unconfirmed position.
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (url) {
                        makeServiceCall(cmd);
                    } else {
                        // If MQTT is down, a toast is shown and the switch flips back to its
                        // previous position.
                        if (mqttConnection.mqttIsConnected(FertigationSettings.this)) {
                            // The empty third argument is passed through to publishCmdMQTT as
                            // given.
                            MQTTConnection.publishCmdMQTT(cmd, FertigationSettings.this,"");
                        } else {
                            GettingData.showToast(FertigationSettings.this, "Try Again");
                            if (phecswitch != null) {
                                phecswitch.setChecked(!phecswitch.isChecked());
                            }
                        }
                    }
                }
            });
            // Declining inverts the switch, which restores the position it had before the user's
            // click.
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (phecswitch != null) {
                        if (phecswitch.isChecked()) {
                            phecswitch.setChecked(false);
                        } else {
                            phecswitch.setChecked(true);
                        }
                    }
                }
            });
            AlertDialog alert1 = builder.create();
            alert1.show();
        } else {
            Toast.makeText(this, "In View Only Mode!", Toast.LENGTH_SHORT).show();
            if (phecswitch != null) {
                // Flipping from the current state undoes the change the click just made.
                phecswitch.setChecked(!phecswitch.isChecked());
            }
        }
    }

    private void setPacketData(){
        String eighthPacket= JavaBean.getEighthPacket();
        // Unlike eigthPacketDetails, this also skips an empty packet; at least 19 fields are
        // needed because index 18 is the highest checked, although only fields 16 and 17 are read.
        if((!eighthPacket.equals("null"))&&(!eighthPacket.equals(""))) {
            String[] packets = eighthPacket.split(",");
            if(packets.length>18) {
               agitatorTimeET.setText(packets[16]);
               sequentialTimeET.setText(packets[17]);
            }
        }
    }

}
