/*
 * RecyclerView adapter that shows one row per backwash group key, with the group's filter name and
 * its valve count read from backwashModeObj. Each created row's click and long click are forwarded
 * to the listeners the owner registers. Both setters must therefore be called before rows are
 * tapped, because the forwarders call the stored listeners directly.
 */
package syrorel.dconproject.modeSetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.R;

import org.json.JSONException;
import org.json.JSONObject;

class BackwashAdapter extends RecyclerView.Adapter {
    /**
     * Holds only the most recently created holder. It lets onclickItem and onLongClickItem reach
     * the row that was just inflated.
     */
    private RecyclerView.ViewHolder holder;
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;
    private JSONObject backwashModeObj;
    private Context context;
    private ArrayList<String> backwashGroupArray;

    BackwashAdapter(Context context, ArrayList<String> groupArray, JSONObject backwashModeObj) {
        this.context = context;
        this.backwashModeObj = backwashModeObj;
        this.backwashGroupArray = groupArray;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.timer_group_activity, parent, false);
        holder = new BackwashViewHolder(view);
        // Listeners are attached once per created view, not on each bind, so recycled rows keep
        // them.
        onclickItem();
        onLongClickItem();
        return holder;
    }

    private void onclickItem() {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });
    }

    void setClickListener(View.OnClickListener callBack) {
        onClickListener = callBack;
    }

    private void onLongClickItem() {
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no ordinary click follows it.
                onLongClickListener.onLongClick(v);
                return true;
            }
        });
    }

    void setLongClickListener(View.OnLongClickListener callback) {
        onLongClickListener = callback;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BackwashViewHolder vHolder = (BackwashViewHolder) holder;
        vHolder.timerGroupImg.setImageResource(R.drawable.backwash_group);
        // The row position picks a key, and the key selects the group object inside
        // backwashModeObj.
        String key = backwashGroupArray.get(position);
        try {
            String filterName = backwashModeObj.getJSONObject(key).getString("filter_name");
            String strValves = backwashModeObj.getJSONObject(key).getString("valves");
            // The count is the number of '-' parts in the formatted valve string, so "3-5-7" shows
            // "Valves : 3". A string without any '-' counts as 1.
            String[] splitValves = GettingData.backwashModeValve(strValves).split("-");
            String countValves = "Valves : " + splitValves.length;
            vHolder.groupNameTV.setText(filterName);
            vHolder.totalValveTV.setText(countValves);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return backwashGroupArray.size();
    }
}
