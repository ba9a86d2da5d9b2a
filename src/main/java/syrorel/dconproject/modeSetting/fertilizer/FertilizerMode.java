/*
 * Lists the fertigation timer groups fetched from the unit's server and lets the user add, edit or
 * delete them. onStart, swipe refresh and a timer that fires every ten seconds while the screen is
 * resumed all call formUrl. Its Volley GET reply goes to getResponse, which fills the shared JSON
 * array, group-name list, type list and timer-number list; the list adapter and the add/edit
 * intents read these. Adding a group opens a name dialog and then FertilizerValveDisplay, and
 * tapping a row opens the same screen in edit mode. A separate last_count request updates a last
 * timer number kept in SharedPreferences, by comparing two integer lists saved there.
 */
package syrorel.dconproject.modeSetting.fertilizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MQTTConnection;
import syrorel.dconproject.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FertilizerMode extends AppCompatActivity {

    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AlertDialog.Builder builder;
    private Dialog dialogOnTimer;
    private TextView noDataTV;
    private ProgressDialog progressDialog;
    private EditText timerGroupNameET;
    private Button timerNameAddBtn;
    /**
     * Last parsed data array. Rows, click positions and fertitype all share its indexes, and it
     * stays null until the first get response is parsed.
     */
    private JSONArray fertigationJsonArray;
    /**
     * Every irrigation and fertigation timer number across all groups, passed on to
     * FertilizerValveDisplay. When the server returns no groups it holds a single 0.
     */
    private ArrayList<Integer> timerNumArrayList;
    /**
     * Group names from the last response, used to reject a new name that duplicates one while
     * ignoring case.
     */
    private ArrayList<String> groupNameArrayList;
    /**
     * ferti_type string for each row, parallel to fertigationJsonArray; "1" is filled in when a
     * row lacks the key.
     */
    private ArrayList<String> fertitype;
    private FertilizerModeAdapter fertilizerModeAdapter;
    private RequestQueue requestQueue;
    /**
     * Name of the long-pressed group, read later by deleteAlert when it builds the delete URL.
     */
    private String groupName;
    private String ipAddress, unitID;
    /**
     * Last ferti timer count as the server sent it. It stays null until a last_count response
     * parses, and keeps its earlier value if a later one fails.
     */
    String lastValueTemp, addoredit;
    int pos;
    private Timer startTimer;
    private TimerTask timerTask;
    /**
     * Created on the main thread so that timer ticks, which run on the Timer's own thread, can
     * post formUrl back to it.
     */
    final Handler handler = new Handler();
    /**
     * Integer lists read back as Gson JSON from the backupArraylist preferences; a missing key
     * yields an empty list.
     */
    private ArrayList<Integer> serverArraylist1, newArraylist2;
    int lastNum=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fertilizer_mode);
        listView = findViewById(R.id.fertilizerListViewFMID);
        noDataTV = findViewById(R.id.fertiNoDataTVID);
        swipeRefreshLayout = findViewById(R.id.fertigationModeRefreshID);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        builder = new AlertDialog.Builder(this);
        progressDialog = new ProgressDialog(this);
        fertitype = new ArrayList<>();
        timerNumArrayList = new ArrayList<>();
        groupNameArrayList = new ArrayList<>();
        ipAddress = JavaBean.getIpAddress(this);
        unitID = JavaBean.getUnitId();
        setTitle("Fertilizer Mode");
        // Replaces the dialog created above and shows it at once. Only a reply or an error in
        // makeServiceCall dismisses it.
        createProgressDialog();
        itemClick();
        itemLongClick();
        // swipeRefresh also requests last_count, so that request runs here and again in onStart.
        swipeRefresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the group list each time the screen becomes visible, so changes made in
        // FertilizerValveDisplay appear on return.
        formUrl();
        passUrlForLastValue();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.node_valve_display_menu, menu);
        menu.findItem(R.id.sendIconID).setVisible(false);
        menu.findItem(R.id.saveItemID).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.plusIconID:
                JavaBean.setSelectedSensor("");
                // With the watermark flag "1" the user first picks sensor or time mode. Otherwise
                // the name dialog opens directly and the sensor flag is left as it was.
                if (JavaBean.getIsWatermarkEnabled().equals("1"))
                    sensorOrTimeBased();
                else
                    plusIconClick();
                break;
            case R.id.deleteIconID:
                deleteAlert("Do you want to delete all timers?");
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //for showing sensor or time dropdown
    private void sensorOrTimeBased(){
        // Stores the chosen mode in JavaBean (sensor 1, time 0) before opening the name dialog, so
        // the next screen can read it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Select the Mode!");
        builder.setCancelable(true);
        builder.setPositiveButton("Sensor Based", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JavaBean.setIsSesorBased(1);
                plusIconClick();
            }
        });

        builder.setNegativeButton("Time Based", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JavaBean.setIsSesorBased(0);
                plusIconClick();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Requests last_count again, then builds the group-name dialog on the shared builder.
     */
    private void plusIconClick() {
        passUrlForLastValue();
        View view = LayoutInflater.from(this).inflate(R.layout.timer_on_layout,null);
        builder.setTitle("Group Name");
        builder.setView(view);
        dialogOnTimer = builder.create();
        //to add animation for dialog...
        if (Build.VERSION.SDK_INT >= 19) {
            dialogOnTimer.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        }
        dialogOnTimer.show();
        // The text field and button are looked up only after show(), once the dialog holds the
        // inflated layout.
        timerGroupNameET = dialogOnTimer.findViewById(R.id.timerGroupNameETID);
        timerNameAddBtn = dialogOnTimer.findViewById(R.id.addTimerNameBtnID);
        timerNameAddBtnClick();
    }

    private void timerNameAddBtnClick() {
        timerNameAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = timerGroupNameET.getText().toString();
                // An empty name is rejected. A name that matches an existing group when case is
                // ignored stops with a toast, for example "Zone1" against "zone1".
                if(!name.equals("")){
                    for(String eachName: groupNameArrayList){
                        if(eachName.toLowerCase().equals(name.toLowerCase())){
                            GettingData.showToast(FertilizerMode.this,"This group name already added.");
                            return;
                        }
                    }
                    Intent intent = new Intent(FertilizerMode.this,FertilizerValveDisplay.class);
                    intent.putExtra("addOrEdit","add");
                    intent.putExtra("groupName",name);
                    // Passes the timer numbers already used by all groups along with the new group
                    // name.
                    intent.putIntegerArrayListExtra("timerNumArrayList",timerNumArrayList);
                    startActivity(intent);
                    dialogOnTimer.cancel();
                }else {
                    GettingData.showToast(FertilizerMode.this,"Enter group name");
                }
            }
        });
    }

    private void itemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                JSONObject jsonObject = null;
                try {
                    // ferti_type "1" sets the time-based flag 0, and any other value sets sensor
                    // based 1, the reverse of the string value.
                    if(fertitype.get(i).equals("1")){
                        JavaBean.setIsSesorBased(0);
                    }
                    else {
                        JavaBean.setIsSesorBased(1);
                    }

                    pos = i;
                    // The row index is also the array index, because the adapter draws
                    // fertigationJsonArray in order.
                    jsonObject = fertigationJsonArray.getJSONObject(i);

                    Intent intent = new Intent(FertilizerMode.this,FertilizerValveDisplay.class);
                    intent.putExtra("addOrEdit","edit");
                    // The whole group object travels as a JSON string, with its index as position.
                    intent.putExtra("timerObj",String.valueOf(jsonObject));
                    intent.putExtra("position",i);
                    intent.putIntegerArrayListExtra("timerNumArrayList",timerNumArrayList);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void itemLongClick(){
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject jsonObject = fertigationJsonArray.getJSONObject(position);
                    // Kept in the field because deleteAlert's OK handler reads it later.
                    groupName = jsonObject.getString("group_name");
                    deleteAlert("Do you want to delete "+groupName+" timer?");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning true consumes the long press, so the item click listener does not fire
                // as well.
                return true;
            }
        });
    }

    private void swipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull to refresh reloads only the list, not last_count.
                formUrl();
            }
        });
        passUrlForLastValue();
    }

    private void formUrl() {
        // Shared by onStart, swipe refresh, the periodic timer and the reload that follows a
        // delete.
        String url = ipAddress + "action=ferti&type=get&serial_no=" + unitID;
        makeServiceCall(url);
    }

    /**
     * Serves both the get URL and the delete_group URL, and every reply goes to getResponse.
     * Success and failure both stop the refresh spinner and dismiss the progress dialog.
     */
    private void makeServiceCall(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.cancel();
                swipeRefreshLayout.setRefreshing(false);
                getResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                progressDialog.cancel();
            }
        });
        // The queue is created on first use and shared with passUrlForLastValue; onDestroy stops
        // it.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    private void getResponse(String response) {
        // A delete reply is this literal text rather than JSON, so it triggers a fresh get instead
        // of being parsed.
        if(response.equals("Deleted successfully")){
            formUrl();
        }else {
            try {
                // These two lists are cleared before parsing, while fertitype is cleared only
                // after "data" is read. On a JSONException the adapter is not reloaded and keeps
                // its previous rows.
                timerNumArrayList.clear();
                groupNameArrayList.clear();
                JSONObject object = new JSONObject(response);
                fertigationJsonArray = object.getJSONArray("data");
                fertitype.clear();

                if(fertigationJsonArray.length() != 0){
                    // Each group adds one name and one type, which keeps those lists aligned with
                    // the array, then appends its irrigation and fertigation timer numbers. For
                    // example, groups with irri [1,2] / ferti [3] and irri [4] / ferti [] give
                    // [1,2,3,4].
                    for (int i=0;i<fertigationJsonArray.length();i++) {
                        JSONArray irriTimerArray = fertigationJsonArray.getJSONObject(i).getJSONArray("irri_timer_no");
                        JSONArray fertiTimerArray = fertigationJsonArray.getJSONObject(i).getJSONArray("ferti_timer_no");
                        String groupName = fertigationJsonArray.getJSONObject(i).getString("group_name");

                        if(fertigationJsonArray.getJSONObject(i).has("ferti_type")) {
                            String fertType = fertigationJsonArray.getJSONObject(i).getString("ferti_type");
                            fertitype.add(fertType);
                        }else {
                            fertitype.add("1");
                        }

                        groupNameArrayList.add(groupName);

                        for (int k = 0; k < irriTimerArray.length(); k++){
                            timerNumArrayList.add(irriTimerArray.getInt(k));}
                        for (int j=0;j<fertiTimerArray.length();j++){
                            timerNumArrayList.add(fertiTimerArray.getInt(j));
                        }
                    }
                    noDataTV.setVisibility(View.GONE);
                }else {
                    // An empty group list still passes a single 0 as the timer list.
                    timerNumArrayList.add(0);
                    noDataTV.setVisibility(View.VISIBLE);
                }
                adapter();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The message text picks the action. The message "Do you want to delete all timers?" publishes the clear-all
     * command over MQTT; any other message deletes the group named in groupName through the
     * server. Callers must keep these wordings.
     */
    private void deleteAlert(final String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (msg.equals("Do you want to delete all timers?")) {

                    MQTTConnection mqttConnection = new MQTTConnection();
                    if (mqttConnection.mqttIsConnected(FertilizerMode.this)) {
                        // Clear-all goes straight to the device over MQTT and only when it is
                        // connected; the list is not reloaded here.
                        MQTTConnection.publishCmdMQTT("VTA04-", FertilizerMode.this,"");
                    } else {
                        GettingData.showToast(FertilizerMode.this, "Please Try Again");
                    }
                }else {
                    String currentUser= JavaBean.getCurrentUser();
                    // Falls back to the raw name if UTF-8 encoding throws. A name such as "A B" is
                    // sent as "A+B".
                    String encodedGroupName = groupName;
                    try {
                        encodedGroupName = URLEncoder.encode(groupName, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String url = ipAddress + "action=ferti&type=delete_group&serial_no=" + unitID + "&group_name=" + encodedGroupName+"&user="+currentUser;
                    // The reply "Deleted successfully" makes getResponse reload the list.
                    makeServiceCall(url);
                }

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Fetches last_ferti_timer_no. Errors are ignored, leaving lastValueTemp and the stored number
     * untouched.
     */
    private void passUrlForLastValue() {
        String url = JavaBean.getIpAddress(this) + "&action=ferti&type=last_count&serial_no=" + JavaBean.getUnitId();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                getResponseForLast(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Parse errors are caught, and the preference check still runs with the earlier value, if any.
     */
    private void getResponseForLast(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            lastValueTemp = jsonObject.getString("last_ferti_timer_no");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nothing is stored until at least one response has parsed.
        if (lastValueTemp == null)
            return;
        gettingSharedPreferences();
    }

    /**
     * Decides whether lastValueTemp becomes the number stored under
     * Mylasttimerno/lasttimernumber1, using list 2 (backupArraylist2) and list 1
     * (backupArraylist1).
     */
    private void gettingSharedPreferences(){
        SharedPreferences sharedPreferences1=this.getSharedPreferences("backupArraylist", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String serverArrayList = sharedPreferences1.getString("backupArraylist2",null);
        Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
        newArraylist2 = gson.fromJson(serverArrayList, type);
        if (newArraylist2==null){
            newArraylist2= new ArrayList<>();
        }

        String gsonserver= sharedPreferences1.getString("backupArraylist1",null);
        Type type1= new TypeToken<ArrayList<Integer>>(){}.getType();
        serverArraylist1= gson.fromJson(gsonserver,type1);
        if (serverArraylist1==null){
            serverArraylist1= new ArrayList<>();
        }

        // A server value of 0 is always stored, whatever the lists hold.
        if(Integer.parseInt(lastValueTemp) == 0){
            SharedPreferences preferences = getSharedPreferences("Mylasttimerno",MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("lasttimernumber1",Integer.parseInt(lastValueTemp));
            editor.apply();
        }else if(!newArraylist2.equals("")){
            // Equal lists, including two empty ones, leave the stored number alone.
            if(newArraylist2.equals(serverArraylist1))
                print("NO CHANGE");
            else if(serverArraylist1.size()!=0) {
                // When list 1 is non-empty and list 2 is shorter, nothing is stored.
                if (newArraylist2.size() < serverArraylist1.size()) {
                    print("NO CHANGE");
                } else {
                    Collections.sort(newArraylist2);
                    int leng = newArraylist2.size();
                    SharedPreferences preferences1 = this.getSharedPreferences("Mylasttimerno", Context.MODE_PRIVATE);
                    int lastval = preferences1.getInt("lasttimernumber1", 0);

                    // Stores the server's count, not list 2's maximum, and only when that maximum
                    // is above the stored number. For example, with stored 5, list 1 [3,4], list 2
                    // [3,4,6] and server "6", the maximum 6 > 5, so 6 is stored.
                    if (Integer.parseInt(String.valueOf(newArraylist2.get(leng - 1))) > lastval) {
                        SharedPreferences preferences = getSharedPreferences("Mylasttimerno", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("lasttimernumber1", Integer.parseInt(lastValueTemp));
                        editor.apply();
                    } else {
                        print("NO CHANGE");
                    }
                }
            }else {
                // List 1 is empty here and list 2 is non-empty, so sorting makes the last entry
                // its maximum.
                Collections.sort(newArraylist2);
                int leng = newArraylist2.size();
                SharedPreferences preferences1 = this.getSharedPreferences("Mylasttimerno", Context.MODE_PRIVATE);
                int lastval = preferences1.getInt("lasttimernumber1", 0);

                if (Integer.parseInt(String.valueOf(newArraylist2.get(leng - 1))) > lastval) {
                    SharedPreferences preferences = getSharedPreferences("Mylasttimerno", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("lasttimernumber1", Integer.parseInt(lastValueTemp));
                    editor.apply();
                } else if(Integer.parseInt(lastValueTemp)>lastval){
                    SharedPreferences preferences = getSharedPreferences("Mylasttimerno", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("lasttimernumber1", Integer.parseInt(lastValueTemp));
                    editor.apply();
                }else {
                    print("NO CHANGE");
                }

            }
        }else if(!serverArraylist1.equals("")){
            print("NO CHANGE");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling runs only between onResume and onPause.
        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
    }

    void startTimer() {
        startTimer = new Timer();
        initializeTimerTask();
        // The first tick comes after 5 s, then one every 10 s. Each start makes a new Timer and
        // task, because a cancelled Timer cannot schedule again.
        startTimer.schedule(timerTask, 5000, 10000);
    }

    void stopTimer() {
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
    }

    void initializeTimerTask() {

        // The task runs on the Timer's thread and only posts formUrl to handler, so the request
        // and the UI updates start on the main thread.
        timerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        formUrl();
                    }
                });
            }
        };
    }

    private void adapter(){
        // The first call creates and attaches the adapter; later calls hand it the new array and
        // type list, replacing its references.
        if(fertilizerModeAdapter == null) {
            fertilizerModeAdapter = new FertilizerModeAdapter(this, fertigationJsonArray, fertitype);
            listView.setAdapter(fertilizerModeAdapter);
        }else {
            fertilizerModeAdapter.reload(fertigationJsonArray,fertitype);
        }
    }

    void createProgressDialog(){
        progressDialog = new ProgressDialog(this);
        // Built as non-cancelable, so it blocks the screen until the first reply or error arrives.
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    private void print(String msg){
        Log.d("fertilizerMode",msg);
    }
}
