/*
 * Turns each injector number in the activity's list into a row showing that injector's name, its
 * tank count and, when present, its capacity in lph, all read from the JSON object under that
 * number's key. The activity owns both list and object and passes them in through reload.
 */
package syrorel.dconproject.tankSettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import syrorel.dconproject.R;

import org.json.JSONException;
import org.json.JSONObject;

class InjectorDashboardAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Integer> injectorNumArrayList;
    private JSONObject injectorObj;

    InjectorDashboardAdapter(Context context, ArrayList<Integer> injectorNumArrayList, JSONObject injectorObj) {
        this.context = context;
        this.injectorNumArrayList = injectorNumArrayList;
        this.injectorObj = injectorObj;
    }

    /**
     * Replaces both references and redraws; row count always follows the list size.
     */
    void reload(ArrayList<Integer> injectorNumArrayList, JSONObject injectorObj) {
        this.injectorNumArrayList = injectorNumArrayList;
        this.injectorObj = injectorObj;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return injectorNumArrayList.size();
    }

    /**
     * Rows carry no item object or id; callers work from positions through the activity's list.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A new row is inflated on every call, so the recycled view passed in is never reused.
        view = LayoutInflater.from(context).inflate(R.layout.timer_group_activity,viewGroup,false);
        TextView injectorName = (TextView)view.findViewById(R.id.groupNameTVID);
        TextView tankCounts = (TextView)view.findViewById(R.id.runTimeTVID);
        TextView capacity = (TextView)view.findViewById(R.id.offTimerSensorTVID);
        TextView valveCountTV = (TextView)view.findViewById(R.id.valveCountTVID);
        TextView localStorageTV = (TextView)view.findViewById(R.id.localStorageTVID);
        ImageView imageView = (ImageView)view.findViewById(R.id.timerGroupImgId); //injector_icon

        // The row layout has views this screen does not use; they are hidden and the icon is
        // swapped for the injector one.
        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.daysLinearLayoutRealTImeGroup);
        linearLayout.setVisibility(View.GONE);
        valveCountTV.setVisibility(View.GONE);
        localStorageTV.setVisibility(View.GONE);
        imageView.setImageResource(R.drawable.injector_icon);


        try {
            final JSONObject jsonObject = injectorObj.getJSONObject(String.valueOf(injectorNumArrayList.get(i)));
            final String injectorName_str = jsonObject.getString("inj_name");
            String tankCounts_str = jsonObject.getString("tank_no");
            // Counts comma-separated entries: "1,3,4" gives 3. An empty string gives 0,
            // since split would return one empty part for it.
            tankCounts_str = "Number of Tanks - "+(tankCounts_str.isEmpty() ? 0 : tankCounts_str.split(",").length);

            injectorName.setText(injectorName_str);
            tankCounts.setText(tankCounts_str);

            // Without inj_capacity the capacity line is hidden rather than left blank.
            if(jsonObject.has("inj_capacity")) {
                final String capacity_str = jsonObject.getString("inj_capacity");
                capacity.setText("Injector Capacity - " + capacity_str + " lph");


            }
            else
                capacity.setVisibility(View.GONE);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

}
