/*
 * Lets the user pick a sensor for the current unit and hands the choice back through JavaBean
 * before closing. onCreate always requests the node details that fill the list with "name-valve"
 * entries. Mode "8" also fetches timers to record which sensor names are already timer group
 * names, and mode "4" fetches sensor info to keep its ferti_mode text. These Volley requests
 * finish asynchronously in no fixed order, so a tap can come before the check data arrives. The
 * row click handler tests the entry against the data its mode needs, then stores it with
 * JavaBean.setSelectedSensor and calls finish.
 */
package syrorel.dconproject;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllSensorDetails extends AppCompatActivity {
    RequestQueue createVolleyObj;
    TextView noDateTV;
    ListView sensorList;
    ArrayList<String> sensorNames;
    ArrayAdapter adapter;
    /**
     * addOrUpdate comes from the "select" extra; sensorferti stays null until the sensor info
     * response has been parsed.
     */
    String modeType,addOrUpdate="",sensorferti;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_sensor_details);
        setTitle("Add Sensor");
        sensorNames=new ArrayList<>();
        modeType=getIntent().getStringExtra("mode");
        addOrUpdate=getIntent().getStringExtra("select");
        createVolleyObj= Volley.newRequestQueue(this);
        noDateTV=(TextView)findViewById(R.id.noSensorAVTVID);
        sensorList=(ListView)findViewById(R.id.sensorListID);
        // The adapter wraps sensorNames itself, so getResponse1 refills that same list in place.
        adapter=new ArrayAdapter(this,R.layout.sensorname_display,sensorNames);
        // Only "8" and "4" trigger an extra request; for any other mode the list still loads and a
        // tap selects without checks.
        if(modeType.equals("8")){
            timerUrl();
        }else if(modeType.equals("4")){
            sensorListUrl();
        }
        makeCall(JavaBean.getIpAddress(this)+"action=dcon_node_details&type=get&serial_no="+ JavaBean.getUnitId());
    }
    private void timerUrl(){
        GettingData.checkMqttConnectionOnStart(this);

        String timerUrl=JavaBean.getIpAddress(this)+"action=dcon_timer&method=select&serial_no="+ JavaBean.getUnitId();
        httpCmdSend(timerUrl);
    }
    private  void sensorListUrl(){
        String url=JavaBean.getIpAddress(this)+"action=sensor_info&serial_no="+ JavaBean.getUnitId();
        makeServiceCall(url);

    }
    private void httpCmdSend(String timerUrl) {
        StringRequest stringRequestTimerList=new StringRequest(Request.Method.GET, timerUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                getResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley's toString includes the error's class name, so TimeoutError and
                // NoConnectionError are told apart by substring; any other error is shown as its
                // raw text.
                String errorVale = error.toString();
                if (errorVale.contains ("Timeout")) {
                    toastMsg("Poor Network Connection..");
                }
               else if (errorVale.contains ("NoConnection")) {
                    toastMsg("No Internet Connection");
                } else {
                    toastMsg( error+"");
                }
            }
        });
        createVolleyObj.add(stringRequestTimerList);
    }
    private void getResponse(String response) {
        try{
            JSONObject  responseJsonObj=new JSONObject(response);
            String action=responseJsonObj.getString("action");
            ArrayList<String> usedSensors=new ArrayList<>();
            if(action.equals("dcon_timer")) {
                if(responseJsonObj.has("8")) {
                    JSONObject timerObj = responseJsonObj.getJSONObject("8");
                    Iterator<String> keys = timerObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject jsonObject = timerObj.getJSONObject(key);
                        String groupName = jsonObject.getString("group_name");
                        usedSensors.add(groupName);
                    }
                }
            }
            // Replaces the used list even when nothing was added, so a response without action
            // "dcon_timer" or key "8" empties it; a JSON error skips this and keeps the previous
            // list.
            JavaBean.setUsedSensors(usedSensors);

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void makeServiceCall(String url) {

        StringRequest stringRequestSensorList=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                getResponseforSensorList(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorVale = error.toString();
                if (errorVale.contains ("Timeout")) {
                    toastMsg("Poor Network Connection..");
                }
               else if (errorVale.contains ("NoConnection")) {
                    toastMsg("No Internet Connection");
                } else {
                    toastMsg( error+"");
                }
            }
        });
        createVolleyObj.add(stringRequestSensorList);
    }

    private void getResponseforSensorList(String response) {

        try {

            JSONArray responseArray=new JSONArray(response);
            // ferti_mode is read from the second element of the top-level array; if anything
            // fails, sensorferti stays null and the click handler asks the user to retry.
            JSONObject responseObJ=new JSONObject(String.valueOf(responseArray.get(1)));
            sensorferti=responseObJ.getString("ferti_mode");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void makeCall(String makeCallUrl) {
        StringRequest stringRequestCustomerDetails=new StringRequest(Request.Method.GET, makeCallUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                getResponse1(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorVale = error.toString();
                if (errorVale.contains ("Timeout")) {
                    toastMsg("Poor Network Connection..");
                }
               else if (errorVale.contains ("NoConnection")) {
                    toastMsg("No Internet Connection");
                } else {
                    toastMsg( error+"");
                }
            }
        });
        createVolleyObj.add(stringRequestCustomerDetails);

    }
    private void getResponse1(String response) {
        // Cleared first so a repeated response replaces the entries instead of appending to them.
        sensorNames.clear();
        try {
            JSONObject jsonObject=new JSONObject(response);
            JSONArray sensorArray=jsonObject.getJSONArray("data");
            // An empty data array shows the placeholder and leaves the list with no adapter or
            // click handler.
            if(sensorArray.length()==0){
                Toast.makeText(this,"No Sensors Added",Toast.LENGTH_LONG).show();
                noDateTV.setVisibility(View.VISIBLE);
            }else {
                noDateTV.setVisibility(View.GONE);

                for (int i = 0; i < sensorArray.length(); i++){
                    JSONObject sensorNameObjects = sensorArray.getJSONObject(i);
                    String sensorName = sensorNameObjects.getString("sensor_name");
                    String valveNo = sensorNameObjects.getString("valve_no");
                    // Entries are joined as name-valve, e.g. sensor "Soil" with valve "V3" becomes
                    // "Soil-V3"; the click handler splits on "-" to recover both parts.
                    sensorNames.add(sensorName+"-"+valveNo);
                }
                sensorList.setAdapter(adapter);
                clickListener();

            }

        }catch (JSONException e){
            // A malformed body or missing field is handled like an empty result: the placeholder
            // is shown with the same message.
            e.printStackTrace();
            Toast.makeText(this,"No Sensors Added",Toast.LENGTH_LONG).show();
            noDateTV.setVisibility(View.VISIBLE);
        }

    }
    private void clickListener() {
        sensorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The part before the first "-" is the sensor name, compared with the timer group
                // names in mode "8".
                String existedSensor=sensorNames.get(position).split("-")[0];
                // In mode "8" a name already used as a timer group name is rejected; an unused one
                // skips the mode "4" branch and is selected by the final else.
                if(JavaBean.getUsedSensors().contains(existedSensor) && modeType.equals("8")){
                    Toast.makeText(AllSensorDetails.this,"Already used this sensor.Please select any other sensor",Toast.LENGTH_LONG).show();
                }
                else if (modeType.equals("4")){
                    String valveNo=sensorNames.get(position).split("-")[1];
                    // valve number without its leading character
                    valveNo=new StringBuilder(valveNo).deleteCharAt(0)+"";
                    // When editing, a select value such as "update-3" whose part after the first
                    // "-" equals this valve number keeps the current sensor and skips the
                    // ferti_mode check.
                    if(addOrUpdate.contains("update") && addOrUpdate.contains("-") &&addOrUpdate.split("-")[1].equals(valveNo)){
                        JavaBean.setSelectedSensor(sensorNames.get(position));
                            finish();
                    }
                    else if (sensorferti == null) {
                        Toast.makeText(AllSensorDetails.this,"Sensor details not loaded yet.Please try again",Toast.LENGTH_LONG).show();
                    }
                    else if (sensorferti.contains(valveNo)) {
                        Toast.makeText(AllSensorDetails.this,"Already used this sensor.Please select any other sensor",Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The choice goes back only through JavaBean; no result intent is set
                        // before finish.
                        JavaBean.setSelectedSensor(sensorNames.get(position));
                        finish();
                    }

                }
                else {
                    // Reached for mode "8" with an unused name and for any mode other than "8" or
                    // "4".
                    JavaBean.setSelectedSensor(sensorNames.get(position));
                    finish();
                }

            }
        });
    }
    private void toastMsg(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
    }
}
