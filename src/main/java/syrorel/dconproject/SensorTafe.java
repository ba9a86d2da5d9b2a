/*
 * Fetches the current readings for the unit's sensors from the server and shows them in a list
 * that can be refreshed by swiping down. onCreate reads the token, the base address and the unit
 * id, then sendUrl shows a progress dialog and builds the request URL, and makeServiceCall queues
 * a GET request. On a response, getResponse parses the JSON array and keeps only the sensors whose
 * ids appear in JavaBean.getSensPlot(). It fills four parallel lists and hands them to the
 * adapter. Tapping a row opens TafeLog with that sensor's id and the stored token.
 */
package syrorel.dconproject;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SensorTafe extends AppCompatActivity {
    private ListView listView;
    /**
     * Created on the first call to adapter(), whether parsing succeeded or failed; every later
     * response goes through reload instead.
     */
    SensorAdapterTafe sensorAdapterTafe;
    /**
     * sensNameList, sensIdList, moistList and tempList are parallel: index i in each belongs to
     * the same sensor. The click handler reads sensIdList by row position, so all four must be
     * filled and cleared together.
     */
    ArrayList<String> sensNameList;
    ArrayList<String> sensIdList;
    ArrayList<String> moistList;
    ArrayList<String> tempList;
    RequestQueue createVolleyObj;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog progressDialog;
    String token;
    SharedPreferences tokenSP;
    String getIpAddress;
    String unitId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_tafe);

        setTitle("Sensor Data");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sensNameList = new ArrayList<String>();
        sensIdList = new ArrayList<String>();
        moistList = new ArrayList<String>();
        tempList = new ArrayList<String>();

        createVolleyObj = Volley.newRequestQueue(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.sensorTafeSwipeRefresh);

        tokenSP = getSharedPreferences("tokenFile", 0);
        // Null if no token was ever stored under this key; it is only passed on to TafeLog and is
        // not used in requests here.
        token = tokenSP.getString("token", null);
        listView = (ListView)findViewById(R.id.sensorTafeListViewID);
        // Query parameters are appended straight onto this value, so it must already end where a
        // parameter can begin.
        getIpAddress = JavaBean.getIpAddress(SensorTafe.this);
        unitId = JavaBean.getUnitId();

        // The listener is installed before the first request, so a pull during the initial load
        // sends another request.
        swipeRefresh();
        sendUrl();

    }

    private void createProgressDialog() {
        // Each call makes a new dialog and overwrites the reference. The dialog cannot be
        // cancelled, so it stays until a response or an error dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void sendUrl() {
        createProgressDialog();
        // The URL is base + "action=tafe_sen_det&serial_no=" + unitId + "&type=get&dt=" + the
        // current date, with both values appended unencoded.
        String url = getIpAddress + "action=tafe_sen_det&serial_no="+unitId+"&type=get&dt=" + GettingData.getDate();

        makeServiceCall(url);
    }

    private void makeServiceCall(String url) {
        StringRequest senDetReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                getResponse(response);
                // The swipe spinner is stopped on both the success path and the error path, so a
                // pull-to-refresh always ends.
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                String err = error.toString();
                Toast.makeText(SensorTafe.this, err, Toast.LENGTH_SHORT).show();

                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });

        createVolleyObj.add(senDetReq);
    }

    private void getResponse(String response) {
        try{
            // The response must be a JSON array of objects with sensor_name, sensor_id, temp, mois
            // and mois2. A non-array body or a missing key throws and falls to the catch below.
            JSONArray jsArray = new JSONArray(response);
            ArrayList<String> unitNo = new ArrayList<String>();

            // The lists are cleared so that each response replaces the previous rows instead of
            // adding to them.
            sensIdList.clear();
            tempList.clear();
            sensNameList.clear();
            moistList.clear();

            ArrayList<String> senPlotStringArrayList = JavaBean.getSensPlot();
            for(int i=0; i<jsArray.length(); i++){
                JSONObject jsObj = jsArray.getJSONObject(i);
                String sensName = jsObj.getString("sensor_name");
                String sensId = jsObj.getString("sensor_id");
                String temperature = jsObj.getString("temp");
                // Builds a display string for two readings. For example, mois "12" and mois2 "30"
                // become "Soil Moisture 1 :12 CBar\n\n Soil Moisture  2 :30 CBar".
                String moisture = "Soil Moisture 1 :"+jsObj.getString("mois")+" CBar\n\n Soil Moisture  2 :"+jsObj.getString("mois2")+" CBar";

                // Sensors whose id is not in the plot list are dropped without notice. contains
                // compares with String.equals, so the ids must match exactly as text.
                if (senPlotStringArrayList.contains(sensId)) {
                    sensIdList.add(sensId);
                    tempList.add(temperature);
                    sensNameList.add(sensName);
                    moistList.add(moisture);
                }
            }
            adapter();
            // The click listener is set again after every successful parse; each
            // setOnItemClickListener call replaces the previous one.
            listItemClick();

        }catch (Exception e){
            e.printStackTrace();
            // Rows added before the failure are cleared too, and the adapter is still refreshed,
            // so the list shows no rows rather than stale or partial ones.
            sensIdList.clear();
            tempList.clear();
            sensNameList.clear();
            moistList.clear();
            adapter();
            Toast.makeText(SensorTafe.this, "Unable to read sensor data", Toast.LENGTH_SHORT).show();
        }
    }

    private void listItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SensorTafe.this, TafeLog.class);
                // The position is used directly as an index into sensIdList. This relies on the
                // adapter showing its rows in the same order as the lists it was given.
                intent.putExtra("id", sensIdList.get(position));
                intent.putExtra("token", token);
                startActivity(intent);
            }
        });
    }

    private void adapter() {
        // Only the first call attaches an adapter to the ListView; later calls pass the same list
        // instances to reload.
        if (sensorAdapterTafe == null) {
            sensorAdapterTafe = new SensorAdapterTafe(SensorTafe.this, sensNameList, sensIdList, tempList, moistList);
            listView.setAdapter(sensorAdapterTafe);
        }else {
            sensorAdapterTafe.reload(sensNameList, sensIdList, tempList, moistList);
        }

    }


    private void swipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sendUrl();
            }
        });
    }
}
