/*
 * Shows the valves of one node in a three-column grid and lets the user add, rename and retype
 * valves, or delete the last one, then save the node to the server. If the "onclick" extra
 * contains "selectedItem", it loads an existing node's JSON. Otherwise it registers a new node: it
 * publishes an ADD command over MQTT and polls every two seconds, for up to two minutes, for the
 * ninth packet held in javaBean. The grid and action icons appear only when that packet reports
 * "comm ok". Every step shares valveListArray (sorted valve numbers) and valveObject (details
 * keyed by the same numbers as strings), so the two must change together; the send icon issues the
 * HTTP insert and publishes MQTT role commands for master, agitator and booster-pump valves.
 */
package syrorel.dconproject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the selection listener for both spinners in the valve dialog;
 * onItemSelected tells them apart by view id.
 */
public class NodeValveDisplay extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private RecyclerView recyclerView;
    ValveDisplayAdapter valveDisplayAdapter;

    /**
     * selectedValveInch starts as "1 inch", so a valve saved before any size is picked stores size
     * "1", the text before the first space; totalValveCount is only set when adding a new node.
     */
    String addNodeUnitCmd, totalValveCount, getIpAddress, getUnitId, selectedValveInch = "1 inch", selectedValveType;
    String getFrom, getAcDc, getEditValveNumber;
    String getNodeName, getNodeNumber;
    /**
     * getMaxValve caps how many valves the plus icon allows; editValvePos is the grid position of
     * the valve being edited.
     */
    int getMaxValve, editValvePos;
    /**
     * Maps each valve number, as a string key, to an object with valve_name, valve_size and
     * valve_type; the whole object is sent as the valve parameter on insert.
     */
    JSONObject valveObject;
    /**
     * Holds "yes" while the dialog edits an existing valve and "no" while it adds one; it is reset
     * to "no" whenever the dialog closes.
     */
    String isValveEdit = "no";
    /**
     * Number the next added valve will receive; being static, it is shared by every instance of
     * this activity.
     */
    static int firstValveNum;
    /**
     * Valve numbers on this node, kept ascending by adapter(); grid position i shows entry i.
     */
    List<Integer> valveListArray;
    Button addValveBtn, cancelAlertBtn;
    EditText valveNameET;

    Dialog dialog;
    ProgressDialog progressDialog;
    MQTTConnection mqttConnection;
    JavaBean javaBean;
    String selectedNodeType,nodeSerialNum, getLoginNumber, currentUser;
    String permanentNodeName, checkType[];
    private CountDownTimer countDownTimer;
    Spinner valveInchSpinner, valveTypeSpinner;
    TextView valveNumberTV;
    /**
     * The plain flags record which roles existed when the node was loaded, and the check flags
     * record which exist at send time; masterValveDelete compares the two pairs.
     */
    boolean masterValve1 = false, checkMasterValve1 = false, masterValve2 = false, checkMasterValve2 = false, agitator = false, boosterPump = false, checkAgitator = false, checkBoosterPump = false;

    private LinearLayout valveSizeLL, valveTypeLL;

    LinearLayout addNodeRetryLL;
    private Button retyBtn, cancelBtn;

    private Menu menu;
    /**
     * Created once from the application context and reused by every request from every instance.
     */
    private static RequestQueue sharedRequestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_node_valve_display);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        recyclerView = findViewById(R.id.recyclerValveDispID);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(20));
        addNodeRetryLL = findViewById(R.id.addNodeRetryLLID);
        retyBtn = findViewById(R.id.retryNVDisplayBtnID);
        cancelBtn = findViewById(R.id.cancelNVDisplayBtnID);

        progressDialog = new ProgressDialog(NodeValveDisplay.this);
        mqttConnection = new MQTTConnection();
        javaBean = new JavaBean();
        valveListArray = new ArrayList<>();
        valveListArray.clear();
        getIpAddress = javaBean.getIpAddress(this);
        getUnitId = javaBean.getUnitId();
        getLoginNumber = JavaBean.getLoginNumber();
        currentUser = JavaBean.getCurrentUser();
        // Clears any leftover ninth packet so the polling timer cannot act on a reply to an
        // earlier add.
        javaBean.setNinthPacket("");

        addNodeRetryLL.setVisibility(View.GONE);
        cancelBtnClick();
        retryBtnClick();
        navigationArrow();
        // getResponseData must run after the views and helpers above are ready, because in add
        // mode it publishes at once and shows the progress dialog.
        getResponseData();
        setupLayout();
    }

    private void getResponseData() {
        // The "onclick" extra is required; its text chooses between loading an existing node and
        // adding a new one, and onCreateOptionsMenu reads it again.
        getFrom = getIntent().getStringExtra("onclick");
        if (getFrom.contains("selectedItem")) {
            String nodeString = getIntent().getStringExtra("nodeDetails");
            getNodeName = getIntent().getStringExtra("nodeName");
            try {
                JSONObject jsonObject = new JSONObject(nodeString);
                getAcDc = jsonObject.getString("type");
                permanentNodeName = jsonObject.getString("p_node_name");

                // type has the form prefix-max, e.g. "AC-8" gives getMaxValve 8 and getAcDc "AC".
                getMaxValve = Integer.parseInt(getAcDc.split("-")[1]);
                getAcDc = getAcDc.split("-")[0];
                // WL in p_node_name means wireless, FL switches the screen to fertilizer mode, and
                // anything else is wired.
                if (permanentNodeName.contains("WL")) {
                    setTitle(getAcDc + " Wireless");
                } else if(permanentNodeName.contains("FL")){
                    getAcDc = "FL";
                    setTitle("Fertilizer");
                } else {
                    setTitle(getAcDc + " Wired");
                }

                // The valve field holds a JSON string that is parsed again; its keys become the
                // valve numbers, e.g. keys "17" and "18" give [17, 18].
                valveObject = new JSONObject(jsonObject.getString("valve"));
                Iterator<String> keys = valveObject.keys();
                while (keys.hasNext()) {
                    String keyValue = keys.next();
                    valveListArray.add(Integer.parseInt(keyValue));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The node number is the text between the two-letter prefix and the first dash, e.g.
            // "WL3-24" gives "3".
            getNodeNumber = permanentNodeName.split("-")[0].substring(2);
            // Records the roles present at load so that masterValveDelete can clear a role the
            // user has removed.
            checkMasterValues();
            adapter();
        } else {
            GettingData.checkMqttConnectionOnStart(NodeValveDisplay.this);
            nodeSerialNum = getIntent().getStringExtra("nodeSerialNumber");
            valveObject = new JSONObject();
            checkType = getFrom.split("-");
            // The new node number is one more than the digits after the first two characters of
            // the second dash segment, e.g. "WL2" gives "3".
            getNodeNumber = String.valueOf(Integer.parseInt(checkType[1].substring(2)) + 1);
            getNodeName =  "Node" + getNodeNumber;
            // The third segment is the count of valves before this node, so this node's numbering
            // starts after it.
            totalValveCount = checkType[2];
            firstValveNum = Integer.parseInt(totalValveCount);
            // The first segment is split on spaces: word 0 is the supply type, word 1 the link
            // kind and word 3 the maximum valve count.
            String[] splitTitle = checkType[0].split(" ");
            getAcDc = splitTitle[0];
            if (getAcDc.contains("Fertilizer")) {
                getAcDc = "FL";
                // Overwriting word 1 makes the switch below choose FL for fertilizer nodes.
                splitTitle[1] = "Fertilizer";
                setTitle(splitTitle[0]);
            } else {
                setTitle(splitTitle[0] + " " + splitTitle[1]);
            }

            switch (splitTitle[1]) {
                case "Wireless":
                    selectedNodeType = "WL";

                    break;
                case "Fertilizer":
                    selectedNodeType = "FL";

                    break;
                default:
                    selectedNodeType = "WI";

                    break;
            }
            getMaxValve = Integer.parseInt(splitTitle[3]);
            // e.g. firstValveNum 16 and max 8 give lastValveNum 24 and the name "WL3-24".
            int lastValveNum = firstValveNum + getMaxValve;
            permanentNodeName = selectedNodeType + getNodeNumber + "-" + lastValveNum;
            formNodeCommCmd(getNodeNumber, nodeSerialNum, totalValveCount, getMaxValve);
        }
    }

    private void formNodeCommCmd(String nodeNumber, String nodeSerialNum, String totalValveCount, int getMaxValve) {
        // For node 3, 16 earlier valves and max 8, the command is "ADD " + fmt3(3) + "-" + serial
        // + "-" + fmt3(17) + "!" + fmt2(8); the third field is this node's first valve number.
        addNodeUnitCmd = "ADD " + GettingData.numberFormatThree(Integer.parseInt(nodeNumber)) +"-"+ nodeSerialNum +"-"+ GettingData.numberFormatThree(Integer.parseInt(totalValveCount) + 1) + "!" + GettingData.numberFormatTwo(getMaxValve);
        publishCmd();
    }

    public void packetNineDetails(String packet9) {
        // The fifth comma-separated field carries the communication status, so the packet must
        // have at least five fields.
        String commStatus = packet9.split(",")[4];
        if (commStatus.contains("comm ok")) {
            hideVisibleMenu(true);
            recyclerView.setVisibility(View.VISIBLE);
            addNodeRetryLL.setVisibility(View.GONE);
        } else {
            hideVisibleMenu(false);
            recyclerView.setVisibility(View.GONE);
            addNodeRetryLL.setVisibility(View.VISIBLE);
            GettingData.showToast(NodeValveDisplay.this, "Check node communication");
        }
        toastMsg(packet9);
        // Clearing the packet and cancelling the timer stops the next tick from handling the same
        // packet again.
        javaBean.setNinthPacket("");
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void hideVisibleMenu(boolean status) {
        // The menu may not exist yet when the packet arrives; onCreateOptionsMenu hides the icons
        // itself in add mode.
        if(menu!=null){
            menu.findItem(R.id.deleteIconID).setVisible(status);
            menu.findItem(R.id.plusIconID).setVisible(status);
            menu.findItem(R.id.sendIconID).setVisible(status);
        }
    }

    private void countDownTimer() {
        // 120000 ms with a 2000 ms tick gives about 60 polls; a non-empty ninth packet is handled
        // at once and ends the timer.
        countDownTimer = new CountDownTimer(120000, 2000) {

            public void onTick(long millisUntilFinished) {
                String message = javaBean.getNinthPacket();
                if (!message.equals("")) {
                    packetNineDetails(message);
                }
                if (!mqttConnection.mqttIsConnected(NodeValveDisplay.this)) {
                    GettingData.showToast(NodeValveDisplay.this, "Mqtt disconnected! ");
                }
            }

            public void onFinish() {
                // On timeout the action icons stay hidden and the retry panel is offered.
                recyclerView.setVisibility(View.GONE);
                addNodeRetryLL.setVisibility(View.VISIBLE);
                javaBean.setNinthPacket("");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                GettingData.showToast(NodeValveDisplay.this, "Time out");

            }

        }.start();
    }

    private void cancelBtnClick() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void retryBtnClick() {
        retyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNodeRetryLL.setVisibility(View.GONE);
                // Retry resends the same addNodeUnitCmd that formNodeCommCmd built.
                publishCmd();

            }
        });
    }

    private void publishCmd() {
        GettingData.checkMqttConnectionOnStart(NodeValveDisplay.this);
        // Only a connected client starts the progress dialog and timer; otherwise it triggers a
        // reconnect and shows the retry panel at once, with no timer.
        if (mqttConnection.mqttIsConnected(this)) {
            progressDialog();
            countDownTimer();
            toastMsg("command published");
            mqttConnection.publishCmdMQTT(addNodeUnitCmd,NodeValveDisplay.this,"add node");
        } else {
            mqttConnection.mqttConnect();
            toastMsg("Mqtt Disconnected.Reconnecting..");
            addNodeRetryLL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.node_valve_display_menu, menu);
        // The save item is never shown on this screen.
        menu.findItem(R.id.saveItemID).setVisible(false);
        // Non-admins never get delete or plus from here.
        if(!GettingData.isAdminOrMR(NodeValveDisplay.this)){
            menu.findItem(R.id.deleteIconID).setVisible(false);
            menu.findItem(R.id.plusIconID).setVisible(false);
        }
        // In add mode all three action icons wait for packetNineDetails to report "comm ok".
        if(!getFrom.contains("selectedItem")){
            hideVisibleMenu(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.deleteIconID:
                // Refuses with zero or one valve, so a node keeps at least one.
                if(valveListArray.size()==1||valveListArray.size()==0){
                    toastMsg("can't delete");
                } else {
                    alertDelete();
                }
                break;
            case R.id.plusIconID:
                plusIconClick();
                break;

            case R.id.sendIconID:
                // An empty list makes the send icon do nothing.
                if (valveListArray.size() != 0) {
                    sendIconClick();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    private void plusIconClick() {
        // Both branches use the same limit; they differ only in the dialog's type list, fertilizer
        // nodes passing "FL" and all others "AC".
        if (getAcDc.contains("FL")) {
            if (valveListArray.size() < getMaxValve) {
                alertEditValve("FL");
            } else {
                toastMsg("Reached Maximum Valves");
            }
        } else {
            if (valveListArray.size() < getMaxValve) {
                alertEditValve("AC");
            } else {
                toastMsg("Reached Maximum Valves");
            }
        }
    }


    /*
    ##############  send icon clicked #############
     */

    private void sendIconClick() {
        if (valveListArray.size() == 0) {
            toastMsg("Please add valve");
        } else {
            // The progress dialog stays up until the server response closes the screen or an error
            // dismisses it.
            progressDialog();
            sendUrl();
        }
    }

    /*
    ##############  form url for insert #############
     */

    private void sendUrl() {
        // type is rebuilt as getAcDc-max, e.g. "AC-8" or "FL-8", the form getResponseData splits
        // on load; only the node name and the valve JSON are URI-encoded.
        String url = getIpAddress + "action=dcon_node&method=insert&serial_no=" + getUnitId +
                "&p_node_name=" + permanentNodeName + "&type=" + getAcDc + "-" + getMaxValve +
                "&node_name=" + Uri.encode(getNodeName) + "&node_no=" + getNodeNumber + "&valve=" + Uri.encode(valveObject.toString());
        // The MQTT role commands go out before the HTTP request is queued.
        sendMasterValvesCheck();
        makeServiceCall(url);
    }


    private void checkMasterValues() {

        // Matching uses contains, and the flags are only ever set here, never cleared.
        for (int i = 0; i < valveListArray.size(); i++) {
            try {
                String valveType = valveObject.getJSONObject(valveListArray.get(i).toString()).getString("valve_type");


                if (valveType.contains("Master1")) {
                    masterValve1 = true;
                }
                if (valveType.contains("Master2")) {
                    masterValve2 = true;
                }
                if (valveType.contains("Agitator")) {
                    agitator = true;
                }
                if (valveType.contains("Booster Pump")) {
                    boosterPump = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendMasterValvesCheck() {
        if (getFrom.contains("selectedItem")) {

        } else {
            String NN=GettingData.numberFormatThree(Integer.parseInt(getNodeNumber));
            String vmin=GettingData.numberFormatThree(valveListArray.get(0));
            String vmax=GettingData.numberFormatTwo(getMaxValve);
        }

        // Reset so that each send reflects only the current valve set.
        checkMasterValve1 = false;
        checkMasterValve2 = false;
        checkAgitator = false;
        checkBoosterPump = false;
        for (int i = 0; i < valveListArray.size(); i++) {
            try {
                String val = valveListArray.get(i).toString();
                String valveType = valveObject.getJSONObject(val).getString("valve_type");
                if (valveType.contains("Master1")) {
                    checkMasterValve1 = true;
                    // e.g. valve 20 typed Master1 publishes "MSTV1 " + fmt2(20); every matching
                    // valve publishes its own command.
                    mqttConnection.publishCmdMQTT("MSTV1 " + GettingData.numberFormatTwo(valveListArray.get(i)), NodeValveDisplay.this,"");
                }
                if (valveType.contains("Master2")) {
                    checkMasterValve2 = true;
                    mqttConnection.publishCmdMQTT("MSTV2 " + GettingData.numberFormatTwo(valveListArray.get(i)), NodeValveDisplay.this,"");
                }
                if (valveType.contains("Agitator")) {
                    checkAgitator = true;
                    mqttConnection.publishCmdMQTT("FERTA " + GettingData.numberFormatTwo(valveListArray.get(i)), NodeValveDisplay.this,"");
                }
                if (valveType.contains("Booster Pump")) {
                    checkBoosterPump = true;
                    mqttConnection.publishCmdMQTT("FERTM " + GettingData.numberFormatTwo(valveListArray.get(i)), NodeValveDisplay.this,"");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        masterValveDelete();
    }

    private void masterValveDelete() {
        // A role that had a valve at load but has none now is cleared with "00"; in add mode these
        // flags are never set, so nothing is cleared.
        if (masterValve1) {
            if (!checkMasterValve1) {
                mqttConnection.publishCmdMQTT("MSTV1 00", NodeValveDisplay.this,"");
            }
        }
        if (masterValve2) {
            if (!checkMasterValve2) {
                mqttConnection.publishCmdMQTT("MSTV2 00", NodeValveDisplay.this,"");
            }
        }
        if (agitator) {
            if (!checkAgitator) {
                mqttConnection.publishCmdMQTT("FERTA 00", NodeValveDisplay.this,"");
            }
        }
        if (boosterPump) {
            if (!checkBoosterPump) {
                mqttConnection.publishCmdMQTT("FERTM 00", NodeValveDisplay.this,"");
            }
        }

    }
    /*
    ##############  edit the valve details - alert #############
     */

    private void alertEditValve(String from) {
        // The order of these labels fixes the indices that setFields selects.
        String[] spinnerArrayValve = new String[]{"1 Inch", "1.5 Inch", "2 Inch", "2.5 Inch", "3 Inch", "4 Inch", "5 Inch", "6 Inch"};
        String[] spinnerArrayValveType;
        dialog = new Dialog(NodeValveDisplay.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.node_valve_details);
        // Not cancellable, so only the Add/Update or Cancel button closes it, and both reset
        // isValveEdit.
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        dialog.show();
        valveSizeLL = dialog.findViewById(R.id.linearTVmSpinnerId);
        valveTypeLL = dialog.findViewById(R.id.linearValveTypeID);
        valveNumberTV = dialog.findViewById(R.id.valveNameTVID);
        valveNameET = dialog.findViewById(R.id.valveNameET);
        valveInchSpinner = dialog.findViewById(R.id.valveInchSpinnerID);
        valveTypeSpinner = dialog.findViewById(R.id.valveTypeSpinnerId);
        addValveBtn = dialog.findViewById(R.id.addValveBtnId);
        cancelAlertBtn = dialog.findViewById(R.id.cancelValveBtnId);
        // The save path reads only selectedValveInch and selectedValveType, which these listeners
        // fill, not the spinners themselves.
        valveInchSpinner.setOnItemSelectedListener(this);
        valveTypeSpinner.setOnItemSelectedListener(this);
        // Fertilizer dialogs hide the size row and offer fertilizer roles instead of master roles.
        if (from.contains("FL")) {
            valveSizeLL.setVisibility(View.GONE);
            spinnerArrayValveType = new String[]{"Fertilizer", "Agitator", "Booster Pump", "Irrigation"};
        } else {
            spinnerArrayValveType = new String[]{"Irrigation", "Backwash", "Master1", "Master2"};
        }
        ArrayAdapter adapterValve = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerArrayValve);
        adapterValve.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        valveInchSpinner.setAdapter(adapterValve);

        ArrayAdapter adapterValveType = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerArrayValveType);
        adapterValveType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        valveTypeSpinner.setAdapter(adapterValveType);
        addBtnClick();
        // createFields proposes the next number and a default name; in edit mode setFields
        // overwrites both afterwards.
        createFields(from);
        // Non-admins can only rename a valve.
        if(!GettingData.isAdminOrMR(NodeValveDisplay.this)){
            valveSizeLL.setVisibility(View.GONE);
            valveTypeLL.setVisibility(View.GONE);
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.valveInchSpinnerID:
                selectedValveInch = parent.getItemAtPosition(position).toString();
                break;
            case R.id.valveTypeSpinnerId:
                selectedValveType = parent.getItemAtPosition(position).toString();
                // The size row is shown only for Irrigation valves.
                if (selectedValveType.equals("Irrigation")) {
                    valveSizeLL.setVisibility(View.VISIBLE);
                } else {
                    valveSizeLL.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void createFields(String acdc) {
        if (valveListArray.size() == 0) {
            // With no valves the first number is totalValveCount + 1, e.g. 16 gives 17.
            firstValveNum = Integer.parseInt(totalValveCount) + 1;
            String vn = acdc.equals("FL") ? "T" + firstValveNum : "V" + firstValveNum;
            valveNumberTV.setText(vn);
            valveNameET.setText(vn);
            valveNameET.setSelection(valveNameET.getText().length());
        } else {
            for (int i = 0; i < valveListArray.size(); i++) {
                // Otherwise the next number is the last, and largest, entry plus one, e.g. [17,
                // 18, 19] gives 20, shown as "V20", or "T20" for fertilizer.
                firstValveNum = Integer.parseInt(valveListArray.get(valveListArray.size() - 1).toString().split("-")[0]) + 1;
                String vn = acdc.equals("FL") ? "T" + firstValveNum : "V" + firstValveNum;
                valveNumberTV.setText(vn);
                valveNameET.setText(vn);
                valveNameET.setSelection(valveNameET.getText().length());

            }

        }

    }


    private void addBtnClick() {
        if (isValveEdit.equals("yes")) {
            // The label depends on isValveEdit, which onClickGetData sets before it opens the
            // dialog.
            addValveBtn.setText("Update");
        }
        addValveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name keeps the dialog open.
                if (!valveNameET.getText().toString().isEmpty()) {
                    getValveDetails();
                    // Reset after saving so the next plus click opens in add mode.
                    isValveEdit = "no";
                    dialog.cancel();
                } else {
                    toastMsg("Add valve name");
                }
            }
        });
        cancelAlertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isValveEdit = "no";
                dialog.cancel();
            }
        });
    }

    private void getValveDetails() {
        // Editing overwrites the entry under its original number; adding appends firstValveNum and
        // stores the details under the same number as a string, keeping both collections in step.
        if (isValveEdit.contains("yes")) {
            updateAndAddValue(getEditValveNumber);
        } else {
            valveListArray.add(firstValveNum);
            updateAndAddValue(String.valueOf(firstValveNum));
        }
        // Re-sorts the list and redraws the grid.
        adapter();
    }

    private void updateAndAddValue(String valveNumber) {
        String valveName = valveNameET.getText().toString();
        // Keeps the text before the first space, e.g. "2.5 Inch" gives "2.5"; fertilizer valves
        // still store the last size selected.
        String valveSize = selectedValveInch.split(" ")[0];
        String valveType = selectedValveType;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("valve_name", valveName);
            jsonObject.put("valve_size", valveSize);
            jsonObject.put("valve_type", valveType);
            // put replaces any existing entry under the same key, which is how an edit takes
            // effect.
            valveObject.put(valveNumber, jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    private void setupLayout() {
        GridLayoutManager layoutManager = new GridLayoutManager(NodeValveDisplay.this, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

    }
    private void adapter() {
        // Sorting keeps the largest number last, which createFields and alertDelete rely on; a new
        // adapter is built each time, so the click listener is attached again.
        Collections.sort(valveListArray);
        valveDisplayAdapter = new ValveDisplayAdapter(NodeValveDisplay.this, valveListArray, valveObject);
        recyclerView.setAdapter(valveDisplayAdapter);
        onClickGetData();

    }

    private void onClickGetData() {
        valveDisplayAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isValveEdit = "yes";
                // The layout position indexes valveListArray, so grid order must match list order.
                editValvePos = recyclerView.getChildLayoutPosition(view);
                String valNum = valveListArray.get(editValvePos).toString();
                JSONObject eachValve = null;
                try {
                    eachValve = valveObject.getJSONObject(valveListArray.get(editValvePos).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog is built first because setFields writes into its views.
                alertEditValve(getAcDc);
                setFields(eachValve, valNum);
            }
        });
    }


    private void setFields(JSONObject eachValve, String valNum) {
        String valveName = "";
        try {
            valveName = eachValve.getString("valve_name");
            selectedValveInch = eachValve.getString("valve_size");
            selectedValveType = eachValve.getString("valve_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getEditValveNumber = valNum;
        // The label is prefixed T for fertilizer and V otherwise, e.g. "18" becomes "V18".
        valNum = (getAcDc.equals("FL") ? "T" : "V") + valNum;
        valveNumberTV.setText(valNum);
        valveNameET.setText(valveName);
        valveNameET.setSelection(valveNameET.getText().length());

        valveInchSpinner.getItemAtPosition(3);
        // Maps the stored size back to its index in spinnerArrayValve, e.g. "2.5" gives 3; an
        // unknown value leaves the default first item.
        switch (selectedValveInch) {
            case "1":
                valveInchSpinner.setSelection(0);
                break;
            case "1.5":
                valveInchSpinner.setSelection(1);
                break;
            case "2":
                valveInchSpinner.setSelection(2);
                break;
            case "2.5":
                valveInchSpinner.setSelection(3);
                break;
            case "3":
                valveInchSpinner.setSelection(4);
                break;
            case "4":
                valveInchSpinner.setSelection(5);
                break;
            case "5":
                valveInchSpinner.setSelection(6);
                break;
            case "6":
                valveInchSpinner.setSelection(7);
                break;
            default:
                break;
        }


        // The type indices follow the per-mode arrays built in alertEditValve.
        if (!getAcDc.equals("FL")) {
            switch (selectedValveType) {
                case "Irrigation":
                    valveTypeSpinner.setSelection(0);
                    break;
                case "Backwash":
                    valveTypeSpinner.setSelection(1);
                    break;
                case "Master1":
                    valveTypeSpinner.setSelection(2);
                    break;
                case "Master2":
                    valveTypeSpinner.setSelection(3);
                    break;
                default:
                    break;
            }
        } else {
            switch (selectedValveType) {
                case "Fertilizer":
                    valveTypeSpinner.setSelection(0);
                    break;
                case "Agitator":
                    valveTypeSpinner.setSelection(1);
                    break;
                case "Booster Pump":
                    valveTypeSpinner.setSelection(2);
                    break;
                case "Irrigation":
                    valveTypeSpinner.setSelection(3);
                    break;
                default:
                    break;
            }
        }
    }

    private void makeServiceCall(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response containing "delete_valve", as from a delete call, keeps the screen
                // open; any other success closes the activity, so a successful insert ends it.
                if(!response.contains("delete_valve")){
                  NodeValveDisplay.this.finish();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the screen stays open so the user can send again.
                progressDialog.dismiss();
                toastMsg("Please Try Again..");
            }
        });
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        sharedRequestQueue.add(stringRequest);
    }


    private void progressDialog() {
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void alertDelete() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(NodeValveDisplay.this);
        builder.setMessage("Delete Last Valve ?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Always the last valve, the highest number because the list is sorted.
                int valvePos = valveListArray.size() - 1;
                String valve[] = {String.valueOf(valveListArray.get(valvePos).toString())};
                String url = getIpAddress + "action=dcon_node&method=delete_valve&serial_no=" + getUnitId +
                        "&p_node_name=" + permanentNodeName + "&valve=" + Arrays.toString(valve);
                makeServiceCall(url);

                // The valve is removed locally right after the request is queued, without waiting
                // for the server's reply.
                valveObject.remove(valveListArray.get(valvePos).toString());
                valveListArray.remove(valvePos);


                adapter();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    private void navigationArrow() {
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and goes to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // returns to the previous activity
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    private void print(String msg) {
        Log.d("nodeValveDisplay", msg);
    }

    private void toastMsg(String msg) {

        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }


}
