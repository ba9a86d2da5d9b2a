/*
 * Lists valve names in a RecyclerView, each row inflated from node_valve_display_layout through
 * ValveDispViewHolder. For each name it looks up a detail string, splits it on "-" into a valve
 * number and a type, and picks an icon from the type. The label shows the full name when JavaBean
 * reports Wi-Fi connected, and only the number otherwise.
 */
package syrorel.dconproject.modeSetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.R;

class TimerValveDispAdapter  extends RecyclerView.Adapter{
    private final Context context;
    private final List<String> timerValveListArray;

    TimerValveDispAdapter(Context context, List<String> timerValveListArray) {
        this.context = context;
        this.timerValveListArray = timerValveListArray;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.node_valve_display_layout, viewGroup, false);
        return new ValveDispViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {  // here i = adapter position
        ValveDispViewHolder valveDispViewHolder = (ValveDispViewHolder) viewHolder;
        valveDispViewHolder.valveCheckBoxImg.setVisibility(View.GONE);
        String valveName = timerValveListArray.get(i);
        String valveDetail = GettingData.getValveDetail(valveName);
        String valveNumStr;
        // Defaults to "Irrigation" so a detail with no "-" falls through to the plain valve icon.
        String valveType = "Irrigation";
        try {
            // For example, "5-Backwash" gives the number "5" and the type "Backwash".
            valveNumStr = valveDetail.split("-")[0]; // before -
            valveType = valveDetail.split("-")[1]; // after -
        } catch (IndexOutOfBoundsException e) {
            // With no "-" there is no second part, so the number falls back to the full valve name
            // and the type keeps its default.
            valveNumStr = valveName;
        }
        if (JavaBean.getWificonnected()) {
            valveDispViewHolder.valveDispTimerTV.setText(valveName);
        } else {
            valveDispViewHolder.valveDispTimerTV.setText(valveNumStr);
        }
        // The checks run in order, so a type containing both words gets the backwash icon.
        if (valveType.contains("Backwash")) {
            valveDispViewHolder.valveImg.setImageResource(R.drawable.backwash);
        } else if (valveType.contains("Fertilizer")) {
            valveDispViewHolder.valveImg.setImageResource(R.drawable.fertilizer_valve);
        } else {
            valveDispViewHolder.valveImg.setImageResource(R.drawable.valve_on);
        }
    }

    @Override
    public int getItemCount() {
        return timerValveListArray.size();
    }
}
