/*
 * Screen for choosing valves, optional motors and a run time or flow volume, then sending a start
 * command over MQTT once the user confirms. In "ManualMode" it starts a manual run. In any other
 * mode it works on a named valve group: it starts a backwash and also saves the group to a web
 * endpoint through a Volley GET. onCreate reads intent extras, shared static state from JavaBean
 * and JavaBeanMultiMotor, and field index 9 of the live packet, which decides whether time or flow
 * is allowed. The send menu item runs sendHttpCmd, then alertSendCmd, then the MQTT publish and,
 * for groups, saveUrl and makeServiceCall.
 */
package syrorel.dconproject.modeSetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import syrorel.dconproject.AllValvesDetails;
import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.JavaBeanMultiMotor;
import syrorel.dconproject.MQTTConnection;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;
import syrorel.dconproject.VerticalSpaceItemDecoration;

public class ManualMode extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerView recyclerViewMotor;
    EditText runTimeET;
    ImageView imageAddIcon;
    ImageView imageAddMotorIcon;
    Button timeButton, flowButton;
    /**
     * Either "time" or "flow". It decides whether tapping the input opens the time picker and
     * whether sendHttpCmd reads the input as HH:MM or as a whole number.
     */
    String clickedBtn = "time";
    /**
     * Valve numbers to send. Dialog entries are stored already formatted, while picker results are
     * stored without leading zeros; formatValNumber re-parses both, so either form works.
     */
    List<String> timerValveNumArray;
    ArrayList<String> timerMotorList;
    /**
     * Motors currently chosen, refreshed from JavaBeanMultiMotor by adapter1. sendHttpCmd compares
     * each slave entry's second dash field against this list.
     */
    ArrayList<String> selectedMotor = new ArrayList<>();
    /**
     * Static, so one queue is reused across all instances of this screen.
     */
    private static RequestQueue requestQueue;
    String getSelectedValves;
    String runTime;
    /**
     * "ManualMode" selects manual behaviour; any other value is treated as a group or backwash
     * screen. onCreate calls equals on it, so the extra must be present.
     */
    private String modeType;
    /**
     * Field index 9 of the comma-separated live packet; checkTimerStatus compares it with four
     * fixed codes.
     */
    private String timerStatus;
    private String groupName;
    private String groupNum;
    private String getIpAddress, getUnitID;
    /**
     * Read from "LoginFile" preferences under the unit ID plus "FlowMeter". A missing key gives
     * "Disabled", which hides the flow option.
     */
    private String flowMeterED;
    LinearLayout motorListLL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_mode);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        imageAddMotorIcon = findViewById(R.id.addMotorID);
        imageAddMotorIcon.setVisibility(View.GONE);
        imageAddIcon = findViewById(R.id.addIconID);
        runTimeET = findViewById(R.id.setRunTimeID);
        timeButton = findViewById(R.id.timeBtnID);
        flowButton = findViewById(R.id.flowBtnID);
        recyclerView = findViewById(R.id.manualRecyclerViewID);
        recyclerViewMotor = findViewById(R.id.manualMotorRecyclerViewID);

        motorListLL = findViewById(R.id.motorListLL);
        motorListLL.setVisibility(View.GONE);

        if (JavaBeanMultiMotor.isMultiMotor()) {
            imageAddMotorIcon.setVisibility(View.VISIBLE);
            motorListLL.setVisibility(View.VISIBLE);
        }
        if (JavaBeanMultiMotor.getSlaveDataArrayList() != null) {
            timerMotorList = JavaBeanMultiMotor.getSlaveDataArrayList();
        }
        getIpAddress = JavaBean.getIpAddress(this);
        getUnitID = JavaBean.getUnitId();
        SharedPreferences prf = getSharedPreferences("LoginFile", MODE_PRIVATE);
        flowMeterED = prf.getString(getUnitID + "FlowMeter", "Disabled");

        timerValveNumArray = new ArrayList<>();
        modeType = getIntent().getStringExtra("modeType");
        // Group mode preloads valves, run time and title from the intent and hides flow, so groups
        // can only be sent with a time.
        if (modeType.equals("ManualMode")) {
            setTitle("Manual Mode");
        } else {
            groupName = getIntent().getStringExtra("filterName");
            groupNum = getIntent().getStringExtra("groupNum");
            timerValveNumArray = getIntent().getStringArrayListExtra("valveNums");
            runTime = getIntent().getStringExtra("runTime");
            runTimeET.setText(runTime);
            setTitle(groupName);
            flowButton.setVisibility(View.GONE);
        }

        // Not focusable, so a tap fires the click listener (the time picker) instead of opening
        // the keyboard. Flow mode later re-enables touch focus so a number can be typed.
        runTimeET.setFocusable(false);
        String getLivePacket = JavaBean.getLivePacket();
        String[] arrayLivePacket = getLivePacket.split(",");
        // The packet needs at least ten comma-separated fields; otherwise indexing throws here.
        timerStatus = arrayLivePacket[9];
        // Runs before checkTimerStatus, which may hide one of the two buttons again based on the
        // live status.
        hideFlow();
        navigationArrow();
        addIconClicked();
        addMotorIconClicked();
        setupLayout();
        setupLayout1();
        adapter();
        adapter1();
        onClickRuntimeET();
        buttonClick();
        checkTimerStatus();
    }

    /**
     * Refreshes the motor grid after returning from AllMotorDetails. That screen is opened with
     * startActivity and gives back no result, so the selection is read from JavaBeanMultiMotor
     * instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adapter1();
    }

    /**
     * Only in manual mode, codes "1-1" and "3-1" lock the screen to time, and "1-2" and "3-2" lock
     * it to flow. Every other case just highlights time and keeps clickedBtn at its default
     * "time".
     */
    private void checkTimerStatus() {

        if ((timerStatus.equals("1-1") || timerStatus.equals("3-1")) && modeType.equals("ManualMode")) {
            timeButtonColor();
            clickedBtn = "time";
            flowButton.setVisibility(View.GONE);
        } else if ((timerStatus.equals("1-2") || timerStatus.equals("3-2")) && modeType.equals("ManualMode")) {
            // Lets the user type the flow amount, since the field was made non-focusable in
            // onCreate.
            runTimeET.setFocusableInTouchMode(true);
            runTimeET.setHint("Set flow");
            flowButtonColor();
            clickedBtn = "flow";
            timeButton.setVisibility(View.GONE);
        } else {
            timeButtonColor();
        }

    }

    void onClickRuntimeET() {
        runTimeET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In flow mode the tap does nothing here, and the value is typed instead.
                if (clickedBtn.equals("time"))
                    GettingData.timePicker(ManualMode.this, runTimeET, 0, 0, true);
            }
        });
    }

    void buttonClick() {
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text stops a typed flow number from being sent as a time, because
                // sendHttpCmd tells the two apart only by the presence of a colon.
                clickedBtn = "time";
                runTimeET.setFocusable(false);
                GettingData.hideKeyboard(ManualMode.this, v);
                runTimeET.setText("");
                runTimeET.setHint("Set run time");
                timeButtonColor();
                // Re-registers the same tap listener; the clickedBtn check inside it is what
                // chooses picker or typing.
                onClickRuntimeET();
            }
        });
        flowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedBtn = "flow";
                runTimeET.setFocusableInTouchMode(true);
                // Clears any HH:MM value so it is not sent as a flow.
                runTimeET.setText("");
                runTimeET.setHint("Set run flow");
                flowButtonColor();
            }
        });
    }

    void timeButtonColor() {
        timeButton.setBackgroundColor(Color.parseColor("#23a5ff"));
        flowButton.setBackgroundColor(Color.LTGRAY);
    }

    void flowButtonColor() {
        timeButton.setBackgroundColor(Color.LTGRAY);
        flowButton.setBackgroundColor(Color.parseColor("#23a5ff"));
    }


    /**
     * Three-column vertical grid for valves. Each call adds another item decoration, so this is
     * meant to run once per activity.
     */
    private void setupLayout() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ManualMode.this, 3);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(30));
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void setupLayout1() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ManualMode.this, 3);
        recyclerViewMotor.addItemDecoration(new VerticalSpaceItemDecoration(30));
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerViewMotor.setLayoutManager(gridLayoutManager);
    }

    /**
     * A new adapter is built on every change instead of notifying the old one, so the grid always
     * shows the current list contents.
     */
    private void adapter() {
        TimerValveDispAdapter timerValveDispAdapter = new TimerValveDispAdapter(ManualMode.this, timerValveNumArray);
        recyclerView.setAdapter(timerValveDispAdapter);
    }

    private void adapter1() {
        // Leaves the motor grid empty when no selection has ever been stored.
        if (JavaBeanMultiMotor.getSelectedMotor() != null) {
            selectedMotor = JavaBeanMultiMotor.getSelectedMotor();
            TimerMotorDispAdapter timerMotorDispAdapter = new TimerMotorDispAdapter(ManualMode.this, selectedMotor);
            recyclerViewMotor.setAdapter(timerMotorDispAdapter);
        }
    }

    void addIconClicked() {
        imageAddIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When JavaBean.getWificonnected() is true, the valves are typed into a five-field
                // dialog. Otherwise AllValvesDetails is opened and its result comes back through
                // onActivityResult with request code 1.
                if (JavaBean.getWificonnected()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualMode.this);
                    LayoutInflater inflater = getLayoutInflater();
                    final View view = inflater.inflate(R.layout.add_valve_layout, null);

                    EditText valve1 = view.findViewById(R.id.vavle1ETID);
                    EditText valve2 = view.findViewById(R.id.vavle2ETID);
                    EditText valve3 = view.findViewById(R.id.vavle3ETID);
                    EditText valve4 = view.findViewById(R.id.vavle4ETID);
                    EditText valve5 = view.findViewById(R.id.vavle5ETID);
                    Button addValvetoTimerBtn = view.findViewById(R.id.addValveBtnID);
                    builder.setView(view);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    addValvetoTimerBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String getValve1 = valve1.getText().toString();
                            String getValve2 = valve2.getText().toString();
                            String getValve3 = valve3.getText().toString();
                            String getValve4 = valve4.getText().toString();
                            String getValve5 = valve5.getText().toString();

                            // The first field is required. When it is filled the list is replaced,
                            // not extended, by each non-empty field in order; for example "5",
                            // blank, "12" gives two formatted entries. The grid is rebuilt and the
                            // dialog closes in both branches.
                            if (getValve1.equals("")) {
                                Toast.makeText(ManualMode.this, "Please add Valve", Toast.LENGTH_SHORT).show();
                            } else {
                                timerValveNumArray.clear();
                                timerValveNumArray.add(GettingData.numberFormatThree(Integer.parseInt(getValve1)));
                                if (!getValve2.equals("")) {
                                    timerValveNumArray.add(GettingData.numberFormatThree(Integer.parseInt(getValve2)));
                                }
                                if (!getValve3.equals("")) {
                                    timerValveNumArray.add(GettingData.numberFormatThree(Integer.parseInt(getValve3)));
                                }
                                if (!getValve4.equals("")) {
                                    timerValveNumArray.add(GettingData.numberFormatThree(Integer.parseInt(getValve4)));
                                }
                                if (!getValve5.equals("")) {
                                    timerValveNumArray.add(GettingData.numberFormatThree(Integer.parseInt(getValve5)));
                                }
                            }
                            adapter();
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    Intent intent = new Intent(ManualMode.this, AllValvesDetails.class);
                    // The cast holds because the list is always created as an ArrayList in
                    // onCreate, or received as one from the intent.
                    intent.putStringArrayListExtra("getValveNum", (ArrayList<String>) timerValveNumArray);
                    if (modeType.equals("ManualMode")) {
                        intent.putExtra("timerType", "manualMode");
                    } else {
                        intent.putExtra("timerType", "Backwash");
                        // Group screens pass extra flags so the picker knows the selection is for
                        // a backwash.
                        intent.putExtra("cyclicferticationon", "1");
                    }
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    void addMotorIconClicked() {
        imageAddMotorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ManualMode.this, AllMotorDetails.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is a comma-separated string. Fields equal to "000" are empty slots and are
        // skipped; the others are parsed to drop leading zeros, so "005,012,000" becomes ["5",
        // "12"].
        if (requestCode == 1 && resultCode == RESULT_OK) {
            getSelectedValves = data.getStringExtra("result");
            timerValveNumArray.clear();
            String[] temp = getSelectedValves.split(",");
            for (String valNum : temp) {
                if (!valNum.equals("000")) {
                    valNum = "" + Integer.parseInt(valNum);
                    timerValveNumArray.add(valNum);
                }
            }
            adapter();
        }
    }

    /**
     * Builds the command as "V", then ten valve fields, then "ON ", then the time or flow, then
     * "!", then "0" for manual or "1" for backwash, then "!", then a three-character motor field.
     * It shows a confirmation before anything is sent. It refuses to send when the input or the
     * valve list is empty, when the time is 00:00, or when the flow is 0.
     */
    void sendHttpCmd() {
        if (GettingData.checkInternetConnection(ManualMode.this)) {
            StringBuilder getValveNumbers = formatValNumber();
            String setRunTime = "V" + getValveNumbers.toString() + "ON";
            setRunTime = setRunTime + " ";
            String runtimeOrFlowET = runTimeET.getText().toString();
            String valNum = setRunTime;
            if (!runtimeOrFlowET.isEmpty() && timerValveNumArray.size() != 0) {
                if (runtimeOrFlowET.contains(":")) {
                    if (runtimeOrFlowET.equals("00:00")) {
                        GettingData.showToast(ManualMode.this, "Enter valid time");
                        return;
                    } else {
                        // A time such as "02:30" is sent as "02 30", directly after the space that
                        // follows ON.
                        runtimeOrFlowET = runtimeOrFlowET.replace(":", " ");
                        valNum = valNum + runtimeOrFlowET;
                    }
                } else {
                    if (Integer.parseInt(runtimeOrFlowET) == 0) {
                        GettingData.showToast(ManualMode.this, "Enter valid litre");
                        return;
                    } else {
                        // Flow is passed through numberFormatSix before being appended; for
                        // example 250 litres is formatted from the integer 250.
                        runtimeOrFlowET = GettingData.numberFormatSix(Integer.parseInt(runtimeOrFlowET));
                        valNum = valNum + runtimeOrFlowET;
                    }
                }
                // Default motor field, used when there is no multi-motor setup, no slave list, no
                // match, or more than three matched characters.
                String selectedMotorNum = "0--";
                if (modeType.equals("ManualMode")) {
                    if (JavaBeanMultiMotor.isMultiMotor()) {
                        StringBuilder motor = new StringBuilder();
                        if (JavaBeanMultiMotor.getSlaveDataArrayList() != null) {
                            ArrayList<String> allAddedMotor = new ArrayList<>(JavaBeanMultiMotor.getSlaveDataArrayList());
                            for (int i = 0; i < allAddedMotor.size(); i++) {
                                String motorNum = allAddedMotor.get(i);
                                String[] temp = motorNum.split("-");
                                // Each slave entry is split on "-". When its second field is among
                                // the selected motors, its third field is appended. The result is
                                // then padded with "-" to three characters; for example matches
                                // "1" and "3" give "13-".
                                if (selectedMotor.contains(temp[1])) {
                                    motor.append(temp[2]);
                                }
                            }
                            if (motor.length() == 1) {
                                selectedMotorNum = ((motor + "--"));
                            } else if (motor.length() == 2) {
                                selectedMotorNum = ((motor + "-"));
                            } else if (motor.length() == 3) {
                                selectedMotorNum = (((motor + "")));
                            }
                        }
                    }
                    alertSendCmd("Start Manual Mode?", valNum + "!" + "0" + "!" + selectedMotorNum);
                } else {
                    //Backwash initiated
                    if (JavaBeanMultiMotor.isMultiMotor()) {
                        StringBuilder motor = new StringBuilder();
                        if (JavaBeanMultiMotor.getSlaveDataArrayList() != null) {
                            ArrayList<String> allAddedMotor = new ArrayList<>(JavaBeanMultiMotor.getSlaveDataArrayList());
                            for (int i = 0; i < allAddedMotor.size(); i++) {
                                String motorNum = allAddedMotor.get(i);
                                String[] temp = motorNum.split("-");
                                if (selectedMotor.contains(temp[1])) {
                                    motor.append(temp[2]);
                                }
                            }
                            if (motor.length() == 1) {
                                selectedMotorNum = ((motor + "--"));
                            } else if (motor.length() == 2) {
                                selectedMotorNum = ((motor + "-"));
                            } else if (motor.length() == 3) {
                                selectedMotorNum = (((motor + "")));
                            }
                        }
                    }
                    alertSendCmd("Start Backwash Mode?", valNum + "!" + "1" + "!" + selectedMotorNum);
                }
            } else {
                GettingData.showToast(ManualMode.this, "Please fill all fields.");
            }
        } else {
            GettingData.showToast(ManualMode.this, "No Internet Connection");
        }
    }

    /**
     * Always produces ten fields when there are at most ten valves. Each valve goes through
     * numberFormatThree, then "000" fills the remaining slots, with commas after the first nine
     * only. For example, valves 5 and 12 give their two formatted fields followed by eight "000"
     * fields.
     */
    private StringBuilder formatValNumber() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < timerValveNumArray.size(); i++) {
            String valNum = GettingData.numberFormatThree(Integer.parseInt(timerValveNumArray.get(i)));
            stringBuilder.append((valNum));
            if (i < 9)
                stringBuilder.append(",");
        }
        for (int i = timerValveNumArray.size(); i < 10; i++) {
            stringBuilder.append("000");
            if (i < 9)
                stringBuilder.append(",");
        }
        return stringBuilder;
    }

    /**
     * On "Yes", the command is published with the "ON" tag. The screen closes unless
     * JavaBean.getIsTryAgain() is set. Group screens then save their definition, and the backwash
     * prompt also opens MotorStatus. "No" only closes the dialog.
     */
    private void alertSendCmd(final String msg, final String valNum) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ManualMode.this);
        builder.setMessage(msg);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MQTTConnection.publishCmdMQTT(valNum, ManualMode.this, "ON");
                if (!JavaBean.getIsTryAgain())
                    ManualMode.this.finish();
                // In group mode the save runs after the publish. Its success response can close
                // the activity again.
                if (!modeType.equals("ManualMode")) {
                    //for saving
                    saveUrl();
                }
                // Matches the exact literal passed by the backwash branch of sendHttpCmd, so only
                // backwash confirmations open MotorStatus.
                if (msg == "Start Backwash Mode?") {
                    Intent intent = new Intent(ManualMode.this, MotorStatus.class);
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Saves only a time-based group. Any value without a colon, or equal to "00:00", shows a toast
     * and sends nothing. The URL appends query parameters to getIpAddress, uses groupNum prefixed
     * with "f" as the filter id, the ten-field valve string, the encoded group name and the raw
     * HH:MM time.
     */
    private void saveUrl() {
        StringBuilder getValveNumbers = formatValNumber();
        String setRunTimeorFlow = runTimeET.getText().toString();
        if (setRunTimeorFlow.contains(":")) {
            if (!setRunTimeorFlow.equals("00:00")) {
                String url = getIpAddress + "action=dcon_backwash_filter&method=insert&serial_no=" + getUnitID + "&p_filter_name=f" + groupNum + "&valves=" + getValveNumbers + "&filter_name=" + Uri.encode(groupName) + "&set_time=" + setRunTimeorFlow;
                makeServiceCall(url);
            } else {
                Toast.makeText(ManualMode.this, "Enter Run Time", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ManualMode.this, "Enter Run Time", Toast.LENGTH_SHORT).show();
        }
    }

    private void makeServiceCall(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Closes the screen only when the server reply contains "dcon_filter_saved". Any
                // other reply, or a network error, leaves the user on the screen with no message.
                if (response.contains("dcon_filter_saved")) {
                    ManualMode.this.finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // One request queue is created on first use and shared by later calls.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /*--------------------------- NavigationArrow -----------------------------*/
    private void navigationArrow() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void hideFlow() {
        // Comparison is exact, so any stored value other than "Disabled" keeps the flow button
        // visible.
        if (flowMeterED.equals("Disabled")) {
            flowButton.setVisibility(View.GONE);
        }
    }

    /**
     * Delete and add items from the shared menu are always hidden. Save is shown only for group
     * screens, since manual runs have nothing to store.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.node_valve_display_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.deleteIconID);
        menuItem.setVisible(false);
        MenuItem menuItem1 = menu.findItem(R.id.plusIconID);
        menuItem1.setVisible(false);
        if (modeType.equals("ManualMode")) {
            MenuItem menuItem2 = menu.findItem(R.id.saveItemID);
            menuItem2.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int getID = item.getItemId();
        if (getID == android.R.id.home) {
            onBackPressed();
        } else if (getID == R.id.sendIconID) {
            sendHttpCmd();
        } else if (getID == R.id.saveItemID) {
            // Saving with no valves would send ten "000" fields, so it is blocked with a toast.
            if (timerValveNumArray.size() != 0)
                saveUrl();
            else
                GettingData.showToast(ManualMode.this, "Add Valve");
        }
        return super.onOptionsItemSelected(item);
    }
}
