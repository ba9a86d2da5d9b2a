/*
 * Lets the user view and change pressure protection settings: high pressure enable and level, low
 * pressure enable and level, and the low pressure sensing delay. Fields 36 and 37 of the first
 * packet from JavaBean fill the switches and fields. This happens on creation, and
 * GettingData.swipeToRefresh also receives this activity as its GetPacketInfo callback. Every
 * change goes through a single confirmation dialog that publishes a command string over MQTT on
 * OK. Switch changes also pass their switch so that Cancel can flip it back. The two expandable
 * sections behave like an accordion, and the toolbar gives back and home navigation to
 * MotorStatus.
 */
package syrorel.dconproject.motorSetting.motorParameter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import syrorel.dconproject.GetPacketInfo;
import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MQTTConnection;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;

/**
 * Implements GetPacketInfo so refresh code elsewhere can push new packet data into this screen
 * through setPacket1Data.
 */
public class PressureSetting extends AppCompatActivity implements GetPacketInfo {

    TextView setHighPressureTV, setLowPressureTV;
    ExpandableRelativeLayout setHighPressureExpandRL, setLowPressureExpandRL;
    EditText lowPressureET,sensingDelayET,highPressureET;
    Button sendLowPressureBtn,sendSensingDelayBtn,sendHighPressureBtn;
    Switch lowPressureSW,highPressureSW;
    GettingData gettingData;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pressure_setting);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.pressureRefreshID);
        setTitle(JavaBean.getFieldName()+"/Pressure");

        setHighPressureTV = (TextView) findViewById(R.id.setHighPressurePSTVID);
        setLowPressureTV = (TextView) findViewById(R.id.setLowPressurePSTVID);
        setHighPressureExpandRL = (ExpandableRelativeLayout) findViewById(R.id.setHighPressurePSExpandRLID);
        setLowPressureExpandRL = (ExpandableRelativeLayout) findViewById(R.id.setLowPressurePSExpandRLID);
        lowPressureET = (EditText) findViewById(R.id.lowPressurePSETID);
        sensingDelayET = (EditText) findViewById(R.id.sensingDelayPSETID);
        highPressureET=(EditText) findViewById(R.id.setHighPressureETMSID);
        sendLowPressureBtn=(Button)findViewById(R.id.sendLowPressureBtnMSID);
        sendSensingDelayBtn=(Button)findViewById(R.id.sendSensingDelayBtnMSID);
        sendHighPressureBtn=(Button)findViewById(R.id.sendHighPressureBtnMSID);
        lowPressureSW=(Switch)findViewById(R.id.lowPressureSWMSID);
        highPressureSW=(Switch)findViewById(R.id.highPressureSWMSID);
        // Both sections start collapsed, which the accordion logic in the two title click handlers
        // relies on to keep at most one open.
        setHighPressureExpandRL.collapse();
        setLowPressureExpandRL.collapse();

        navigationArrow();

        setHighPressureTvClick();
        setLowPressureTvClick();
        highPressureSwClick();
        highPressureEtClick();
        sendHighPressureBtnClick();
        lowPressureSWClick();
        lowPressureEtClick();
        sensingDelayEtClick();
        sendLowPressureBtnClick();
        sendSensingDelayBtnClick();

        gettingData=new GettingData();
        // Passes this activity as the GetPacketInfo target for swipe refreshes; each refresh ends
        // when setPacket1Data stops the spinner.
        GettingData.swipeToRefresh(swipeRefreshLayout,this);
        // Runs after every view is bound, because it writes into the switches and all three
        // fields.
        setPacket1Data();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GettingData.checkMqttConnectionOnStart(PressureSetting.this);
    }

    private void setHighPressureTvClick() {
        setHighPressureTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(setHighPressureExpandRL.isExpanded())
                    setHighPressureExpandRL.collapse();
                else {
                    // Opening the high pressure section first closes the low pressure one, so the
                    // two are never expanded together.
                    setLowPressureExpandRL.collapse();
                    setHighPressureExpandRL.expand();
                }
            }
        });
    }

    private void setLowPressureTvClick() {
        setLowPressureTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(setLowPressureExpandRL.isExpanded())
                    setLowPressureExpandRL.collapse();
                else {
                    // Mirrors the high pressure handler: opening this section closes the other.
                    setHighPressureExpandRL.collapse();
                    setLowPressureExpandRL.expand();
                }
            }
        });
    }

    private void highPressureSwClick() {
        highPressureSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time onClick runs, the switch already shows its new state. So unchecked
                // means the user just turned it off, and "DPR" is offered; checked means they
                // turned it on, and "EPR" is offered. The switch is handed to alert so Cancel can
                // restore the old state.
                if(!highPressureSW.isChecked()) {
                    highPressureSW.setChecked(false);
                    alert("Disable high pressure?","DPR",highPressureSW);
                } else {
                    highPressureSW.setChecked(true);
                    alert("Enable high pressure?","EPR",highPressureSW);
                }
            }
        });
    }

    private void highPressureEtClick() {
        highPressureET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping opens GettingData's picker for this field, with the same arguments used
                // for the low pressure field.
                gettingData.numberPicker(PressureSetting.this,highPressureET,20,1,9,0);
            }
        });
    }

    private void sendHighPressureBtnClick() {
        sendHighPressureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(highPressureET.getText().toString().isEmpty())
                    return;
                // The decimal point is stripped before parsing, so "2.5" becomes "25" and the
                // command is "PRL " plus numberFormatThree(25).
                String cmd="PRL "+GettingData.numberFormatThree(Integer.parseInt(
                        highPressureET.getText().toString().replace(".","")));
                alert("Set this high pressure?",cmd,null);
            }
        });
    }

    private void lowPressureSWClick() {
        lowPressureSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the high pressure switch, with "DLPR" and "ELPR": the new switch
                // state picks the command, and the switch is passed so Cancel can undo it.
                if(!lowPressureSW.isChecked()) {
                    lowPressureSW.setChecked(false);
                    alert("Disable low pressure?","DLPR",lowPressureSW);
                } else {
                    lowPressureSW.setChecked(true);
                    alert("Enable low pressure?","ELPR",lowPressureSW);
                }
            }
        });
    }

    private void lowPressureEtClick() {
        lowPressureET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gettingData.numberPicker(PressureSetting.this,lowPressureET,20,1,9,0);
            }
        });
    }

    private void sensingDelayEtClick() {
        sensingDelayET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sensing delay picker uses different arguments from the two pressure pickers.
                gettingData.numberPicker(PressureSetting.this,sensingDelayET,250,1,0,0);
            }
        });
    }

    private void sendLowPressureBtnClick() {
        sendLowPressureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(lowPressureET.getText().toString().isEmpty())
                    return;
                // "3.0" is sent as "LPRL " plus numberFormatThree(30), because the point is
                // removed before parseInt.
                String cmd="LPRL "+GettingData.numberFormatThree(Integer.parseInt(
                        lowPressureET.getText().toString().replace(".","")));
                alert("Set this low pressure?",cmd,null);

            }
        });
    }

    private void sendSensingDelayBtnClick() {
        sendSensingDelayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sensingDelayET.getText().toString().isEmpty())
                    return;
                // Unlike the two pressure values, no decimal point is stripped here, so the text
                // must already be a plain integer such as "10".
                String cmd="LPRD "+GettingData.numberFormatThree(Integer.parseInt(
                        sensingDelayET.getText().toString()));
                alert("Set Sensing Delay?",cmd,null);
            }
        });
    }

    /**
     * A null switchSW means the command came from a send button, and Cancel has nothing to undo.
     */
    private void alert(String msg,final String publishCmd, final Switch switchSW) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(msg);
        // Making the dialog non-cancelable forces a choice between OK and Cancel. Otherwise a back
        // press could dismiss it, leaving a switch toggled on screen with no command sent and no
        // undo.
        builder.setCancelable(false);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK publishes straight away, without checking the MQTT connection, and leaves the
                // switch in its new state.
                MQTTConnection.publishCmdMQTT(publishCmd,PressureSetting.this,"");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Undo the switch toggle when the user cancels
                if(switchSW!=null) {
                    if(!switchSW.isChecked())
                        switchSW.setChecked(true);
                    else
                        switchSW.setChecked(false);
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void setPacket1Data() {
        String firstPacket= JavaBean.getFirstPacket();
        // Only the literal text "null" means no packet is stored; in that case the views keep
        // their current values, but the refresh spinner is still stopped below.
        if(!firstPacket.equals("null")) {
            // Fields 36 and 37 hold high and low pressure settings separated by "-"
            String[] splitFirstPacket = firstPacket.split(",");
            // Field 36 needs at least two '-' parts, an enable flag and a level; "1-2.5" checks
            // the high pressure switch and shows "2.5".
            String[] setHighPr = splitFirstPacket[36].split("-");
            setupSwitchED(setHighPr[0], highPressureSW);
            highPressureET.setText(setHighPr[1]);
            // Field 37 needs three parts: flag, level and sensing delay. For example, "0-3.0-10"
            // unchecks the low switch, shows "3.0" and sets the delay to "10".
            String[] setLowPr = splitFirstPacket[37].split("-");
            setupSwitchED(setLowPr[0], lowPressureSW);
            lowPressureET.setText(setLowPr[1]);
            sensingDelayET.setText(setLowPr[2]);
        }
        // Runs whether or not a packet was found, so a swipe refresh always ends its spinner here.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setPacket4Data() {

    }

    @Override
    public void setPacketLiveData() {

    }

    private void setupSwitchED(String dataED,Switch switchSW) {
        // Only the exact text "1" turns a switch on; any other value, including an empty one,
        // turns it off.
        if(dataED.equals("1"))
            switchSW.setChecked(true);
        else
            switchSW.setChecked(false);
    }

    private void navigationArrow() {
        // The action bar can be null when the theme has none, so the up arrow is only enabled when
        // it exists.
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.homeIconID:
                Intent intent=new Intent(this,MotorStatus.class);
                // CLEAR_TOP brings an existing MotorStatus to the front and removes the screens
                // above it; finish also closes this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
}
