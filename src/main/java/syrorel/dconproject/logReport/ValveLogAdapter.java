/*
 * Binds each valve key in the shared list to a grid cell showing the valve's name, runtime and an
 * on/off icon taken from its JSON entry. The list and JSON object are the ones ValveLog built,
 * held by reference. The item count is the list's size, and each position's key indexes into the
 * object.
 */
package syrorel.dconproject.logReport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import syrorel.dconproject.R;

import org.json.JSONException;
import org.json.JSONObject;

class ValveLogAdapter extends RecyclerView.Adapter{
    private Context context;
    private ArrayList<String> valveNumArray;
    private JSONObject allValveObj;
    private RecyclerView.ViewHolder holder;
    ValveLogAdapter(Context context, ArrayList<String> valveNumArray, JSONObject allValveObj){
        this.context=context;
        this.valveNumArray=valveNumArray;
        this.allValveObj = allValveObj;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.node_valve_display_layout,parent,false);
        return (holder=new ValveLogViewHolder(view));

    }

    /**
     * The lint suppression covers setText calls with raw text.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ValveLogViewHolder viewHolder = (ValveLogViewHolder)holder;
        String valveNum = valveNumArray.get(position);
        try {
            // A missing valve_name or runtime entry jumps to the catch below. The views are not
            // reset, so a recycled cell keeps the text and icon of the valve it last showed.
            String getValveName= allValveObj.getJSONObject(valveNum).getString("valve_name");
            JSONObject valRunListObj= allValveObj.getJSONObject(valveNum).getJSONObject("runtime");
            Iterator listValIteratr = valRunListObj.keys();
            // Only the first runtime entry is read. The runtime object needs at least one entry:
            // next() on an empty one throws NoSuchElementException, which the JSONException catch
            // does not handle.
            String key = (String) listValIteratr.next();
            String valveTime =valRunListObj.getString(key);
            viewHolder.valveNameTv.setText(getValveName);
            // Exactly "00:00" shows the off icon; any other text shows the on icon. The time text
            // is shown in both cases.
            if (valveTime.equals("00:00")) {
                viewHolder.valveTimeTV.setText(valveTime);
                viewHolder.valveImg.setImageResource(R.drawable.valve_off);
            } else {
                viewHolder.valveImg.setImageResource(R.drawable.valve_on);
                viewHolder.valveTimeTV.setText(valveTime);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        return valveNumArray.size();
    }
}
