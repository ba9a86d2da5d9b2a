/*
 * Shows the details of one irrigation timer chosen elsewhere, parsing the JSON passed in the
 * "clickedTimerData" extra and labelling the view by the "clickedWhichTimer" kind (current,
 * previous or next). getValveData drives everything in order: it reads the JSON fields, sets the
 * remaining-time text, gathers valve numbers into the static lists via storeData, lets
 * setDataInTextView relabel the views by timer mode, may reset the remaining text when the motor
 * is off, prunes the valve lists, then loads a fragment. Later steps can overwrite text set by
 * earlier ones, so the order of these calls decides what the user finally sees.
 */
package syrorel.dconproject.cpnTimer;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.TreeSet;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CPNTimerValveDetail extends AppCompatActivity {

    GridView gridView;
    TextView remainingTimeTxtTv, remainingTimeTv, runTimeTextTv, runTimeTv;
    /**
     * Every valve number that storeData parses from all four categories, as Integers;
     * removeDuplicateValue later sorts it and drops repeats. It is static, so one list is shared
     * by every instance of this activity, and onCreate replaces it each time.
     */
    static ArrayList<Integer> arrayList;
    /**
     * Valve numbers as strings, one list per category; reslCurONVal is later pruned of any valve
     * that also appears in one of the other three lists.
     */
    static ArrayList<String> reslCurONVal, reslNotONValves, reslCommErrValve, reslNotOFFValves;
    /**
     * Default label texts; cases "2"/"6" and "3" of setDataInTextView and the flow branch of its
     * default case rewrite them, and the new values persist in these fields.
     */
    String RemainingTimeTxt = "Remaining Time", runTimeTxt = "Run Time", completedTxt = "Completed";
    /**
     * modeType starts as timer_mode but can be cleared by timer_type; clickedWhichTimer is
     * compared with both equals and contains against "currentTimer", "previousTimer" and
     * "nextTimer".
     */
    static String modeType, clickedWhichTimer;
    /**
     * runAndRemainingTime holds run_time for current and previous timers as a dash pair read as
     * "remaining-run", e.g. "00:10-00:50" gives remaining "00:10" and run "00:50"; it stays null
     * for next timers.
     */
    String commErrValves = "", notONValves = "", notOFFValves = "", curONValves, runTime, onTime, offTime, startControl, runAndRemainingTime = null, timerCompleted, timerModeTypeValue;
    /**
     * Set to 1 only for next timers; cases "4", "8" and "9" of setDataInTextView read it to choose
     * their next-timer behaviour.
     */
    int nextTimerFerFlag = 0;
    String ferNext = "";
    Fragment cpnTimerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpntimer_valve_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        gridView = findViewById(R.id.gridViewID);
        remainingTimeTxtTv = findViewById(R.id.cpnRemainingTimeTxtID);
        remainingTimeTv = findViewById(R.id.cpnRemainingTimeID);
        runTimeTextTv = findViewById(R.id.cpnRuntimeTxtID);
        runTimeTv = findViewById(R.id.cpnRunTimeID);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The lists are created before getValveData because storeData appends to them, and since
        // they are static this also discards anything left by an earlier instance.
        reslCurONVal = new ArrayList<>();
        reslCommErrValve = new ArrayList<>();
        reslNotONValves = new ArrayList<>();
        reslNotOFFValves = new ArrayList<>();
        arrayList = new ArrayList<>();
        // Must be read before getValveData, which calls equals on it, so the extra has to be
        // present.
        clickedWhichTimer = getIntent().getStringExtra("clickedWhichTimer");

        getValveData();

    }

    //------------------------------------getValveData-------------------------------------------------

    void getValveData() {
        // The same raw JSON string is later handed unchanged to the fragment by
        // fragmentsNavigation.
        String clickedTimerData = getIntent().getStringExtra("clickedTimerData");
        // Any required key that is missing makes getString throw JSONException; the catch at the
        // end only logs it, so the title, labels and fragment are all skipped.
        try {
            JSONObject jsonObject = new JSONObject(clickedTimerData);
            String name = jsonObject.getString("timer_name");
            // Next-timer JSON carries no start_control, run_time or valve status keys, so those
            // fields are filled only for current and previous timers.
            if (!clickedWhichTimer.equals("nextTimer")) {
                startControl = jsonObject.getString("start_control");
            } else {
                startControl = "";
            }
            String timer_mode = jsonObject.getString("timer_mode_type");

            // Keeps only the text before the first space of on_date, i.e. the date part when the
            // value holds a date and a time separated by a space.
            if (jsonObject.has("on_date")) {
                ferNext = jsonObject.getString("on_date");
                String[] arrOfStr = ferNext.split(" ");
                ferNext = arrOfStr[0];
            }
            modeType = jsonObject.getString("timer_mode");
            onTime = jsonObject.getString("on_time");
            if (!clickedWhichTimer.equals("nextTimer")) {
                runTime = jsonObject.getString("run_time");
            }
            timerModeTypeValue = jsonObject.getString("timer_mode_type");
            if (jsonObject.has("off_time")) {
                offTime = jsonObject.getString("off_time");
            }

            String fertigationDataSte = "";
            // If ferti_tank is absent the value stays "", and if it is empty it becomes "null";
            // fragmentsNavigation treats both as no fertigation.
            if (jsonObject.has("ferti_tank")) {
                fertigationDataSte = jsonObject.getString("ferti_tank");
                if (fertigationDataSte.equals("") || fertigationDataSte.equals(null)) {
                    fertigationDataSte = "null";
                } else {
                    fertigationDataSte = jsonObject.getString("ferti_tank");
                }
            }
            if (!clickedWhichTimer.equals("nextTimer")) {
                String timer_type = jsonObject.getString("timer_type");
                curONValves = jsonObject.getString("on_valves");
                commErrValves = jsonObject.getString("valve_comm_error");
                notONValves = jsonObject.getString("valve_not_on");
                notOFFValves = jsonObject.getString("valve_not_off");
                runAndRemainingTime = jsonObject.getString("run_time");
                timerCompleted = jsonObject.getString("completed");
                timer_mode = jsonObject.getString("timer_mode_type");
                // mode keeps the original timer_mode. timer_type "3" or "4" clears modeType so
                // setDataInTextView takes its default branch, but type "4" with mode "3" restores
                // "3": type "4" and mode "3" give "3", type "3" and mode "3" give "".
                String mode = modeType;
                if (timer_type.equals("3") || timer_type.equals("4")) {
                    modeType = "";
                }
                if (timer_type.equals("4")) {
                    if (mode.equals("3")){
                        modeType="3";
                    }
                }
            } else {
                // Next timers list their valves under "valves"; commas become dashes, e.g. "1,2,3"
                // becomes "1-2-3", before storeData passes the value to GettingData.getValvesNum
                // and splits the result on dashes.
                curONValves = jsonObject.getString("valves");
                if (curONValves.contains(","))
                    curONValves = curONValves.replace(",", "-");

            }

            setTitle(name);
            // The text set in this chain is provisional: setDataInTextView and the motor-off block
            // below may replace it.
            if (clickedWhichTimer.contains("currentTimer")) {
                // For current timers the remaining value comes from a separate intent extra rather
                // than from the JSON.
                String curRemainingTime = getIntent().getStringExtra("curRemainingTime");
                if (modeType.equals("8")) {
                    if (timerCompleted.equals("1")) {
                        remainingTimeTv.setText("Remaining Time: Completed");
                    } else {
                        remainingTimeTv.setText("Remaining Time:" + curRemainingTime);
                    }
                } else if (modeType.equals("9")) {
                    if (timerCompleted.equals("1")) {
                        remainingTimeTv.setText("Remaining Flow: Completed");
                    } else {
                        remainingTimeTv.setText("Remaining Flow:" + curRemainingTime);
                    }
                    remainingTimeTv.setText("Remaining Flow:" + curRemainingTime);
                } else {
                    remainingTimeTv.setText(curRemainingTime);
                }


            } else if (clickedWhichTimer.contains("previousTimer")) {
                try {
                    // For previous timers the remaining part is the text before the first dash,
                    // and the whole value is replaced by "Completed" when completed is "1"; if the
                    // split yields no element the text falls back to "Completed".
                    String remTime = runAndRemainingTime.split("-")[0];
                    if (timerCompleted.equals("1")) {
                        remainingTimeTv.setText(completedTxt);
                    } else {
                        remainingTimeTv.setText(remTime);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    remainingTimeTv.setText(completedTxt);
                }
            } else if (clickedWhichTimer.contains("nextTimer")) {
                remainingTimeTv.setText("Yet to start");
                // Marks the next-timer path so setDataInTextView skips fields that next-timer JSON
                // lacks.
                nextTimerFerFlag = 1;
            }


            // Each call adds to its own category list and also to the shared arrayList, so
            // arrayList ends up holding valves from all four categories.
            storeData(curONValves, reslCurONVal);
            storeData(commErrValves, reslCommErrValve);
            storeData(notONValves, reslNotONValves);
            storeData(notOFFValves, reslNotOFFValves);
            setDataInTextView();


            // With the motor off, show the stored remaining time (blank if it can't be read)

            if (!clickedWhichTimer.equals("nextTimer")) {


                // This reset applies only when the motor status is "0" and the mode is not "3",
                // "8" or "9", and it replaces any current-timer text taken from the
                // curRemainingTime extra.
                String motorStatus = JavaBean.getMotorStatus();
                if (motorStatus.equals("0") && !modeType.equals("3") && !modeType.equals("8") && !modeType.equals("9")) {
                    try {
                        String remTime = runAndRemainingTime.split("-")[0];
                        if (timerCompleted.equals("1")) {
                            remainingTimeTv.setText(completedTxt);
                        } else {
                            remainingTimeTv.setText(remTime);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        remainingTimeTv.setText("");
                    }
                }
            }

            // Runs only after all four storeData calls, because it compares the completed lists.
            removeDuplicateValue();
            fragmentsNavigation(clickedTimerData, fertigationDataSte);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------fragmentsNavigation------------------------------------------

    private void fragmentsNavigation(String clickedTimerData, String fertigationDataSte) {
        // The bundle is attached only to the fertigation fragment; CPNTimerFragment is created
        // without arguments.
        Bundle bundle = new Bundle();
        bundle.putString("clickedTimerData", clickedTimerData);
        bundle.putString("clickedWhichTimer", clickedWhichTimer);

        // The fertigation fragment is chosen only for a real ferti_tank value: "null", "",
        // "00-00-00-00-00" and "0-0-0-0-0" all lead to CPNTimerFragment, while for example
        // "10-00-00-00-00" leads to the fertigation one.
        if (!fertigationDataSte.equals("null") && !fertigationDataSte.equals("00-00-00-00-00") && !fertigationDataSte.equals("") && !fertigationDataSte.equals("0-0-0-0-0")) {
            cpnTimerFragment = new CPNTimerFertigationFragment();
            cpnTimerFragment.setArguments(bundle);
        } else {
            cpnTimerFragment = new CPNTimerFragment();
        }
        loadFragment(cpnTimerFragment);
    }

    // ------------------------------------storeData-------------------------------------------------

    private void storeData(String valvesData, ArrayList<String> reslValveArr) {
        // The raw field goes through GettingData.getValvesNum first, and its result is split on
        // dashes, one valve per part.
        String ValvesNumber = GettingData.getValvesNum(valvesData);
        String[] valvesInString = ValvesNumber.split("-");


        for (String valve : valvesInString) {

            // Empty parts and the literal text "null" are skipped; any other non-numeric part
            // makes Integer.valueOf throw NumberFormatException.
            if (!valve.equals("") && !valve.equals("null")) { // if we check only "" then gettng null value in object
                // The same valve is added to both lists, so a valve found in two categories is
                // repeated in arrayList until removeDuplicateValue runs.
                arrayList.add(Integer.valueOf(valve));
                reslValveArr.add(valve);
            }
        }
    }

    // ------------------------------------setDataInTextView-------------------------------------------------

    private void setDataInTextView() {

        // modeType picks the layout of the labels; the "" left by timer_type "3" or "4", and any
        // unknown value, fall to default.
        switch (modeType) {
            case "1":
            case "5":
                remainingTimeTxtTv.setText(RemainingTimeTxt);
                runTimeTextTv.setText(runTimeTxt);
                runTimeTv.setText(onTime);
                break;
//-------------------------------- Case 2,6 (Flow mode)--------------------------------------------------------------
            case "6":
            case "2":
                // An on_time without a colon is treated as a flow amount and passed through
                // parseInt, which drops leading zeros ("0050" becomes "50"); with a colon it is
                // shown as a time.
                if (!onTime.contains(":")) {
                    RemainingTimeTxt = "Remaining Flow";
                    runTimeTxt = "Run Flow";
                    runTimeTv.setText("" + Integer.parseInt(onTime));
                } else {
                    RemainingTimeTxt = "Remaining Time";
                    runTimeTxt = "Run Time";
                    runTimeTv.setText(onTime);
                }

                remainingTimeTxtTv.setText(RemainingTimeTxt);
                runTimeTextTv.setText(runTimeTxt);

                break;

//-------------------------------- Case 3--------------------------------------------------------------
            case "3":

                // With start control "MM", run_time is split as "on-off": index 1 goes to the run
                // view and index 0 to the remaining view, e.g. "00:05-00:30" shows run "00:30" and
                // remaining "00:05".
                if (startControl.equals("MM")) {
                    runTimeTxt = "Run Time";
                    RemainingTimeTxt = "Remaining Time";

                    remainingTimeTxtTv.setText("Remaining Time");
                    runTimeTextTv.setText(runTimeTxt);
                    onTime = runTime.split("-")[0];
                    offTime = runTime.split("-")[1];
                    runTimeTv.setText(offTime);
                    remainingTimeTv.setText(onTime);

                } else {
                    runTimeTxt = "ON Time";
                    RemainingTimeTxt = "OFF Time";
                    remainingTimeTxtTv.setText("OFF Time");
                    runTimeTextTv.setText(runTimeTxt);
                    // Otherwise on_time and off_time are clock times, converted to 12-hour form
                    // unless 24-hour display is enabled.
                    if (!JavaBean.isTwentyFourHoursEnable()) {
                        onTime = GettingData.twentyFourTo12Hours(onTime);
                        offTime = GettingData.twentyFourTo12Hours(offTime);
                    }

                    runTimeTv.setText(onTime);
                    remainingTimeTv.setText(offTime);
                }

                break;

//-------------------------------- Case 4--------------------------------------------------------------

            case "4":

                if (nextTimerFerFlag == 1) {       //Next timer
                    // For next timers a timer_mode_type of "0" shows on_time as a set value with
                    // its colons removed, e.g. "12:34" becomes "1234".
                    if (timerModeTypeValue.equals("0")) {
                        runTimeTextTv.setText("Set Value");
                        runTimeTv.setText(onTime.replace(":", ""));
                    } else {
                        runTimeTextTv.setText("Start Time");
                        runTimeTv.setText(onTime);
                    }
                    remainingTimeTxtTv.setText("Start Date");
                    // The one on_date value compared here shows "Yet to Start" instead of the
                    // date.
                    if (ferNext.equals("2099-01-01")) {
                        remainingTimeTv.setText("Yet to Start");
                    } else {
                        remainingTimeTv.setText(ferNext);
                    }
                } else {                        // Current or previous timer
                    // For current and previous timers timer_mode_type is a dash-separated value
                    // whose third field (index 2) decides, e.g. "x-y-0" shows "Set Value".
                    if ((timerModeTypeValue.split("-")[2]).equals("0")) {
                        runTimeTextTv.setText("Set Value");
                        runTimeTv.setText(onTime.replace(":", ""));
                    } else {
                        runTimeTextTv.setText("Start Time");
                        runTimeTv.setText(onTime);
                    }
                    remainingTimeTxtTv.setText(RemainingTimeTxt);
                }


                break;

//-------------------------------- Case 8--------------------------------------------------------------

            case "8":
            {

                    String offValue, maxValue, runSensor;
                    // Current timers show live values from JavaBean; previous timers use the
                    // stored previous values.
                    boolean isCurrentTimer = clickedWhichTimer.equals("currentTimer");
                    if (isCurrentTimer) {
                        maxValue = JavaBean.getHighValue();
                        offValue = JavaBean.getOffValue();
                    } else {
                        maxValue = JavaBean.getPreviousHighValue();
                        offValue = JavaBean.getPreviousOFFValue();
                    }
                    // Next timers have no runAndRemainingTime, so this case stops before the split
                    // and the values read above are left unused.
                    if (nextTimerFerFlag == 1) break;
                    // run_time here is "remaining-run sensor", e.g. "00:10-00:20" gives remaining
                    // "00:10" and run sensor "00:20".
                    String curRemainingTime =  runAndRemainingTime.split("-")[0];
                    runSensor =  runAndRemainingTime.split("-")[1];
                    // Current and previous timers differ in the empty-value check and label spacing
                    String completedText = isCurrentTimer ? "Remaining Time:\n Completed" : "Remaining Time: \n Completed";

                    // A run sensor of "00:00" puts the current value in the remaining slot and the
                    // off value in the run slot, and hides both run views when the off value is
                    // "0".
                    if (runSensor.equals("00:00")){
                        if (offValue.equals("0")) {
                            runTimeTextTv.setVisibility(View.GONE);
                            runTimeTv.setVisibility(View.GONE);
                        }else{
                            runTimeTextTv.setVisibility(View.VISIBLE);
                            runTimeTv.setVisibility(View.VISIBLE);
                            runTimeTextTv.setText("Off Value:");
                            runTimeTv.setText(offValue);
                        }
                        remainingTimeTxtTv.setText("Current Value:");
                        remainingTimeTv.setText(maxValue);

                    }else if (offValue.equals("0") || (!isCurrentTimer && (offValue.equals("") || offValue.isEmpty()))) {
                        // Only the run label is hidden; the run value view and the remaining label
                        // are reused to show the current value and the run time.
                        runTimeTextTv.setVisibility(View.GONE);
                        runTimeTv.setText("Current Value: " + maxValue);
                        remainingTimeTxtTv.setText("Run Time: " + runSensor);
                        if (timerCompleted.equals("1")) {
                            remainingTimeTv.setText(completedText);
                        } else {
                            remainingTimeTv.setText("Remaining Time: " + curRemainingTime);
                        }
                    } else {
                        runTimeTextTv.setVisibility(View.VISIBLE);
                        runTimeTv.setText("Current Value: " + maxValue);
                        remainingTimeTxtTv.setText("Run Time: " + runSensor);
                        runTimeTextTv.setText((isCurrentTimer ? "Off Value:" : "Off Value: ") + offValue);
                        if (timerCompleted.equals("1")) {
                            remainingTimeTv.setText(completedText);
                        } else {
                            remainingTimeTv.setText("Remaining Time: " + curRemainingTime);
                        }
                    }

                break;
            }
//-------------------------------- Case 9--------------------------------------------------------------

            case "9":
            {

                    String offValue, maxValue, runSensor;
                    if (clickedWhichTimer.equals("currentTimer")) {
                        maxValue = JavaBean.getHighValue();
                        offValue = JavaBean.getOffValue();
                    } else {
                        maxValue = JavaBean.getPreviousHighValue();
                        offValue = JavaBean.getPreviousOFFValue();
                    }
                    if (nextTimerFerFlag == 1) break;
                    String curRemainingTime =  runAndRemainingTime.split("-")[0];
                    runSensor =  runAndRemainingTime.split("-")[1];

                    // This is the flow version of case "8": a run sensor of "000000" selects the
                    // current-value layout, and there is no empty-off-value check.
                    if (runSensor.equals("000000")){
                        if (offValue.equals("0")) {
                            runTimeTextTv.setVisibility(View.GONE);
                            runTimeTv.setVisibility(View.GONE);
                        }else{
                            runTimeTextTv.setVisibility(View.VISIBLE);
                            runTimeTv.setVisibility(View.VISIBLE);
                            runTimeTextTv.setText("Off Value:");
                            runTimeTv.setText(offValue);
                        }
                        remainingTimeTxtTv.setText("Current Value:");
                        remainingTimeTv.setText(maxValue);

                    }else if (offValue.equals("0")) {
                        runTimeTextTv.setVisibility(View.GONE);
                        runTimeTv.setText("Current Value: " + maxValue);

                        remainingTimeTxtTv.setText("Run Flow: " + runSensor);
                        if (timerCompleted.equals("1")) {
                            remainingTimeTv.setText("Remaining Flow: \n Completed");
                        } else {
                            remainingTimeTv.setText("Remaining Flow: " + curRemainingTime);
                        }
                    } else {
                        runTimeTextTv.setVisibility(View.VISIBLE);
                        runTimeTv.setText("Current Value: " + maxValue);

                        remainingTimeTxtTv.setText("Run Flow: " + runSensor);
                        runTimeTextTv.setText("Off Value: " + offValue);
                        if (timerCompleted.equals("1")) {
                            remainingTimeTv.setText("Remaining Flow: \n Completed");
                        } else {
                            remainingTimeTv.setText("Remaining Flow: " + curRemainingTime);
                        }
                    }

                break;
            }
//--------------------------------default------------------------------------------
            default:
                // A pair with no colon anywhere is read as flow, so the flow labels are set and
                // kept in the fields.
                if (!runAndRemainingTime.contains(":")) {
                    RemainingTimeTxt = "Remaining Flow";
                    runTimeTxt = "Run Flow";
                }

                // The pair is split as "remaining-run", e.g. "00:10-00:50" shows run "00:50" and
                // remaining "00:10" unless completed is "1".
                String remainingTime = runAndRemainingTime.split("-")[0];
                String runTime = runAndRemainingTime.split("-")[1];
                remainingTimeTxtTv.setText(RemainingTimeTxt);
                runTimeTextTv.setText(runTimeTxt);
                runTimeTv.setText(runTime);
                if (timerCompleted.equals("1")) {
                    remainingTimeTv.setText(completedTxt);
                } else {
                    remainingTimeTv.setText(remainingTime);
                }
                break;
        }
    }

    // ------------------------------------removeDuplicateValue--------------------------------------
    private void removeDuplicateValue() {
        // The TreeSet sorts ascending and drops repeats, e.g. [5, 2, 5] becomes [2, 5], and the
        // result is copied back into the same list.
        TreeSet<Integer> ts = new TreeSet<>(arrayList);
        arrayList.clear();
        arrayList.addAll(ts);

        // The three fault categories are merged so each current-ON valve needs only one scan.
        ArrayList<String> list = new ArrayList<>();
        list.addAll(reslCommErrValve);
        list.addAll(reslNotONValves);
        list.addAll(reslNotOFFValves);

        // Removes any current-ON valve that also appears in a fault list; after a removal, i--
        // makes the loop recheck the element shifted into slot i, e.g. ON [1,2,3] with not-ON [2]
        // leaves [1,3]. On an index error the scan restarts from 0.
        for (int i = 0; i < reslCurONVal.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                try {
                    if (reslCurONVal.get(i).equals(list.get(j))) {
                        reslCurONVal.remove(i);
                        i--;
                        break;
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    i = 0;
                }


            }
        }
    }

    // ------------------------------------home button-------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity, and the superclass still receives the event.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    //------------------------------------load Fragment---------------------------------------------

    private void loadFragment(Fragment fragment) {
        //load Fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace swaps out whatever fragment is in frameLayout; commit only schedules the
        // transaction, which runs later on the main thread.
        ft.replace(R.id.frameLayout, fragment);
        ft.commit();
    }
}
