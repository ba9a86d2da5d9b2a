/*
 * Lists nodes in a RecyclerView. Each entry in the key list is looked up in a JSON response to
 * show the key, its type, how many valves it has and a wired or wireless icon. Taps and long
 * presses on a row are passed on to callbacks set from outside. reloadData swaps both the keys and
 * the response and redraws every row.
 */
package syrorel.dconproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class NodeAdapter extends RecyclerView.Adapter
{

    private View.OnClickListener mClickListener;
    private View.OnLongClickListener onLongClickListener;

    private Context context;
    /**
     * arrayList holds node keys in display order. valveNumArrayList is one scratch list shared by
     * every binding and refilled for each row.
     */
    private ArrayList<String> arrayList,valveNumArrayList;
    private JSONObject jsonResponse;
    /**
     * Only the most recently created holder is kept, and it is used just to attach listeners
     * inside onCreateViewHolder.
     */
    private RecyclerView.ViewHolder holder;

    NodeAdapter(Context context, ArrayList<String> arrayList,JSONObject jsonResponse)
    {
        this.context = context;
        this.arrayList = arrayList;
        this.jsonResponse = jsonResponse;

    }

    void reloadData(ArrayList<String> arrayList,JSONObject jsonResponse){
        // Keys and response are replaced together because binding looks each key up in the
        // response.
        this.arrayList = arrayList;
        this.jsonResponse = jsonResponse;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.node_dashboard_adapter,parent,false);
        holder = new MyViewHolderNode(view);

        // The scratch list is created here, so binding relies on a holder having been created
        // first, which RecyclerView does before any bind.
        valveNumArrayList = new ArrayList<>();

        onClickRecyclerView();
        // Both listeners read the stored callbacks at click time, so setClickListener and
        // setLongClickListener may be called after the adapter is attached.
        longPress();
        return holder;
    }

    private void onClickRecyclerView(){

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mClickListener.onClick(view);

            }
        });
    }

    void setClickListener(View.OnClickListener callback)
    {
        mClickListener = callback;
    }

    private void longPress(){
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                onLongClickListener.onLongClick(view);
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        });

    }

    void setLongClickListener( View.OnLongClickListener callback)
    {
        onLongClickListener = callback;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos)
    {

        MyViewHolderNode holder = (MyViewHolderNode) viewHolder;

        String commDevice = "";
        String commTypeDevice = "";

        valveNumArrayList.clear();

        JSONObject response = jsonResponse;

        try {
            // Each key names an object in the response holding "type", "p_node_name" and a "valve"
            // string that itself contains JSON.
            commTypeDevice = response.getJSONObject(arrayList.get(pos)).getString("type");
            commDevice = response.getJSONObject(arrayList.get(pos)).getString("p_node_name");

            // The valve count is the number of keys in that nested object: a valve object with
            // keys 1 and 2 shows "Valves : 2".
            JSONObject jsonObjectName = new JSONObject(response.getJSONObject(arrayList.get(pos)).getString("valve"));
            Iterator temp = jsonObjectName.keys();
            while(temp.hasNext())
                valveNumArrayList.add((String) temp.next());

        } catch (JSONException e) {
            // On a missing key the row still binds with a blank type, the wired icon and whatever
            // valves were collected before the failure.
            e.printStackTrace();
        }

        holder.nodeTV.setText(arrayList.get(pos));
        holder.typeTV.setText("Type : " + commTypeDevice);
        holder.valveTV.setText("Valves : " + valveNumArrayList.size());

        // A "WL" substring in p_node_name picks the wireless icon. Any other name, including an
        // empty one, shows the wired icon.
        if(commDevice.contains("WL"))
            holder.nodeTypeImg.setImageResource(R.drawable.node_wireless);
        else
            holder.nodeTypeImg.setImageResource(R.drawable.node_wired);

    }

    @Override
    public int getItemCount()
    {
        return arrayList.size();
    }
}
