package syrorel.dconproject;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the unit's autonomous sensors (rows of table sensor_details; a TAFE unit's, sens_meth "1", from
 * tafe_sen_det, which AutonomousSensorSetting updates for it). A tap opens
 * AutonomousSensorSetting with the row, a long press opens AutonomousSensorGraph for that sensor.
 * The "fromClass" extra ("AllSetting" | "ModeSetting") goes to the adapter, which marks switched-off
 * sensors only for ModeSetting. The list is fetched again on every return, so saved settings show.
 */
public class AutonomousSensor extends AppCompatActivity {
    private ListView listView;
    private TextView noSensorTV;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MotorStatusSensorAdapter sensorAdapter;
    private JSONArray sensorJsonArray = new JSONArray();
    private String fromClass;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autonomous_sensor);

        listView = findViewById(R.id.autonomousSensorListID);
        noSensorTV = findViewById(R.id.noSensorASTVID);
        swipeRefreshLayout = findViewById(R.id.autonomousSensorRefreshID);
        setTitle("Sensors");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromClass = getIntent().getStringExtra("fromClass");
        if (fromClass == null) {
            fromClass = "AllSetting";
        }
        requestQueue = Volley.newRequestQueue(this);

        adapter();
        listItemClick();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sendUrl();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        sendUrl();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * GET action=query_frame&type=select&table=sensor_details (sens_meth "1": action=tafe_sen_det&type=select),
     * columns {"col":"*"}, condition serial_no='U' (where AutonomousSensorSetting saves). The reply is a JSON
     * array of rows: sensor_name, sensor_id, sensor_ch, sensor_type, temp_limit, moi_limit, valve_details,
     * time, moi_type.
     */
    private void sendUrl() {
        String select = JavaBean.getSensMeth().equals("1") ? "action=tafe_sen_det&type=select"
                : "action=query_frame&type=select&table=sensor_details";
        String url = JavaBean.getIpAddress(this) + select
                + "&columns=" + encode("{\"col\":\"*\"}")
                + "&condition=serial_no=%27" + encode(JavaBean.getUnitId().replace("'", "''")) + "%27";
        swipeRefreshLayout.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipeRefreshLayout.setRefreshing(false);
                getResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                GettingData.showToast(AutonomousSensor.this, "" + error);
            }
        });
        requestQueue.add(stringRequest);
    }

    private String encode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void getResponse(String response) {
        try {
            sensorJsonArray = new JSONArray(response);
        } catch (JSONException e) {
            // Any other reply (an error object, empty body) shows as no sensors.
            e.printStackTrace();
            sensorJsonArray = new JSONArray();
        }
        if (sensorJsonArray.length() == 0) {
            noSensorTV.setVisibility(View.VISIBLE);
        } else {
            noSensorTV.setVisibility(View.GONE);
        }
        adapter();
    }

    private void adapter() {
        if (sensorAdapter == null) {
            sensorAdapter = new MotorStatusSensorAdapter(this, sensorJsonArray, fromClass);
            listView.setAdapter(sensorAdapter);
        } else {
            sensorAdapter.reload(sensorJsonArray);
        }
    }

    private void listItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject sensor = sensorJsonArray.optJSONObject(position);
                if (sensor != null) {
                    Intent intent = new Intent(AutonomousSensor.this, AutonomousSensorSetting.class);
                    intent.putExtra("sensorData", sensor.toString());
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject sensor = sensorJsonArray.optJSONObject(position);
                if (sensor != null) {
                    // AutonomousSensorGraph splits this on "-": [0] is the sensor UID, [1] the
                    // title, so a dash inside the name is dropped here.
                    String sensorData = sensor.optString("sensor_id") + "-"
                            + sensor.optString("sensor_name").replace("-", " ");
                    Intent intent = new Intent(AutonomousSensor.this, AutonomousSensorGraph.class);
                    intent.putExtra("sensorData", sensorData);
                    startActivity(intent);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
