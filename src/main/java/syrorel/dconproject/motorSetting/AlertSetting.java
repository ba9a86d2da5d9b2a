/*
 * Shows five switches for device alert features, sets their on/off state from the stored first
 * packet, and turns each user toggle into a confirmed MQTT command. Each switch's click listener
 * picks an enable or disable command from the switch's new state and passes it to one shared
 * confirmation dialog. That dialog publishes the command on OK or flips the switch back on Cancel.
 * The switches are looked up in onCreate before the listeners and packetResponse use them, so that
 * order must hold. The action bar's up arrow goes back one screen and its home icon returns to the
 * motor status screen.
 */
package syrorel.dconproject.motorSetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MQTTConnection;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;

public class AlertSetting extends AppCompatActivity {

    /**
     * Each switch mirrors one comma-separated field of the first packet: phase sensing is field 3,
     * star-delta 5, SMS 11, log 14 and tensiometer 43.
     */
    Switch phaseSensingSW, smsAlertSW, logAlertSW, starDeltaTimerSW, tensiometerSW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_setting);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        phaseSensingSW = findViewById(R.id.phaseSensingSWID);
        smsAlertSW = findViewById(R.id.smsAlertSWID);
        logAlertSW = findViewById(R.id.logAlertSWID);
        starDeltaTimerSW = findViewById(R.id.starDeltaTimerSWID);
        tensiometerSW = findViewById(R.id.tensiometerSWID);

        setTitle("Alert Setting");
        navigationArrow();

        phaseSensingSWClick();
        smsAlertSWClick();
        logAlertSWClock();
        starDeltaTimerSWClick();
        tensiometerSWClick();

        // Runs after the listeners are attached; setChecked does not fire an OnClickListener, so
        // setting the state here opens no dialog.
        packetResponse();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, not only when it is first created.
        GettingData.checkMqttConnectionOnStart(AlertSetting.this);
    }

    private void phaseSensingSWClick() {
        phaseSensingSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked already holds the state after the tap, so a checked switch means the
                // user is turning the feature on.
                if (phaseSensingSW.isChecked()) {
                    alert("Enable Phase Sensing?", phaseSensingSW, "EPS");
                } else {
                    alert("Disable Phase Sensing?", phaseSensingSW, "DPS");
                }
            }
        });
    }

    private void smsAlertSWClick() {
        smsAlertSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (smsAlertSW.isChecked()) {
                    alert("Enable SMS Alert?", smsAlertSW, "ESMS");
                } else {
                    alert("Disable SMS Alert?", smsAlertSW, "DSMS");
                }
            }
        });
    }

    private void logAlertSWClock() {
        logAlertSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (logAlertSW.isChecked()) {
                    alert("Enable Log Alert?", logAlertSW, "ELOG");
                } else {
                    alert("Disable Log Alert?", logAlertSW, "DLOG");
                }
            }
        });
    }

    private void tensiometerSWClick() {
        tensiometerSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tensiometerSW.isChecked()) {
                    alert("Enable Tensiometer?", tensiometerSW, "ETEN");
                } else {
                    alert("Disable Tensiometer?", tensiometerSW, "DTEN");
                }
            }
        });
    }

    private void starDeltaTimerSWClick() {
        starDeltaTimerSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (starDeltaTimerSW.isChecked()) {
                    alert("Enable Start-Delta Timer?", starDeltaTimerSW, "ESD");
                } else {
                    alert("Disable Start-Delta Timer?", starDeltaTimerSW, "DSD");
                }
            }
        });
    }

    /**
     * Builds a confirmation that cannot be cancelled: OK publishes cmd with an empty third
     * argument and leaves the switch as the user set it, while Cancel restores it. Because back
     * presses and outside taps are disabled, the user must choose one of the two buttons.
     */
    private void alert(String msg, final Switch sw, final String cmd) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AlertSetting.this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MQTTConnection.publishCmdMQTT(cmd, AlertSetting.this, "");
                    }
                });

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Revert the switch to its state before the click
                        if (sw.isChecked()) {
                            sw.setChecked(false);
                        } else sw.setChecked(true);
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    void packetResponse() {
        String firstPacket = JavaBean.getFirstPacket();
        // A stored value of the text "null" means no first packet is held yet, and the switches
        // keep their layout defaults.
        if (!firstPacket.equals("null")) {

            String[] firstPacketArray = firstPacket.split(",");

            String phaseSensingValue = firstPacketArray[3];
            setSwitchED(phaseSensingSW, phaseSensingValue);

            String starDeltaValue = firstPacketArray[5];
            setSwitchED(starDeltaTimerSW, starDeltaValue);

            String smsValue = firstPacketArray[11];
            setSwitchED(smsAlertSW, smsValue);

            String logValue = firstPacketArray[14];
            setSwitchED(logAlertSW, logValue);

            String tensiometerValue = firstPacketArray[43];
            setSwitchED(tensiometerSW, tensiometerValue);
        }
    }

    /**
     * Only the exact text "1" turns the switch on; "0", an empty field or any other value turns it
     * off.
     */
    void setSwitchED(Switch setSwitch, String checkValue) {
        if (checkValue.equals("1")) {
            setSwitch.setChecked(true);
        } else {
            setSwitch.setChecked(false);
        }
    }

    private void navigationArrow() {
        // Enables the up arrow only when the theme supplies an action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow goes back one screen. The home icon brings MotorStatus forward with
        // CLEAR_TOP, which drops the screens above an existing MotorStatus, and then finishes this
        // one. In both cases the call falls through to the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.homeIconID:
                Intent homeIntent = new Intent(AlertSetting.this, MotorStatus.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void print(String msg) {
    }
}
