/*
 * Builds one fertigation group, or a manual fertigation run, and then saves or sends it. onCreate
 * reads the intent extras and JavaBean flags and sets up one of three layouts: manual, sensor
 * based or time based. Child screens for valves, dates and tanks return through onActivityResult,
 * and the sensor pick returns through JavaBean in onResume. The menu's send item runs sendClick,
 * which checks the fields and then either publishes an MQTT command or assigns timer numbers and
 * saves with a Volley GET. After a save the reply must contain "success" before storeTimerNums
 * writes the shared preferences that FertilizerMode reads.
 */
package syrorel.dconproject.modeSetting.fertilizer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import syrorel.dconproject.AllSensorDetails;
import syrorel.dconproject.AllValvesDetails;
import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MQTTConnection;
import syrorel.dconproject.R;
import syrorel.dconproject.modeSetting.TimerValveDisplay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Valves and fertigation settings of one fertigation group, or of a manual fertigation run.
 * Extras: addOrEdit "add" | "edit"; groupName (add); timerObj = one row of the ferti get reply
 * (edit); timerNumArrayList = timer numbers already used by the unit's groups.
 * - groupName "Manual Fertigation" (add): valves, run time and optional tank data; Send publishes
 *   "V<10 slots>ON HH MM!0!0--" plus "!2-<tank data>-0000-0000" when tanks are set.
 * - any other group: start time (or low value and sensor when sensor based), run time, irrigation
 *   and fertigation dates and tank data; Send saves it with action=ferti&type=insert|update. Each
 *   date gets its own timer number (irri_timer_no / ferti_timer_no, in date order).
 * Tank data is the FertigationTankData result "t,t,t,t,t-cccc,cccc,cccc,cccc,cccc-PP-QQ-s-b".
 */
public class FertilizerValveDisplay extends AppCompatActivity {

    /**
     * Request codes that onActivityResult uses to tell which child screen answered; the sensor
     * screen is started without one.
     */
    private static final int VALVE_REQUEST = 1, DATE_REQUEST = 2, TANK_REQUEST = 3;
    private static final String MANUAL_FERTIGATION = "Manual Fertigation";
    /**
     * Sent to Preview as the only irrigation and fertigation date of a manual run, which has no
     * dates of its own.
     */
    private static final String NO_DATE = "2099-01-01";

    private EditText startTimeET, runTimeET;
    private TextView datesTV, tankTV, sensorTV;
    private GridView valveGrid;
    private ProgressDialog progressDialog;
    /**
     * ipAddress is the URL prefix that saveGroup appends its query to, and unitID is sent as
     * serial_no.
     */
    private String addOrEdit, groupName, ipAddress, unitID;
    /**
     * isSensorBased is copied from JavaBean once in onCreate and then decides the start field's
     * meaning, the sensor row, ferti_type and the sensor parameter.
     */
    private boolean isManual, isSensorBased;
    /** Numbers used by all groups (FertilizerMode sends [0] when there are none). */
    private ArrayList<Integer> timerNumArrayList;
    /** Numbers of the group being edited; they are given again to its dates first. */
    private ArrayList<Integer> ownTimerNums = new ArrayList<>();
    /**
     * Valve numbers as decimal strings without leading zeros, such as "7"; formatValNumber writes
     * only the first ten.
     */
    private ArrayList<String> timerValveListArray = new ArrayList<>();
    /**
     * Dates as "yyyy-MM-dd"; their total size is the number of timer numbers needed, irrigation
     * dates first.
     */
    private ArrayList<String> irrigationDateArrayList = new ArrayList<>();
    private ArrayList<String> fertiDateArrayList = new ArrayList<>();
    /** "" while no tank is set. */
    private String fertigationCmd = "";
    /** A sensor-based group's sensor as AllSensorDetails gives it ("name-valve_no"); the edited group's own. */
    private String selectedSensor = "", ownSensor = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fertilizer_valve_display);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        startTimeET = findViewById(R.id.startTimeFVDETID);
        runTimeET = findViewById(R.id.runTimeFVDETID);
        datesTV = findViewById(R.id.datesFVDTVID);
        tankTV = findViewById(R.id.tankFVDTVID);
        sensorTV = findViewById(R.id.sensorFVDTVID);
        valveGrid = findViewById(R.id.valveGridFVDID);
        TextView startTimeLabel = findViewById(R.id.startTimeLabelFVDTVID);
        LinearLayout startTimeLL = findViewById(R.id.startTimeFVDLLID);
        LinearLayout datesLL = findViewById(R.id.datesFVDLLID);
        ImageView addValveImg = findViewById(R.id.addValveFVDImgID);
        Button datesBtn = findViewById(R.id.datesFVDBtnID);
        Button tankBtn = findViewById(R.id.tankFVDBtnID);
        Button previewBtn = findViewById(R.id.previewFVDBtnID);
        progressDialog = new ProgressDialog(this);

        ipAddress = JavaBean.getIpAddress(this);
        unitID = JavaBean.getUnitId();

        Intent intent = getIntent();
        addOrEdit = intent.getStringExtra("addOrEdit");
        // A missing extra becomes an empty list, so usedByOthers and storeTimerNums can always
        // copy it.
        timerNumArrayList = intent.getIntegerArrayListExtra("timerNumArrayList");
        if (timerNumArrayList == null)
            timerNumArrayList = new ArrayList<>();
        groupName = intent.getStringExtra("groupName");
        // Manual only when adding; editing a group with that name gives the normal group screen.
        isManual = "add".equals(addOrEdit) && MANUAL_FERTIGATION.equals(groupName);
        // FertilizerMode asks sensor or time only on a unit with watermark sensors; elsewhere the flag of
        // another unit's group may be left over. Preview reads it.
        if (isManual || ("add".equals(addOrEdit) && !"1".equals(JavaBean.getIsWatermarkEnabled())))
            JavaBean.setIsSesorBased(0);
        // Read after the reset above, so a manual run and an add on a unit without watermark
        // sensors are always time based.
        isSensorBased = JavaBean.getIsSesorBased() == 1;
        // Runs after isSensorBased is set, because readTimerObj formats start_time by it; it may
        // also replace groupName before setTitle.
        if ("edit".equals(addOrEdit))
            readTimerObj(intent.getStringExtra("timerObj"));
        setTitle(groupName);

        if (isManual) {
            startTimeLL.setVisibility(View.GONE);
            datesLL.setVisibility(View.GONE);
        } else if (isSensorBased) {
            // low value, up to 4 digits
            startTimeLabel.setText("Low Value");
            // Low value is typed in; sendClick later accepts only 1 to 4 digits.
            startTimeET.setInputType(InputType.TYPE_CLASS_NUMBER);
            findViewById(R.id.sensorFVDLLID).setVisibility(View.VISIBLE);
            // a sensor counts only when picked on this screen or saved with the group
            JavaBean.setSelectedSensor("");
            sensorTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sensorClick();
                }
            });
            // On edit this shows the group's saved sensor from readTimerObj; otherwise it shows
            // "Select Sensor".
            showSensor();
        } else {
            startTimeLabel.setText("Start Time");
            // Not focusable, so a tap opens the time picker instead of the keyboard.
            startTimeET.setFocusable(false);
            startTimeET.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GettingData.timePicker(FertilizerValveDisplay.this, startTimeET, 0, 0, true);
                }
            });
        }
        // Run time arrives as "HH:MM"; both tankClick and sendClick refuse an empty value or
        // "00:00".
        runTimeET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.timePicker(FertilizerValveDisplay.this, runTimeET, 0, 0, true);
            }
        });

        addValveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current valves go along, and the VALVE_REQUEST result replaces the whole
                // list.
                Intent valveIntent = new Intent(FertilizerValveDisplay.this, AllValvesDetails.class);
                valveIntent.putStringArrayListExtra("getValveNum", timerValveListArray);
                valveIntent.putExtra("timerType", "manualMode");
                startActivityForResult(valveIntent, VALVE_REQUEST);
            }
        });
        datesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both date lists go along, and the DATE_REQUEST result replaces both.
                Intent dateIntent = new Intent(FertilizerValveDisplay.this, IrrigationCalender.class);
                dateIntent.putStringArrayListExtra("irrigationDateArrayList", irrigationDateArrayList);
                dateIntent.putStringArrayListExtra("fertigationDateArrayList", fertiDateArrayList);
                startActivityForResult(dateIntent, DATE_REQUEST);
            }
        });
        tankBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tankClick();
            }
        });
        // With no tank data, a manual send leaves out the tank part and a save sends all-zero
        // tanks, but a group with fertigation dates is refused.
        tankBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                fertigationCmd = "";
                showTank();
                GettingData.showToast(FertilizerValveDisplay.this, "Tank data cleared");
                return true;
            }
        });
        previewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview();
            }
        });

        // Shows the data readTimerObj may have filled, or empty values on add.
        showValves();
        showDates();
        showTank();
    }

    /**
     * Fills the screen from a row of the ferti get reply: group_name, start_time "HH MM" (low
     * value "dd dd" when sensor based), run_time "HH MM", valve_detail (10 slots), irri_timer_no,
     * ferti_timer_no, irri_date / ferti_date ("yyyy-MM-dd" comma lists) and tank_no,
     * tank_capacity, pre_mix, post_mix, simul_seq, bulk_sep.
     */
    private void readTimerObj(String timerObj) {
        // A malformed object or valve slot stops reading, and the screen opens with whatever
        // fields were filled before that point.
        try {
            JSONObject jsonObject = new JSONObject(timerObj);
            groupName = jsonObject.getString("group_name");
            String startTime = jsonObject.getString("start_time");
            // "01 50" becomes "0150" for a low value, and "06 30" becomes "06:30" for a time.
            startTimeET.setText(isSensorBased ? startTime.replace(" ", "") : startTime.replace(" ", ":"));
            runTimeET.setText(jsonObject.getString("run_time").replace(" ", ":"));
            // Empty and "000" slots are skipped, and the leading zeros are dropped, so "001"
            // becomes "1".
            for (String valNum : jsonObject.getString("valve_detail").split(",")) {
                if (!valNum.isEmpty() && !valNum.equals("000"))
                    timerValveListArray.add("" + Integer.parseInt(valNum));
            }
            // Irrigation and fertigation numbers go into one list, and allocateTimerNums hands
            // them out again first.
            addTimerNums(jsonObject.optJSONArray("irri_timer_no"));
            addTimerNums(jsonObject.optJSONArray("ferti_timer_no"));
            // Dates outside the calendar's range are dropped, so only those are shown and saved
            // again.
            irrigationDateArrayList = upcomingDates(jsonObject.optString("irri_date", ""));
            fertiDateArrayList = upcomingDates(jsonObject.optString("ferti_date", ""));
            // ownSensor keeps the saved value, so sensorClick can still name the group's own
            // sensor after another pick.
            selectedSensor = ownSensor = jsonObject.optString("sensor", "");
            String tankNo = jsonObject.optString("tank_no", "");
            // "00,00,00,00,00" is the empty tank set that saveGroup sends when no tank is set, so
            // it reads back as no tank data.
            if (!tankNo.isEmpty() && !tankNo.equals("null") && !tankNo.equals("00,00,00,00,00")) {
                // Rebuilt in the same six dash parts that FertigationTankData returns, so showTank
                // and saveGroup can split it by position.
                fertigationCmd = tankNo + "-" + jsonObject.getString("tank_capacity") + "-" + jsonObject.getString("pre_mix")
                        + "-" + jsonObject.getString("post_mix") + "-" + jsonObject.getString("simul_seq") + "-" + jsonObject.getString("bulk_sep");
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once for each array; a missing array adds nothing.
     */
    private void addTimerNums(JSONArray jsonArray) throws JSONException {
        if (jsonArray != null)
            for (int i = 0; i < jsonArray.length(); i++)
                ownTimerNums.add(jsonArray.getInt(i));
    }

    /** The calendar accepts only dates from today to three months ahead. */
    private ArrayList<String> upcomingDates(String dates) {
        // A fixed zero-padded format, so comparing the strings gives the same order as comparing
        // the dates.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String today = format.format(calendar.getTime());
        // lastDay is excluded by the strict compare below, so a date exactly three months ahead is
        // dropped.
        calendar.add(Calendar.MONTH, 3);
        String lastDay = format.format(calendar.getTime());
        ArrayList<String> dateList = new ArrayList<>();
        for (String date : dates.split(",")) {
            date = date.trim();
            // An empty input splits to one blank entry, which fails the pattern, so the result is
            // empty.
            if (date.matches("\\d{4}-\\d{2}-\\d{2}") && date.compareTo(today) >= 0 && date.compareTo(lastDay) < 0)
                dateList.add(date);
        }
        return dateList;
    }

    /**
     * AllSensorDetails mode "4" refuses a sensor that another sensor-based group uses; "update-<valve>" lets the
     * edited group keep its own (the valve without its first digit, "001" -> "01", as AllSensorDetails compares).
     */
    private void sensorClick() {
        Intent intent = new Intent(this, AllSensorDetails.class);
        intent.putExtra("mode", "4");
        // For example, own sensor "Soil-012" gives "update-12"; on add, or with no sensor saved,
        // it gives "add".
        intent.putExtra("select", ownSensor.contains("-") ? "update-" + ownSensor.split("-")[1].substring(1) : "add");
        // Started without a request code, so the pick comes back only through JavaBean in
        // onResume.
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AllSensorDetails returns no result; its pick is read here.
        if (isSensorBased && !TextUtils.isEmpty(JavaBean.getSelectedSensor())) {
            selectedSensor = JavaBean.getSelectedSensor();
            showSensor();
        }
    }

    private void showSensor() {
        if (selectedSensor.contains("-")) {
            // "Soil-001" is shown as "Soil (001)".
            sensorTV.setText(selectedSensor.split("-")[0] + " (" + selectedSensor.split("-")[1] + ")");
        } else {
            sensorTV.setText("Select Sensor");
        }
    }

    private void tankClick() {
        String runTime = runTimeET.getText().toString();
        // The run time goes into the extra for FertigationTankData, so it is checked first.
        if (runTime.isEmpty() || runTime.equals("00:00")) {
            GettingData.showToast(this, "Enter Run Time");
            return;
        }
        // FertigationTankData draws its grid from the stored injector reply
        if (!getSharedPreferences("LoginFile", MODE_PRIVATE).getString("injectorDetails", "").contains("get_inj")) {
            GettingData.showToast(this, "No injector details");
            return;
        }
        Intent intent = new Intent(this, FertigationTankData.class);
        // The extra is "<run time>@<JSON>", with the JSON built by TimerValveDisplay.tankDataJson
        // from the current tank data, which may be empty.
        intent.putExtra("data", runTime + "@" + TimerValveDisplay.tankDataJson(fertigationCmd));
        intent.putExtra("reference", "fertilizerValveDisplay");
        startActivityForResult(intent, TANK_REQUEST);
    }

    private void preview() {
        Intent intent = new Intent(this, Preview.class);
        // A manual run starts when sent, so Preview shows "Now" in place of a start time.
        String start = isManual ? "Now" : startTimeET.getText().toString();
        intent.putExtra("fertigationCmd", fertigationCmd);
        // For example, group "G1" with sensor "Soil-001", start "06:30" and run "00:45" gives "G1
        // (Soil)-06:30-00:45".
        String name = selectedSensor.contains("-") ? groupName + " (" + selectedSensor.split("-")[0] + ")" : groupName;
        intent.putExtra("startRunTimeData", name + "-" + start + "-" + runTimeET.getText().toString());
        intent.putStringArrayListExtra("timerValveListArray", timerValveListArray);
        if (isManual) {
            // hides both date rows
            ArrayList<String> noDate = new ArrayList<>(Collections.singletonList(NO_DATE));
            intent.putStringArrayListExtra("fertiDateArrayList", noDate);
            intent.putStringArrayListExtra("irrigationDateArrayList", noDate);
        } else {
            intent.putStringArrayListExtra("fertiDateArrayList", fertiDateArrayList);
            intent.putStringArrayListExtra("irrigationDateArrayList", irrigationDateArrayList);
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen or one with no data leaves the current state unchanged.
        if (resultCode != RESULT_OK || data == null)
            return;
        if (requestCode == VALVE_REQUEST) {
            // "007,012,000,..." → ["7", "12"]
            String result = data.getStringExtra("result");
            timerValveListArray.clear();
            // A null result leaves the list empty, because it was cleared above.
            if (result != null) {
                for (String valNum : result.split(",")) {
                    if (!valNum.isEmpty() && !valNum.equals("000"))
                        timerValveListArray.add("" + Integer.parseInt(valNum));
                }
            }
            showValves();
        } else if (requestCode == DATE_REQUEST) {
            // The results are cleaned and sorted, so timer numbers are later given in date order.
            irrigationDateArrayList = noNull(data.getStringArrayListExtra("irrigationDateArrayList"));
            fertiDateArrayList = noNull(data.getStringArrayListExtra("fertigationDateArrayList"));
            showDates();
        } else if (requestCode == TANK_REQUEST) {
            String result = data.getStringExtra("result");
            // A null tank result keeps the earlier tank data, but the label is still refreshed.
            if (result != null)
                fertigationCmd = result;
            showTank();
        }
    }

    /**
     * Drops null entries and returns a new sorted list; a null input gives an empty list.
     */
    private ArrayList<String> noNull(ArrayList<String> dates) {
        ArrayList<String> dateList = new ArrayList<>();
        if (dates != null)
            for (String date : dates)
                if (date != null)
                    dateList.add(date);
        // String order of "yyyy-MM-dd" is the same as date order.
        Collections.sort(dateList);
        return dateList;
    }

    private void showValves() {
        valveGrid.setAdapter(new FertilizerValveGridAdapter(this, timerValveListArray));
    }

    private void showDates() {
        datesTV.setText("Irrigation Days : " + irrigationDateArrayList.size() + "\nFertigation Days : " + fertiDateArrayList.size());
    }

    private void showTank() {
        if (fertigationCmd.isEmpty()) {
            tankTV.setText("Tanks : -");
        } else {
            // Part 0 is the tank numbers, part 2 pre-mix and part 3 post-mix; for example
            // "03,00,01,00,00" counts 2 tanks.
            String[] part = fertigationCmd.split("-");
            int tankCount = 0;
            for (String tankNo : part[0].split(","))
                if (!tankNo.equals("00"))
                    tankCount++;
            tankTV.setText("Tanks : " + tankCount + "\nPreMix : " + part[2] + "  PostMix : " + part[3]);
        }
    }

    /** Ten comma slots of 3-digit valve numbers, "000" for empty ones. */
    private String formatValNumber() {
        // ["7", "12"] gives "007,012" followed by eight ",000" slots; valves beyond the tenth are
        // left out.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            if (i < timerValveListArray.size())
                stringBuilder.append(GettingData.numberFormatThree(Integer.parseInt(timerValveListArray.get(i))));
            else
                stringBuilder.append("000");
            if (i < 9)
                stringBuilder.append(",");
        }
        return stringBuilder.toString();
    }

    private void sendClick() {
        String runTime = runTimeET.getText().toString();
        // Checks run in order: valves, run time, and then, except for a manual run, start or low
        // value, dates, tank data and timer numbers.
        if (timerValveListArray.size() == 0) {
            GettingData.showToast(this, "Add Valve");
            return;
        }
        if (runTime.isEmpty() || runTime.equals("00:00")) {
            GettingData.showToast(this, "Enter Run Time");
            return;
        }
        if (isManual) {
            // Valves ["7"] with run time "00:45" give "V007,000,000,000,000,000,000,000,000,000ON
            // 00 45!0!0--".
            String cmd = "V" + formatValNumber() + "ON " + runTime.replace(":", " ") + "!0!0--";
            if (fertigationCmd.isEmpty()) {
                alertSendCmd("Start Manual Irrigation?", cmd);
            } else {
                // With tanks set, "!2-", the six tank parts and "-0000-0000" are added to the end
                // of the command.
                alertSendCmd("Start Manual Fertigation?", cmd + "!2-" + fertigationCmd + "-0000-0000");
            }
            return;
        }
        String startTime = startTimeET.getText().toString();
        if (isSensorBased) {
            // A sensor counts only in "name-valve" form.
            if (!selectedSensor.contains("-")) {
                GettingData.showToast(this, "Select Sensor");
                return;
            }
            if (!startTime.matches("\\d{1,4}")) {
                GettingData.showToast(this, "Enter Low Value (0 - 9999)");
                return;
            }
            // "150" → "01 50", read back by FertilizerModeAdapter as "0150"
            startTime = GettingData.numberFormatFour(Integer.parseInt(startTime));
            startTime = startTime.substring(0, 2) + " " + startTime.substring(2);
        } else {
            if (startTime.isEmpty()) {
                GettingData.showToast(this, "Enter Start Time");
                return;
            }
            // "06:30" becomes "06 30", the form that readTimerObj reads back.
            startTime = startTime.replace(":", " ");
        }
        if (irrigationDateArrayList.size() + fertiDateArrayList.size() == 0) {
            GettingData.showToast(this, "Select Dates");
            return;
        }
        // Only fertigation dates need tank data; irrigation-only groups save all-zero tanks.
        if (fertiDateArrayList.size() != 0 && fertigationCmd.isEmpty()) {
            GettingData.showToast(this, "Set Tank Data");
            return;
        }
        // One timer number per date.
        ArrayList<Integer> timerNums = allocateTimerNums(irrigationDateArrayList.size() + fertiDateArrayList.size());
        if (timerNums == null) {
            GettingData.showToast(this, "No free timer number");
            return;
        }
        alertSave(startTime, runTime.replace(":", " "), timerNums);
    }

    private void alertSendCmd(String msg, final String cmd) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The screen closes only when JavaBean.getIsTryAgain() is false after publishing.
                MQTTConnection.publishCmdMQTT(cmd, FertilizerValveDisplay.this, "ON");
                if (!JavaBean.getIsTryAgain())
                    finish();
            }
        });
        builder.setNegativeButton("No", null);
        builder.create().show();
    }

    /**
     * The checked values are captured here and passed unchanged to saveGroup on Yes.
     */
    private void alertSave(final String startTime, final String runTime, final ArrayList<Integer> timerNums) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Save " + groupName + "?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveGroup(startTime, runTime, timerNums);
            }
        });
        builder.setNegativeButton("No", null);
        builder.create().show();
    }

    /**
     * Timer numbers for the dates, irrigation dates first: the edited group's own numbers, then
     * free numbers after "lasttimernumber1" (1..999, wrapping). null when too few are free.
     */
    private ArrayList<Integer> allocateTimerNums(int count) {
        // Numbers of other groups, which must be avoided.
        ArrayList<Integer> used = usedByOthers();
        ArrayList<Integer> timerNums = new ArrayList<>();
        ArrayList<Integer> own = new ArrayList<>(ownTimerNums);
        // The group's own numbers are reused in ascending order; duplicates are skipped, and
        // extras beyond count are left out.
        Collections.sort(own);
        for (int num : own)
            if (timerNums.size() < count && !timerNums.contains(num))
                timerNums.add(num);
        // The search for new numbers starts just after the last number given out, or at 1 when
        // none is stored.
        int num = getSharedPreferences("Mylasttimerno", MODE_PRIVATE).getInt("lasttimernumber1", 0);
        for (int k = 0; k < 999 && timerNums.size() < count; k++) {
            // num % 999 + 1 steps 998 to 999, 999 to 1 and 0 to 1, so 999 steps visit each number
            // from 1 to 999 once.
            num = num % 999 + 1;
            if (!used.contains(num) && !timerNums.contains(num))
                timerNums.add(num);
        }
        // A partial list means too few numbers were free, and the caller gets null.
        return timerNums.size() == count ? timerNums : null;
    }

    /**
     * All numbers minus the edited group's own and minus every 0; removeAll drops each occurrence.
     */
    private ArrayList<Integer> usedByOthers() {
        ArrayList<Integer> used = new ArrayList<>(timerNumArrayList);
        used.removeAll(ownTimerNums);
        used.removeAll(Collections.singletonList(0));
        return used;
    }

    private void saveGroup(String startTime, String runTime, final ArrayList<Integer> timerNums) {
        int irriCount = irrigationDateArrayList.size();
        // With no tank set, a six-part all-zero set is sent, so tank[0] to tank[5] always exist.
        String tankData = fertigationCmd.isEmpty() ? "00,00,00,00,00-0000,0000,0000,0000,0000-00-00-1-0" : fertigationCmd;
        String[] tank = tankData.split("-");
        // Numbers split by position: with 2 irrigation dates, 1 fertigation date and timerNums [4,
        // 9, 10], irri_timer_no is "4,9" and ferti_timer_no is "10". Free-text values are
        // Uri-encoded, while valve, date and timer lists go as digits, commas and dashes.
        String url = ipAddress + "action=ferti&type=" + ("edit".equals(addOrEdit) ? "update" : "insert")
                + "&serial_no=" + unitID
                + "&group_name=" + Uri.encode(groupName)
                + "&ferti_type=" + (isSensorBased ? "2" : "1")
                + "&start_time=" + Uri.encode(startTime)
                + "&run_time=" + Uri.encode(runTime)
                + "&valve_detail=" + formatValNumber()
                + "&irri_date=" + join(irrigationDateArrayList)
                + "&ferti_date=" + join(fertiDateArrayList)
                + "&irri_timer_no=" + join(timerNums.subList(0, irriCount))
                + "&ferti_timer_no=" + join(timerNums.subList(irriCount, timerNums.size()))
                + "&tank_no=" + tank[0] + "&tank_capacity=" + tank[1] + "&pre_mix=" + tank[2] + "&post_mix=" + tank[3]
                + "&simul_seq=" + tank[4] + "&bulk_sep=" + tank[5]
                + (isSensorBased ? "&sensor=" + Uri.encode(selectedSensor) : "")
                + "&user=" + Uri.encode(JavaBean.getCurrentUser());
        // Logs the full request URL.
        print(url);
        progressDialog.setMessage("please wait..!!");
        // Not cancelable, so the screen stays blocked until a reply or an error arrives.
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.cancel();
                // Any reply containing "success", in any letter case, counts as saved.
                if (response.toLowerCase().contains("success")) {
                    // Stored only on success, so a failed save leaves lasttimernumber1 and the
                    // backup lists unchanged.
                    storeTimerNums(timerNums);
                    GettingData.showToast(FertilizerValveDisplay.this, "Saved");
                    finish();
                } else {
                    GettingData.showToast(FertilizerValveDisplay.this, "Please Try Again");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();
                GettingData.showToast(FertilizerValveDisplay.this, "Please Try Again");
            }
        });
        // A new request queue is created for each save.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * backupArraylist1 = numbers the server had, backupArraylist2 = numbers in use after this
     * save, lasttimernumber1 = the last new number given out (FertilizerMode reads all three).
     */
    private void storeTimerNums(ArrayList<Integer> timerNums) {
        ArrayList<Integer> serverList = new ArrayList<>(timerNumArrayList);
        // The server's numbers without the 0 entries FertilizerMode may send.
        serverList.removeAll(Collections.singletonList(0));
        // Other groups' numbers plus this save's; any own numbers not reused drop out.
        ArrayList<Integer> newList = usedByOthers();
        newList.addAll(timerNums);
        Gson gson = new Gson();
        getSharedPreferences("backupArraylist", MODE_PRIVATE).edit()
                .putString("backupArraylist1", gson.toJson(serverList))
                .putString("backupArraylist2", gson.toJson(newList))
                .apply();
        // Own numbers come first in timerNums, so this finds the last new one: own [4] with
        // timerNums [4, 10, 11] stores 11, and a save that reuses only own numbers stores nothing.
        Integer lastNum = null;
        for (Integer num : timerNums)
            if (!ownTimerNums.contains(num))
                lastNum = num;
        if (lastNum != null) {
            SharedPreferences.Editor editor = getSharedPreferences("Mylasttimerno", MODE_PRIVATE).edit();
            editor.putInt("lasttimernumber1", lastNum);
            editor.apply();
        }
    }

    /**
     * Joins items with commas using their toString; an empty list gives "".
     */
    private String join(List<?> list) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Object item : list) {
            if (stringBuilder.length() != 0)
                stringBuilder.append(",");
            stringBuilder.append(item);
        }
        return stringBuilder.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is shared; plus, delete and save are hidden, and the send item runs sendClick.
        getMenuInflater().inflate(R.menu.node_valve_display_menu, menu);
        menu.findItem(R.id.plusIconID).setVisible(false);
        menu.findItem(R.id.deleteIconID).setVisible(false);
        menu.findItem(R.id.saveItemID).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.sendIconID) {
            sendClick();
        } else if (id == android.R.id.home) {
            // The up button closes the screen without saving.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void print(String msg) {
        // Debug log under the tag "fertilizerValveDisplay".
        Log.d("fertilizerValveDisplay", msg);
    }
}
