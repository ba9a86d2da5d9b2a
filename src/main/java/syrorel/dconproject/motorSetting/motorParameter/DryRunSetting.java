/*
 * Lets the user view and change a motor's dry-run and overload protection settings over MQTT. On
 * creation it binds the views and gives each header, switch, field and send button a listener. It
 * then fills the fields from the first packet held in JavaBean through setPacket1Data. Tapping a
 * header opens one expandable section at a time, and number fields are edited through
 * GettingData.numberPicker. Each send button or switch builds a short command string, such as "EOL
 * <3-phase> <2-phase>", and passes it to alert, which publishes it through MQTTConnection only
 * after the user presses OK; swipe-to-refresh is handed to GettingData, and setPacket1Data ends
 * the refresh indicator.
 */
package syrorel.dconproject.motorSetting.motorParameter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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
 * Implements GetPacketInfo so packet data can be pushed into the screen; only setPacket1Data has a
 * body here, and onCreate also calls it once directly.
 */
public class DryRunSetting extends AppCompatActivity implements GetPacketInfo {

    SwipeRefreshLayout swipeRefreshLayout;
    TextView dryRunLevelTV, overloadLevelTV, drySensingDelayTV, dryResumingDelayTV, overloadSensingDelayTV;
    /**
     * One collapsible section per setting; each header tap opens its own section and collapses the
     * other four, so at most one is open afterwards.
     */
    ExpandableRelativeLayout dryrunLevelExpandRL, overloadLevelExpandRL, drySensingDelayExpandRL, dryResumingDelayExpandRL, overloadSensingDelayExpandRL;
    /**
     * Each switch mirrors an on/off flag read from the packet and sends an enable or disable
     * command when the user taps it.
     */
    Switch dryRunSensingSW, overloadSensingSW, resumeDelaySW;
    Button sendDryRunLevelBtn, sendOverloadLevelBtn, sendDrySensingDelayBtn, sendDryResumingDelayBtn, overloadSensingDelaySendBtn;
    /**
     * The four amp fields may hold a value with a dot, which getDryRunAndOverloadAmps strips
     * before sending; the three delay fields are sent through numberFormatThree or
     * numberFormatTwo.
     */
    EditText overloadSensingDelayET, drySensingDelayET, dryResumingDelayET, dryRun2PhaseET, dryRunThreePhaseET, overloadTwoPhaseET, overload3PhaseET;
    /**
     * Instance used only for numberPicker; the other GettingData helpers are called statically.
     */
    GettingData gettingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dry_run_setting);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        swipeRefreshLayout = findViewById(R.id.dryRefreshID);
        dryRunLevelTV =findViewById(R.id.dryOverloadSetDRTVID);
        overloadLevelTV = findViewById(R.id.overloadLevelDRTVID);
        drySensingDelayTV = findViewById(R.id.drySensingDelayDRTVID);
        dryResumingDelayTV = findViewById(R.id.dryResumingDelayDRTVID);
        overloadSensingDelayTV =findViewById(R.id.overloadSensingDelayTVID);

        dryrunLevelExpandRL = findViewById(R.id.dryrunLevelDRExpandRLID);
        overloadLevelExpandRL = findViewById(R.id.overloadLevelDRExpandRLID);
        drySensingDelayExpandRL = findViewById(R.id.drySensingDelayDRExpandID);
        dryResumingDelayExpandRL = findViewById(R.id.dryResumingDelayDRExpandRLID);
        overloadSensingDelayExpandRL = findViewById(R.id.overloadSensingDelayExpandID);

        dryRunSensingSW = findViewById(R.id.dryRunSensingMSID);
        overloadSensingSW = findViewById(R.id.overLoadSensingMSID);
        resumeDelaySW = findViewById(R.id.resumeDelaySWMSID);

        dryRunThreePhaseET = findViewById(R.id.threePhaseDryRunETMSID);
        dryRun2PhaseET = findViewById(R.id.twoPhaseDryRunETMSID);
        overload3PhaseET = findViewById(R.id.threePhaseOverloadETMSID);
        overloadTwoPhaseET = findViewById(R.id.twoPhaseOverloadETMSID);
        drySensingDelayET = findViewById(R.id.drySensingDelayETMSID);
        dryResumingDelayET = findViewById(R.id.dryResumingDelayETMSID);
        overloadSensingDelayET = findViewById(R.id.overloadSensingDelayETID);

        sendDryRunLevelBtn = findViewById(R.id.sendDryRunLevelBtnMSID);
        sendOverloadLevelBtn = findViewById(R.id.sendOverloadLevelBtnMSID);
        sendDrySensingDelayBtn = findViewById(R.id.sendDrySensingDelayMSBtn);
        sendDryResumingDelayBtn = findViewById(R.id.sendDryResumingDelayBtnMSID);
        overloadSensingDelaySendBtn = findViewById(R.id.overloadSensingSndBtnID);

        // Only the dry-run level, dry sensing delay, dry resuming delay and overload level
        // sections are closed here at start.
        dryrunLevelExpandRL.collapse();
        drySensingDelayExpandRL.collapse();
        dryResumingDelayExpandRL.collapse();
        overloadLevelExpandRL.collapse();

        // The title is the field name from JavaBean followed by "/Dryrun".
        setTitle(JavaBean.getFieldName()+"/Dryrun");

        gettingData = new GettingData();

        // Listeners are wired before setPacket1Data fills the views; setChecked and setText from
        // code do not fire click listeners, so filling the screen never raises a confirmation
        // dialog.
        navigationArrow();
        dryRunLevelTvClick();
        overloadLevelTvClick();
        drySensingDelayTvClick();
        dryResumingDelayTvClick();
        overloadSensingDelayTvClk();
        dryRunSensingSwClick();
        overloadSensingSwClick();
        // One picker handler serves all four amp fields, and each call captures its own EditText
        // for the listener.
        dryOverloadTwoThreePhaseClick(dryRunThreePhaseET);
        dryOverloadTwoThreePhaseClick(dryRun2PhaseET);
        dryOverloadTwoThreePhaseClick(overload3PhaseET);
        dryOverloadTwoThreePhaseClick(overloadTwoPhaseET);
        overloadSensingDelayETClk();
        sendDryRunOverloadBtnClick();
        sendOverloadLevelBtnClick();
        overloadSensingDelaySendBtnClk();
        drySensingDelayEtClick();
        sendDrySensingDelayBtnClick();
        dryResumingDelayEtClick();
        sendDryResumingDelayBtnClick();
        resumeDelaySwClick();

        GettingData.swipeToRefresh(swipeRefreshLayout,this);

        // Called last so that every view it writes to has already been looked up.
        setPacket1Data();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the screen becomes visible again, so the MQTT connection check
        // repeats on every return, not only at creation.
        GettingData.checkMqttConnectionOnStart(DryRunSetting.this);
    }

    /**
     * Accordion toggle: a tap on an open section closes it, and a tap on a closed one opens it and
     * closes the rest.
     */
    private void dryRunLevelTvClick(){

        dryRunLevelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dryrunLevelExpandRL.isExpanded()){
                    dryrunLevelExpandRL.collapse();
                }else {
                    // Opening this section closes the other four so only the chosen setting stays
                    // visible.
                    dryrunLevelExpandRL.expand();
                    drySensingDelayExpandRL.collapse();
                    dryResumingDelayExpandRL.collapse();
                    overloadSensingDelayExpandRL.collapse();
                    overloadLevelExpandRL.collapse();
                }
            }
        });
    }

    /**
     * Same accordion toggle as dryRunLevelTvClick, applied to the overload level section.
     */
    private void overloadLevelTvClick(){
        overloadLevelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (overloadLevelExpandRL.isExpanded()){
                    overloadLevelExpandRL.collapse();
                }else {
                    overloadLevelExpandRL.expand();
                    dryrunLevelExpandRL.collapse();
                    drySensingDelayExpandRL.collapse();
                    dryResumingDelayExpandRL.collapse();
                    overloadSensingDelayExpandRL.collapse();
                }
            }
        });
    }

    /**
     * Same accordion toggle, applied to the dry sensing delay section.
     */
    private void drySensingDelayTvClick(){
        drySensingDelayTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drySensingDelayExpandRL.isExpanded()){
                    drySensingDelayExpandRL.collapse();
                }else {
                    drySensingDelayExpandRL.expand();
                    dryrunLevelExpandRL.collapse();
                    dryResumingDelayExpandRL.collapse();
                    overloadSensingDelayExpandRL.collapse();
                    overloadLevelExpandRL.collapse();
                }
            }
        });
    }

    /**
     * Same accordion toggle, applied to the overload sensing delay section.
     */
    private void overloadSensingDelayTvClk(){
        overloadSensingDelayTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (overloadSensingDelayExpandRL.isExpanded()){
                    overloadSensingDelayExpandRL.collapse();
                }else {
                    overloadSensingDelayExpandRL.expand();
                    drySensingDelayExpandRL.collapse();
                    dryrunLevelExpandRL.collapse();
                    dryResumingDelayExpandRL.collapse();
                    overloadLevelExpandRL.collapse();
                }
            }
        });
    }

    /**
     * Same accordion toggle, applied to the dry resuming delay section.
     */
    private void dryResumingDelayTvClick(){
        dryResumingDelayTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dryResumingDelayExpandRL.isExpanded()){
                    dryResumingDelayExpandRL.collapse();
                }else {
                    dryResumingDelayExpandRL.expand();
                    dryrunLevelExpandRL.collapse();
                    drySensingDelayExpandRL.collapse();
                    overloadSensingDelayExpandRL.collapse();
                    overloadLevelExpandRL.collapse();
                }
            }
        });
    }

    /**
     * The switch has already toggled when onClick runs, so isChecked gives the new state:
     * unchecked means the user asked to disable and leads to DDRS, checked leads to EDRS. The
     * setChecked calls assign the state it already has. The switch is handed to alert so Cancel
     * can flip it back.
     */
    private void dryRunSensingSwClick(){
        dryRunSensingSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dryRunSensingSW.isChecked()){
                    dryRunSensingSW.setChecked(false);
                    alert("Do you want to Disable Dryrun Sensing?","DDRS",dryRunSensingSW);
                }else {
                    dryRunSensingSW.setChecked(true);
                    alert("Do you want to Enable Dryrun Sensing?","EDRS",dryRunSensingSW);
                }
            }
        });
    }

    /**
     * Same pattern as the dry-run switch: the new state picks DOL for disable or EOL for enable,
     * and the switch is passed on so Cancel can undo the tap.
     */
    private void overloadSensingSwClick() {
        overloadSensingSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!overloadSensingSW.isChecked()){
                    overloadSensingSW.setChecked(false);
                    alert("Do you want to Disable Overload Sensing?","DOL",overloadSensingSW);
                }else {
                    overloadSensingSW.setChecked(true);
                    alert("Do you want to Enable Overload Sensing?","EOL",overloadSensingSW);
                }
            }
        });
    }

    private void dryOverloadTwoThreePhaseClick(final EditText editText){
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gettingData.numberPicker(DryRunSetting.this,editText,999,1,9,0);
            }
        });
    }

    /**
     * Both dry-run amp fields must be filled. Their formatted values follow "EDRS" in 3-phase then
     * 2-phase order. The switch argument is null, so Cancel changes nothing on screen.
     */
    private void sendDryRunOverloadBtnClick() {
        sendDryRunLevelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String dryRun3Phase = getDryRunAndOverloadAmps(dryRunThreePhaseET);
                String dryRun2Phase = getDryRunAndOverloadAmps(dryRun2PhaseET);
                // getDryRunAndOverloadAmps returns "" for an empty field, so either field left
                // blank shows the toast instead of the dialog.
                if (!dryRun3Phase.equals("") && !dryRun2Phase.equals("")){
                    String mqttCmd = "EDRS "+dryRun3Phase+" "+dryRun2Phase;
                    String msg = "Do you want to Set 2-Phase & 3-Phase Dryrun sensing?";
                    alert(msg,mqttCmd,null);
                }else {
                    GettingData.showToast(DryRunSetting.this,"Please fill fields");
                }
            }
        });
    }

    /**
     * Builds "EOL <3-phase> <2-phase>" from the overload amp fields in the same way the dry-run
     * level button builds its EDRS command.
     */
    private void sendOverloadLevelBtnClick() {
        sendOverloadLevelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String overload3p = getDryRunAndOverloadAmps(overload3PhaseET);
                String overload2p = getDryRunAndOverloadAmps(overloadTwoPhaseET);

                if (!overload3p.equals("") && !overload2p.equals("")){
                    String msg = "Do you want to Set 2-Phase & 3-Phase Overload Amps?";
                    String publishMsg = "EOL "+overload3p+" "+overload2p;

                    alert(msg,publishMsg,null);
                }else {
                    GettingData.showToast(DryRunSetting.this,"Please fill fields");
                }
            }
        });
    }

    /**
     * Turns an amp field into its send form. The dots are removed and the remaining digits parsed
     * as an integer before numberFormatFour, so "12.5" becomes 125 and "12.50" becomes 1250. An
     * empty field returns "", which callers treat as missing input. Text that is not all digits
     * once the dots are gone makes parseInt throw NumberFormatException.
     */
    private String getDryRunAndOverloadAmps(EditText editText){
        String valueET = editText.getText().toString();

        String valueFour = "";
        if (!valueET.equals("")) {
            // replace removes every dot, not just the first, before parsing.
            int valueInt = Integer.parseInt(valueET.replace(".", ""));
            valueFour = GettingData.numberFormatFour(valueInt);
        }

        return valueFour;
    }

    /**
     * Resume switch: the new state chooses DDRR for disable or EDRR for enable, and Cancel reverts
     * the tap through the passed switch.
     */
    private void resumeDelaySwClick() {
        resumeDelaySW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!resumeDelaySW.isChecked()) {
                    resumeDelaySW.setChecked(false);
                    alert("Disable Dry Run Resume", "DDRR",resumeDelaySW);
                }else {
                    resumeDelaySW.setChecked(true);
                    alert("Enable Dry Run Resume", "EDRR",resumeDelaySW);
                }
            }
        });
    }

    /**
     * Opens the picker for the dry sensing delay field; the numbers are passed unchanged to
     * GettingData.numberPicker.
     */
    private void drySensingDelayEtClick() {
        drySensingDelayET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gettingData.numberPicker(DryRunSetting.this,drySensingDelayET,250,50,0,0);
            }
        });
    }

    /**
     * Opens the picker for the overload sensing delay field with its own numbers for
     * GettingData.numberPicker.
     */
    private void overloadSensingDelayETClk() {
        overloadSensingDelayET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gettingData.numberPicker(DryRunSetting.this,overloadSensingDelayET,250,5,0,0);
            }
        });


    }

    private void sendDrySensingDelayBtnClick() {
        sendDrySensingDelayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is refused with a toast. Otherwise the field must hold a plain
                // integer, since parseInt throws on non-numeric text. The result is sent as "DR "
                // followed by numberFormatThree of that value.
                String seconds = drySensingDelayET.getText().toString();
                if (seconds.equals("")){
                    GettingData.showToast(DryRunSetting.this,"Please fill fields");
                    return;
                }
                int secondInt = Integer.parseInt(seconds);
                String drySecond = GettingData.numberFormatThree(secondInt);
                String setDrySensDelay = "DR "+drySecond;
                String msg = "Set Dry Sense Delay Time?";

                alert(msg,setDrySensDelay,null);
            }
        });
    }

    /**
     * Opens the picker for the resume delay field, whose text is later split on ":" by the send
     * button.
     */
    private void dryResumingDelayEtClick() {
        dryResumingDelayET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gettingData.numberPicker(DryRunSetting.this,dryResumingDelayET,99,0,59,0);
            }
        });
    }

    /**
     * Same pattern as the dry sensing delay: empty text is refused with a toast. Otherwise the
     * value is parsed, passed through numberFormatThree and sent after "OL ". Non-numeric text
     * makes parseInt throw.
     */
    private void overloadSensingDelaySendBtnClk() {
        overloadSensingDelaySendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sensingDelay = overloadSensingDelayET.getText().toString();
                if (sensingDelay.equals("")){
                    GettingData.showToast(DryRunSetting.this,"Please fill fields");
                    return;
                }
                String sensingDelayInt = GettingData.numberFormatThree(Integer.parseInt(sensingDelay));
                String publishMsg = "OL "+sensingDelayInt;

                String msg = "Do you want to set Overload Sensing Delay?";

                alert(msg,publishMsg,null);
            }
        });
    }


    private void sendDryResumingDelayBtnClick() {
        sendDryResumingDelayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expects text of the form "hours:minutes", as shown from packet field 19. With
                // "1:30", 1 and 30 are each passed through numberFormatTwo and sent as "DRD " plus
                // both, separated by a space. Text without ":" or with an empty part is refused
                // with a toast, and a non-numeric part throws NumberFormatException.
                String drySecond = dryResumingDelayET.getText().toString();
                String drySecArray[] = drySecond.split(":");
                if (drySecArray.length < 2 || drySecArray[0].equals("") || drySecArray[1].equals("")){
                    GettingData.showToast(DryRunSetting.this,"Please fill fields");
                    return;
                }
                String hr = drySecArray[0];
                String minut = drySecArray[1];
                int intHr = Integer.parseInt(hr);
                int intMinut = Integer.parseInt(minut);
                String hrFormat = GettingData.numberFormatTwo(intHr);
                String minutFTwo = GettingData.numberFormatTwo(intMinut);
                String drySecFormat = hrFormat+" "+minutFTwo;
                String dryRunDelay = "DRD "+drySecFormat;
                String msg = "Set Dry Run Resume?";

                alert(msg,dryRunDelay,null);
            }
        });
    }

    /**
     * Shows a confirmation dialog and publishes publishCmd only when OK is pressed. switchED is
     * the switch whose tap raised the dialog, or null when a send button did.
     */
    private void alert(String msg, final String publishCmd ,final Switch switchED){
        AlertDialog.Builder builder = new AlertDialog.Builder(DryRunSetting.this);
        builder.setMessage(msg);
        // The dialog cannot be dismissed by Back or an outside tap, so the user must pick OK or
        // Cancel, and a switch tap is either sent or undone.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Nothing on screen changes here; the switch keeps its tapped state and the field
                // values stay as entered.
                MQTTConnection.publishCmdMQTT(publishCmd,DryRunSetting.this,"");
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Revert the switch to its state before the click
                if (switchED!=null){
                    if (!switchED.isChecked()){
                        switchED.setChecked(true);
                    }else {
                        switchED.setChecked(false);
                    }
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    @Override
    public void setPacket1Data() {
        String packet1Arr[];
        String packet1 = JavaBean.getFirstPacket();

        // The packet is compared with the text "null"; when it matches, no view is filled.
        if (!packet1.equals("null")){
            packet1Arr = packet1.split(",");
            // Part 0 goes to the 3-phase field and part 1 to the 2-phase field; the overload pair
            // below uses the same order.
            String dryRunAmps[] = packet1Arr[17].split("-");
            dryRunThreePhaseET.setText(dryRunAmps[0]);
            dryRun2PhaseET.setText(dryRunAmps[1]);

            String overloadAmps[] = packet1Arr[18].split("-");
            overload3PhaseET.setText(overloadAmps[0]);
            overloadTwoPhaseET.setText(overloadAmps[1]);

            String drRunResumingData[] = packet1Arr[19].split("-");
            // The first part sets the resume switch, and the second, the hours:minutes text, goes
            // into the field that the resume send button splits.
            setupSwitchED(drRunResumingData[0],resumeDelaySW);
            dryResumingDelayET.setText(drRunResumingData[1]);

            String dryRunSensingData[] = packet1Arr[20].split("-");
            setupSwitchED(dryRunSensingData[0],dryRunSensingSW);
            drySensingDelayET.setText(dryRunSensingData[1]);

            // Index 25 is read inside a try because a shorter packet leaves it out of range.
            // ArrayIndexOutOfBoundsException is a subclass of IndexOutOfBoundsException, so the
            // error is logged and the overload sensing views keep their current values.
            try {
                String dataSensing[] = packet1Arr[25].split("-");
                setupSwitchED(dataSensing[0],overloadSensingSW);
                overloadSensingDelayET.setText(dataSensing[1]);

            }catch (IndexOutOfBoundsException exce){
                exce.printStackTrace();
            }
        }

        // This runs even when the packet is "null", so the refresh indicator stops in that case
        // too.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Only the exact text "1" checks the switch; any other value, such as "0" or " 1", leaves it
     * unchecked.
     */
    private void setupSwitchED(String dataED,Switch switchSW){
        if (dataED.equals("1")){
            switchSW.setChecked(true);
        }else {
            switchSW.setChecked(false);
        }
    }

    @Override
    public void setPacket4Data() {

    }

    @Override
    public void setPacketLiveData() {

    }

    /**
     * The up arrow is enabled only when the activity has a support action bar.
     */
    private void navigationArrow() {
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        // The menu supplies the home icon handled in onOptionsItemSelected.
        mi.inflate(R.menu.home_menu, menu);
        return true;
    }

    /**
     * The up arrow behaves like Back. The home icon starts MotorStatus with CLEAR_TOP, which
     * removes activities above an existing MotorStatus in the task, and then finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.homeIconID) {
            Intent intent=new Intent(this,MotorStatus.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        // Both branches fall through to the superclass, whose result is returned for every item.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
