/*
 * Binds each JSON timer-log record to a RecyclerView card that shows the record's mode, valves,
 * run and set values, fertiliser litres and who switched it on or off. onBindViewHolder reads one
 * record and chooses a layout from the timer name: manual, backwash and sensor cards, OFFTimer
 * cards, or any other card, which setTimeAndFlow lays out by timer_mode. The helpers turn codes
 * into names through GettingData and JavaBean. Per-record values such as the tank list, low/high
 * limits, the pH/EC flag, the parsed fertiliser counters and runFlowFlag live in instance fields,
 * so the helpers are only valid inside the bind that filled them. Buttons on the card open graph
 * screens covering the record's start-to-sync window.
 */
package syrorel.dconproject.logReport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw adapter over a JSONArray with one card per element; it holds the caller's array reference,
 * so onBindViewHolder casts each holder to TimerLogViewHolder itself.
 */
class TimerLogAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The empty initial array is replaced by the constructor argument, and getItemCount and every
     * bind read whichever array is held.
     */
    private JSONArray jsonArray = new JSONArray();
    /**
     * Scratch lists cleared and refilled on every bind from ferti_tank, ferti_start and ferti_end;
     * fertigationCalculation reads entry i of all three together.
     */
    private ArrayList<String> tankNumArrayList = new ArrayList<>();
    private ArrayList<String> fertiStartArrayList = new ArrayList<>();
    private ArrayList<String> fertiEndArrayList = new ArrayList<>();
    /**
     * Each layout branch sets this to 1 for flow-based cards and 0 for time-based ones, and it is
     * read after the branch to decide whether the separate run-flow line is shown; as a field it
     * keeps its last value wherever a branch does not assign it.
     */
    int runFlowFlag = 0;
    /**
     * Copied from the current record so setTimeAndFlow and fertigationCalculation can use them
     * without extra parameters; they hold the values of the most recent bind only.
     */
    String tankNum,low,high;
    String phecEnable=null;
    /**
     * Read once at construction, so a changed preference takes effect only for a new adapter; the
     * run-flow line needs it to contain "Enabled".
     */
    private String flowMeterED;

    TimerLogAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        String unitID=JavaBean.getUnitId();
        // Settings are kept per unit: the key is the unit id followed by "FlowMeter", with
        // "Disabled" used when the unit has none stored.
        SharedPreferences smsDetailsPref = context.getSharedPreferences("LoginFile", 0);
        flowMeterED = smsDetailsPref.getString(unitID+"FlowMeter", "Disabled");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false leaves attaching the view to RecyclerView, which adds it to the parent
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.timer_log_card_view,parent,false);
        return new TimerLogViewHolder(view);
    }
    String modeName;

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any missing key makes getString throw JSONException, which skips the rest of this bind;
        // views set before that keep their new values and the rest keep whatever the recycled
        // holder showed.
        try {

            TimerLogViewHolder timerLogViewHolder = (TimerLogViewHolder) holder;
            // Hidden first because holders are reused; it is shown again only when this record
            // carries control codes other than MM, TM, "null" or empty.
            timerLogViewHolder.lastControlLayout.setVisibility(View.GONE);

            // The code treats the text "null" as an absent value, which is why many checks below
            // compare against "null" instead of testing for a missing key.
            String dt = jsonArray.getJSONObject(position).getString("dt");
            String last_sync = jsonArray.getJSONObject(position).getString("last_sync");
            low = jsonArray.getJSONObject(position).getString("on_time");
            high = jsonArray.getJSONObject(position).getString("off_time");
            String timerMode = jsonArray.getJSONObject(position).getString("timer_mode");
            String timerName = jsonArray.getJSONObject(position).getString("timer_name");
            String onValves = jsonArray.getJSONObject(position).getString("on_valves");
            String valveCommError = jsonArray.getJSONObject(position).getString("valve_comm_error");
            String valveNotOn = jsonArray.getJSONObject(position).getString("valve_not_on");
            String valveNotOff = jsonArray.getJSONObject(position).getString("valve_not_off");
            String runTime = jsonArray.getJSONObject(position).getString("run_time");
            String flowStart = jsonArray.getJSONObject(position).getString("flow_start");
            String flowEnd = jsonArray.getJSONObject(position).getString("flow_end");
            String completed = jsonArray.getJSONObject(position).getString("completed");
            tankNum = jsonArray.getJSONObject(position).getString("ferti_tank");
            String fertiStart = jsonArray.getJSONObject(position).getString("ferti_start");
            String fertiEnd = jsonArray.getJSONObject(position).getString("ferti_end");
            phecEnable = jsonArray.getJSONObject(position).getString("phec_enable");

            // end_control is read only when start_control exists. The control line appears when
            // either code falls outside MM, TM, "null" and empty; for example start "R3" with end
            // "TM" shows "ON by - Admin 3" and "OFF by - Timer Mode" unless the users list names
            // A3.
            if (jsonArray.getJSONObject(position).has("start_control")) {
                String sCT = jsonArray.getJSONObject(position).getString("start_control");
                String eCT = jsonArray.getJSONObject(position).getString("end_control");

                if (!(sCT.equals("MM") || sCT.equals("TM") || sCT.equals("null") || sCT.equals(""))
                        || !(eCT.equals("MM") || eCT.equals("TM") || eCT.equals("null") || eCT.equals(""))) {

                    // A leading R on the start code and a leading U on the end code are both
                    // turned into A, so they resolve through the same Admin entries in
                    // lastControlBy; "R3" becomes "A3" and "U5" becomes "A5".
                    if (!sCT.isEmpty() && sCT.charAt(0) == 'R') {
                        StringBuilder sb = new StringBuilder(sCT);
                        sb.setCharAt(0, 'A');
                        sCT = sb.toString();
                    }
                    if (!eCT.isEmpty() && eCT.charAt(0) == 'U') {
                        StringBuilder sb = new StringBuilder(eCT);
                        sb.setCharAt(0, 'A');
                        eCT = sb.toString();
                    }

                    String lastControl = "ON by - " + lastControlBy(sCT);
                    if (!eCT.equals("null")) {
                        lastControl += "\nOFF by - " + lastControlBy(eCT);
                    }

                    timerLogViewHolder.lastControlLayout.setVisibility(View.VISIBLE);
                    timerLogViewHolder.lastControlTV.setText(lastControl);
                }
            }

            // The lists are shared fields, so without clearing them, tanks and counters from
            // earlier cards would pile up in this card's litres.
            tankNumArrayList.clear();
            fertiStartArrayList.clear();
            fertiEndArrayList.clear();

            // Zero entries in the dash-separated tank list are dropped, so "2-0-3" yields tanks 2
            // and 3, while the start and end counter lists are copied whole.
            if (!tankNum.equals("null")) {

                String[] tankNA = tankNum.split("-");

                for (String s : tankNA) {
                    if (!s.equals("0"))
                        tankNumArrayList.add(s);
                }

                // ferti_end is split whenever ferti_start is present; both lists are filled only
                // when a tank list exists.
                if (!fertiStart.equals("null")) {
                    String[] ferStart = fertiStart.split("-");
                    String[] ferEnd = fertiEnd.split("-");

                    fertiStartArrayList.addAll(Arrays.asList(ferStart));
                    fertiEndArrayList.addAll(Arrays.asList(ferEnd));
                }
            }

            // Label from timer_mode, overwritten later for manual, backwash and sensor cards by
            // the timer name itself.
            String timerModeTv = modeTypeName(timerMode, tankNum, timerName);
            String onValvesData = valveData(onValves);
            String errorValvesData = valveData(valveCommError);
            String notOnValvesData = valveData(valveNotOn);
            String notOffValvesData = valveData(valveNotOff);
            timerLogViewHolder.dateTimeTv.setText(dt);
            timerLogViewHolder.modeTypeTv.setText(timerModeTv);
            String gNT = "Group Name - " + timerName;
            timerLogViewHolder.groupNameTv.setText(gNT);
            String remainingTime;
            // run_time is "first-second"; a colon marks clock times, otherwise both halves are
            // integers. For example "06:30-08:15" gives a span of 1 hour 45 minutes, and "100-250"
            // gives "150".
            if (runTime.contains(":")) {
                remainingTime = setTimeRemainingTimeDiff(runTime);
            } else {
                int startTime = Integer.parseInt(runTime.split("-")[0]);
                int endTime = Integer.parseInt(runTime.split("-")[1]);
                int time1 = endTime - startTime;
                remainingTime = String.valueOf(time1);
            }

            // The second half is the configured target and is shown as the set time or set flow.
            String setTime = runTime.split("-")[1];
            timerLogViewHolder.groupNameLayout.setVisibility(View.GONE);

            // Manual, backwash and sensor cards show all four valve lists and the timer name as
            // the mode, then choose the time or flow layout by whether the computed run value
            // contains a colon.
            if (timerName.contains("Manual Mode") || timerName.contains("Backwash") || timerName.equals("Sensor Mode")) {
                setValveNameTv(timerLogViewHolder.onValvesTv, onValvesData, "ON Valves : ");
                setValveNameTv(timerLogViewHolder.errorValvesTv, errorValvesData, "Error Valves : ");
                setValveNameTv(timerLogViewHolder.notOnValvesTv, notOnValvesData, "Not ON Valves : ");
                setValveNameTv(timerLogViewHolder.notOFFValveTv, notOffValvesData, "Not OFF Valves : ");

                timerLogViewHolder.offTimeView.setVisibility(View.VISIBLE);
                timerLogViewHolder.modeTypeTv.setText(timerName);
                timerLogViewHolder.groupNameLayout.setVisibility(View.GONE);
                timerLogViewHolder.tankNameTV.setVisibility(View.GONE);

                timerLogViewHolder.lineGraphLL.setVisibility(View.GONE);

                // Manual mode, Backwash and Sensor Mode: time or flow based
                if (remainingTime.contains(":")) {
                    // A time-based card keeps the flag at 0 so the flow-meter line below can still
                    // report litres for it.
                    runFlowFlag = 0;
                    String runTimeT = "Run Time\n" + remainingTime;
                    String setTimeT = "Set Time\n" + setTime;
                    if (completed.equals("1"))
                        runTimeT= "Run Time\nCompleted";

                    timerLogViewHolder.remainingTimeTv.setText(runTimeT);
                    timerLogViewHolder.setTimeTv.setText(setTimeT);

                    timerLogViewHolder.timerLinearLayout.setVisibility(View.VISIBLE);
                    timerLogViewHolder.flowLinearLayout.setVisibility(View.GONE);
                } else {
                    // Flow-based card: flag 1 keeps the separate run-flow line hidden, since the
                    // card already shows its flows.
                    runFlowFlag = 1;
                    String setFlowT = "Set Flow\n" + setTime;
                    String runFlowt = "Run Flow\n" + remainingTime;
                    if (completed.equals("1"))
                        runFlowt= "Run Flow\nCompleted";

                    timerLogViewHolder.RemainingFlowTv.setText(runFlowt);
                    timerLogViewHolder.setFlowTv.setText(setFlowT);

                    timerLogViewHolder.flowLinearLayout.setVisibility(View.VISIBLE);
                    timerLogViewHolder.timerLinearLayout.setVisibility(View.GONE);
                }
            } else if (timerName.contains("OFFTimer")) {
                // OFFTimer
                timerLogViewHolder.onValvesTv.setVisibility(View.GONE);
                // OFFTimer cards show only run and set time, with no valves, tanks or graphs.
                timerLogViewHolder.errorValvesTv.setVisibility(View.GONE);
                timerLogViewHolder.notOnValvesTv.setVisibility(View.GONE);
                timerLogViewHolder.notOFFValveTv.setVisibility(View.GONE);
                timerLogViewHolder.offTimeView.setVisibility(View.GONE);
                timerLogViewHolder.groupNameLayout.setVisibility(View.GONE);
                String runTimeOff = "Run Time\n" + remainingTime;
                if (completed.equals("1"))
                    runTimeOff= "Run Time -\nCompleted";
                timerLogViewHolder.remainingTimeTv.setText(runTimeOff);
                String setTimeOff = "Set Time\n" + runTime.split("-")[1];
                timerLogViewHolder.setTimeTv.setText(setTimeOff);
                timerLogViewHolder.timerLinearLayout.setVisibility(View.VISIBLE);
                timerLogViewHolder.flowLinearLayout.setVisibility(View.GONE);
                timerLogViewHolder.tankNameTV.setVisibility(View.GONE);
                timerLogViewHolder.lineGraphLL.setVisibility(View.GONE);
            } else {
                setValveNameTv(timerLogViewHolder.onValvesTv, onValvesData, "ON Valves : ");
                setValveNameTv(timerLogViewHolder.errorValvesTv, errorValvesData, "Error Valves : ");
                setValveNameTv(timerLogViewHolder.notOnValvesTv, notOnValvesData, "Not ON Valves : ");
                setValveNameTv(timerLogViewHolder.notOFFValveTv, notOffValvesData, "Not OFF Valves : ");

                timerLogViewHolder.offTimeView.setVisibility(View.VISIBLE);
                timerLogViewHolder.groupNameLayout.setVisibility(View.VISIBLE);
                // Every other timer is laid out by timer_mode in setTimeAndFlow, which also sets
                // runFlowFlag before the check below reads it.
                setTimeAndFlow(timerMode, runTime, timerLogViewHolder, timerName, completed, remainingTime, dt, last_sync);
            }

            // The run-flow line needs a flow meter enabled for the unit, a card that is not an
            // OFFTimer and a time-based layout; it shows flow_end minus flow_start, so 1200 and
            // 1450 give "Run Flow:250".
            if (flowMeterED.contains("Enabled") && !timerName.contains("OFFTimer")) {

                if (runFlowFlag == 0) {
                    int rFlow = Integer.parseInt(flowEnd) - Integer.parseInt(flowStart);
                    timerLogViewHolder.flowremaingLL.setVisibility(View.VISIBLE);
                    timerLogViewHolder.runflowIV.setVisibility(View.VISIBLE);
                    timerLogViewHolder.flowremaingTv.setVisibility(View.VISIBLE);
                    String rF = "Run Flow:" + rFlow;
                    timerLogViewHolder.flowremaingTv.setText(rF);
                } else {
                    timerLogViewHolder.flowremaingLL.setVisibility(View.GONE);
                }
            }else {
                timerLogViewHolder.flowremaingLL.setVisibility(View.GONE);
            }

            // The pressure graph button is offered when pressure or flow logging is enabled,
            // except on a card whose timer name is exactly OFFTimer.
            if(JavaBean.getPressureEnabled().equals("1") || JavaBean.getFlowEnabled().equals("1")){
               timerLogViewHolder.pressureGraphLL.setVisibility(View.VISIBLE);

               if(timerName.equals("OFFTimer")){
                   timerLogViewHolder.pressureGraphLL.setVisibility(View.GONE);
               }

            }else {
                timerLogViewHolder.pressureGraphLL.setVisibility(View.GONE);
            }

            // The listener is set again on each bind so that a recycled card opens the graph for
            // the record it now shows, using dt and last_sync as the window.
            timerLogViewHolder.pressurelineGraphBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Context context = view.getContext();
                    Intent intent = new Intent(context, PressureLineGraph.class);
                    intent.putExtra("fromDate",dt);// TimerLog report screen
                    intent.putExtra("toDate",last_sync);// TimerLog report screen

                    intent.putExtra("timerName",timerName);// TimerLog report screen
                    context.startActivity(intent);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses both halves of run_time as HH:mm on the same day and splits the difference into hours
     * and minutes. For example "06:30-08:15" is 105 minutes, giving hours 1 and min 45. If the end
     * comes before the start, both parts come out negative, and a parse failure returns "00:00".
     */
    private String setTimeRemainingTimeDiff(String runTime) {
        // "HH:mm" is a 24-hour pattern and parses only the clock part of each half.
        DateFormat format = new SimpleDateFormat("HH:mm");
        try {

            String startTime = runTime.split("-")[0];
            String endTime = runTime.split("-")[1];

            Date date1 = format.parse(startTime);
            Date date2 = format.parse(endTime);
            long difference = date2.getTime() - date1.getTime();
            long hours = difference / (1000 * 60 * 60);
            long min = difference % (1000 * 60 * 60) / (1000 * 60);

            return GettingData.numberFormatTwo((int) hours) + ":" + GettingData.numberFormatTwo((int) min);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "00:00";
    }

    /**
     * Lays out the time and flow section by timer_mode for cards that are not manual, backwash,
     * sensor or OFFTimer. It relies on tankNum, low, high, phecEnable and the tank lists filled
     * earlier in the same bind, and it only catches a run_time that has no second half.
     */
    private void setTimeAndFlow(String timerType, String runTime, TimerLogViewHolder timerLogViewHolder,String timerName,String completed,String remainingTime,final String dateTime,final String last_sync) {
        try {
            // Types 1 and 5 are time based; only type 1 with a tank gets the fertigation view with
            // litres per tank.
            if (timerType.equals("1") || timerType.equals("5")) {
                if (timerType.equals("1") && !tankNum.equals("null")) {

                    runFlowFlag=0;
                    String setTimeTV = "Set Time -\n" + runTime.split("-")[1];
                    String runTimeTV = "Run Time -\n" + remainingTime;
                    if (completed.equals("1"))
                        runTimeTV= "Run Time -\nCompleted";
                    timerLogViewHolder.setTimeTv.setText(setTimeTV);
                    timerLogViewHolder.remainingTimeTv.setText(runTimeTV);
                    timerLogViewHolder.tankNameTV.setVisibility(View.VISIBLE );
                    timerLogViewHolder.timerLinearLayout.setVisibility(View.VISIBLE);
                    fertigationCalculation(timerLogViewHolder);
                    timerLogViewHolder.flowLinearLayout.setVisibility(View.GONE);


                    // The pH/EC graph button appears only when the record's phec_enable contains
                    // 1.
                    if(phecEnable.contains("1")) {
                        timerLogViewHolder.lineGraphLL.setVisibility(View.VISIBLE);
                    }else {
                        timerLogViewHolder.lineGraphLL.setVisibility(View.GONE);
                    }

                    // The listener runs after this call returns, so the window bounds are captured
                    // from the final parameters dateTime and last_sync.
                    timerLogViewHolder.lineGraphBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Context context = view.getContext();
                            Intent intent = new Intent(context, LineGraphDisplay.class);
                            intent.putExtra("fromDate",dateTime);// TimerLog report screen
                            intent.putExtra("toDate",last_sync);// TimerLog report screen
                            context.startActivity(intent);
                        }
                    });

                } else {
                    // Plain cyclic timer: the set and run labels are written only when run_time
                    // holds clock times.
                    runFlowFlag=0;
                    String timer = runTime;
                    String[] timeArray = timer.split("-");
                    if (timeArray[0].contains(":")) {
                        String timerActual = "Set Time -" + "\n" + timeArray[1];
                        String runtimeTv = "Run Time -" + "\n" + remainingTime;
                        if (completed.equals("1"))
                            runtimeTv= "Run Time -\nCompleted";
                        timerLogViewHolder.setTimeTv.setText(timerActual);
                        timerLogViewHolder.remainingTimeTv.setText(runtimeTv);
                    }
                    timerLogViewHolder.timerLinearLayout.setVisibility(View.VISIBLE);
                    timerLogViewHolder.flowLinearLayout.setVisibility(View.GONE);
                    timerLogViewHolder.tankNameTV.setVisibility(View.GONE);
                    timerLogViewHolder.lineGraphLL.setVisibility(View.GONE);
                }
            }
            // Types 2 and 6 are flow based; the flow section is filled only when run_time holds
            // plain numbers, and the time section is then hidden unless the timer name is exactly
            // OFFTimer.
            if (timerType.equals("2") || timerType.equals("6")) {

                String timerFlow = runTime;
                String[] timeArray = timerFlow.split("-");
                if (!timeArray[0].contains(":")) {

                    timerLogViewHolder.flowLinearLayout.setVisibility(View.VISIBLE);
                    runFlowFlag=1;
                    String setflowActual = "Set Flow -" + "\n" + timeArray[1];
                    String runflowTv = "Run Flow - \n" + remainingTime;
                    if (completed.equals("1"))
                        runflowTv= "Run Flow - \nCompleted";
                    timerLogViewHolder.RemainingFlowTv.setText(runflowTv);
                    timerLogViewHolder.setFlowTv.setText(setflowActual);

                    if (!timerName.equals("OFFTimer"))
                        timerLogViewHolder.timerLinearLayout.setVisibility(View.GONE);

                }
                timerLogViewHolder.tankNameTV.setVisibility(View.GONE);

                timerLogViewHolder.lineGraphLL.setVisibility(View.GONE);
            }
            // Real time mode shows the two halves as they are, as ON and OFF clock times:
            // "06:00-07:30" gives ON 06:00 and OFF 07:30.
            if (timerType.equals("3")) {
                runFlowFlag=0;
                String realTime = runTime;
                String[] realTimeArray = realTime.split("-");
                if (realTimeArray[0].contains(":")) {
                    String runTimeActual = "ON Time -" + "\n" + realTimeArray[0];
                    String remainTime = "OFF Time -" + "\n" + realTimeArray[1];

                    timerLogViewHolder.setTimeTv.setText(runTimeActual);
                    timerLogViewHolder.remainingTimeTv.setText(remainTime);
                }
                timerLogViewHolder.flowLinearLayout.setVisibility(View.GONE);
                timerLogViewHolder.tankNameTV.setVisibility(View.GONE);
                timerLogViewHolder.lineGraphLL.setVisibility(View.GONE);
            }
            // Fertigation always shows set and run time and tries the litres line;
            // fertigationCalculation hides it when there are no tanks or counters.
            if (timerType.equals("4")) {
                runFlowFlag=0;
                String fertilization = runTime;
                String[] fertilizationArray = fertilization.split("-");
                String fertTimerActual = "Set Time -" + "\n" + fertilizationArray[1];
                String runTimeTv = "Run Time -" + "\n" + remainingTime;
                if (completed.equals("1"))
                    runTimeTv= "Run Time -\nCompleted";
                timerLogViewHolder.setTimeTv.setText(fertTimerActual);
                timerLogViewHolder.remainingTimeTv.setText(runTimeTv);
                timerLogViewHolder.tankNameTV.setVisibility(View.VISIBLE);
                timerLogViewHolder.timerLinearLayout.setVisibility(View.VISIBLE);
                fertigationCalculation(timerLogViewHolder);
                timerLogViewHolder.flowLinearLayout.setVisibility(View.GONE);

                if(phecEnable.contains("1")) {
                    timerLogViewHolder.lineGraphLL.setVisibility(View.VISIBLE);
                }else {
                    timerLogViewHolder.lineGraphLL.setVisibility(View.GONE);
                }

                timerLogViewHolder.lineGraphBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Context context = view.getContext();
                        Intent intent = new Intent(context, LineGraphDisplay.class);
                        intent.putExtra("fromDate",dateTime);// TimerLog report screen
                        intent.putExtra("toDate",last_sync);// TimerLog report screen
                        context.startActivity(intent);
                    }
                });

            }else if (timerType.equals("8")) {
                // Autonomous time-based mode puts the low and high limits into the flow text
                // views. Here the second half of run_time is the total and the first half is the
                // time left, so a first half of "00:00" reads as Completed.
                runFlowFlag=1;

                String realTime = runTime;
                String[] splitTime = realTime.split("-");

                String lowTV = "Low : " + low;
                timerLogViewHolder.setFlowTv.setText(lowTV);

                String highTV = "High : " + high;
                timerLogViewHolder.RemainingFlowTv.setText(highTV);
                String totalTimeTV = "Total Time -" + "\n" + splitTime[1];
                timerLogViewHolder.setTimeTv.setText(totalTimeTV);
                String remainingTimeTv = "Remaining Time -" + "\n" + splitTime[0];
                if (splitTime[0].equals("00:00"))
                    remainingTimeTv= "Remaining Time -\nCompleted";
                timerLogViewHolder.remainingTimeTv.setText(remainingTimeTv);

                timerLogViewHolder.tankNameTV.setVisibility(View.GONE);

                timerLogViewHolder.runflowIV.setVisibility(View.GONE);
                timerLogViewHolder.flowremaingTv.setVisibility(View.GONE);
                timerLogViewHolder.lineGraphLL.setVisibility(View.GONE);
            }else if (timerType.equals("9")) {
                // Flow-based form of type 8; the regex 0+ counts any run of zeros, such as "0" or
                // "000", as completed.
                runFlowFlag=1;

                String realTime = runTime;
                String[] splitTime = realTime.split("-");

                String lowTV = "Low : " + low;
                timerLogViewHolder.setFlowTv.setText(lowTV);

                String highTV = "High : " + high;
                timerLogViewHolder.RemainingFlowTv.setText(highTV);

                String totalfLOW = "Total Flow -" + "\n" + splitTime[1];
                timerLogViewHolder.setTimeTv.setText(totalfLOW);
                String remainingfLOW = "Remaining Flow -" + "\n" + splitTime[0];
                if (splitTime[0].matches("0+"))
                    remainingfLOW= "Remaining Flow -\nCompleted";
                timerLogViewHolder.remainingTimeTv.setText(remainingfLOW);

                timerLogViewHolder.tankNameTV.setVisibility(View.GONE);

                timerLogViewHolder.runflowIV.setVisibility(View.GONE);
                timerLogViewHolder.flowremaingTv.setVisibility(View.GONE);
                timerLogViewHolder.lineGraphLL.setVisibility(View.GONE);
            }
            else {
                timerLogViewHolder.lineGraphLL.setVisibility(View.GONE);
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * For each tank, the start counter minus the end counter is scaled by the injector capacity
     * from GettingData and rounded to whole litres, and a negative count shows 0. For example
     * start 500, end 380 and capacity 0.5 give 120 × 0.5 = 60 Litres.
     */
    private void fertigationCalculation(TimerLogViewHolder holder) {
        if (tankNumArrayList.size() != 0 && fertiStartArrayList.size() != 0) {
            StringBuilder fertiStr = new StringBuilder();
            fertiStr.append("Tanks : ");
            for (int i = 0; i < tankNumArrayList.size(); i++) {
                // The tank name is the part of its valve detail before the first dash.
                String tN = GettingData.getValveDetail(tankNumArrayList.get(i)).split("-")[0];
                int fS = Integer.parseInt(fertiStartArrayList.get(i)) - Integer.parseInt(fertiEndArrayList.get(i));

                int fertiVol;

                if (!(fS < 0)) {
                    double facCapacity = GettingData.getInjectorCapacity(tankNumArrayList.get(i), context);
                    fertiVol = (int) Math.round((double) fS * facCapacity);
                } else {
                    fertiVol=0;
                }
                fertiStr.append(tN).append(" - ").append(fertiVol).append(" Litres, ");
            }
            // Removes the comma of the final ", " so the text ends with "Litres" and a single
            // trailing space.
            fertiStr.deleteCharAt(fertiStr.lastIndexOf(","));
            holder.tankNameTV.setText(fertiStr);

        } else {
            // With no tanks or no counters, both the tank line and the pH/EC graph are hidden.
            holder.tankNameTV.setVisibility(View.GONE);

            /* No LineGraph view */
            holder.lineGraphLL.setVisibility(View.GONE);

        }
    }

    /**
     * Turns a control code into a display name. A matching key in the users JSON, an object of
     * code to an object with "name", wins. Otherwise a fixed table maps known codes, and an
     * unknown code comes back unchanged if shorter than six characters and as an empty string if
     * longer.
     */
    private String lastControlBy(String lC) {
        String usersName = JavaBean.getUsersName();

        // Lookup is skipped when the users list is null or given as "null" or "[]"; a parse
        // failure also falls through to the table.
        if (usersName != null && !usersName.equals("null") && !usersName.equals("[]")) {

            JSONObject usersJson;
            try {
                usersJson = new JSONObject(usersName);

                if (usersJson.has(lC))
                    return usersJson.getJSONObject(lC).getString("name");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    switch (lC) {
        case "A0":
            lC = "Admin 0";
            break;
        case "A1":
            lC = "Admin 1";
            break;
        case "A2":
            lC = "Admin 2";
            break;
        case "A3":
            lC = "Admin 3";
            break;
        case "A4":
            lC = "Admin 4";
            break;
        case "A5":
            lC = "Admin 5";
            break;
        case "A6":
            lC = "Admin 6";
            break;
        case "A7":
            lC = "Admin 7";
            break;
        case "A8":
            lC = "Admin 8";
            break;
        case "A9":
            lC = "Admin 9";
            break;
        case "MM":
            lC = "Manual Mode";
            break;
        case "TM":
            lC = "Timer Mode";
            break;
        case "PWR":
            lC = "Electricity Fail";
            break;
        case "DRY":
            lC = "Dry Run";
            break;
        case "DRR":
            lC = "Dry Run Resume";
            break;
        case "OVR":
            lC = "Overload";
            break;
        case "SR":
            lC = "Server";
            break;
        case "MR":
            lC = "Master";
            break;
        case "PH":
            lC = "Phase Fail";
            break;
        case "PRL":
            lC = "Pressure Low";
            break;
        case "PRH":
            lC = "Pressure High";
            break;
        case "MT":
            lC = "Manual Timer";
            break;
        default:
            if (lC.length() >= 6)
                lC = "";
            break;
    }
        return lC;
    }

    private void isFlowMeterEnabled(TimerLogViewHolder holder, String flowS, String flowE) {
        holder.setFlowTv.setText("Run Flow -");
        String rF = (Integer.parseInt(flowE) - Integer.parseInt(flowS)) + " Litre";
        if (rF.contains("-")) {
            holder.RemainingFlowTv.setText("Invalid");
        } else {
            holder.RemainingFlowTv.setText(rF);
        }
    }

    /**
     * "Empty" is the marker valveData returns when there are no valves; the view is hidden then
     * and shown again otherwise, which reused holders need.
     */
    private static void setValveNameTv(TextView valveName, String valveNameData, String headName) {
        if (valveNameData.equals("Empty")) {
            valveName.setVisibility(View.GONE);
        }else {
            valveName.setVisibility(View.VISIBLE);
            valveName.setText(headName+valveNameData);
        }
    }

    /**
     * Type 1 depends on name and tank. A name containing OFFTimer gives OFFTimer, and a name
     * exactly "Backwash" keeps Backwash. Any other name gives Cyclic Fertigation when ferti_tank
     * is present and Cyclic Timer when it is not, so type 1, tank "2-0" and name "Group A" give
     * Cyclic Fertigation. Unknown types give an empty label.
     */
    private static String modeTypeName(String modeTypeN, String tankNum, String timerName) {
        String modeType;
        switch (modeTypeN) {
            case "1":
                modeType = "Backwash";
                if (!tankNum.equals("null")) {
                    if (timerName.contains("OFFTimer"))
                        modeType = "OFFTimer";
                    else if (!timerName.equals("Backwash"))
                        modeType = "Cyclic Fertigation";
                } else if (timerName.contains("OFFTimer")) {
                    modeType = "OFFTimer";
                } else {
                    if (!timerName.equals("Backwash"))
                        modeType = "Cyclic Timer";
                }
                break;
            case "2":
                modeType = "Cyclic Flow";
                break;
            case "3":
                modeType = "Real Time";
                break;
            case "4":
                modeType = "Fertigation";
                break;
            case "5":
                modeType = "Cyclic Timer Sensor";
                break;
            case "6":
                modeType = "Cyclic Flow Sensor";
                break;
            case "8":
                modeType = "Autonomous Sensor Time Based";
                break;
            case "9":
                modeType = "Autonomous Sensor Flow Based";
                break;
            default:
                modeType = "";
                break;
        }
        return modeType;
    }

    /**
     * Turns a valve field into a comma list of valve names, or "Empty" for "null", an empty string
     * or ten zero groups. GettingData.getValvesNum gives dash-separated valve numbers, and each
     * non-blank one is named by the part of its detail before the first dash.
     */
    private static String valveData(String valves) {
        String valvesName;
        if ((!valves.equals("0-0-0-0-0-0-0-0-0-0") && !valves.equals("null") && !valves.equals(""))) {

            String valveN = GettingData.getValvesNum(valves);
            String[] valveNArray = valveN.split("-");

            StringBuilder valveName = new StringBuilder();
            for (String vN : valveNArray) {
                if (!vN.equals("") && !vN.equals("null")) {
                    String v = GettingData.getValveDetail(vN).split("-")[0];
                    valveName.append(v).append(",");
                }
            }
            // Drops the comma appended after the last name.
            valveName.deleteCharAt(valveName.length() - 1);

            valvesName = valveName.toString();
        } else
            valvesName = "Empty";
        return valvesName;
    }

    @Override
    public int getItemCount() {
        // One card per array element, counted afresh on each call.
        return jsonArray.length();
    }
}
