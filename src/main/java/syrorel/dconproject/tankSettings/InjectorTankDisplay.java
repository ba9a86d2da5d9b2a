/*
 * Shows the tanks of one injector, built from the comma-separated tank numbers in the launching
 * intent, and opens a tank's settings when its row is tapped. When the current user is "MR" or the
 * stored userLevel is "0", a long press can delete a tank and the options menu can open
 * AllValvesDetails with the current tank numbers. A delete asks for confirmation, shows a progress
 * dialog and sends a GET request through a Volley queue that is created once and reused. The
 * screen closes when the reply contains the success text. The activity and its adapter share one
 * ArrayList, and the adapter is refreshed each time the activity starts.
 */
package syrorel.dconproject.tankSettings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Arrays;

import syrorel.dconproject.AllValvesDetails;
import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.R;

public class InjectorTankDisplay extends AppCompatActivity {

    /**
     * Each createProgressDialog call replaces this field, so the response and error listeners
     * dismiss the dialog shown for the latest delete.
     */
    private ProgressDialog progressDialog;
    private InjectorTankDisplayAdapter injectorTankDisplayAdapter;
    private ListView listView;
    /**
     * Filled once in processIntentData. This same instance goes to the adapter, so list positions
     * and tank numbers stay aligned.
     */
    private ArrayList<String> tankNumArrayList;
    private String ipAddress,unitID;
    /**
     * Defaults to 1 when the intent carries no "injectorNum".
     */
    private int injectorNum;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_injector_tank_display);

        listView=findViewById(R.id.injectorTankGridViewID);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tankNumArrayList=new ArrayList<String>();
        ipAddress= JavaBean.getIpAddress(InjectorTankDisplay.this);
        unitID= JavaBean.getUnitId();
        progressDialog = new ProgressDialog(this);

        // Must run before onStart calls adapter(), so the adapter's first draw already sees the
        // tank numbers.
        processIntentData();
        itemClick();
        // userLevel defaults to "1" when nothing is stored, so a missing preference gives no
        // long-press delete. onCreateOptionsMenu repeats the same check.
        SharedPreferences sharedPreferences=getSharedPreferences("LoginFile",MODE_PRIVATE);
        String userLevel=sharedPreferences.getString("userLevel","1");
        if(JavaBean.getCurrentUser().equals("MR") || userLevel.equals("0")){
            itemLongPress();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate and again on every return to this screen. The adapter is
        // built on the first run and reloaded with the same list afterwards.
        adapter();
    }

    @Override
    protected void onDestroy() {
        // The queue is null if no delete was ever confirmed. Stopping it halts its dispatchers, so
        // no pending reply is handled once the activity is gone.
        if(requestQueue!=null){
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void processIntentData(){
        injectorNum=getIntent().getIntExtra("injectorNum",1);
        String injectorName=getIntent().getStringExtra("injectorName");
        // "1,2" gives tanks "1" and "2". Split drops trailing empty strings, so "1,2," gives the
        // same two. An empty string, an injector without tanks, gives none.
        String[] tankNums=getIntent().getStringExtra("tankNums").split(",");
        setTitle(injectorName);
        // The guard is needed because splitting an empty string yields one empty element rather
        // than none.
        if (!tankNums[0].isEmpty()) {
            tankNumArrayList.addAll(Arrays.asList(tankNums));
        }
    }

    private void itemClick(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent=new Intent(InjectorTankDisplay.this,TankSettings.class);
                intent.putExtra("class","InjectorTankDisplay");
                intent.putExtra("injectorNum",injectorNum);
                // The position indexes the same list the adapter draws, so row 0 opens the first
                // tank number.
                intent.putExtra("tankNum",tankNumArrayList.get(position));
                startActivity(intent);
            }
        });
    }

    private void itemLongPress(){
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // ipAddress must already end where query parameters begin, because "action=" is
                // appended with no separator. For example, injector 2 and tank "3" end the URL
                // with "&inj_no=2&tank_no=3".
                String deleteUrl= ipAddress+"action=ferti&type=tank_delete&serial_no="+unitID+
                        "&inj_no="+injectorNum+"&tank_no="+tankNumArrayList.get(position);

                deleteAlert(deleteUrl);
                // Returning true consumes the long press, so the item click listener does not also
                // open TankSettings.
                return true;
            }
        });
    }

    private void makeServiceCall(String url){

        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The dialog is dismissed before the reply is examined, so it never stays on
                // screen, whether the reply succeeds or not.
                progressDialog.dismiss();
                getResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // The toast shows the VolleyError's string form, prefixed with an empty string.
                GettingData.showToast(InjectorTankDisplay.this,""+error);
            }
        });

        // One queue is created on first use and reused for later requests.
        if(requestQueue==null){
            requestQueue= Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    private void getResponse(String response){
        // Only a reply containing this text closes the screen. Any other reply leaves it open with
        // no message and an unchanged list.
        if(response.contains("Deleted successfully")){
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        SharedPreferences sharedPreferences=getSharedPreferences("LoginFile",MODE_PRIVATE);
        String userLevel=sharedPreferences.getString("userLevel","1");
        // The menu is inflated only for the privileged check. Other users get an empty menu,
        // because true is still returned.
        if(JavaBean.getCurrentUser().equals("MR") || userLevel.equals("0")){

            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.node_valve_display_menu, menu);
            menu.findItem(R.id.deleteIconID).setVisible(false);
            menu.findItem(R.id.saveItemID).setVisible(false);
            menu.findItem(R.id.sendIconID).setVisible(false);
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();

        switch(id){

            case R.id.plusIconID:

                Intent intent=new Intent(this,AllValvesDetails.class);
                // AllValvesDetails receives the current tank numbers under "getValveNum", together
                // with the "fertilizer" timer type and the injector number.
                intent.putStringArrayListExtra("getValveNum",tankNumArrayList);
                intent.putExtra("timerType","fertilizer");
                intent.putExtra("injectorNum",injectorNum);
                startActivity(intent);
                break;

            case android.R.id.home:
                finish();
                break;
        }
        // Both handled cases still pass the item to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void adapter(){
        // A new adapter is built only once. Later calls reload the same list reference, which
        // makes the list view redraw rows from the current contents.
        if(injectorTankDisplayAdapter==null){
            injectorTankDisplayAdapter=new InjectorTankDisplayAdapter(this,tankNumArrayList);
            listView.setAdapter(injectorTankDisplayAdapter);
        }else {
            injectorTankDisplayAdapter.reload(tankNumArrayList);
        }
    }

    private void deleteAlert(final String url){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Do you want to delete this Tank?");
        // With cancel disabled, the dialog closes only through OK or Cancel, and Cancel does
        // nothing further.
        builder.setCancelable(false);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The progress dialog is shown before the request is queued, so either listener
                // has a visible dialog to dismiss.
                createProgressDialog();
                makeServiceCall(url);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Create the alert dialog
        AlertDialog alertDialog = builder.create();
        // Show the alert dialog
        alertDialog.show();
    }


    void createProgressDialog(){
        progressDialog = new ProgressDialog(this);
        // Setting Message
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
        // Show Progress Dialog
        progressDialog.show();
    }

}
