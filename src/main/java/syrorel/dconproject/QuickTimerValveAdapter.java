/*
 * Shows the selected timer's valves as grid tiles, one per entry of the list shared with
 * QuickTimer, each with the valve label and an icon chosen by the valve's group.
 */
package syrorel.dconproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

class QuickTimerValveAdapter extends RecyclerView.Adapter{
    private Context context;
    /**
     * Held by reference, so the list that QuickTimer refills is the one getItemCount and
     * onBindViewHolder read.
     */
    private ArrayList<String> timerValveListArray;
    QuickTimerValveAdapter(Context contxt, ArrayList<String> listArray){
        context =contxt;
        timerValveListArray=listArray;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.node_valve_display_layout,parent,false);
        return new QuickTimerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        QuickTimerViewHolder viewHolder= (QuickTimerViewHolder) holder;
        // The checkbox in the shared tile layout is hidden because these tiles are for display
        // only.
        viewHolder.valveCheckBoxImg.setVisibility(View.GONE);

        String data= timerValveListArray.get(position);
        String valveDetail =GettingData.getValveDetail(data);
        // without a group part the raw valve entry is shown
        String valve=data;
        String group;
        try {
            // The detail from getValveDetail is split on dashes into valve and group; with no
            // dash, reading index 1 throws and the group falls back to Irrigation.
            String[] valveSplit =valveDetail.split("-");
            group=valveSplit[1];
            valve=valveSplit[0];

        }catch (IndexOutOfBoundsException outOfEx){
            group="Irrigation";
        }
        viewHolder.valveDispTimerTV.setText(valve);
        // The icon is chosen by group substring: Backwash first, then Fertilizer, otherwise the
        // plain valve-on image.
        if (group.contains("Backwash")){
            viewHolder.valveImg.setImageResource(R.drawable.backwash);
        }else if (group.contains("Fertilizer")){
            viewHolder.valveImg.setImageResource(R.drawable.fertilizer_valve);
        }else
            viewHolder.valveImg.setImageResource(R.drawable.valve_on);


    }

    @Override
    public int getItemCount() {
        return timerValveListArray.size();
    }
}
