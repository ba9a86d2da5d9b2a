/*
 * Lists the nodes registered to the current unit and lets users open, add or delete them. On
 * start, and every ten seconds while the screen is resumed, a GET request fetches a JSON object.
 * getResponse turns its keys, minus the first, into listArray and hands both the list and the JSON
 * to the adapter. Row clicks index both by row position. Adding a node means picking a type, then
 * giving a serial number by barcode scan or by typing, before NodeValveDisplay opens. Deleting
 * sends a delete request and publishes MQTT commands, with master valve commands chosen by flags
 * that isCheckMasterValve sets just before.
 */
package syrorel.dconproject;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NodeDashboard extends AppCompatActivity {

    /**
     * Created on the main thread, so runnables posted from the Timer's background thread run where
     * views and the list fields can be touched.
     */
    private final Handler handler = new Handler();
    /**
     * Replaced by a new Timer in each onResume, then cancelled and set to null in onPause, so
     * polling only runs while the screen is in front.
     */
    private Timer startTimer;
    private TimerTask timerTask;

    SharedPreferences sharedPreferences;
    /**
     * Every URL is built by appending "action=..." straight onto ipAddress, so it must already end
     * with whatever comes before the query. getUnitId is sent as serial_no, and setNodeType holds
     * the label picked in the type dialog.
     */
    String ipAddress, getUnitId, setNodeType;

    RecyclerView recyclerView;
    private RequestQueue createVolleyObject;
    /**
     * Shown once in onCreate and dismissed by the first response or error from any request.
     */
    private ProgressDialog progressDialog;
    JavaBean javaBean;

    TextView noNodeTV;
    NodeAdapter nodeAdapter;
    /**
     * Last node list that parsed. Each node key maps to an object holding at least p_node_name
     * and, for master valve checks, a "valve" object.
     */
    JSONObject nodeJSONResponse;
    /**
     * Node keys in the order keys() gave them, minus the first. Row i of the list is
     * listArray.get(i), which is also its key in nodeJSONResponse.
     */
    ArrayList<String> listArray;

    /**
     * Only isCheckMasterValve sets these, and it only sets them to true. They are cleared before
     * each delete's check, so they tell of the node(s) being deleted now.
     */
    boolean checkMasterValve1 = false,checkMasterValve2 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_node_dashboard);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        recyclerView = findViewById(R.id.nodeRecyclerID);
        noNodeTV = findViewById(R.id.noNodeTVID);

        setTitle("Node Settings");
        sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        createVolleyObject = Volley.newRequestQueue(this);
        javaBean = new JavaBean();
        ipAddress = JavaBean.getIpAddress(NodeDashboard.this);
        getUnitId = JavaBean.getUnitId();
        listArray = new ArrayList<>();
        navigationArrow();
        setupLayout();
        // Shown before onStart sends the first fetch; the response or error dismisses it.
        createProgressDialog();
    }

    void createProgressDialog(){

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    @Override
    protected void onStart() {
        super.onStart();
        GettingData.checkMqttConnectionOnStart(this);
        // Fetches at once, because the timer's first tick only comes five seconds after onResume.
        getNodeUrl();
    }

    private void getNodeUrl() {

        // With ipAddress "X" and unit "U1", the request is
        // "Xaction=dcon_node&method=get_node&serial_no=U1".
        String url = ipAddress+"action=dcon_node&method=get_node&serial_no="+getUnitId;
        makeServiceCall(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStartTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.node_dashboard_menu, menu);

        // Admin or MR users get the add and delete icons with homeIconForNodeID hidden; everyone
        // else gets the reverse.
        if(GettingData.isAdminOrMR(NodeDashboard.this)){
            menu.findItem(R.id.homeIconForNodeID).setVisible(false);
        }else {
            menu.findItem(R.id.deleteIconID).setVisible(false);
            menu.findItem(R.id.plusIconID).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){

            case R.id.plusIconID:

                alertNodeType();
                break;

            case R.id.deleteIconID:

                // Delete-all is offered only when at least one node is listed.
                if(listArray.size()!= 0){
                    alertDelete();
                }else {
                    toastMsg("No Node to delete..");
                }

                break;

            case android.R.id.home:

                onBackPressed();
                break;

            case R.id.homeIconID:
                Intent intent = new Intent(NodeDashboard.this,MotorStatus.class);
                // If a MotorStatus is already in the task, the activities above it are cleared
                // rather than a second one being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Kept as a field so each node type listener can dismiss the dialog after it has been shown.
     */
    AlertDialog dialog;
    private void alertNodeType(){

        View nodeTypeView = getLayoutInflater().inflate(R.layout.node_types,null);
        acWiredOneTv = nodeTypeView.findViewById(R.id.acWiredOneID);
        acWiredTwoTv = nodeTypeView.findViewById(R.id.acWiredTwoID);
        acWiredFiveTv = nodeTypeView.findViewById(R.id.acWiredFiveID);
        acWiredTenTv = nodeTypeView.findViewById(R.id.acWiredTenID);
        acWirelessOneTv = nodeTypeView.findViewById(R.id.acWirelessOneID);
        acWirelessTwoTv = nodeTypeView.findViewById(R.id.acWirelessTwoID);
        acWirelessFiveTv = nodeTypeView.findViewById(R.id.acWirelessFiveID);
        acWirelessTenTv = nodeTypeView.findViewById(R.id.acWirelessTenID);
        dcWiredNodeTv = nodeTypeView.findViewById(R.id.dcWiredNodeTvID);
        dcWirelessOneTv = nodeTypeView.findViewById(R.id.dcWirelessOneID);
        dcWirelessTwoTv = nodeTypeView.findViewById(R.id.dcWirelessTwoID);
        dcWirelessFiveTv = nodeTypeView.findViewById(R.id.dcWirelessFiveID);
        dcWirelessSixTv = nodeTypeView.findViewById(R.id.dcWirelesssixID);
        fertilizerNodeTv = nodeTypeView.findViewById(R.id.fertilizerTvID);

        AlertDialog.Builder alertNodeType = new AlertDialog.Builder(NodeDashboard.this);
        alertNodeType.setView(nodeTypeView);
        dialog = alertNodeType.create();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        }

        dialog.show();
        // Listeners are bound after the TextView fields were reassigned from this dialog's view,
        // so they always attach to the dialog now on screen.
        onClickNodeType();
    }
    TextView acWiredOneTv,acWiredTwoTv,acWiredFiveTv,acWiredTenTv,
            acWirelessOneTv,acWirelessTwoTv, acWirelessFiveTv,acWirelessTenTv,
            dcWiredNodeTv,dcWirelessOneTv, dcWirelessTwoTv, dcWirelessFiveTv, dcWirelessSixTv,
            fertilizerNodeTv;
    /**
     * Each listener stores its label in setNodeType, opens the serial number dialog, then closes
     * the type dialog. toNextActivity later joins the label with the last node's name.
     */
    private void onClickNodeType(){

        acWiredOneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNodeType = "AC Wired Node 1";
                setupBarcodeLayout();
                dialog.dismiss();
            }
        });

        acWiredTwoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNodeType = "AC Wired Node 2";
                setupBarcodeLayout();
                dialog.dismiss();
            }
        });

        acWiredFiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNodeType = "AC Wired Node 5";
                setupBarcodeLayout();
                dialog.dismiss();
            }
        });

        acWiredTenTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNodeType = "AC Wired Node 10";
                setupBarcodeLayout();
                dialog.dismiss();
            }
        });

        acWirelessOneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNodeType = "AC Wireless Node 1";
                setupBarcodeLayout();
                dialog.dismiss();
            }
        });

        acWirelessTwoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNodeType = "AC Wireless Node 2";
                setupBarcodeLayout();
                dialog.dismiss();
            }
        });

        acWirelessFiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNodeType = "AC Wireless Node 5";
                setupBarcodeLayout();
                dialog.dismiss();
            }
        });

        acWirelessTenTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNodeType = "AC Wireless Node 10";
                setupBarcodeLayout();
                dialog.dismiss();
            }
        });

        dcWiredNodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNodeType = "DC Wired Node 5";
                setupBarcodeLayout();
                dialog.dismiss();
            }
        });

        dcWirelessFiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNodeType = "DC Wireless Node 5";
                setupBarcodeLayout();
                dialog.dismiss();
            }
        });

        dcWirelessSixTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNodeType = "DC Wireless Node 6";
                setupBarcodeLayout();
                dialog.dismiss();
            }
        });

        dcWirelessTwoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNodeType = "DC Wireless Node 2";
                setupBarcodeLayout();
                dialog.dismiss();
            }
        });

        dcWirelessOneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNodeType = "DC Wireless Node 1";
                setupBarcodeLayout();
                dialog.dismiss();
            }
        });

        fertilizerNodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNodeType = "Fertilizer Wired Node 10";
                setupBarcodeLayout();
                dialog.dismiss();
            }
        });

    }

    /**
     * The typed entry field and its send button start hidden. Tapping the "enter barcode" text
     * reveals them, while tapping the scanner area closes the dialog and starts a scan.
     */
    private void setupBarcodeLayout(){

        View barcodeView = getLayoutInflater().inflate(R.layout.barcode_layout, null);
        barcodeLL = barcodeView.findViewById(R.id.barcodeScannerLLId);
        barcodeSendBtn = barcodeView.findViewById(R.id.barcodeSendBtnId);
        enterBarcodeTv = barcodeView.findViewById(R.id.enterBarcodeTvId);
        barcodeET = barcodeView.findViewById(R.id.enterBarcodeETId);

        barcodeET.setVisibility(View.GONE);
        barcodeSendBtn.setVisibility(View.GONE);

        AlertDialog.Builder barcodeBuilder = new AlertDialog.Builder(NodeDashboard.this);
        barcodeBuilder.setView(barcodeView);
        AlertDialog barcodeDialog = barcodeBuilder.create();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            barcodeDialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        }

        // The dialog is passed in so the scan and send handlers can dismiss it before leaving it.
        onClickBarcodeScannerLL(barcodeDialog);
        onClickEnterBarcodeTv();
        onClickBarcodeBtn(barcodeDialog);
        barcodeDialog.show();

    }
    LinearLayout barcodeLL;
    Button barcodeSendBtn;
    TextView enterBarcodeTv;

    EditText barcodeET;
    /**
     * Set either from the typed text or from a scan result, then read by toNextActivity.
     */
    String barcodeScanNum;
    private void onClickBarcodeScannerLL(final AlertDialog alertDialog){

        barcodeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                scanView();
            }
        });

    }

    private void onClickEnterBarcodeTv(){

        enterBarcodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                barcodeET.setVisibility(View.VISIBLE);
                barcodeSendBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    private void onClickBarcodeBtn(final AlertDialog alertDialog){

        barcodeSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                barcodeScanNum = barcodeET.getText().toString();

                // Only an empty string is refused: the dialog stays open with a toast. Text made
                // only of spaces still passes.
                if(!barcodeScanNum.isEmpty()){
                    alertDialog.dismiss();
                    toNextActivity();
                }else {
                    toastMsg("please enter node serial number");
                }
            }
        });

    }

    /**
     * Starts the ZXing scanner limited to CODE_39, using camera 0 and no beep. The result comes
     * back through onActivityResult.
     */
    public void scanView(){

        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats("CODE_39");
        integrator.setPrompt("Scan a barcode");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(true);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {

        // parseActivityResult returns null for results that did not come from the scanner, and
        // those are handed on to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intentData);
        if (result != null){

            // Null contents means the scan was cancelled, so no serial is stored and nothing
            // opens.
            if(result.getContents() == null){
                toastMsg("Cancelled");
            }else{
                toastMsg(result.getContents());
                barcodeScanNum = result.getContents();
                toNextActivity();
            }
        }else{
            super.onActivityResult(requestCode, resultCode, intentData);
        }
    }

    /**
     * The "onclick" extra is the type label, "-", and the last node's name. For example, "DC
     * Wireless Node 5" with last node "WL03-05" gives "DC Wireless Node 5-WL03-05".
     */
    private void toNextActivity(){

        Intent nextActivityIntent = new Intent(NodeDashboard.this,NodeValveDisplay.class);
        String lastNode = getPermanentNodeNum();
        nextActivityIntent.putExtra("onclick",setNodeType+"-"+lastNode);
        nextActivityIntent.putExtra("nodeSerialNumber", barcodeScanNum);
        startActivity(nextActivityIntent);

    }

    /**
     * Uses p_node_name of the last listed node. With an empty list, get(-1) throws; so does a null
     * or incomplete response. Every such failure is caught and yields "WL00-00".
     */
    private String getPermanentNodeNum(){

        String permanentNodeNum = "";
        try {
            String lastNodeId = nodeJSONResponse.getJSONObject(listArray.get(listArray.size()-1)).getString("p_node_name");
            permanentNodeNum = lastNodeId;
        } catch (Exception e) {
            permanentNodeNum = "WL00-00";
            e.printStackTrace();
        }

        return permanentNodeNum;
    }

    private void setStartTimer() {

        startTimer = new Timer();
        initializeTimer();
        // First run after 5000 ms, then every 10000 ms until stopTimer cancels it.
        startTimer.schedule(timerTask,5000,10000);
    }

    private void stopTimer() {

        // The null check lets stopTimer run before any timer started, or twice in a row.
        if (startTimer!= null) {
            startTimer.cancel();
            startTimer = null;
        }
    }

    private void initializeTimer() {

        // The task body runs on the Timer's thread and only posts to handler, so getNodeUrl and
        // the view updates it leads to happen on the main thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getNodeUrl();
                    }
                });
            }
        };
    }

    void setupLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Only the layout manager is set here; the adapter is attached by adapter() once the first
        // response arrives.
        recyclerView.setLayoutManager(layoutManager);


    }

    /**
     * Fetches and deletes share this method. A response containing "delete_node" starts a fresh
     * get_node request; any other response is parsed as the node list.
     */
    void makeServiceCall(String url){

        StringRequest volleyRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                if(response.contains("delete_node")){
                    getNodeUrl();
                }else {
                    getResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                toastMsg("Please Try Again..");
            }
        });
        // Volley runs the request in the background and delivers both callbacks on the main
        // thread.
        createVolleyObject.add(volleyRequest);
    }


    void getResponse(final String response){

        // Clearing first means a response that fails to parse leaves an empty list and shows the
        // "no node" label. nodeJSONResponse keeps its previous value in that case, since the
        // assignment never happens.
        listArray.clear();
        final Iterator nodeKey;
        try {
            nodeJSONResponse = new JSONObject(response);
            nodeKey  = nodeJSONResponse.keys();

            while (nodeKey.hasNext()){
                String k = (String)nodeKey.next();
                listArray.add(k);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The first key of the response is not a node
        if(!listArray.isEmpty()){
            listArray.remove(0);
        }

        if(listArray.size() == 0){
            noNodeTV.setVisibility(View.VISIBLE);
        }else {
            noNodeTV.setVisibility(View.GONE);
        }

        // Passes the rebuilt list to the adapter on every response, even when parsing failed.
        adapter();
    }

    private void adapter(){

        // Decorations and the adapter are created only on the first call, so repeated refreshes do
        // not stack extra dividers or spacing.
        if(nodeAdapter == null)
        {
            DividerItemDecoration itemDecorator = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            recyclerView.addItemDecoration(itemDecorator);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration( 20));
            nodeAdapter = new NodeAdapter(this,listArray,nodeJSONResponse);
            recyclerView.setAdapter(nodeAdapter);

        }else
        {
            nodeAdapter.reloadData(listArray,nodeJSONResponse);

        }

        // Both listeners are set again on every refresh.
        onClickGetData();
        longPressData();

    }

    /**
     * Maps the pressed row to its key and p_node_name, leaving "" if the lookup fails. It resets
     * the flags, scans only this node, then asks for confirmation. Returning false reports the
     * long press as not consumed.
     */
    private void longPressData() {

        nodeAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                int childViewPosition = recyclerView.getChildLayoutPosition(view);
                String nodeNum = "";

                try {
                    nodeNum = nodeJSONResponse.getJSONObject(listArray.get(childViewPosition)).getString("p_node_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                checkMasterValve1 = checkMasterValve2 = false;
                isCheckMasterValve(childViewPosition);
                singleNodeDeleteAlert(nodeNum);

                return false;
            }
        });

    }

    private void onClickGetData() {

        // Opens NodeValveDisplay with the "selectedItem" marker, the node's JSON as a string, and
        // its key. If getString fails, the nodeDetails extra is null.
        nodeAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int childViewPosition = recyclerView.getChildLayoutPosition(view);

                String nodeHolderStr = listArray.get(childViewPosition);
                String jsonObjectString = null;
                try {
                    jsonObjectString = nodeJSONResponse.getString(listArray.get(childViewPosition));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(NodeDashboard.this,NodeValveDisplay.class);
                intent.putExtra("onclick","selectedItem");
                intent.putExtra("nodeDetails",jsonObjectString);
                intent.putExtra("nodeName",nodeHolderStr);
                startActivity(intent);
            }
        });
    }

    /**
     * Sets a flag when any valve_type contains "Master1" or "Master2"; a name like "Master10" also
     * matches "Master1". A missing "valve" object, or a valve without valve_type, throws. The rest
     * of that node's scan is skipped, but flags already set stay set.
     */
    private void isCheckMasterValve(int childViewPosition){

        try {
            JSONObject object = nodeJSONResponse.getJSONObject(listArray.get(childViewPosition)).getJSONObject("valve");
            Iterator iterator = object.keys();

            while (iterator.hasNext()){
                String key = (String) iterator.next();
                String valveType = nodeJSONResponse.getJSONObject(listArray.get(childViewPosition)).getJSONObject("valve").getJSONObject(key).getString("valve_type");

                if(valveType.contains("Master1")){
                    checkMasterValve1 = true;
                }

                if(valveType.contains("Master2")){
                    checkMasterValve2 = true;
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void alertDelete(){

        AlertDialog.Builder builder = new AlertDialog.Builder(NodeDashboard.this);
        builder.setMessage("Delete all Node..!!");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                checkMasterValve1 = checkMasterValve2 = false;
                // Runs before the request is queued, while listArray still holds every node shown.
                // Since flags only turn on, a master valve on any node sets its flag.
                for(int nodeIndex = 0; nodeIndex< listArray.size(); nodeIndex++){
                    isCheckMasterValve(nodeIndex);
                }

                // The response text is checked for "delete_node"; a response without it is parsed
                // as the new node list.
                String url = ipAddress+"action=dcon_node&method=delete_all_node&serial_no="+getUnitId;
                makeServiceCall(url);
                MQTTConnection.publishCmdMQTT("ADD-",NodeDashboard.this,"");
                masterValveDelete();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The request and masterValveDelete run before nodeId is parsed. nodeId must have at least two
     * characters, followed by digits, before its first "-", or substring or parseInt throws after
     * those have already been sent.
     */
    private void singleNodeDeleteAlert(final String nodeId){

        AlertDialog.Builder builder = new AlertDialog.Builder(NodeDashboard.this);
        builder.setMessage("Delete this Node?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String url = ipAddress+"action=dcon_node&method=delete_node&serial_no="+ getUnitId +"&p_node_name="+ nodeId;
                makeServiceCall(url);
                masterValveDelete();
                // For "WL03-05", the part before "-" is "WL03", substring(2) gives "03", and the
                // parsed 3 goes through GettingData.numberFormatThree into the ADD command.
                String nodeDelete = nodeId.split("-")[0];
                int nodeDeleteInt =  Integer.parseInt(nodeDelete.substring(2));
                MQTTConnection.publishCmdMQTT("ADD "+GettingData.numberFormatThree(nodeDeleteInt)+"-0000000000-000-000",NodeDashboard.this,"");
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends MSTV1 00 and/or MSTV2 00 only for the flags the preceding isCheckMasterValve calls
     * set; with neither flag set, it sends nothing.
     */
    private void masterValveDelete(){

        if(checkMasterValve1){
            MQTTConnection.publishCmdMQTT("MSTV1 00",this,"");
        }

        if(checkMasterValve2){
            MQTTConnection.publishCmdMQTT("MSTV2 00",this,"");
        }
    }

    /**
     * Shows the up arrow, whose android.R.id.home press onOptionsItemSelected routes to
     * onBackPressed.
     */
    private void navigationArrow(){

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

    private void toastMsg(String msgName){
        Toast.makeText(this, msgName, Toast.LENGTH_LONG).show();
    }
}
