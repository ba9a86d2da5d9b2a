/*
 * Shows today's node log for the current unit as a list, drawing first from a copy cached in
 * SharedPreferences and then from a Volley GET request whose reply replaces it. Both sources go
 * through getResponse, which parses the reply into nodeLogArray and typeList, builds a fresh
 * NodeLogAdapter and saves the text as the new cache. Those two fields are shared with the click
 * handler, which uses the same array positions to open NodeLineGraph for a tapped node. A swipe
 * re-sends the same request. getStoredResponse must run before any reply arrives, because it is
 * what assigns sharedPreferences for storeResponse.
 */
package syrorel.dconproject.logReport;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;
import syrorel.dconproject.VerticalSpaceItemDecoration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NodeLog extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView noDataTV;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SharedPreferences sharedPreferences;
    private RequestQueue requestQueue;

    NodeLogAdapter nodeLogAdapter;
    /**
     * Rows of the most recently parsed reply; an adapter position is an index into this array.
     */
    JSONArray nodeLogArray;
    /**
     * Map from node name to node type; it starts empty and is replaced only when a reply's "type"
     * is not "[]".
     */
    JSONObject typeList = new JSONObject();
    ArrayList<String> dcList = new ArrayList<>();
    /**
     * getStoredResponse holds the cached reply text, or null when this unit has none cached yet.
     */
    String getIpAddress, getStoredResponse, getUnitID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_node_log);

        //Finding id's
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        recyclerView = (RecyclerView) findViewById(R.id.nodeLogRecyclerViewID);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.nodeLogRefreshID);
        noDataTV = (TextView) findViewById(R.id.noDataTVNLID);
        progressDialog = new ProgressDialog(this);
        // Both values must be set before getStoredResponse runs, since the unit id is part of the
        // cache key.
        getIpAddress = JavaBean.getIpAddress(this);
        getUnitID = JavaBean.getUnitId();
        
        if (JavaBean.isEnableTensometer()) {
            setTitle("Tensiometer");
        } else {
            setTitle("Node Log");
        }

        //calling function
        getStoredResponse();
        nodeLogUrl();
        // The blocking dialog appears only on a first visit with no cache; otherwise the cached
        // list stays usable while the request runs.
        if (getStoredResponse == null) {
            progressBar();
        }
        setupLayout();
        swipeToRefresh();
    }


    //On click
    private void getClickData() {


        // Re-attached for every new adapter, since each new adapter starts without a listener and
        // its rows forward every tap to that listener.
        nodeLogAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Layout position matches the index in nodeLogArray because the adapter shown was
                // built from that same array.
                int clickedPosition = recyclerView.getChildLayoutPosition(v);
                Intent intent = new Intent(NodeLog.this, NodeLineGraph.class);
                String nodeName = "";
                try {
                    JSONObject jsonObject = nodeLogArray.getJSONObject(clickedPosition);
                    nodeName = jsonObject.getString("node_name");
                    String product = jsonObject.getString("ac_dc");
                    // Rows whose ac_dc is "1" do nothing when tapped, and neither does a row that
                    // cannot be read.
                    if (product.equals("1")) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                intent.putExtra("nodeName", nodeName);
                // The whole type map is passed as JSON text, not only this node's entry.
                intent.putExtra("type", String.valueOf(typeList));
                startActivity(intent);
            }
        });
    }

    //Refresh layout
    void swipeToRefresh() {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh sends the same dated request again; the spinner is stopped in both
                // Volley callbacks.
                nodeLogUrl();
            }
        });
    }


    //url method
    private void nodeLogUrl() {
        // From and to are both set to the same value from GettingData.getDate(), so one day is
        // requested. The query is appended to getIpAddress directly, with no separator added.
        String getDate = GettingData.getDate();
        String nodeLogAPI = getIpAddress + "action=logs&method=node_log_date&serial_no=" + getUnitID +
                "&from=" + getDate + "&to=" + getDate + "&product=DCON";
        makeServiceCall(nodeLogAPI);

    }


    //API calling
    private void makeServiceCall(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response is stored by getResponse() only when it parses.
                getResponse(response);
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                // Stopped on success and on error alike, so a failed refresh ends the spinner and
                // leaves the current list and cache untouched.
                swipeRefreshLayout.setRefreshing(false);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // One queue is created lazily and reused by every refresh until onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);

    }

    //store response method
    private void storeResponse(String response) {

        // Keyed by unit id plus "nodeLog", so each unit keeps its own cached reply in the
        // "LoginFile" preferences.
        sharedPreferences.edit().putString(getUnitID + "nodeLog", response).apply();
    }

    //get stored response method
    private void getStoredResponse() {

        sharedPreferences = getSharedPreferences("LoginFile", Context.MODE_PRIVATE);
        getStoredResponse = sharedPreferences.getString(getUnitID + "nodeLog", null);
        if (getStoredResponse != null) {
            getResponse(getStoredResponse);
        }
    }


    //Getting response method
    private void getResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // If "log" is missing or is not an array, a JSONException skips everything below,
            // including the cache write.
            nodeLogArray = jsonObject.getJSONArray("log");
            // getString returns the text of the value, so an empty array reads as "[]"; in that
            // case the previous typeList is kept.
            String getType = jsonObject.getString("type");

            if (!getType.equals("[]")) {
                typeList = jsonObject.getJSONObject("type");
            }
            // The log array's text is "[]" only when it has no entries.
            String getLog = jsonObject.getString("log");
            // When the log is empty, only the message is shown. Any adapter already set is
            // removed.
            if (getLog.equals("[]")) {
                noDataTV.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(null);
            } else {
                noDataTV.setVisibility(View.GONE);
                adapter();
            }
            storeResponse(response);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // setUp layout method
    private void setupLayout() {
        // Adds a divider and a vertical spacing of 20 between rows. This runs after the first
        // getResponse, and RecyclerView accepts an adapter before its layout manager is set.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(20));
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    //Setting adapter
    private void adapter() {
        // A new adapter is made for every parsed reply instead of updating the old one.
        nodeLogAdapter = new NodeLogAdapter(this, nodeLogArray, typeList);
        recyclerView.setAdapter(nodeLogAdapter);
        getClickData();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stops the queue's dispatchers when the activity is destroyed.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // homeIconID opens MotorStatus with FLAG_ACTIVITY_CLEAR_TOP, which clears activities above
        // an existing MotorStatus, then finishes this one. The superclass call still runs for
        // every item.
        switch (item.getItemId()) {
            case R.id.home:
                this.onBackPressed();
                break;
            case R.id.homeIconID:
                Intent intent = new Intent(this, MotorStatus.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    private void progressBar() {
        // Not cancelable by the user; it closes only when one of the Volley callbacks cancels it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait..");
        progressDialog.show();
    }
}
