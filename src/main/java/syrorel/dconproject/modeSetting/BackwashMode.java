/*
 * Lists the backwash filter groups of one unit and lets the user open, add or delete them. onStart
 * fetches the group JSON over HTTP through a Volley queue. getResponse keeps every key except the
 * first in backwashGroupArray and keeps the whole object in backwashModeObj, and adapter rebuilds
 * the RecyclerView from both. Tapping a row, or confirming a name in the add dialog, starts
 * ManualMode with the filter name, valve numbers, group number and run time as extras. Deletes go
 * through a confirmation dialog and, on success, trigger a fresh fetch so the list redraws.
 */
package syrorel.dconproject.modeSetting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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

import java.util.ArrayList;
import java.util.Iterator;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.R;
import syrorel.dconproject.VerticalSpaceItemDecoration;

import org.json.JSONException;
import org.json.JSONObject;

public class BackwashMode extends AppCompatActivity
{
    /**
     * Server base address and unit serial, read once in onCreate and appended into every request
     * URL.
     */
    private String getIpAddress, getUnitID;
    /**
     * Name dialog from newBackwashAlert, kept so the add button's listener can close it.
     */
    private Dialog dialog;
    TextView addFilterTxtTv;
    private Button groupAddBtn;
    private RecyclerView recyclerView;
    private BackwashAdapter backwashAdapter;
    private ProgressDialog progressDialog;
    private EditText groupNameET;
    /**
     * Latest parsed server reply, keyed by group; row taps read filter_name, valves and set_time
     * from it.
     */
    private JSONObject backwashModeObj;
    /**
     * backwashGroupArray holds the displayed group keys in row order, so a row position indexes it
     * directly; valveNumArray is the list handed to ManualMode and is cleared before each use.
     */
    private ArrayList<String> backwashGroupArray, valveNumArray;
    /**
     * Group number for a newly added filter; it stays "1" until a reply with at least one row sets
     * it to the last key's number plus one.
     */
    private String lastGroupNum = "1";
    private RequestQueue backwashRequestQueue;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backwash_mode);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        recyclerView = findViewById(R.id.backwashRecyclerViewID);
        addFilterTxtTv = findViewById(R.id.addFilterTvId);
        
        ActionBar supportActionBar = getSupportActionBar();
        // Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home by
        // finishing.
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        backwashGroupArray = new ArrayList<>();
        valveNumArray = new ArrayList<>();
        backwashModeObj = new JSONObject();
    
        getIpAddress = JavaBean.getIpAddress(this);
        getUnitID = JavaBean.getUnitId();
        setTitle("Backwash Mode");
        setupLayout();
        // The dialog shown here stays up until the first request in makeServiceCall either
        // succeeds or fails.
        createProgressDialog();

    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs each time the screen becomes visible, including on return from ManualMode, so the
        // list reflects any group saved there.
        getFilterUrl();
    }
    
    @Override
    protected void onDestroy()
    {
        if(backwashRequestQueue != null)
        {
            // Stops the queue and drops the reference so request callbacks stop after the activity
            // is gone; makeServiceCall would build a new queue if called again.
            backwashRequestQueue.stop();
            backwashRequestQueue = null;
        }
        super.onDestroy();
    }
    
    private void createProgressDialog()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.node_valve_display_menu, menu);
        // Only the add, delete-all and home actions are used on this screen.
        menu.findItem(R.id.sendIconID).setVisible(false);
        menu.findItem(R.id.saveItemID).setVisible(false);
        return true;
    
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {

            case R.id.plusIconID:
                newBackwashAlert();
                break;

            case R.id.deleteIconID:
                // The delete-all URL has no p_filter_name, which deleteUrl uses to pick the "all"
                // confirmation text.
                deleteUrl(getIpAddress + "action=dcon_backwash_filter&method=delete_all_filter&serial_no="+getUnitID);
                break;

            case android.R.id.home:
                finish();
                break;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    private void newBackwashAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View v = LayoutInflater.from(this).inflate(R.layout.timer_on_layout, null);
        builder.setTitle("Filter Name");
        builder.setView(v);
        dialog = builder.create();
        dialog.show();
        // Views are looked up on the dialog after show(), when its content view has been set up.
        groupNameET = dialog.findViewById(R.id.timerGroupNameETID);
        groupAddBtn = dialog.findViewById(R.id.addTimerNameBtnID);
        groupAddBtnClick();
    }
    
    private void groupAddBtnClick()
    {

        groupAddBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String groupName = groupNameET.getText().toString();

                // An empty name only shows a toast and leaves the dialog open.
                if(!groupName.isEmpty())
                {
                    valveNumArray.clear();
                    // A new group starts ManualMode with no valves, the next group number and an
                    // empty run time.
                    intentToManualMode(groupName, valveNumArray, lastGroupNum+"", "");
                    dialog.cancel();
                }
                else
                {
                    GettingData.showToast(BackwashMode.this, "Enter Group Name");
                }

            }
        });
    }
    
    private void onClickItem()
    {
        backwashAdapter.setClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                valveNumArray.clear();

                // The tapped view's position indexes backwashGroupArray, the same list the adapter
                // was built from.
                int vPosition = recyclerView.getChildLayoutPosition(v);
                String groupName = backwashGroupArray.get(vPosition);
                
                try
                {
                    String filterName = backwashModeObj.getJSONObject(groupName).getString("filter_name");
                    String valves = backwashModeObj.getJSONObject(groupName).getString("valves");
                    String getTime = backwashModeObj.getJSONObject(groupName).getString("set_time");

                    // GettingData.backwashModeValve turns the stored valve string into a
                    // dash-separated list that is split below.
                    String splitValves = GettingData.backwashModeValve(valves);

                    String valveArray[] = splitValves.split("-");

                    for (String acc : valveArray)
                    {
                        // Parsing and printing again drops leading zeros, e.g. "07" becomes "7".
                        acc = Integer.parseInt(acc)+"";
                        valveNumArray.add(acc);
                    }

                    // The group number passed on is the key without its first character, e.g. a
                    // key like "x12" gives "12".
                    groupName = groupName.substring(1);
                    intentToManualMode(filterName, valveNumArray, groupName, getTime);
                    
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            
            }
        });
        
    }
    
    private void onItemLongClick()
    {
        backwashAdapter.setLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                int vPosition = recyclerView.getChildLayoutPosition(v);
                String groupName = backwashGroupArray.get(vPosition);

                // Unlike a tap, the long press sends the full group key, first character included,
                // as p_filter_name.
                String url = getIpAddress+ "action=dcon_backwash_filter&method=delete_filter&serial_no="+getUnitID+"&p_filter_name="+groupName;
                deleteUrl(url);
                // Returning true consumes the long press, so the item's click listener does not
                // run when the finger lifts.
                return true;
            }
        });
    }
    
    private void intentToManualMode(String filterName, ArrayList<String> valveNumArray, String groupNum, String runTime)
    {
        Intent intent = new Intent(BackwashMode.this, ManualMode.class);
        intent.putExtra("modeType", "BackwashMode");
        intent.putExtra("filterName", filterName);
        intent.putStringArrayListExtra("valveNums", valveNumArray);
        intent.putExtra("groupNum", groupNum);
        intent.putExtra("runTime", runTime);
        startActivity(intent);
    }
    
    /**
     * Rebuilds the row list from a reply. Every top-level key is collected in the order keys()
     * returns, then the first is dropped and never shown as a row. With keys "a", "x1", "x2" the
     * rows are x1 and x2, and lastGroupNum becomes "3".
     */
    private void getResponse(String response)
    {
        backwashGroupArray.clear();
        try
        {
            // On a parse failure the list stays empty, so the empty-state text shows and the
            // adapter is rebuilt with no rows.
            backwashModeObj = new JSONObject(response);
            Iterator<String> modeObjKeys = backwashModeObj.keys();
            
            while (modeObjKeys.hasNext())
            {
                String getObjectKey = modeObjKeys.next();
                backwashGroupArray.add(getObjectKey);
                
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(!backwashGroupArray.isEmpty())
        {
            backwashGroupArray.remove(0);
        }
    
        if(backwashGroupArray.size()!=0)
        {
            addFilterTxtTv.setVisibility(View.GONE);
            // The next group number comes from the last row's key: the text after its first
            // character, parsed and then incremented.
            lastGroupNum = backwashGroupArray.get(backwashGroupArray.size()-1).substring(1);
            lastGroupNum = Integer.parseInt(lastGroupNum)+1+"";
        }
        else
        {
            addFilterTxtTv.setVisibility(View.VISIBLE);
        }
        adapter();
    }
    
    private void deleteUrl(String url)
    {
        // With no rows, both single and delete-all requests stop at a toast and send nothing.
        if(backwashGroupArray.size() != 0)
        {
            if(url.contains("p_filter_name"))
            {
                deleteAlert("Delete this group?", url);
            }
            else
            {
                deleteAlert("Delete all group?", url);
            }

        }
        else
        {
            GettingData.showToast(this, "Nothing to delete..!!");
        }
    }
    
    private void getFilterUrl()
    {
        String httpRequest = getIpAddress+ "action=dcon_backwash_filter&method=get_filter&serial_no="+getUnitID;
        makeServiceCall(httpRequest);
    }
    
    private void makeServiceCall(final String url)
    {
        // Every request, whether fetch or delete, is a GET whose action and method are encoded in
        // the URL.
        StringRequest getReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Delete calls are told apart by their request URL; they trigger a fresh
                        // get so the list shows the result.
                        if(url.contains("&method=delete"))
                        {
                            getFilterUrl();
                        }
                        else
                        {
                            getResponse(response);
                        }
                        
                        // Dismisses the loading dialog from onCreate; no later request shows it
                        // again.
                        if(progressDialog != null)
                        {
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // A failure only closes the loading dialog, and the list keeps its
                        // previous contents.
                        if(progressDialog != null)
                        {
                            progressDialog.dismiss();
                        }
                    }
                });
    
        // One queue is created on first use and reused for later calls.
        if(backwashRequestQueue == null)
        {
            backwashRequestQueue = Volley.newRequestQueue(this);
        }
        backwashRequestQueue.add(getReq);
    }
    
    private void deleteAlert(String msg, final String url)
    {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setMessage(msg);
        build.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Only OK sends the delete; Cancel just closes the dialog.
                makeServiceCall(url);
            }
        });
        build.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
    
            }
        });
        build.create().show();
    }
    
    private void adapter()
    {
        // A new adapter is made for each reply, so the tap and long-press listeners must be set
        // again on it.
        backwashAdapter = new BackwashAdapter(this, backwashGroupArray, backwashModeObj);
        recyclerView.setAdapter(backwashAdapter);
        onClickItem();
        onItemLongClick();
    }
    
    private void setupLayout()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(20));
        recyclerView.setLayoutManager(layoutManager);
    }
    
}
