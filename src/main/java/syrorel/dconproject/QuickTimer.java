/*
 * Lets the user start one timer of a chosen mode on demand, with a run time or flow no larger than
 * the value stored for that timer. The intent carries the mode key and a JSON reply. setupResponse
 * fills the spinner with the timers whose status is 1 or 2. Each spinner pick runs
 * selectedTimerData, which loads the stored value into the edit text and the timer's valves into
 * timerValveListArray, and then adapter rebuilds the grid from that list. The send menu item
 * checks the entered value against runTime, builds an ET command and, once the user confirms in a
 * dialog, publishes it over MQTT and closes the screen.
 */
package syrorel.dconproject;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickTimer extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Spinner listTimerName;
    EditText quickRunTimeET;
    TextView runtimeTextTv;
    /**
     * runTime holds the stored on_time of the selected timer, either an hh:mm string or a plain
     * number, and is the upper bound that sendIconClick checks; selectedTimer stays null until the
     * spinner reports a selection.
     */
    String runTime, clickedMode, selectedGroupName, selectedTimer, timerResponse;
    private RecyclerView recyclerView;
    /**
     * timerNumList and groupNameList are filled in step, so one spinner position points at the
     * same timer in both; timerValveListArray is a single list object that is cleared and refilled
     * on each selection and shared with every new adapter.
     */
    ArrayList<String> timerNumList, groupNameList, timerValveListArray;
    QuickTimerValveAdapter quickTimerValveAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_timer);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        listTimerName = findViewById(R.id.selectTimerSPID);
        quickRunTimeET = findViewById(R.id.quickRunTimeId);
        runtimeTextTv = findViewById(R.id.quickRunTimeTxtId);
        recyclerView = findViewById(R.id.quickTimerRecyclerID);

        setTitle(JavaBean.getFieldName());
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        GettingData.checkMqttConnectionOnStart(this);

        // Created before setupResponse so that selectedTimerData has a list to clear and fill.
        timerValveListArray = new ArrayList<>();
        // The grid layout is installed once here; later selections only swap the adapter.
        setupLayout();
        setupResponse();
    }


    /**
     * Reads the mode key and the JSON reply from the intent and, only when action is dcon_timer,
     * keeps the timer keys under that mode whose timer_status is 1 or 2. For a mode object where
     * timer 1 has status 1, timer 2 has status 0 and timer 3 has status 2, the spinner shows the
     * group names of timers 1 and 3. A JSON error is only printed, and the spinner may then get no
     * adapter.
     */
    void setupResponse() {
        clickedMode = getIntent().getStringExtra("clickedMode");
        timerResponse = getIntent().getStringExtra("modeTimerResponse");
        try {
            JSONObject responsObject = new JSONObject(timerResponse);
            if (responsObject.getString("action").equals("dcon_timer")) {
                JSONObject jsonObject = responsObject.getJSONObject(clickedMode);
                Iterator iterator = jsonObject.keys();

                timerNumList = new ArrayList<>();
                groupNameList = new ArrayList<>();
                while (iterator.hasNext()) {
                    String timerNum = iterator.next().toString();
                    String groupName = jsonObject.getJSONObject(timerNum).getString("group_name");
                    String timer_status = jsonObject.getJSONObject(timerNum).getString("timer_status");
                    if (timer_status.equals("1") || timer_status.equals("2")) {
                        timerNumList.add(timerNum);
                        groupNameList.add(groupName);
                    }
                }
                // The listener is attached after the adapter, so the spinner's first automatic
                // selection loads position 0.
                adapterSpinner(listTimerName, groupNameList);
                listTimerName.setOnItemSelectedListener(this);
            }

        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
        }


    }

    /**
     * spinner adapter
     */
    private void adapterSpinner(Spinner spinner, ArrayList<String> typeArray) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, typeArray);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
    }

    /**
     * spinner click listener
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Only the timer spinner is handled, and position indexes timerNumList because the spinner
        // adapter was built from groupNameList in the same order.
        switch (adapterView.getId()) {
            case R.id.selectTimerSPID:
                selectedTimer = timerNumList.get(position);
                // The timer data must be loaded before adapter(), because the new adapter reads
                // timerValveListArray as it is filled here.
                selectedTimerData(selectedTimer);
                adapter();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Parses the stored reply again and reads on_time, group_name and valve_details of the chosen
     * timer. An on_time with a colon is treated as hh:mm: the field becomes non-focusable and a
     * click opens a time picker, so "02:30" starts it at hour 2, min 30. Otherwise the value is a
     * number the user may type, shown without leading zeros, so "0045" becomes 45.
     */
    void selectedTimerData(String selectedTimer) {
        try {

            JSONObject responsObject = new JSONObject(timerResponse);
            if (responsObject.getString("action").equals("dcon_timer")) {

                runTime = responsObject.getJSONObject(clickedMode).getJSONObject(selectedTimer).getString("on_time");
                quickRunTimeET.setText(runTime);
                if (runTime.contains(":")) {
                    int hour = Integer.parseInt(runTime.split(":")[0]);
                    int min = Integer.parseInt(runTime.split(":")[1]);
                    quickRunTimeET.setFocusable(false);
                    timePickerETClick(hour, min, quickRunTimeET);
                } else {
                    quickRunTimeET.setFocusableInTouchMode(true);
                    int data = Integer.parseInt(runTime);
                    quickRunTimeET.setText("" + data);
                }

                selectedGroupName = responsObject.getJSONObject(clickedMode).getJSONObject(selectedTimer).getString("group_name");

                String valveDetails = responsObject.getJSONObject(clickedMode).getJSONObject(selectedTimer).getString("valve_details");

                // Mode 2 timers other than Backwash are labelled as a flow instead of a time.
                if (clickedMode.equals("2") && !selectedGroupName.equals("Backwash")) {
                    runtimeTextTv.setText("Run Flow");
                } else {
                    runtimeTextTv.setText("Run Time");
                }

                // The valves arrive as one dash-separated string from GettingData; an OFFTimer
                // group shows no valves.
                String valves = GettingData.getValvesNum(valveDetails);
                String[] valveArray = valves.split("-");

                // Clearing the shared list keeps valves from an earlier selection out of the new
                // grid.
                timerValveListArray.clear();
                if (!selectedGroupName.equals("OFFTimer"))
                    timerValveListArray.addAll(Arrays.asList(valveArray));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * on edit text click
     */
    private void timePickerETClick(final int hour, final int min, final EditText editText) {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String time = quickRunTimeET.getText().toString();
                if (time.contains(":"))
                    GettingData.timePicker(QuickTimer.this, editText, hour, min, true);

            }
        });
    }

    /**
     * layout manager
     */
    private void setupLayout() {
        // A three-column vertical grid for the valve tiles.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration(30);
        recyclerView.addItemDecoration(itemDecoration);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

    }


    /**
     * adapter
     */

    private void adapter() {
        // A new adapter over the same list is attached on each selection, so the grid shows the
        // list that was just refilled.
        quickTimerValveAdapter = new QuickTimerValveAdapter(this, timerValveListArray);
        recyclerView.setAdapter(quickTimerValveAdapter);
    }


    /**
     * menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.node_valve_display_menu, menu);
        // The shared menu is trimmed by hiding delete, save and plus, which leaves the send item
        // for sendIconClick.
        menu.findItem(R.id.deleteIconID).setVisible(false);
        menu.findItem(R.id.saveItemID).setVisible(false);
        menu.findItem(R.id.plusIconID).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            case R.id.sendIconID:
                sendIconClick();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * send button click
     */

    private void sendIconClick() {

        // Nothing is sent until a timer has been selected.
        if (selectedTimer == null)
            return;
        // The timer key is formatted by GettingData.numberFormatThree before it goes into the
        // command.
        String timerNum = GettingData.numberFormatThree(Integer.parseInt(selectedTimer));
        String time = quickRunTimeET.getText().toString();
        if (!time.isEmpty()) {

            // An hh:mm entry fails if its hours exceed the stored hours; the minutes are then
            // compared when the stored hours are 00 or the hours are equal. With runTime 01:30,
            // the entries 02:00 and 01:45 are rejected, while 00:50 and 01:30 pass.
            if (time.contains(":")) {
                String[] enteredTime = time.split(":");
                String[] timeSplit = runTime.split(":");
                if (Integer.parseInt(enteredTime[0]) > Integer.parseInt(timeSplit[0])) {
                    GettingData.showToast(this, "Time must be with in " + runTime);
                    return;
                }
                if (timeSplit[0].equals("00") || Integer.parseInt(enteredTime[0]) == Integer.parseInt(timeSplit[0])) {
                    if (Integer.parseInt(enteredTime[1]) > Integer.parseInt(timeSplit[1])) {
                        GettingData.showToast(this, "Time must be with in " + runTime);
                        return;
                    }
                }

                // Inside the command the colon becomes a space, so 01:30 turns into 01 30.
                time = time.replace(":", " ");
            } else {
                // A numeric entry is bounded by runTime, so with runTime 500 an entry of 600 is
                // rejected; an accepted entry is formatted by numberFormatSix.
                int enterTime = Integer.parseInt(time);
                int hasTime = Integer.parseInt(runTime);


                if (hasTime < enterTime) {
                    GettingData.showToast(this, "Flow must be with in : " + runTime);
                    return;
                }

                time = GettingData.numberFormatSix(enterTime);
            }
            // The command joins ET0 and the mode, then the formatted timer, then the value, with
            // dashes; mode 1 with time 01:30 gives ET01-, then the timer, then -01 30.
            final String cmd = "ET0" + clickedMode + "-" + timerNum + "-" + time;
            MQTTConnection mqttConnection = new MQTTConnection();
            boolean isMqttConnected = mqttConnection.mqttIsConnected(this);
            // Without a live MQTT connection the command is not sent: a reconnect starts and the
            // user is asked to send again.
            if (isMqttConnected)
                alert(cmd);
            else {
                MQTTConnection.mqttConnect();
                GettingData.showToast(this, "Resend");
            }
        }
    }


    /**
     * alert
     */

    private void alert(final String cmd) {
        // The command is published only after the user confirms. OK sends it and closes the
        // activity, while Cancel or back only closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Start Timer from " + selectedGroupName + "?");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MQTTConnection.publishCmdMQTT(cmd, QuickTimer.this, "ON");
                QuickTimer.this.finish();
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

}
