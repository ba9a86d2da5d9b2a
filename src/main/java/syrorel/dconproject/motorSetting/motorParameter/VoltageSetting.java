/*
 * Android screen that shows and changes the voltage alert settings of the unit held in JavaBean.
 * onCreate binds the views, restores the phase indication choice from shared preferences keyed by
 * the unit id, wires the listeners and fills the fields from the first packet. The send button and
 * the motor control switch each build a command into publishCmd and then call alert(), whose OK
 * button publishes that command over MQTT. publishCmd is shared state, so it must be set before
 * the dialog opens; Cancel undoes a switch toggle.
 */
package syrorel.dconproject.motorSetting.motorParameter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import syrorel.dconproject.GetPacketInfo;
import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MQTTConnection;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;

public class VoltageSetting extends AppCompatActivity implements GetPacketInfo {

    SwipeRefreshLayout swipeRefreshLayout;
    ExpandableRelativeLayout voltageIndicationER, voltageAlertER;
    TextView voltageIndicationTV, voltageAlertTV;
    Switch phaseToPhaseSW, phaseToNeutralSW, motorControlSW;
    EditText lowVoltThreePhaseET, highVoltThreePhaseET, lowVoltTwoPhaseET, highVoltTwoPhaseET;
    private Button sendBtn;
    SharedPreferences sharedPreferences;
    String unitID;
    /**
     * Holds the most recently built command; the dialog's OK listener reads it at click time, so
     * it always reflects whichever action opened the dialog last.
     */
    String publishCmd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voltage_setting);
        //to freeze screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        swipeRefreshLayout = findViewById(R.id.voltageRefreshID);
        voltageIndicationER = findViewById(R.id.voltageIndicationExpandableID);
        voltageAlertER = findViewById(R.id.voltageAlertExpandableID);
        voltageIndicationTV = findViewById(R.id.voltageIndicationMsTVID);
        voltageAlertTV = findViewById(R.id.VoltageAlertMsTVID);
        phaseToPhaseSW = findViewById(R.id.phaseToPhaseVSSWID);
        phaseToNeutralSW = findViewById(R.id.phaseToNeutralVSSWID);
        motorControlSW = findViewById(R.id.motorControlVSSWID);
        lowVoltThreePhaseET = findViewById(R.id.lowVoltageThreePhaseVSETID);
        highVoltThreePhaseET = findViewById(R.id.highVoltageThreePhaseVSETID);
        lowVoltTwoPhaseET = findViewById(R.id.lowVoltageTwoPhaseVSETID);
        highVoltTwoPhaseET = findViewById(R.id.highVoltageTwoPhaseVSETID);
        sendBtn = findViewById(R.id.sendVSBtnID);
        // Both panels start collapsed; the click handlers below rely on this to keep at most one
        // of them open.
        voltageIndicationER.collapse();
        voltageAlertER.collapse();

        // The unit id must be read before setPhaseSwitch runs, because it forms the preference
        // key.
        unitID = JavaBean.getUnitId();
        setTitle(JavaBean.getFieldName() + "/Voltage");
        navigationArrow();
        // Besides setting the switches, this assigns sharedPreferences, which the two phase switch
        // listeners later write through.
        setPhaseSwitch();
        voltageIndicationTvClick();
        voltageAlertTvClick();
        phaseToPhaseSwClick();
        PhaseToNeutralSwClick();
        sendBtnClick();
        motorControlSwClick();
        //To Swipe to Refresh the page & getting & Setting packet data
        GettingData.swipeToRefresh(swipeRefreshLayout, this);
        // Also stops the refresh spinner, whether or not a packet is present.
        setPacket1Data();//setting packet data first time on start
     }

    @Override
    protected void onStart() {
        // Runs every time the screen becomes visible, not only on first creation.
        super.onStart();
        //checking mqtt connection
        GettingData.checkMqttConnectionOnStart(this);
    }

    private void setPhaseSwitch() {
        sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        // The key is the unit id followed by "voltageIndication", so each unit keeps its own
        // choice; with nothing saved, the default selects phase-to-neutral.
        String voltageIndicationStatus = sharedPreferences.getString(unitID + "voltageIndication", "enablePtoN");
        // Uses contains rather than equals: any saved text containing "enablePtoN" selects
        // phase-to-neutral, and anything else selects phase-to-phase.
        if (voltageIndicationStatus.contains("enablePtoN")) {
            phaseToNeutralSW.setChecked(true);
            phaseToPhaseSW.setChecked(false);
        } else {
            phaseToPhaseSW.setChecked(true);
            phaseToNeutralSW.setChecked(false);
        }
    }

    private void voltageIndicationTvClick() {
        voltageIndicationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening one panel collapses the other, so they act as an accordion.
                if (voltageIndicationER.isExpanded()) {
                    voltageIndicationER.collapse();
                } else {
                    voltageIndicationER.expand();
                    voltageAlertER.collapse();
                }
            }
        });
    }

    private void voltageAlertTvClick() {
        voltageAlertTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voltageAlertER.isExpanded()) {
                    voltageAlertER.collapse();
                } else {
                    voltageAlertER.expand();
                    voltageIndicationER.collapse();
                }
            }
        });
    }

    private void phaseToPhaseSwClick() {
        phaseToPhaseSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already toggled by the time onClick runs, so isChecked gives the
                // new state. Forcing the other switch to the opposite state keeps exactly one of
                // the pair checked, and the matching value is saved with apply().
                if (!phaseToPhaseSW.isChecked()) {
                    phaseToPhaseSW.setChecked(false);
                    phaseToNeutralSW.setChecked(true);
                    //saving data
                    sharedPreferences.edit().putString(unitID + "voltageIndication", "enablePtoN").apply();
                } else {
                    phaseToPhaseSW.setChecked(true);
                    phaseToNeutralSW.setChecked(false);
                    //saving data
                    sharedPreferences.edit().putString(unitID + "voltageIndication", "enablePtoP").apply();
                }
            }
        });
    }

    private void PhaseToNeutralSwClick() {
        phaseToNeutralSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the phase-to-phase handler: turning this switch off turns
                // phase-to-phase on, and both the switches and the saved value stay consistent.
                if (!phaseToNeutralSW.isChecked()) {
                    phaseToNeutralSW.setChecked(false);
                    phaseToPhaseSW.setChecked(true);
                    //saving data
                    sharedPreferences.edit().putString(unitID + "voltageIndication", "enablePtoP").apply();
                } else {
                    phaseToNeutralSW.setChecked(true);
                    phaseToPhaseSW.setChecked(false);
                    //saving data
                    sharedPreferences.edit().putString(unitID + "voltageIndication", "enablePtoN").apply();
                }
            }
        });
    }

    private void sendBtnClick() {
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String l = lowVoltThreePhaseET.getText().toString();
                String h = highVoltThreePhaseET.getText().toString();
                String l1 = lowVoltTwoPhaseET.getText().toString();
                String h1 = highVoltTwoPhaseET.getText().toString();
                // All four fields are required; if any is empty, only the toast is shown and no
                // command is built.
                if (!l.isEmpty() && !h.isEmpty() && !l1.isEmpty() && !h1.isEmpty()) {
                    l = cmdFormat(l);
                    h = cmdFormat(h);
                    l1 = cmdFormat(l1);
                    h1 = cmdFormat(h1);

                    // Fields go in the order low three-phase, high three-phase, low two-phase,
                    // high two-phase, separated by spaces after "LHV". For example, entries 180,
                    // 260, 100 and 140 each pass through cmdFormat first. Nothing is sent until OK
                    // is pressed.
                    publishCmd = "LHV " + l + " " + h + " " + l1 + " " + h1;

                    // isSwitch is false here, so Cancel leaves the motor control switch as it is.
                    alert("Set High and Low Voltage alert?", false);
                } else {
                    toastMsg();
                }
            }
        });
    }

    /**
     * Integer.parseInt accepts only a base-10 whole number such as "230", with an optional sign.
     * The parsed value is then handed to GettingData.numberFormatThree for the command text.
     */
    String cmdFormat(String s) {
        int k = Integer.parseInt(s);
        return GettingData.numberFormatThree(k);
    }

    private void motorControlSwClick() {
        motorControlSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the phase switches, the state is already toggled: unchecked means the
                // user turned the alert off, which builds DLHVF, and checked builds ELHVF.
                if (!motorControlSW.isChecked()) {
                    motorControlSW.setChecked(false);
                    publishCmd = "DLHVF";
                    alert("Disable Voltage alert?", true);
                } else {
                    motorControlSW.setChecked(true);
                    publishCmd = "ELHVF";
                    alert("Enable Voltage alert?", true);
                }
            }
        });
    }

    /**
     * isSwitch tells the Cancel handler whether the dialog came from the motor control switch and
     * so must undo its toggle.
     */
    private void alert(String s, final Boolean isSwitch) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(s);
        // Without cancelable, Back or an outside touch could close the dialog without running
        // either button, and a switch toggle would then stay unconfirmed and unreverted.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Publishes whatever publishCmd holds at the moment OK is pressed.
                MQTTConnection.publishCmdMQTT(publishCmd, VoltageSetting.this, "");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Inverting the current state restores the switch to where it was before the click
                // that opened this dialog.
                if (isSwitch) {
                    if (!motorControlSW.isChecked()) {
                        motorControlSW.setChecked(true);
                    } else {
                        motorControlSW.setChecked(false);
                    }
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void toastMsg() {
        Toast.makeText(this, "Set all fields", Toast.LENGTH_SHORT).show();
    }

    //To get data from packet1
    @Override
    public void setPacket1Data() {

        // Absence of a packet is signalled by the text "null", not a null reference; in that case
        // the fields keep their current contents.
        String s = JavaBean.getFirstPacket();
        if (!s.equals("null")) {
            // The packet is comma-separated, and element 32 holds the voltage settings as
            // dash-separated parts: a flag, then the four limits in the same order as the send
            // command. For example, "1-180-260-100-140" checks the switch and fills 180, 260, 100
            // and 140.
            String[] k = s.split(",");
            String s32 = k[32];

            String[] f = s32.split("-");
            // Only "1" checks the switch; any other flag unchecks it. setChecked does not fire the
            // OnClickListener, so no confirmation dialog appears here.
            if (f[0].equals("1")) {
                motorControlSW.setChecked(true);
            } else {
                motorControlSW.setChecked(false);
            }
            lowVoltThreePhaseET.setText(f[1]);
            highVoltThreePhaseET.setText(f[2]);
            lowVoltTwoPhaseET.setText(f[3]);
            highVoltTwoPhaseET.setText(f[4]);
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * This screen uses only the first packet; packet 4 and live data are ignored.
     */
    @Override
    public void setPacket4Data() {
    }

    @Override
    public void setPacketLiveData() {
    }

    //forcefully making navigation arrow
    private void navigationArrow() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    //to setup item in menu bar of activity
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    //to get item and perform action when clicked on menu items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes back. The home icon opens MotorStatus with CLEAR_TOP, removing
        // activities above an existing MotorStatus in the task, and then closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.homeIconID:
                Intent intent = new Intent(this, MotorStatus.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish() follows the default back handling so this screen is closed when leaving.
        super.onBackPressed();
        finish();
    }
}
