/*
 * Shows the motor parameter menu: three rows open the dry run, pressure and voltage setting
 * screens, and a collapsible star-delta section lets the user set relay on and off times and send
 * them as an "SDL" command over MQTT. On creation the two time fields are prefilled from the first
 * packet held by JavaBean. A send runs through three checks in order: both fields filled, a
 * confirmation dialog, then a live MQTT connection before publishing. Each start of the screen
 * rechecks the MQTT connection, and the toolbar offers back and a home icon that returns to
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MQTTConnection;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;

public class MotorParameter extends AppCompatActivity{

    TextView dryRunTV,pressureTV,voltageTV,starDeltaTv;
    ExpandableRelativeLayout starDeltaExpand;
    EditText onRelayTimeET,offRelayTimeET;
    Button starDeltaSendBtn;
    GettingData gettingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motor_parameter);
        // Locks the screen to portrait so the activity is not recreated by rotation while a dialog
        // or picker is open.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        dryRunTV=(TextView)findViewById(R.id.dryRunMsTVID);
        pressureTV=(TextView)findViewById(R.id.pressureSettingMsTVID);
        voltageTV=(TextView)findViewById(R.id.voltageSettingMsTVID);
        starDeltaTv=(TextView)findViewById(R.id.starDeltaTVID);
        starDeltaExpand=(ExpandableRelativeLayout)findViewById(R.id.starDeltaExpandID);
        onRelayTimeET=(EditText)findViewById(R.id.onRelayTimeETID);
        offRelayTimeET=(EditText)findViewById(R.id.offRelayTimeETID);
        starDeltaSendBtn=(Button)findViewById(R.id.startDeltaSendBtnID);

        setTitle("Motor Parameter");

        gettingData=new GettingData();
        // The star-delta section starts closed; starDeltaTvClk toggles it from here on.
        starDeltaExpand.collapse();

        navigationArrow();
        textViewClicks();
        starDeltaTvClk();
        onRelayTimeETClk();
        offRelayTimeETClk();
        starDeltaSendBtnClk();
        // Runs last because it writes into onRelayTimeET and offRelayTimeET, which must already be
        // bound by findViewById above.
        setFirstPacketData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including when the user comes back from one of the child setting
        // screens, not just on first creation.
        GettingData.checkMqttConnectionOnStart(MotorParameter.this);
    }

    private void setFirstPacketData() {
        String firstPacket= JavaBean.getFirstPacket();
        // The stored packet is compared with the literal text "null", which marks that no first
        // packet has been received yet; in that case both fields stay empty.
        if(!firstPacket.equals("null")) {
            // Field 12 holds the starter delay as "on-off"
            String[] splitFirstPacket = firstPacket.split(",");
            // The packet must have at least 13 comma-separated fields, and field 12 must contain a
            // '-', for indexes 0 and 1 to exist; for example "5-12" puts 5 in the on field and 12
            // in the off field.
            String[] dryRunSplit = splitFirstPacket[12].split("-");

            onRelayTimeET.setText(dryRunSplit[0]);
            offRelayTimeET.setText(dryRunSplit[1]);
        }
    }

    private void textViewClicks() {
        dryRunTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MotorParameter.this,DryRunSetting.class);
                startActivity(intent);
            }
        });

        pressureTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MotorParameter.this,PressureSetting.class);
                startActivity(intent);
            }
        });

        voltageTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MotorParameter.this,VoltageSetting.class);
                startActivity(intent);
            }
        });
    }

    private void starDeltaTvClk() {
        starDeltaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the section: collapsed becomes expanded and expanded becomes
                // collapsed.
                if(!starDeltaExpand.isExpanded()){
                    starDeltaExpand.expand();
                } else {
                    starDeltaExpand.collapse();
                }
            }
        });
    }

    private void onRelayTimeETClk() {
        onRelayTimeET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both relay fields open the same GettingData picker with identical arguments, so
                // on and off times are chosen the same way.
                gettingData.numberPicker(MotorParameter.this,onRelayTimeET,
                        99,0,0,0);
            }
        });
    }

    private void offRelayTimeETClk() {
        offRelayTimeET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gettingData.numberPicker(MotorParameter.this,offRelayTimeET,
                        99,0,0,0);
            }
        });
    }

    private void starDeltaSendBtnClk() {
        starDeltaSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String onRelayTime=onRelayTimeET.getText().toString();
                String offRelayTime=offRelayTimeET.getText().toString();

                // Either field being empty stops the send with a toast; no dialog is shown.
                if(!onRelayTime.isEmpty() && !offRelayTime.isEmpty()) {
                    // With on "5" and off "12", the command is "SDL " followed by
                    // numberFormatTwo(5), a space, and numberFormatTwo(12).
                    String cmd = "SDL "+GettingData.numberFormatTwo(Integer.parseInt(onRelayTime))+
                            " "+GettingData.numberFormatTwo(Integer.parseInt(offRelayTime));
                    alert(cmd);
                } else
                    Toast.makeText(MotorParameter.this,"Please enter all fields",
                            Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void alert(final String cmd) {
        AlertDialog.Builder builder=new AlertDialog.Builder(MotorParameter.this);
        builder.setMessage("Do you want to send starter delay setting");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The connection is checked only when OK is pressed, not when the dialog opens. If
                // it is down, the section stays open with the values kept so the user can retry
                // after reconnecting.
                if(new MQTTConnection().mqttIsConnected(MotorParameter.this)) {
                    MQTTConnection.publishCmdMQTT(cmd, MotorParameter.this, "");
                    // Collapsing only after a publish gives the user a visible sign that the
                    // setting was sent.
                    starDeltaExpand.collapse();
                } else
                    GettingData.showToast(MotorParameter.this,"Reconnecting.. Try again");
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        AlertDialog alertDialog=builder.create();
        alertDialog.show();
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
