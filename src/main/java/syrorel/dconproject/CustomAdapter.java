/*
 * Fills each dashboard row of a RecyclerView from one comma-separated status record of a motor
 * unit, setting three status texts and a motor and a valve image. onBindViewHolder reads fields by
 * fixed index, then runs its checks in order: timer mode, fault mode, motor status, then data age
 * with power and phase. Each check may overwrite texts or images set by an earlier one, so the
 * last matching step wins. displayText and displayImage write through myViewHolder, which
 * onBindViewHolder sets first. reloadData swaps all three source lists, and row taps go to the
 * listener given through setClickListener.
 */
package syrorel.dconproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CustomAdapter extends RecyclerView.Adapter {

    /**
     * Used only to count the ON valves in a valve status string.
     */
    private MotorStatus motorStatusClass=new MotorStatus();
    private Context contxt;
    /**
     * Holder currently being bound. displayText and displayImage rely on it being set at the top
     * of onBindViewHolder.
     */
    private MyViewHolder myViewHolder;
    private View.OnClickListener mClickListener;
    /**
     * Most recently created holder, which onClickRecyclerView uses to attach the tap handler.
     */
    private RecyclerView.ViewHolder holder;
    /**
     * originalArrayList holds one record per row and sets the item count. sixthArrayList is read
     * at the same position but may be shorter, so each read checks its size first.
     */
    private ArrayList<String> originalArrayList,sixthArrayList;
    private ArrayList<ArrayList<String>> slaveArrayListTwoDimen;

    CustomAdapter(Context context, ArrayList<String> myArrayList, ArrayList<ArrayList<String>> slaveArrayListTwoDimen, ArrayList<String> sixthArrayList){
        this.contxt=context;
        this.originalArrayList=myArrayList;
        this.slaveArrayListTwoDimen=slaveArrayListTwoDimen;
        this.sixthArrayList=sixthArrayList;
    }

    /**
     * Stores the given lists as they are and redraws every row.
     */
    void reloadData(ArrayList<String> originalArrayList, ArrayList<ArrayList<String>> slaveArrayListTwoDimen, ArrayList<String> sixthArrayList) {
        this.originalArrayList =originalArrayList;
        this.slaveArrayListTwoDimen=slaveArrayListTwoDimen;
        this.sixthArrayList=sixthArrayList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(contxt).inflate(R.layout.dashbord_adapter,null);
        holder=new MyViewHolder(view);
        // The tap handler is attached once per created holder, not on each bind, so recycled rows
        // keep it.
        onClickRecyclerView();
        return holder;
    }

    private void onClickRecyclerView(){
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the tap to the listener from setClickListener, so that listener must be
                // set before any row is tapped.
                mClickListener.onClick(view);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Must come first, because every helper below writes through myViewHolder.
        myViewHolder=(MyViewHolder)holder;

        // Fields are read by fixed index, up to 38 here and 53, 29, 11 and 10 in some branches, so
        // a shorter record throws.
        String[] firebaseSplitData =originalArrayList.get(position).split(",");

        String lastSendTime=firebaseSplitData[2];
        // Default used when field 2 has no ! in it. Otherwise the text after the first ! becomes
        // the receive time.
        String receiveTime="0000-00-00 00:00:00";

        //split receive time from last send time
        if (lastSendTime.contains("!")){
            String [] splitReceiveDate=lastSendTime.split("!");
            receiveTime=splitReceiveDate[1];
        }

        String fieldName=firebaseSplitData[4];
        String powerStatus=firebaseSplitData[5];
        String phaseDetails=firebaseSplitData[6];
        String motorStatus=firebaseSplitData[7];
        String mode =firebaseSplitData[8];
        String timerMode =firebaseSplitData[9];
        String runTimeStatus=firebaseSplitData[13];
        String groupName="No Group Name";
        try {
            // The group name is the text between the first and second @ of the whole record.
            // Without an @, the default text stays.
            groupName= originalArrayList.get(position).split("@")[1];
        } catch (IndexOutOfBoundsException iobe){
            iobe.printStackTrace();
        }

        String valveStatus1=firebaseSplitData[35];
        String valveStatus2=firebaseSplitData[36];
        String valveStatus3=firebaseSplitData[37];
        String slaveValveStatus=firebaseSplitData[38];
        String flowStatus = firebaseSplitData [22];

        String remainingTime="";
        String stopTime="";

        // Age of the receive time in hours and minutes. It is used below to treat data older than
        // one minute as no communication.
        int[] hoursAndMin = MultiMotorGettingData.dateTimeDifference(receiveTime);
        int dateDifferHour=hoursAndMin[0];
        int dateDifferMin=hoursAndMin[1];

        myViewHolder.fieldName.setText(fieldName);

        // Field 13 is split at its hyphen; for example, 01:20-14:30 gives remainingTime 01:20 and
        // stopTime 14:30. Without a hyphen both stay empty.
        if (runTimeStatus.contains("-")) {
            String runTime = runTimeStatus;
            String[] splitRunTime = runTime.split("-");
            remainingTime=splitRunTime[0];
            stopTime=splitRunTime[1];
        }
        String onValveNO=""+motorStatusClass.getONValveNum(valveStatus1);
        // Field 9 must hold number-hyphen-number; for example, 1-3 gives timerModeNo 1 and
        // timerModeText 3. A value without a hyphen throws.
        String timerModeNo=timerMode.split("-")[0];
        // display name of the timer mode; timerMode keeps the raw "x-y" value
        String timerModeText=timerMode.split("-")[1];

        // Codes 8 and 9 share one label. Any code not listed, such as 7, keeps its raw digit as
        // the label.
        switch (timerModeText){
            case "1":
                timerModeText="Cyclic Timer";
                break;

            case "2":
                timerModeText="Cyclic Flow";
                break;
            case "3":
                timerModeText="Real Time Mode";
                break;
            case "4":
                timerModeText="Fertigation Mode";
                break;
            case "5":
                timerModeText="Cyclic Timer Sensor";
                break;
            case "6":
                timerModeText="Cyclic Flow Sensor";
                break;
            case "8":
                timerModeText="Autonomous Timer";
                break;
            case "9":
                timerModeText="Autonomous Timer";
                break;

        }
        // First pass: sets the three texts from the timer mode family. The switches below may
        // overwrite them.
        switch (timerModeNo){
            // In manual mode with the motor on, the subtitle is 0 Valve ON when no valve is on and
            // 1 Valve ON otherwise. A motor status matching no branch sets nothing here.
            case "0":
                //Manual Mode
                if (motorStatus.equals("1") &&mode.equals("MAN")){

                    if (onValveNO.equals("0")){
                        displayText("Manual","0 Valve ON","");
                    }else {
                        displayText("Manual","1 Valve ON","");
                    }

                }else if (motorStatus.equals("0") &&mode.equals("MAN")){
                    displayText("Motor OFF","Manually","");
                } else if(motorStatus.equals("0") &&mode.equals("MM")){

                    displayText("Motor OFF","Manual Mode","Disabled");
                }
                else if (motorStatus.equals("0")){
                    displayText("Motor OFF","Timer Mode","Disabled");
                }
                break;

            // A field 10 value of 0 marks the cases where the motor is off and the mode is
            // enabled. For mode 1-3 with the motor off, a nonzero field 10 shows Valve Error with
            // the group name. The 8 and 9 tests use contains, so any mode string holding those
            // digits, such as 1-8, matches.
            case "1":
                //Scheduled Timer

                if (timerMode.equals("1-4")&&motorStatus.equals("0")&&firebaseSplitData[10].equals("0")){
                    displayText("Motor OFF","Fertigation Mode","Enabled");
                }else if (timerMode.equals("1-3")&&motorStatus.equals("0")&&firebaseSplitData[10].equals("0")){
                    displayText("Motor OFF","Real Time Mode","Enabled");
                }else if (timerMode.equals("1-3")&&motorStatus.equals("0")&&!firebaseSplitData[10].equals("0")){
                    displayText("Motor OFF",groupName,"Valve Error");
                }else if (timerMode.contains("8")&&motorStatus.equals("0")&&firebaseSplitData[10].equals("0")){
                    displayText("Motor OFF","Autonomous Irrigation Mode","Enabled");
                }
                else if (timerMode.contains("9")&&motorStatus.equals("0")&&firebaseSplitData[10].equals("0")){
                    displayText("Motor OFF","Autonomous Irrigation Mode","Enabled");
                }
                else if ((timerMode.contains("8")||timerMode.contains("9"))&&motorStatus.equals("1")&&!firebaseSplitData[10].equals("0")){
                    // For running autonomous modes, field 53 is kind-value: kind 0 shows the off
                    // value, 1 the remaining time and 2 the remaining flow. Any other kind leaves
                    // the texts unchanged.
                    String valueORtime=firebaseSplitData[53].split("-")[0];
                    if (valueORtime.equals("0")){
                        String commandValue=firebaseSplitData[53].split("-")[1];
                        displayText(timerModeText,groupName,"Off Value : "+commandValue);
                    }else if (valueORtime.equals("1")){
                        displayText(timerModeText,groupName,"Remaining Time : "+remainingTime);
                    }else if (valueORtime.equals("2")){
                        displayText(timerModeText,groupName,"Remaining Flow : "+remainingTime);
                    }

                }
                else {
                    if ((!timerMode.equals("1-4")||!timerMode.equals("1-3"))&&timerMode.contains("8")&&!timerMode.contains("9")) {
                        displayText(timerModeText,groupName,"Remaining Time : "+remainingTime);
                    }

                    // A Sensor mode label whose remaining time is exactly 00:00 shows Completed
                    // instead of the time.
                    if (timerMode.equals("1-4") && motorStatus.equals("1")){

                        displayText( timerModeText,groupName,"Remaining Time : "+remainingTime);
                    }
                    else if (timerModeText.contains("Sensor") && remainingTime.equals("00:00"))
                    {
                        displayText( timerModeText,groupName,"Remaining Time : Completed");
                    }
                    else {

                        displayText( timerModeText,groupName,"Remaining Time : "+remainingTime);
                    }
                }
                break;

            case "2":
                //Manual Timer
                displayText("Manual Timer","","");
                break;

            case "3":

            case "4":
                //Manual Timer And BackWash Timer
                String timerModeNAME="";
                // Cases 3 and 4 share this code, and the mode number picks the name: 3 gives
                // Manual Mode and 4 gives Backwash.
                if (timerMode.split("-")[0].equals("3")){
                    timerModeNAME="Manual Mode";
                }
                else {
                    timerModeNAME="Backwash";
                }

                if (motorStatus.contains("1")){
                    String remTime="Remaining Time : "+remainingTime;
                    // Mode SE replaces the title with Sensor Mode. Mode 4-3 then clears the
                    // remaining-time line.
                    if (mode.equals("SE")){
                        displayText("Sensor Mode",onValveNO+" Valves ON",remTime);
                    }else {
                        displayText(timerModeNAME,onValveNO+" Valves ON",remTime);

                    }
                    if (timerMode.equals("4-3")){
                        myViewHolder.runTimeStatusTV.setText("");
                    }
                }else {

                    displayText("Motor OFF",timerModeNAME,"Disabled");
                }
                break;

            default:
                displayText("Error","","");

        }

        // Second pass: fault modes overwrite all three texts, and field 11 supplies the reading
        // shown in brackets.
        switch (mode){
            case "OVR":
                displayText("Motor OFF","Overload(" + firebaseSplitData[11] + " A)","");
                break;

            case "PSR":
                displayText("Motor OFF","Pressure(" + firebaseSplitData[11] + ")","");
                break;
            case "DRY":
                String dryRun="Dry Run(" + firebaseSplitData[11] + " A)";
                // Field 29 is flag-time, and flag 1 adds the remaining time; for example, 1-05:00
                // shows Dryrun Remaining Time : 05:00.
                String[] splitDryRunData=firebaseSplitData[29].split("-");
                if (splitDryRunData[0].equals("1")) {
                    String dryRunRemainingTime = "Dryrun Remaining Time : " + splitDryRunData[1];
                    displayText("Motor OFF", dryRun, dryRunRemainingTime);
                } else {
                    displayText("Motor OFF", dryRun, "");
                }
                break;
        }

        // Third pass, by motor status. Codes 2 and 3 replace the texts with connection warnings.
        // Code 3 shows Motor OFF only when the reading at this position in sixthArrayList is
        // exactly 0.0; a missing reading counts as not off.
        switch (motorStatus){
            case "1":

                if(timerMode.equals("1-3")){

                    // Shows the stop time, converted to 12-hour form unless the 24-hour setting is
                    // on.
                    String onTime=stopTime;

                    if (!JavaBean.isTwentyFourHoursEnable()) {
                        onTime= GettingData.twentyFourTo12Hours(stopTime);}

                    displayText("Real Time Mode",groupName,"Will OFF @"+onTime);
                }

                else if (remainingTime.contains(":") && !timerMode.contains("8")&&!timerMode.contains("9")){
                        // Reached when remainingTime contains a colon and the mode has no 8 or 9.
                        // Manual mode blanks the line instead of showing the time.
                        if (mode.equals("MAN")) {
                            myViewHolder.runTimeStatusTV.setText("");
                        }else {
                            myViewHolder.runTimeStatusTV.setText("Remaining Time: "+remainingTime);
                        }
                    }
                else if (!timerMode.contains("8")&&!timerMode.contains("9")){
                        // Without a colon, the remaining value is shown as flow.
                        myViewHolder.runTimeStatusTV.setText("Remaining Flow: "+remainingTime);
                }
                // Mode 4-3 always ends this pass with an empty third line, whatever the branches
                // above set.
                if (timerMode.equals("4-3")){
                    myViewHolder.runTimeStatusTV.setText("");

                }


                break;

            case "2":
                //Motor Not On After Sending Command
                displayText("Motor Not ON","Check the ","Connection");
                break;

            case "3":
                if (sixthArrayList.size()>position){
                    if (sixthArrayList.get(position).equals("0.0")) {
                        //Motor Off
                        displayText("Motor OFF","Check the ","Connection");
                    } else {
                        //Motor Not Off After Sending Command
                        displayText("Motor Not OFF","Check the ","Connection");
                    }
                }else {
                    displayText("Motor Not OFF","Check the ","Connection");
                }

                break;
        }

        //Check the Receive Time is 1 minute old or not
        if (dateDifferHour==0&&dateDifferMin<1){

            //Check Power State is ON or OFF
            if (powerStatus.contains("1")){

                // Reached only for records less than one minute old with power on. Phase codes 1--
                // and 1-B show ON images only while the motor runs and phase fail otherwise. 1-Y
                // and 1-R always show phase fail, and 0-- decides by motor status.
                switch (phaseDetails){
                    case "1--":
                    case "1-B":

                        // Repeats the time-or-flow choice, so for a running motor it overwrites
                        // the third line set earlier, such as the Will OFF text or the 4-3 blank.
                        if (motorStatus.equals("1")){

                            String powerStateShow;
                            if (remainingTime.contains(":")) {
                                powerStateShow = "Remaining Time: " + remainingTime;
                            }
                            else {
                                powerStateShow = "Remaining Flow: " + remainingTime;
                            }

                            myViewHolder.runTimeStatusTV.setText(powerStateShow);
                            displayImage("ON","ON");
                        }
                        else {
                            //Phase Fail Else Case
                            displayImage("PhaseFail","OFF");
                        }

                        break;
                    case "0--":

                        //Motor ON then Next Step is Check The Valve ON or Not
                        if (motorStatus.equals("1")){
                            if (onValveNO.equals("0")){
                                //0 Valve ON After Sending Command
                                displayImage("ON","OFF");
                            }else {
                                //Atleast one Valve ON
                                displayImage("ON","ON");
                            }
                        }
                        //Motor Off Then Check the Motor is Really OFF Or Not Before Send Command
                        else if (motorStatus.equals("3")){
                            // A missing reading counts the same as a nonzero one and shows Not
                            // OFF.
                            if (sixthArrayList.size()>position){
                                if (sixthArrayList.get(position).equals("0.0")){
                                    //Motor Off
                                    displayImage("OFF","OFF");
                                }
                                else {
                                    //Motor Not Off After Sending Command
                                    displayImage("NotOFF","OFF");
                                }
                            }else {
                                displayImage("NotOFF","OFF");
                            }

                            //Motor is OFF
                        }else if (motorStatus.equals("0")){
                            displayImage("OFF","OFF");
                        }else {
                            displayImage("NotON","OFF");
                        }
                        break;
                    //Phase Fail Case
                    case "1-Y":
                    case "1-R":
                        displayImage("PhaseFail","OFF");
                        break;

                    default:
                        // Unknown phase codes fall back to motor status alone.
                        switch (motorStatus){

                            case "2":
                                displayImage("NotON","OFF");
                                break;
                            case "1":
                                displayImage("ON","ON");
                                break;
                            case "0":
                                displayImage("OFF","OFF");
                                break;
                            default:
                                if (sixthArrayList.size()>position&&sixthArrayList.get(position).equals("0.0")){
                                    displayImage("OFF","OFF");
                                }else {
                                    displayImage("NotOFF","OFF");
                                }

                        } }
                // Any value other than all zeros in valve status 1 forces the valve ON image after
                // the phase checks.
                if (!valveStatus1.equals("0-0-0-0-0-0-0-0-0-0")){
                    myViewHolder.valveImg.setImageResource(R.drawable.valve_on);
                }

                // Valve statuses 2 and 3 and the flow status being all zeros means no error.
                // Otherwise an error valve image replaces the current one: the ON variant for
                // motor status 1 or 3, and the OFF variant for any other status.
                if (!valveStatus2.equals("0-0-0-0-0-0-0-0-0-0")||!valveStatus3.equals("0-0-0-0-0-0-0-0-0-0")||!flowStatus.equals("0-0")) {
                    if (motorStatus.equals("1")||motorStatus.equals("3")){
                        // An empty motor key matches no case, so only the valve image changes.
                        displayImage("","ONError");}
                    else {
                        displayImage("","OFFError");
                    }
                }
            }

            //Power OFF
            else {
                // Power off sets both power-off images whatever the motor status.
                displayImage("PowerOFF","");
            }
            //No Communication In One Minute
        }else {
            // Records one minute old or older show only the no-communication images; the texts set
            // above stay.
            displayImage("NoComm","");
        }

        // Data loaded from local storage always ends with the no-communication images, overriding
        // every image chosen above.
        if (JavaBean.getLoadedfromlocal()){
            displayImage("NoComm","");
        }
    }

    /**
     * Always writes all three lines, so an empty string clears that line.
     */
    private void displayText(String title,String subTitle,String description){

        myViewHolder.timerStatusTV.setText(title);
        myViewHolder.valveStatusTV.setText(subTitle);
        myViewHolder.runTimeStatusTV.setText(description);
    }
    /**
     * Each key is matched on its own, and an unknown or empty key leaves that image as it was.
     * NoComm and PowerOFF also set the valve image, which a valve key that matches one of its
     * cases then replaces.
     */
    private void displayImage(String motorImg,String valveImg){

        switch (motorImg){
            case "ON":
                myViewHolder.motorImg.setImageResource(R.drawable.motoron);
                break;
            case "OFF":
                myViewHolder.motorImg.setImageResource(R.drawable.motor_off);
                break;
            case "NoComm":
                myViewHolder.motorImg.setImageResource(R.drawable.motor_comm);
                myViewHolder.valveImg.setImageResource(R.drawable.valve_comm);
                break;
            case  "NotOFF":
                myViewHolder.motorImg.setImageResource(R.drawable.notoff);
                break;
            case "NotON":
                myViewHolder.motorImg.setImageResource(R.drawable.noton);
                break;
            case "PowerOFF":
                myViewHolder.motorImg.setImageResource(R.drawable.power_off);
                myViewHolder.valveImg.setImageResource(R.drawable.valve_power_off);
                break;
            case "PhaseFail":
                myViewHolder.motorImg.setImageResource(R.drawable.phase_fail);
                break;
        }
        switch (valveImg){
            case "ON":
                myViewHolder.valveImg.setImageResource(R.drawable.valve_on);
                break;
            case "OFF":
                myViewHolder.valveImg.setImageResource(R.drawable.valve_off);
                break;
            case "OFFError":
                myViewHolder.valveImg.setImageResource(R.drawable.valve_off_error);
                break;
            case "ONError":
                myViewHolder.valveImg.setImageResource(R.drawable.valve_on_error);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // One row per record in originalArrayList.
        return originalArrayList.size();
    }

    /**
     * Must be called before the first tap, because row taps call this listener directly.
     */
    void setClickListener(View.OnClickListener mClickListener) {
        this.mClickListener=mClickListener;
    }
    private String dateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(new Date());
    }
}
