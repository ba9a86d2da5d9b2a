/*
 * Shows the unit's injectors in a list and lets privileged users add, edit or delete them through
 * GET requests built from JavaBean's IP address and unit ID. Fetch and delete requests all go
 * through makeServiceCall, whose answers reach getResponse; it rebuilds injectorObj and
 * injectorNumArrayList when an injector list arrives and hands them to the adapter. Capacity
 * updates take a separate request path. onStart fetches tanks and injectors, and between onResume
 * and onPause a Timer re-fetches injectors every ten seconds. List position, injectorNumArrayList
 * and injectorObj must stay aligned, because clicks turn a position into an injector number and
 * then into a JSON key.
 */
package syrorel.dconproject.tankSettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import syrorel.dconproject.AllValvesDetails;
import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InjectorDashboard extends AppCompatActivity {

    private ListView listView;
    private SharedPreferences sharedPreferences;
    /**
     * Latest injector response, keyed by injector number as a decimal string, and still holding
     * its "action" key.
     */
    private JSONObject injectorObj;
    /**
     * Injector numbers parsed from injectorObj's keys; index i here is row i of the list, since
     * the adapter reads the same list.
     */
    private ArrayList<Integer> injectorNumArrayList;
    private InjectorDashboardAdapter injectorDashboardAdapter;
    private ProgressDialog progressDialog;
    private String ipAddress,unitID;
    /**
     * Holds whichever dialog was shown last: the long-click menu, the capacity edit dialog or the
     * add dialog; the update response dismisses it.
     */
    private  Dialog dialog;
    EditText injectorCapacityEt;
    /**
     * Set on each long-click and read later by the capacity update, the delete prompt text and
     * singleDeleteUrl.
     */
    int injectorNum;
    String injectorCapacity,token;
    Button injectorCapacityBtn;
    SharedPreferences tokenSP;
    private Timer startTimer;
    private TimerTask timerTask;
    private RequestQueue volleyQueue;
    /**
     * Created on the thread that builds the activity, so work posted from the timer thread runs
     * back on that thread.
     */
    final android.os.Handler handler = new android.os.Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_injector_dashboard);
        tokenSP = getSharedPreferences("tokenFile", MODE_PRIVATE);
        // Null if no token was ever stored; string concatenation in updateButtonPressed then
        // writes the text null into the URL.
        token = tokenSP.getString("token", null);
        listView = (ListView)findViewById(R.id.injectorDashboardListView);

        setTitle("Injector");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);

        progressDialog = new ProgressDialog(this);
        ipAddress = JavaBean.getIpAddress(InjectorDashboard.this);
        unitID = JavaBean.getUnitId();
        injectorNumArrayList = new ArrayList<>();
        // Shown before any request; the first response or error handler that calls dismiss closes
        // it.
        createProgressDialog();

        String userLevel = getSharedPreferences("LoginFile", MODE_PRIVATE).getString("userLevel", "1");
        // Long-press editing is wired only for current user MR or userLevel 0; a missing userLevel
        // reads as "1", which denies it.
        if(JavaBean.getCurrentUser().equals("MR") || userLevel.equals("0"))
            itemLongClick();
        itemClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both requests run independently; getResponse tells their answers apart by the "action"
        // field, not by arrival order.
        fertigationUrl();
        formUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopTimer in onPause, so polling only runs while the screen is in the
        // foreground.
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
        if (volleyQueue != null) {
            volleyQueue.stop();
            volleyQueue = null;
        }
    }

    /**
     * The queue is created lazily; onDestroy stops it and clears the field, so a later call would
     * build a new one.
     */
    private RequestQueue getRequestQueue() {
        if (volleyQueue == null)
            volleyQueue = Volley.newRequestQueue(this);
        return volleyQueue;
    }

    void startTimer() {
        // A fresh Timer on each resume, since a cancelled Timer cannot schedule tasks again.
        startTimer = new Timer();
        //initialize the TimerTask's job
        initializeTimerTask();
        // First refresh 5 s after resume, then one every 10 s.
        startTimer.schedule(timerTask, 5000, 10000);
    }

    void stopTimer(){
        //stop the timer, if it's not already null
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
    }


    void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                // TimerTask.run executes on the Timer's own thread; posting through handler moves
                // formUrl and the list update onto the UI thread.
                handler.post(new Runnable() {
                    public void run() {
                        formUrl();
                    }
                });
            }
        };
    }

    private void itemLongClick() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {

                // Converts the row position into an injector number; for list [1, 2, 5], a
                // long-press on row 2 gives injector 5.
                injectorNum = injectorNumArrayList.get(i);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(InjectorDashboard.this);
                dialogBuilder.setPositiveButton("Edit Injector Capacity", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                        AlertDialog.Builder builder1 = new AlertDialog.Builder(InjectorDashboard.this);
                        LayoutInflater inflater = LayoutInflater.from(InjectorDashboard.this);
                        final View dialogView = inflater.inflate(R.layout.injector_capacity_layout, null);
                        builder1.setTitle("Injector Capacity Update");
                        builder1.setView(dialogView);
                        dialog = builder1.create();
                        dialog.show();

                        injectorCapacityEt = (EditText) dialog.findViewById(R.id.injectorCapacityETID);
                        injectorCapacityBtn = (Button) dialog.findViewById(R.id.injectorCapacityBtnID);

                        // If the stored injector lacks inj_capacity, the exception is only printed
                        // and the field stays empty while Update still works.
                        try {
                            JSONObject jsonObject = injectorObj.getJSONObject(String.valueOf(injectorNum));
                            injectorCapacity = jsonObject.getString("inj_capacity");
                            injectorCapacityEt.setText(injectorCapacity);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        injectorCapacityBtn.setText("Update");

                        injectorCapacityBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                injectorCapacity = injectorCapacityEt.getText().toString();
                                // Sends whatever text is in the field, unchecked, unlike the add
                                // dialog, which rejects empty and zero values.
                                updateButtonPressed(injectorNum,injectorCapacity);

                            }
                        });

                    }
                }).setNegativeButton("Delete Timer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The message text matters: deleteAlert picks a single delete because
                        // "delete Injector5 ?" does not contain "delete all".
                        deleteAlert("Do you want to delete Injector"+injectorNum+" ?");
                    }
                });
                // This menu dialog occupies the shared dialog field until the edit choice replaces
                // it with the capacity dialog.
                dialog = dialogBuilder.create();
                dialog.show();

                return true;

            }
        });
    }

    private void updateButtonPressed(Integer injectorNum,String injectorCapacity) {
        createProgressDialog();
        // Injector number and capacity are appended to the query as typed, with no encoding.
        String makeServiceCallUrl =  ipAddress + "action=ferti&type=inj_cap_update&p=app&product=DCON&serial_no=" + unitID + "&tokenid=" + token + "&injector_no=" + injectorNum + "&injector_capacity=" + injectorCapacity;

        makeServiceCallForUpdate(makeServiceCallUrl);

    }

    private void makeServiceCallForUpdate(final String updateurl) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, updateurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Both success and failure close the edit dialog and the spinner, so the user is
                // never left behind a blocking dialog.
                dialog.dismiss();
                progressDialog.dismiss();
                getResponseForUpdate(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                progressDialog.dismiss();
                GettingData.showToast(InjectorDashboard.this, "" + error);
            }
        });

        getRequestQueue().add(stringRequest);
    }


    private void getResponseForUpdate(String response) {
        // Success is judged only by the word "Inserted" in the reply; on success tanks and
        // injectors are fetched again so the list shows the new capacity.
        if(response.contains("Inserted")) {
            Toast.makeText(this, "Updated Successfully", Toast.LENGTH_SHORT).show();
            fertigationUrl();
            formUrl();
        }
        else
            Toast.makeText(this, "Did not update.Try Again", Toast.LENGTH_SHORT).show();


    }

    private void itemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Name, tank list and capacity must all exist for this injector; any missing key
                // throws, is printed, and no screen opens.
                int injectorNo = injectorNumArrayList.get(position);
                try {
                    String injectorName = injectorObj.getJSONObject(String.valueOf(injectorNo)).getString("inj_name");
                    String tankNums = injectorObj.getJSONObject(String.valueOf(injectorNo)).getString("tank_no");
                    String injectorCapacity = injectorObj.getJSONObject(String.valueOf(injectorNo)).getString("inj_capacity");
                    Intent intent = new Intent(InjectorDashboard.this, InjectorTankDisplay.class);
                    intent.putExtra("injectorNum", injectorNo);
                    intent.putExtra("injectorName", injectorName);
                    intent.putExtra("tankNums", tankNums);
                    startActivity(intent);
                    // Capacity reaches the next screen through JavaBean rather than the intent.
                    JavaBean.setInjectorCapacity(injectorCapacity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void formUrl() {
        String makeServiceCall = ipAddress+"action=ferti&type=inj_get&serial_no="+unitID;

        makeServiceCall(makeServiceCall);
    }

    private void fertigationUrl() {
        String makeServiceCall = ipAddress+"action=ferti&type=tank_get&serial_no="+unitID;

        makeServiceCall(makeServiceCall);
    }

    /**
     * Shared by tank fetch, injector fetch and both delete calls; every success lands in
     * getResponse.
     */
    private void makeServiceCall(String urlTank) {
        print("url : "+urlTank);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlTank, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                getResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                GettingData.showToast(InjectorDashboard.this, "" + error);
            }
        });

        getRequestQueue().add(stringRequest);
    }

    private void getResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Replies with "action" carry data, replies with "status" report a delete; any other
            // JSON is ignored and non-JSON is printed as an exception.
            if(jsonObject.has("action")) {
                String action = jsonObject.getString("action");
                if(action.equals("get_inj")) {
                    // The raw injector reply is also kept in LoginFile preferences under
                    // injectorDetails.
                    sharedPreferences.edit().putString("injectorDetails", response).apply();
                    injectorNumArrayList.clear();
                    // Copies the object through its string form; the copy still contains the
                    // "action" key, which the loop below skips.
                    injectorObj = new JSONObject(String.valueOf(jsonObject));
                    for (Iterator<String> keys = injectorObj.keys(); keys.hasNext(); ) {
                        String string = keys.next();
                        if (!string.equals("action")) {
                            // Every key other than "action" must be a decimal number; the list
                            // follows the object's key order.
                            injectorNumArrayList.add(Integer.parseInt(string));
                        }
                    }

                    // The list is cleared and refilled in place above, so the adapter sees the
                    // same instance.
                    adapter();
                }
                else if(action.equals("get_tank")){
                    // Tank data is not shown here; it is stored in JavaBean for other screens.
                    JavaBean.setFertigationTankResponse(response);
                }
            }
            else if(jsonObject.has("status")) {
                String status = jsonObject.getString("status");
                if(status.equals("Deleted successfully")) {
                    // After a successful delete both lists are fetched again so the rows reflect
                    // the server.
                    fertigationUrl();
                    formUrl();
                }
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void adapter() {
        // The adapter is built on the first injector reply and only reloaded after that.
        if(injectorDashboardAdapter==null) {
            injectorDashboardAdapter = new InjectorDashboardAdapter(this,injectorNumArrayList,injectorObj);
            listView.setAdapter(injectorDashboardAdapter);
        }
        else{
            injectorDashboardAdapter.reload(injectorNumArrayList,injectorObj);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String userLevel = getSharedPreferences("LoginFile", MODE_PRIVATE).getString("userLevel", "1");
        if(JavaBean.getCurrentUser().equals("MR") || userLevel.equals("0")) {
            // The menu appears only for the same users allowed to long-press; the send and save
            // items are hidden on this screen.
            getMenuInflater().inflate(R.menu.node_valve_display_menu, menu);
            menu.findItem(R.id.sendIconID).setVisible(false);
            menu.findItem(R.id.saveItemID).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.plusIconID:
                plusIconPressed();
                break;
            case R.id.deleteIconID:
                // Delete-all is offered only when at least one injector is listed.
                if(injectorNumArrayList.size()!=0)
                    deleteAlert("Do you want to delete all Injectors?");
                break;

        }
        // The superclass is still called for every item, including after finish on home.
        return super.onOptionsItemSelected(item);
    }

    private void plusIconPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(InjectorDashboard.this);
        LayoutInflater inflater = LayoutInflater.from(InjectorDashboard.this);
        final View dialogView = inflater.inflate(R.layout.injector_capacity_layout, null);
        builder.setTitle("Injector Capacity");
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.show();

        injectorCapacityEt = (EditText) dialog.findViewById(R.id.injectorCapacityETID);
        injectorCapacityBtn = (Button) dialog.findViewById(R.id.injectorCapacityBtnID);
        injectorCapacityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String injectorCapacity = injectorCapacityEt.getText().toString();

                if(!injectorCapacity.isEmpty()) {
                    // Zero is rejected before any screen opens; an empty field is caught by the
                    // check above.
                    if(Integer.parseInt(injectorCapacity)==0)
                        GettingData.showToast(InjectorDashboard.this, "Injector Capacity should not be zero");
                    else {
                        Intent intent = new Intent(InjectorDashboard.this, AllValvesDetails.class);
                        ArrayList<String> getNumStringArr = new ArrayList<>();
                        // An empty valve list is sent, so the next screen starts with no valves
                        // chosen.
                        intent.putStringArrayListExtra("getValveNum", getNumStringArr);
                        intent.putExtra("timerType", "fertilizer");
                        // The new injector takes the last listed number plus one, for example [1,
                        // 2, 5] gives 6; an empty list gives 1.
                        if(injectorNumArrayList.size()!=0)
                            intent.putExtra("injectorNum",(injectorNumArrayList.get(injectorNumArrayList.size()-1)+1));
                        else
                            intent.putExtra("injectorNum",1);
                        startActivity(intent);
                        JavaBean.setInjectorCapacity(injectorCapacity);
                        dialog.cancel();

                    }
                }

                else GettingData.showToast(InjectorDashboard.this, "Enter Injector Capacity");
            }
        });

    }

    private void singleDeleteUrl() {
        // Uses injectorNum from the most recent long-click, so the prompt and this request name
        // the same injector.
        String makeServiceCall = ipAddress+"action=ferti&type=inj_delete&serial_no="+unitID+"&inj_no="+injectorNum;
        makeServiceCall(makeServiceCall);
    }
    private void deleteAllUrl() {
        String makeServiceCall = ipAddress+"action=ferti&type=inj_delete_all&serial_no="+unitID;
        makeServiceCall(makeServiceCall);
    }

    private void deleteAlert(final String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(InjectorDashboard.this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createProgressDialog();
                // Single or all delete is chosen by the prompt text, the only value shared with
                // this handler.
                if(msg.contains("delete all"))
                    deleteAllUrl();
                else singleDeleteUrl();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    void createProgressDialog() {
        // Each call replaces the field with a new non-cancelable dialog, which stays until a
        // response or error handler dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void print(String string ) {
        Log.d("injectorDashboard", string);
    }
}
