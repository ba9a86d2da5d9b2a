/*
 * Supplies one list row per sensor object in a JSON array, showing its name and its ON and OFF
 * thresholds. reload swaps in a new array and asks the list to redraw. Each row reads sensor_type
 * to choose between temperature limits in °C and moisture limits in CBar. When the caller tag is
 * "ModeSetting", it also marks sensors that are not communicating.
 */
package syrorel.dconproject;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MotorStatusSensorAdapter extends BaseAdapter {
    private Context context;
    private JSONArray sensorJsonArray;
    private ArrayList<String> checking;
    private String fromClassIntent;

    /**
     * autoNomous is the caller tag; only "ModeSetting" changes the communication icon.
     */
    MotorStatusSensorAdapter(Context context, JSONArray sensorArray, String autoNomous) {
        this.context = context;
        sensorJsonArray = sensorArray;
        fromClassIntent = autoNomous;
    }

    /**
     * Replaces the array rather than merging, so the row count and contents come entirely from the
     * new one.
     */
    void reload(JSONArray sensorArray) {
        sensorJsonArray = sensorArray;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sensorJsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read straight from the array by position, so neither an item object nor a
        // stable ID is provided.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is never reused.
        @SuppressLint("ViewHolder")
        View view = LayoutInflater.from(context).inflate(R.layout.sensor_layout, parent, false);
        TextView sensorNameT = view.findViewById(R.id.sensorNameASTVID);
        TextView temperatureT = view.findViewById(R.id.temperatureASTVID);
        TextView moistureT = view.findViewById(R.id.moistureASTVID);
        ImageView sensorComImg = view.findViewById(R.id.sensorComIVID);

        try {
            JSONObject jsonObject = sensorJsonArray.getJSONObject(position);
            String sensorName = jsonObject.getString("sensor_name");
            String sensorCommu = jsonObject.getString("sensor_ch");
            String sensorType = jsonObject.getString("sensor_type");
            String tempValue = jsonObject.getString("temp_limit");
            String moisValue = jsonObject.getString("moi_limit");
            String sensorTemperatureOnSetup = "ON Value : " + "0" + " CBar";
            String sensorMoistureOnSetup = "OFF Value : " + "0" + " CBar";
            // Type "1-0" selects temperature and "0-1" selects moisture. Limits are "OFF-ON", e.g.
            // temp_limit "20-35" shows ON 35 and OFF 20 °C. Any other type keeps the "0 CBar"
            // defaults.
            if(sensorType.equals("1-0")){
                sensorTemperatureOnSetup = "ON Value : " + tempValue.split("-")[1] + "\u00baC";
                sensorMoistureOnSetup = "OFF Value : " + tempValue.split("-")[0] + "\u00baC";
            }else if(sensorType.equals("0-1")){
                sensorTemperatureOnSetup = "ON Value : " + moisValue.split("-")[1] + "CBar";
                sensorMoistureOnSetup = "OFF Value : " + moisValue.split("-")[0] + "CBar";
            }
            sensorNameT.setText(sensorName);
            temperatureT.setText(sensorTemperatureOnSetup);
            moistureT.setText(sensorMoistureOnSetup);
            if (fromClassIntent.equals("ModeSetting")) {
                // Only in ModeSetting does a sensor whose sensor_ch is not "1" get the blacksens
                // icon; otherwise the layout's icon stays.
                if (!sensorCommu.equals("1"))
                    sensorComImg.setImageResource(R.drawable.blacksens);
            }
        } catch (JSONException e) {
            // A missing key stops before any setText, so the row is still returned showing the
            // layout's default texts.
            e.printStackTrace();
        }
        return view;
    }

    private void print(String msg) {
        Log.d("autonomousSensor", msg);
    }
}
