/*
 * Fills a RecyclerView with valve tiles, one per valve ID in the given list. Each ID is looked up
 * as a key in the supplied JSON object to get the valve's name and type. The name is shown as text
 * and the type chooses the icon. Taps on any tile go to the single listener set through
 * setClickListener.
 */
package syrorel.dconproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ValveDisplayAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Integer> valveListArray;
    private JSONObject valveObject;
    private View.OnClickListener onClickListener;
    /**
     * Holds only the most recently created view holder; it is used to attach the click handler
     * right after creation.
     */
    private RecyclerView.ViewHolder holder;

    ValveDisplayAdapter(Context contxt, List<Integer> valveListAry, JSONObject valueObj) {

        context = contxt;
        valveListArray = valveListAry;
        valveObject = valueObj;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.node_valve_display_layout, parent, false);

        holder = new MyViewHolderValveDisplay(v);
        // Every new holder gets the forwarding click listener, so recycled rows keep it without
        // rebinding.
        onClickRecyclerView();

        return holder;
    }

    private void onClickRecyclerView() {

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener receives the tapped row's view, not its position.
                onClickListener.onClick(view);

            }
        });
    }

    void setClickListener(View.OnClickListener itemClickListener) {
        onClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holders, int position) {
        MyViewHolderValveDisplay myViewHolder = (MyViewHolderValveDisplay) holders;

        myViewHolder.valveCheckBoxImg.setVisibility(View.GONE);

        String valveNum = "";
        String valveType = "";

        // If the ID is missing or lacks a field, the name and type stay empty strings and the row
        // shows no name.
        JSONObject valveInnerObject = valveObject;

        try {
            valveInnerObject = valveInnerObject.getJSONObject(valveListArray.get(position).toString());
            valveType = valveInnerObject.getString("valve_type");
            valveNum = valveInnerObject.getString("valve_name");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        myViewHolder.valveNumTV.setText(valveNum);

        // The checks run in order and the first substring match wins. A type matching none of them
        // leaves the image as the row last showed it.
        if (valveType.contains("Master")) {
            myViewHolder.valveImg.setImageResource(R.drawable.main_valve);
        } else if (valveType.contains("Backwash")) {
            myViewHolder.valveImg.setImageResource(R.drawable.backwash);
        } else if (valveType.contains("Irrigation")) {
            myViewHolder.valveImg.setImageResource(R.drawable.valve_on);
        } else if (valveType.contains("Fertilizer")) {
            myViewHolder.valveImg.setImageResource(R.drawable.fertilizer_valve);
        } else if (valveType.contains("Agitator")) {
            myViewHolder.valveImg.setImageResource(R.drawable.agitator_valve);
        } else if (valveType.contains("Booster Pump")) {
            myViewHolder.valveImg.setImageResource(R.drawable.booster_pump_valve);
        }
    }

    @Override
    public int getItemCount() {
        return valveListArray.size();
    }

}
