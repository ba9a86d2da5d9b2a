/*
 * Edits one timer of the current irrigation mode and sends it as a single VT0 frame. onCreate
 * reads the mode from JavaBean (or LoginFile), the intent extras and, for a stored timer, the
 * details string, then shows only the inputs that mode uses. Valves and fertigation data come back
 * through onActivityResult. Motor and sensor choices are read from JavaBeanMultiMotor and JavaBean
 * in onResume, because those screens return no result. The send menu item runs buildFrame, which
 * checks the inputs and returns null after a toast on any gap; after a confirm, sendFrame
 * publishes the frame over MQTT and records it in TimerDatabase.
 */
package syrorel.dconproject.modeSetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import syrorel.dconproject.AllSensorDetails;
import syrorel.dconproject.AllValvesDetails;
import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.JavaBeanMultiMotor;
import syrorel.dconproject.MQTTConnection;
import syrorel.dconproject.R;
import syrorel.dconproject.VerticalSpaceItemDecoration;
import syrorel.dconproject.modeSetting.database.TimerDatabase;
import syrorel.dconproject.modeSetting.fertilizer.FertigationTankData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds or edits one ON or Backwash timer of the current mode (JavaBean.getModeType(): 1 cyclic
 * timer, 2 cyclic flow, 3 real time, 8 sensor time, 9 sensor flow). The valves, motors, times and
 * sensor limits picked here are sent as one VT0 frame over MQTT and stored in TimerDatabase, where
 * TimerGroupDisplay shows it until the server lists the timer.
 * <p>
 * Extras: isSelectedOrAdd "add"|"selected"; timerType "onTimer"|"Backwash"; newGroupNum int (add);
 * groupName (add, ON timer); details "num,valves,on,off,days,group[,motor_status]" (selected);
 * result fertigation data, "tanks-runtimes-pre-post-simul-bulk[-x-y]" or null; timer_status.
 */
public class TimerValveDisplay extends AppCompatActivity {

    /**
     * Request code for AllValvesDetails; its comma list of valves is read in onActivityResult.
     */
    private static final int VALVE_REQUEST = 1;
    /**
     * Request code for FertigationTankData; its result is normalised through tankData before it
     * replaces fertigationData.
     */
    private static final int FERTIGATION_REQUEST = 2;
    /**
     * The fertigation part of a mode 1 frame when the timer has no tank data.
     */
    private static final String NO_TANK_DATA = "00,00,00,00,00-0000,0000,0000,0000,0000-00-00-0-0-0000-0000";

    RecyclerView valveRecyclerView, motorRecyclerView;
    LinearLayout sensorLL, limitLL, offTimeLL, motorLL;
    TextView sensorTV, onTimeLabelTV, fertigationTV;
    EditText onTimeET, offTimeET, lowET, highET;
    ImageView addValveImg, addMotorImg;
    /**
     * Index 0 is Monday through index 6 Sunday; checkbox i stands for the day digit i + 1 in mode
     * 3 details and frames.
     */
    CheckBox[] dayCB = new CheckBox[7];

    /**
     * modeType is a digit string such as "1", "2", "3", "8" or "9"; onCreate reduces timerStatus
     * to "0", "1" or "2".
     */
    String modeType, isSelectedOrAdd, timerType, groupName, timerStatus;
    /**
     * Normalised fertigation data "tanks-runtimes-pre-post-simul-bulk-x-y", or "" when the timer
     * has none.
     */
    String fertigationData = "";
    /**
     * The nnn part of the frame and the key TimerDatabase stores the row under; for a sensor timer
     * it is the sensor's number.
     */
    int timerNum;
    /**
     * sensorChosen is set when a stored timer is read or a sensor is picked; buildFrame refuses a
     * sensor-mode ON timer without it.
     */
    boolean isBackwash, cyclicFertigation, sensorChosen;
    /**
     * Valve numbers as unpadded strings, without zeros or repeats, in the order they fill the
     * frame's slots.
     */
    ArrayList<String> valveNumArray = new ArrayList<>();
    /**
     * The valves the timer had when opened; they do not count as used by another sensor timer.
     */
    ArrayList<String> ownValves = new ArrayList<>();
    /**
     * Holds motor names, the middle part of "serial-name-pos" entries, not positions; motorField
     * maps them back to position digits.
     */
    ArrayList<String> selectedMotor = new ArrayList<>();
    TimerDatabase timerDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_valve_display);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sensorLL = findViewById(R.id.tvdSensorLLID);
        sensorTV = findViewById(R.id.tvdSensorTVID);
        limitLL = findViewById(R.id.tvdLimitLLID);
        lowET = findViewById(R.id.tvdLowETID);
        highET = findViewById(R.id.tvdHighETID);
        onTimeLabelTV = findViewById(R.id.tvdOnTimeLabelTVID);
        onTimeET = findViewById(R.id.tvdOnTimeETID);
        offTimeLL = findViewById(R.id.tvdOffTimeLLID);
        offTimeET = findViewById(R.id.tvdOffTimeETID);
        dayCB[0] = findViewById(R.id.tvdMonCBID);
        dayCB[1] = findViewById(R.id.tvdTueCBID);
        dayCB[2] = findViewById(R.id.tvdWedCBID);
        dayCB[3] = findViewById(R.id.tvdThuCBID);
        dayCB[4] = findViewById(R.id.tvdFriCBID);
        dayCB[5] = findViewById(R.id.tvdSatCBID);
        dayCB[6] = findViewById(R.id.tvdSunCBID);
        fertigationTV = findViewById(R.id.tvdFertigationTVID);
        addValveImg = findViewById(R.id.tvdAddValveImgID);
        valveRecyclerView = findViewById(R.id.tvdValveRecyclerID);
        motorLL = findViewById(R.id.tvdMotorLLID);
        addMotorImg = findViewById(R.id.tvdAddMotorImgID);
        motorRecyclerView = findViewById(R.id.tvdMotorRecyclerID);

        timerDatabase = new TimerDatabase(this);
        modeType = JavaBean.getModeType();
        // When JavaBean holds no mode, the value saved in LoginFile is used; an empty value there
        // reaches the default branch of buildFrame, which asks to select a mode.
        if (TextUtils.isEmpty(modeType)) {
            SharedPreferences getShared = getSharedPreferences("LoginFile", MODE_PRIVATE);
            modeType = getShared.getString("modeType", "");
        }

        Intent intent = getIntent();
        isSelectedOrAdd = intent.getStringExtra("isSelectedOrAdd");
        // A missing extra is treated as adding a new timer.
        if (isSelectedOrAdd == null) {
            isSelectedOrAdd = "add";
        }
        timerType = intent.getStringExtra("timerType");
        isBackwash = "Backwash".equals(timerType);
        // 1 is the fallback when the caller passes no number; readDetails or readSelectedSensor
        // replace it for a stored or sensor timer.
        timerNum = intent.getIntExtra("newGroupNum", 1);
        timerStatus = intent.getStringExtra("timer_status");
        // Any other value, null included, becomes "1", so status() and fertigationText can compare
        // it without a null check.
        if (!"0".equals(timerStatus) && !"2".equals(timerStatus)) {
            timerStatus = "1";
        }
        // tankData returns "" for a null extra or one without a tank, so fertigationData is never
        // null.
        fertigationData = tankData(intent.getStringExtra("result"));
        if (isBackwash) {
            groupName = "Backwash";
        } else {
            groupName = cleanName(intent.getStringExtra("groupName"));
        }
        // Worked out before readDetails and setupModeViews, since maxValves and the fertigation
        // view depend on it; the && skips the packet read outside mode 1.
        cyclicFertigation = modeType.equals("1") && readCyclicFertigation();

        if (isSelectedOrAdd.equals("selected")) {
            // Read before setupModeViews, which shows groupName in the sensor field and so needs
            // the stored group name already in place.
            readDetails(intent.getStringExtra("details"));
        } else if (isSensorMode()) {
            // A sensor counts only when picked on this screen.
            JavaBean.setSelectedSensor("");
        }

        setupModeViews();
        setTitle(groupName);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // AllMotorDetails starts from the selection held in JavaBeanMultiMotor.
        JavaBeanMultiMotor.setSelectedMotor(new ArrayList<>(selectedMotor));

        // Each list is set up once here, because setupLayout adds another item decoration every
        // time it runs.
        setupLayout(valveRecyclerView);
        setupLayout(motorRecyclerView);
        valveAdapter();
        motorAdapter();
        clickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AllMotorDetails and AllSensorDetails return no result; their choice is read here.
        if (JavaBeanMultiMotor.getSelectedMotor() != null) {
            // The copy keeps later changes to selectedMotor out of the list held in
            // JavaBeanMultiMotor.
            selectedMotor = new ArrayList<>(JavaBeanMultiMotor.getSelectedMotor());
            motorAdapter();
        }
        // Only a new sensor-mode ON timer takes its sensor from JavaBean; a stored timer keeps the
        // sensor its number names, and a backwash timer has none.
        if (isSensorMode() && !isBackwash && isSelectedOrAdd.equals("add")) {
            readSelectedSensor();
        }
    }

    private boolean isSensorMode() {
        return modeType.equals("8") || modeType.equals("9");
    }

    /**
     * Group names sit between "," and "!" in a frame that is also split on "-" and "@", so those
     * characters are left out.
     */
    private String cleanName(String name) {
        if (name == null) {
            name = "";
        }
        // For example "Tank-1,A" becomes "Tank1A"; a name made only of these characters falls back
        // to the default below.
        name = name.replaceAll("[-,!@]", "");
        if (name.isEmpty()) {
            name = isSensorMode() ? "Sensor Mode" : "Group";
        }
        return name;
    }

    /**
     * Cyclic fertigation is on when field 30 of the eighth packet is "1". Mode 1 frames then carry
     * five valve slots and the fertigation part.
     */
    private boolean readCyclicFertigation() {
        String eighthPacket = JavaBean.getEighthPacket();
        if (eighthPacket == null) {
            return false;
        }
        String[] packetEight = eighthPacket.split(",");
        // Index 30 exists only when there are at least 31 fields; a shorter packet counts as off.
        return packetEight.length > 30 && packetEight[30].equals("1");
    }

    /**
     * Fills the screen from "num,valves,on,off,days,group[,motor_status]". The valves are an
     * unpadded dash list. Modes 8 and 9 hold low, high and run time or flow in on, off and days.
     */
    private void readDetails(String details) {
        // Empty details or fewer than six fields leave the screen as for a new timer: timerNum
        // from the extra and sensorChosen false.
        if (TextUtils.isEmpty(details)) {
            return;
        }
        String[] split = details.split(",");
        if (split.length < 6) {
            return;
        }
        try {
            // On a parse failure the number from the newGroupNum extra is kept.
            timerNum = Integer.parseInt(split[0]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // "3-07-0-12" gives 3, 7 and 12: zero entries and parts that are not numbers are dropped,
        // and leading zeros go.
        for (String valve : split[1].split("-")) {
            try {
                int valveNum = Integer.parseInt(valve.trim());
                if (valveNum != 0) {
                    valveNumArray.add("" + valveNum);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Copied before any edit, so usedValves can leave out the valves this timer already had.
        ownValves.addAll(valveNumArray);
        groupName = cleanName(split[5]);
        // Any stored timer counts as having its sensor, so buildFrame does not ask for one again.
        sensorChosen = true;

        String onValue = split[2];
        String offValue = split[3];
        String days = split[4];
        switch (modeType) {
            case "2":
                // An ON timer in mode 2 holds a flow; a stored value with a colon is a time, and
                // it is kept out of the number-only field.
                if (isBackwash) {
                    onTimeET.setText(onValue);
                } else if (!onValue.contains(":")) {
                    onTimeET.setText(plainNumber(onValue));
                }
                break;
            case "3":
                onTimeET.setText(onValue);
                offTimeET.setText(offValue);
                // Days are matched by digit: "1030507" contains 1, 3, 5 and 7, so Monday,
                // Wednesday, Friday and Sunday are checked.
                for (int i = 0; i < 7; i++) {
                    dayCB[i].setChecked(days.contains("" + (i + 1)));
                }
                break;
            case "8":
                lowET.setText(plainNumber(onValue));
                highET.setText(plainNumber(offValue));
                // Mode 8 stores its run time as "HH MM"; the space goes back to the colon the
                // picker field uses, and "00:00" leaves the field empty as no run time.
                String runTime = days.replace(' ', ':');
                if (runTime.contains(":") && !runTime.equals("00:00")) {
                    onTimeET.setText(runTime);
                }
                break;
            case "9":
                lowET.setText(plainNumber(onValue));
                highET.setText(plainNumber(offValue));
                onTimeET.setText(plainNumber(days));
                break;
            default:
                onTimeET.setText(onValue);
                break;
        }

        // The seventh field, the motor positions, is optional.
        if (split.length > 6) {
            motorsFromStatus(split[6]);
        }
    }

    /**
     * "050" gives "50"; zero or a value that is not a number gives "".
     */
    private String plainNumber(String value) {
        try {
            int number = Integer.parseInt(value.trim());
            return number == 0 ? "" : "" + number;
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * The motor field holds one position digit per motor ("12-"). Each digit is matched with the
     * position part of the "serial-name-pos" entries, and the name is kept.
     */
    private void motorsFromStatus(String motorStatus) {
        ArrayList<String> allMotors = JavaBeanMultiMotor.getSlaveDataArrayList();
        // Without a motor list, or on a single-motor unit, nothing is preselected and motorField
        // later sends "0--".
        if (allMotors == null || !JavaBeanMultiMotor.isMultiMotor()) {
            return;
        }
        // For "13-" with entries "x-A-1" and "y-B-3", both A and B are selected; the '-' padding
        // is skipped.
        for (char position : motorStatus.toCharArray()) {
            if (position == '-') {
                continue;
            }
            for (String motor : allMotors) {
                String[] temp = motor.split("-");
                // The contains check keeps a name from being added twice when several entries or
                // digits match.
                if (temp.length > 2 && temp[2].equals("" + position) && !selectedMotor.contains(temp[1])) {
                    selectedMotor.add(temp[1]);
                }
            }
        }
    }

    /**
     * Shows the inputs the mode needs: run time (1, 2 backwash, 8), run flow (2, 9), ON/OFF time
     * and days (3), sensor and limits (8, 9), fertigation (1 with cyclic fertigation).
     */
    private void setupModeViews() {
        // Mode 2 ON timers and mode 9 take typed whole litres; every other case uses the time
        // picker through timeInput.
        boolean flowInput = (modeType.equals("2") && !isBackwash) || modeType.equals("9");
        if (flowInput) {
            onTimeLabelTV.setText("Run Flow (Ltr)");
            onTimeET.setHint("Set run flow");
            onTimeET.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            onTimeLabelTV.setText(modeType.equals("3") ? "ON Time" : "Run Time");
            onTimeET.setHint(modeType.equals("3") ? "Set ON time" : "Set run time");
            timeInput(onTimeET);
        }
        // OFF time is only used by mode 3.
        if (modeType.equals("3")) {
            offTimeLL.setVisibility(View.VISIBLE);
            timeInput(offTimeET);
        }
        if (isSensorMode()) {
            limitLL.setVisibility(View.VISIBLE);
            if (!isBackwash) {
                sensorLL.setVisibility(View.VISIBLE);
                // A stored sensor timer shows the sensor name taken from its group name; a new one
                // shows it once readSelectedSensor runs.
                if (isSelectedOrAdd.equals("selected")) {
                    sensorTV.setText(groupName);
                }
            }
        }
        if (JavaBeanMultiMotor.isMultiMotor()) {
            motorLL.setVisibility(View.VISIBLE);
        }
        if (cyclicFertigation && !isBackwash) {
            fertigationTV.setVisibility(View.VISIBLE);
            fertigationText();
        }
    }

    private void timeInput(final EditText editText) {
        // The field can't be typed into; a tap opens the picker, starting from the hour and minute
        // parsed from the current "HH:MM" text, each left at 0 when missing or not a number.
        editText.setFocusable(false);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = 0, min = 0;
                String time = editText.getText().toString();
                if (time.contains(":")) {
                    try {
                        hour = Integer.parseInt(time.split(":")[0]);
                        min = Integer.parseInt(time.split(":")[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                GettingData.timePicker(TimerValveDisplay.this, editText, hour, min, true);
            }
        });
    }

    private void fertigationText() {
        if (fertigationData.isEmpty()) {
            fertigationTV.setText("Fertigation : Not set");
        } else {
            // Counts the tanks in the first dash part that are not "00": "01,03,00,00,00-..."
            // shows 2 Tank(s). The status word follows timerStatus, not the data.
            int tanks = 0;
            for (String tank : fertigationData.split("-")[0].split(",")) {
                if (!tank.equals("00")) {
                    tanks++;
                }
            }
            String status = timerStatus.equals("2") ? "Enabled" : "Disabled";
            fertigationTV.setText("Fertigation : " + tanks + " Tank(s), " + status);
        }
    }

    private void clickListeners() {
        addValveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TimerValveDisplay.this, AllValvesDetails.class);
                // The current valves are passed so the picker starts from them; the new list comes
                // back under VALVE_REQUEST.
                intent.putStringArrayListExtra("getValveNum", valveNumArray);
                intent.putExtra("timerType", isBackwash ? "Backwash" : "onTimer");
                // The flag extra is only added when cyclic fertigation is on.
                if (cyclicFertigation) {
                    intent.putExtra("cyclicferticationon", "1");
                }
                startActivityForResult(intent, VALVE_REQUEST);
            }
        });
        addMotorImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a result; the choice returns through JavaBeanMultiMotor and is
                // read in onResume.
                startActivity(new Intent(TimerValveDisplay.this, AllMotorDetails.class));
            }
        });
        // The sensor of a stored timer is fixed, because its number is the sensor's.
        if (isSelectedOrAdd.equals("add")) {
            sensorTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TimerValveDisplay.this, AllSensorDetails.class);
                    intent.putExtra("mode", modeType);
                    intent.putExtra("select", "add");
                    startActivity(intent);
                }
            });
        }
        fertigationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String runTime = onTimeET.getText().toString();
                // Tank data is only set once the timer has a run time, which goes to
                // FertigationTankData with the data.
                if (!runTime.contains(":") || runTime.equals("00:00")) {
                    GettingData.showToast(TimerValveDisplay.this, "Set Run Time");
                    return;
                }
                Intent intent = new Intent(TimerValveDisplay.this, FertigationTankData.class);
                // The data is "HH:MM@json", for example "01:30@noData" when no tank data is set
                // yet.
                intent.putExtra("data", runTime + "@" + tankDataJson(fertigationData));
                intent.putExtra("reference", "TimerValveDisplay");
                startActivityForResult(intent, FERTIGATION_REQUEST);
            }
        });
    }

    /**
     * AllSensorDetails stores the choice as "name-valve_no". The name becomes the group name and
     * the sensor's valve number the timer number.
     */
    private void readSelectedSensor() {
        String selectedSensor = JavaBean.getSelectedSensor();
        if (TextUtils.isEmpty(selectedSensor) || !selectedSensor.contains("-")) {
            return;
        }
        // For "Soil A-012" the digits after the last dash give timer number 12 and the first dash
        // part the name "Soil A"; a choice with no digits there is ignored.
        String sensorNum = selectedSensor.substring(selectedSensor.lastIndexOf('-') + 1).replaceAll("\\D", "");
        if (sensorNum.isEmpty()) {
            return;
        }
        timerNum = Integer.parseInt(sensorNum);
        groupName = cleanName(selectedSensor.split("-")[0]);
        sensorChosen = true;
        sensorTV.setText(groupName + " (" + GettingData.numberFormatThree(timerNum) + ")");
        setTitle(groupName);
    }

    private int maxValves() {
        // Sensor timers and mode 1 with cyclic fertigation send five valve slots; others send ten.
        return (isSensorMode() || cyclicFertigation) ? 5 : 10;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the screen as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == VALVE_REQUEST) {
            // "007,012,000": "000" slots are dropped and the rest lose their leading zeros.
            String result = data.getStringExtra("result");
            if (result == null) {
                return;
            }
            // Worked out once, before the list is cleared; the returned valves replace the old
            // list entirely.
            ArrayList<String> usedValves = usedValves();
            valveNumArray.clear();
            for (String valve : result.split(",")) {
                int valveNum;
                try {
                    valveNum = Integer.parseInt(valve.trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                String valveStr = "" + valveNum;
                // Zeros and repeats are skipped without a message.
                if (valveNum == 0 || valveNumArray.contains(valveStr)) {
                    continue;
                }
                if (usedValves.contains(valveStr)) {
                    GettingData.showToast(this, "Valve " + valveStr + " is already used by another sensor timer");
                    continue;
                }
                // Once the limit is reached the rest are dropped with one toast; eleven valid
                // valves in mode 3 keep the first ten accepted.
                if (valveNumArray.size() >= maxValves()) {
                    GettingData.showToast(this, "Maximum " + maxValves() + " valves");
                    break;
                }
                valveNumArray.add(valveStr);
            }
            valveAdapter();
        } else if (requestCode == FERTIGATION_REQUEST) {
            String tankData = tankData(data.getStringExtra("result"));
            // A result without a tank keeps the earlier data and status; otherwise the status
            // becomes 2, enabled with fertigation.
            if (!tankData.isEmpty()) {
                fertigationData = tankData;
                timerStatus = "2";
                fertigationText();
            }
        }
    }

    /**
     * Valves of mode 8 and 9 timers, as TimerGroupDisplay collected them, less this timer's own.
     * Other modes have no such limit.
     */
    private ArrayList<String> usedValves() {
        ArrayList<String> used = new ArrayList<>();
        if (isSensorMode() && JavaBean.getUsedValves() != null) {
            used.addAll(JavaBean.getUsedValves());
            // Each own valve removes one matching entry, so a valve also listed for another timer
            // is still counted as used.
            for (String own : ownValves) {
                used.remove(own);
            }
        }
        return used;
    }

    /**
     * Normalises "t,t,t,t,t-m,m,m,m,m-pre-post-simul-bulk[-x-y]" to the padded eight-part form the
     * frame carries. Returns "" when there is no tank or the data does not parse.
     */
    private String tankData(String result) {
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        // "1,2,0,0,0-30,45,0,0,0-5-10-1-0" gives
        // "01,02,00,00,00-0030,0045,0000,0000,0000-05-10-1-0-0000-0000".
        String[] split = result.split("-");
        if (split.length < 6) {
            return "";
        }
        try {
            String[] tanks = split[0].split(",");
            String[] runTimes = split[1].split(",");
            // Fewer than five tanks or run times counts as no data.
            if (tanks.length < 5 || runTimes.length < 5) {
                return "";
            }
            StringBuilder tankList = new StringBuilder();
            StringBuilder runTimeList = new StringBuilder();
            boolean anyTank = false;
            for (int i = 0; i < 5; i++) {
                int tank = Integer.parseInt(tanks[i].trim());
                if (tank != 0) {
                    anyTank = true;
                }
                tankList.append(GettingData.numberFormatTwo(tank));
                runTimeList.append(GettingData.numberFormatFour(Integer.parseInt(runTimes[i].trim())));
                if (i < 4) {
                    tankList.append(",");
                    runTimeList.append(",");
                }
            }
            // All five tanks zero means no fertigation, which the rest of the screen treats as "".
            if (!anyTank) {
                return "";
            }
            // x and y are taken only when both are present; otherwise both are written as 0000.
            String lastTwo = "0000-0000";
            if (split.length > 7) {
                lastTwo = GettingData.numberFormatFour(Integer.parseInt(split[6])) + "-" + GettingData.numberFormatFour(Integer.parseInt(split[7]));
            }
            return tankList + "-" + runTimeList + "-" + GettingData.numberFormatTwo(Integer.parseInt(split[2])) + "-" + GettingData.numberFormatTwo(Integer.parseInt(split[3]))
                    + "-" + Integer.parseInt(split[4]) + "-" + Integer.parseInt(split[5]) + "-" + lastTwo;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The JSON FertigationTankData reads back from "tank-capacity-pre-post-simul-bulk", or "noData".
     */
    public static String tankDataJson(String fertigationData) {
        // Only the first six dash parts go into the JSON; x and y are left out.
        if (fertigationData.isEmpty()) {
            return "noData";
        }
        String[] split = fertigationData.split("-");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("tank_no", split[0]);
            jsonObj.put("tank_capacity", split[1]);
            jsonObj.put("pre_mix", split[2]);
            jsonObj.put("post_mix", split[3]);
            jsonObj.put("simul_seq", split[4]);
            jsonObj.put("bulk_sep", split[5]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return String.valueOf(jsonObj);
    }

    private void setupLayout(RecyclerView recyclerView) {
        // Three columns of valve or motor items, with 30 of vertical space between rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(30));
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void valveAdapter() {
        // A new adapter is set on each change instead of updating the old one.
        valveRecyclerView.setAdapter(new TimerValveDispAdapter(this, valveNumArray));
    }

    private void motorAdapter() {
        motorRecyclerView.setAdapter(new TimerMotorDispAdapter(this, selectedMotor));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.node_valve_display_menu, menu);
        // Plus, delete and save are hidden, so of those menu items only send is shown and handled
        // below.
        menu.findItem(R.id.plusIconID).setVisible(false);
        menu.findItem(R.id.deleteIconID).setVisible(false);
        menu.findItem(R.id.saveItemID).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.sendIconID) {
            // The frame is built and checked before the dialog, so a null frame has already shown
            // its toast and no dialog opens.
            final String frame = buildFrame();
            if (frame != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Do you want to save this timer?");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFrame(frame);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the frame, or shows what is missing and returns null. Layouts:
     * 1: VT01-nnn-S10-HH MM,G!b!mmm!s
     * 1 with cyclic fertigation: VT01-nnn-S5-HH MM,G!b!mmm!s-tanks-runtimes-pre-post-simul-bulk-x-y
     * 2: VT02-nnn-S10-(HH MM | 6-digit flow),G!b!mmm!s
     * 3: VT03-nnn-S10-HH MM-HH MM-days,G!b!mmm!s (days: 7 places Mon..Sun, digit 1..7 or 0)
     * 8: VT08-nnn-S5-low-high-HH MM,G!b!mmm!s ; 9: VT09-nnn-S5-low-high-6-digit flow,G!b!mmm!s
     * (S10/S5: ten or five comma slots of 3-digit valves padded with 000, b: 1 for Backwash,
     * mmm: motor positions padded with '-', s: 0 disabled, 1 enabled, 2 enabled with fertigation.)
     */
    String buildFrame() {
        if (isSensorMode() && !isBackwash && !sensorChosen) {
            GettingData.showToast(this, "Select Sensor");
            return null;
        }
        if (valveNumArray.isEmpty()) {
            GettingData.showToast(this, "Add Valve");
            return null;
        }
        // Mode 3, timer 4, valves 7 and 12, ON 06:30, OFF 07:00, Monday and Friday, group "North",
        // one motor, enabled: "VT03-004-007,012,000,000,000,000,000,000,000,000-06 30-07
        // 00-1000500,North!0!0--!1".
        String head = "VT0" + modeType + "-" + GettingData.numberFormatThree(timerNum) + "-" + valveSlots() + "-";
        String tail = "," + groupName + "!" + (isBackwash ? "1" : "0") + "!" + motorField() + "!";

        switch (modeType) {
            case "1": {
                String runTime = timeValue(onTimeET, true);
                if (runTime == null) {
                    return null;
                }
                if (cyclicFertigation) {
                    String tankData = isBackwash ? "" : fertigationData;
                    // A backwash timer always carries NO_TANK_DATA, and an ON timer sends status 2
                    // only when it has tank data.
                    return head + runTime + tail + status(!tankData.isEmpty()) + "-" + (tankData.isEmpty() ? NO_TANK_DATA : tankData);
                }
                return head + runTime + tail + status(false);
            }
            case "2": {
                String value = isBackwash ? timeValue(onTimeET, true) : flowValue(onTimeET, true);
                if (value == null) {
                    return null;
                }
                return head + value + tail + status(false);
            }
            case "3": {
                String onTime = timeValue(onTimeET, true);
                if (onTime == null) {
                    return null;
                }
                String offTime = timeValue(offTimeET, true);
                if (offTime == null) {
                    return null;
                }
                // Equal ON and OFF times are refused.
                if (onTime.equals(offTime)) {
                    GettingData.showToast(this, "ON and OFF time must differ");
                    return null;
                }
                StringBuilder days = new StringBuilder();
                for (int i = 0; i < 7; i++) {
                    days.append(dayCB[i].isChecked() ? "" + (i + 1) : "0");
                }
                if (days.toString().equals("0000000")) {
                    GettingData.showToast(this, "Select Days");
                    return null;
                }
                return head + onTime + "-" + offTime + "-" + days + tail + status(false);
            }
            case "8":
            case "9": {
                String low = limitValue(lowET);
                // Empty, out-of-range or zero low values are refused.
                if (low == null || low.equals("000")) {
                    GettingData.showToast(this, "Set Low value");
                    return null;
                }
                String high = limitValue(highET);
                if (high == null) {
                    high = "000";
                }
                // A high limit ends the run; without one the run time or flow does.
                boolean needRun = high.equals("000");
                String run;
                if (modeType.equals("8")) {
                    // With a high limit an empty run field sends "00 00" and a filled one must
                    // still hold a colon, though 00:00 passes; without one a non-zero run time is
                    // needed.
                    run = onTimeET.getText().toString().isEmpty() && !needRun ? "00 00" : timeValue(onTimeET, needRun);
                } else {
                    // Mode 9 uses flow the same way: "000000" when empty under a high limit,
                    // otherwise checked by flowValue.
                    run = onTimeET.getText().toString().isEmpty() && !needRun ? "000000" : flowValue(onTimeET, needRun);
                }
                if (run == null) {
                    return null;
                }
                return head + low + "-" + high + "-" + run + tail + status(false);
            }
            default:
                GettingData.showToast(this, "Select mode");
                return null;
        }
    }

    /**
     * "06:30" gives "06 30". An empty or "00:00" time is refused when required.
     */
    private String timeValue(EditText editText, boolean required) {
        String time = editText.getText().toString();
        // Text without a colon, empty included, is refused even when not required; required only
        // adds the 00:00 check.
        if (!time.contains(":") || (required && time.equals("00:00"))) {
            GettingData.showToast(this, "Enter valid time");
            return null;
        }
        return time.replace(":", " ");
    }

    private String flowValue(EditText editText, boolean required) {
        int flow;
        try {
            flow = Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Empty or non-numeric text becomes -1 and is refused; 0 passes only when not
            // required, and 1234 becomes "001234".
            flow = -1;
        }
        if (flow < 0 || flow > 999999 || (required && flow == 0)) {
            GettingData.showToast(this, "Enter valid litre");
            return null;
        }
        return GettingData.numberFormatSix(flow);
    }

    /**
     * Three digits, or null when empty or out of range.
     */
    private String limitValue(EditText editText) {
        try {
            int value = Integer.parseInt(editText.getText().toString().trim());
            // 0 is accepted here; callers decide whether "000" means unset.
            if (value >= 0 && value <= 999) {
                return GettingData.numberFormatThree(value);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Status "2" needs tank data; without it the timer is sent as enabled.
     */
    private String status(boolean withTankData) {
        // With status "2" and no tank data this returns "1"; "0" and "1" pass through unchanged.
        if (timerStatus.equals("2") && !withTankData) {
            return "1";
        }
        return timerStatus;
    }

    private String valveSlots() {
        StringBuilder slots = new StringBuilder();
        int max = maxValves();
        // Slots past the list are filled with "000": valves 3 and 9 in a five-slot frame give
        // "003,009,000,000,000".
        for (int i = 0; i < max; i++) {
            if (i < valveNumArray.size()) {
                slots.append(GettingData.numberFormatThree(Integer.parseInt(valveNumArray.get(i))));
            } else {
                slots.append("000");
            }
            if (i < max - 1) {
                slots.append(",");
            }
        }
        return slots.toString();
    }

    /**
     * One position digit per chosen motor, padded with '-' to three ("1--", "12-"). Single-motor
     * units and an empty choice send "0--".
     */
    private String motorField() {
        String motorField = "0--";
        ArrayList<String> allMotors = JavaBeanMultiMotor.getSlaveDataArrayList();
        if (JavaBeanMultiMotor.isMultiMotor() && allMotors != null) {
            StringBuilder motor = new StringBuilder();
            // Positions follow the order of the motor list, not the order of choice, and at most
            // three are taken; a choice matching no entry still gives "0--".
            for (String motorEntry : allMotors) {
                String[] temp = motorEntry.split("-");
                if (temp.length > 2 && selectedMotor.contains(temp[1]) && motor.length() < 3) {
                    motor.append(temp[2]);
                }
            }
            if (motor.length() == 1) {
                motorField = motor + "--";
            } else if (motor.length() == 2) {
                motorField = motor + "-";
            } else if (motor.length() == 3) {
                motorField = motor.toString();
            }
        }
        return motorField;
    }

    /**
     * Publishes the frame and stores "frame@time" under the timer number, so TimerGroupDisplay
     * lists it until the server reports it. When MQTTConnection asks for a retry, nothing is
     * stored and the screen stays open.
     */
    private void sendFrame(String frame) {
        MQTTConnection.publishCmdMQTT(frame, this, "");
        // publishCmdMQTT reports a needed retry through JavaBean's try-again flag, which is read
        // right after the call.
        if (JavaBean.getIsTryAgain()) {
            return;
        }
        String unitId = JavaBean.getUnitId();
        String timerNumber = GettingData.numberFormatThree(timerNum);
        String row = frame + "@" + GettingData.getCurrentDateTime();
        // Rows are keyed by unit, mode and padded timer number, so saving the same timer again
        // replaces its row.
        if (timerDatabase.isTimerStored(unitId, modeType, timerNumber)) {
            timerDatabase.updateTimerDB(unitId, modeType, timerNumber, row);
        } else {
            timerDatabase.insertTimer(unitId, modeType, timerNumber, row);
        }
        finish();
    }
}
