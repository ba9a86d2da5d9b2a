/*
 * Feeds a RecyclerView with one tile per key in tankNumArray, in list order. Each tile looks its
 * key up in the shared allTankObj JSON, shows the tank name and one runtime string, and picks the
 * icon from that string. The list and JSON object are held by reference, so getItemCount and the
 * bound data follow whatever the caller puts in them.
 */
package syrorel.dconproject.logReport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import syrorel.dconproject.R;

import org.json.JSONException;
import org.json.JSONObject;

class TankLogAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<String> tankNumArray;
    /**
     * Only ever holds the most recently created holder; binding works on the holder passed to
     * onBindViewHolder instead.
     */
    private RecyclerView.ViewHolder holder;
    private JSONObject allTankObj;
    TankLogAdapter(Context context, ArrayList<String> tankNumArray, JSONObject allTankObj) {
        this.context = context;
        this.tankNumArray = tankNumArray;
        this.allTankObj = allTankObj;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.node_tank_display_layout,parent, false);
        holder = new TankLogViewHolder(v);
        return (TankLogViewHolder)holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TankLogViewHolder viewHolder = (TankLogViewHolder)holder;
        String tankNum = tankNumArray.get(position);
        try {
            // Each key must map to an object with a tank_name string and a non-empty runtime
            // object; a missing field throws JSONException, caught below, and the tile keeps
            // whatever a recycled view last showed.
            String tankName = allTankObj.getJSONObject(tankNum).getString("tank_name");
            JSONObject runtimeObj = allTankObj.getJSONObject(tankNum).getJSONObject("runtime");

            // the runtime value is taken from the first key of the runtime object
            String runtimeTime = runtimeObj.getString(runtimeObj.keys().next());
            viewHolder.tankNameTv.setText(tankName);
            // Only the exact string "00:00" selects tank_on_img; any other value, such as "01:30",
            // selects tank_log_icon. Both branches show the text.
            if(runtimeTime.equals("00:00")){
                viewHolder.tankTimeTV.setText(runtimeTime);
                viewHolder.tankImg.setImageResource(R.drawable.tank_on_img);
            }else {
                viewHolder.tankImg.setImageResource(R.drawable.tank_log_icon);
                viewHolder.tankTimeTV.setText(runtimeTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return tankNumArray.size();
    }
}
