/*
 * Binds a JSON array of motor log records to RecyclerView rows, with the newest record in the top
 * row. Each row shows the record's date plus a start and an end time. These come from one phase's
 * runtime string or, for any phase label other than the two fixed ones, from both phases combined
 * through GettingData. reloadLog swaps in a new array and label and redraws the list, and item
 * taps are forwarded to the listener given to setClick.
 */
package syrorel.dconproject.logReport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.R;

import org.json.JSONArray;
import org.json.JSONException;

class MotorLogAdapter extends RecyclerView.Adapter {
    private Context context;
    private View.OnClickListener onClickListener;

    /**
     * Records are read from the end, so the last element of this array is shown in row zero.
     */
    private JSONArray logJsonArray;
    /**
     * Compared against the exact strings "2 Phase" and "3 Phase" in onBindViewHolder; any other
     * value falls to the combined branch.
     */
    private String whichPhase;
    private RecyclerView.ViewHolder holder;

    MotorLogAdapter(Context context, JSONArray nodesData, String keyName) {
        this.context = context;
        this.logJsonArray = nodesData;
        this.whichPhase = keyName;
    }

    void reloadLog(JSONArray nodesData, String keyName) {
        this.logJsonArray = nodesData;
        this.whichPhase = keyName;
        // A full refresh is used because the new array may differ in length and order from the old
        // one.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.motor_log_layout, parent, false);
        // The holder field is overwritten on every inflation, so onItemClick must run right after
        // this line to attach the listener to the row just created.
        holder = new MotorLogViewHolder(view);
        onItemClick();
        return holder;
    }

    private void onItemClick() {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the listener passed to setClick, which must be set before the first
                // tap because the field starts unset.
                onClickListener.onClick(v);
            }
        });
    }

    void setClick(View.OnClickListener onItemClickListener) {
        this.onClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MotorLogViewHolder motorLogViewHolder = (MotorLogViewHolder) holder;
        String[] ph3Runtime = {}, ph2Runtime = {};
        try {
            // newest entries first
            String date = logJsonArray.getJSONObject(logJsonArray.length() - 1 - position).getString("dt1");
            // A runtime such as "06.30-18.45" becomes "06:30-18:45" and splits into start "06:30"
            // and end "18:45". The indexing below expects a '-' so that two parts exist.
            ph3Runtime = logJsonArray.getJSONObject(logJsonArray.length() - 1 - position).getString("ph3_runtime").replace(".", ":").split("-");
            ph2Runtime = logJsonArray.getJSONObject(logJsonArray.length() - 1 - position).getString("ph2_runtime").replace(".", ":").split("-");
            motorLogViewHolder.logDateTV.setText(date);
        } catch (JSONException e) {
            e.printStackTrace();
            motorLogViewHolder.logDateTV.setText("");
            motorLogViewHolder.logElectricityTimeTV.setText("");
            motorLogViewHolder.logMotorTimeTV.setText("");
            return;
        }

        String ph3Start = ph3Runtime[0];
        String ph3End = ph3Runtime[1];

        String ph2Start = ph2Runtime[0];
        String ph2End = ph2Runtime[1];

        switch (whichPhase) {
            case "2 Phase":
                motorLogViewHolder.logElectricityTimeTV.setText(ph2Start);
                motorLogViewHolder.logMotorTimeTV.setText(ph2End);
                break;
            case "3 Phase":
                motorLogViewHolder.logElectricityTimeTV.setText(ph3Start);
                motorLogViewHolder.logMotorTimeTV.setText(ph3End);
                break;
            // Any other label merges the 3-phase and 2-phase starts, and separately the two ends,
            // through GettingData.bothElectAndMotorTime.
            default:
                String electricityTime = GettingData.bothElectAndMotorTime(ph3Start, ph2Start);
                String motorTime = GettingData.bothElectAndMotorTime(ph3End, ph2End);
                motorLogViewHolder.logElectricityTimeTV.setText(electricityTime);
                motorLogViewHolder.logMotorTimeTV.setText(motorTime);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Every record in the array becomes one row.
        return logJsonArray.length();
    }
}
