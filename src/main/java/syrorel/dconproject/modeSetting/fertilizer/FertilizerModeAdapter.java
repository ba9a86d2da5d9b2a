/*
 * Draws one row per fertigation group from the JSON array and parallel type list supplied by
 * FertilizerMode. Each row shows the name, the start time or low value, the run time, the valve
 * count and a sync-status label. reload swaps both references and redraws. getItem and getItemId
 * return null and 0, so callers go by position.
 */
package syrorel.dconproject.modeSetting.fertilizer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import syrorel.dconproject.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FertilizerModeAdapter extends BaseAdapter {

    private Context context;
    private JSONArray fertigationJsonArray;
    private ArrayList<String> fertType;

    FertilizerModeAdapter(Context context, JSONArray fertigationJsonArray, ArrayList fertiType){
        this.context = context;
        this.fertigationJsonArray = fertigationJsonArray;
        this.fertType = fertiType;
    }

    void reload(JSONArray fertigationJsonArray, ArrayList fertiType){
        this.fertigationJsonArray = fertigationJsonArray;
        this.fertType = fertiType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count follows the array only. fertType must hold at least as many entries, and
        // FertilizerMode adds one per group.
        return fertigationJsonArray.length();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // A new row is inflated on every call, and the recycled view passed in is ignored.
        view = LayoutInflater.from(context).inflate(R.layout.timer_group_activity,parent,false);

        TextView groupNameTV = view.findViewById(R.id.groupNameTVID);
        TextView runTimeTV = view.findViewById(R.id.runTimeTVID);
        TextView offTimerSensorTV = view.findViewById(R.id.offTimerSensorTVID);
        TextView valveCountTV = view.findViewById(R.id.valveCountTVID);
        TextView localStorageTV = view.findViewById(R.id.localStorageTVID);
        ImageView timerGroupImg = view.findViewById(R.id.timerGroupImgId);
        LinearLayout daysLL = view.findViewById(R.id.daysLinearLayoutRealTImeGroup);
        daysLL.setVisibility(View.GONE);

        timerGroupImg.setImageResource(R.drawable.fertigation_group_valves);
        String startTime,runTime,valve,send,groupName;

        try {
            JSONObject jsonObject = fertigationJsonArray.getJSONObject(i);
            groupName = jsonObject.getString("group_name");
            startTime = jsonObject.getString("start_time");
            runTime = jsonObject.getString("run_time");
            valve = jsonObject.getString("valve_detail");
            send= jsonObject.getString("send");

            String startLable;
            // Type "1" shows the start time with spaces turned into colons, so "06 30" becomes
            // "Start Time : 06:30". Other types join characters 0–1 and 3–4, so "12 34" becomes
            // "Low Value : 1234"; that case needs start_time to have at least five characters.
            if(fertType.get(i).equals("1"))
                startLable = "Start Time : "+startTime.replace(" ", ":");
            else
                startLable = "Low Value : "+startTime.substring(0,2)+startTime.substring(3,5);
            String runLable = "Run Time : "+runTime.replace(" ", ":");

            groupNameTV.setText(groupName);
            runTimeTV.setText(startLable);
            offTimerSensorTV.setText(runLable);
            String valveCount = String.valueOf(findValveCount(valve));
            valveCountTV.setText(valveCount);

            // send "0" shows a sending label, "1" hides it and "2" shows Retry without changing
            // visibility. Any other value leaves the label as the layout set it.
            switch (send){
                case "0":
                    localStorageTV.setText("sending..");
                    localStorageTV.setTextColor(Color.parseColor("#f7b933"));
                    localStorageTV.setVisibility(View.VISIBLE);
                    break;
                case "1":
                    localStorageTV.setVisibility(View.GONE);
                    break;
                case "2":
                    localStorageTV.setText("Retry");
                    localStorageTV.setTextColor(Color.parseColor("#FF0000"));
                    break;

            }

            // A del value of "1" replaces the label with deleting.., except when send is "2", so
            // Retry stays.
            if(jsonObject.has("del")){
                if(!send.equals("2")) {
                    String delete=jsonObject.getString("del");
                    if (delete.equals("1")) {
                        localStorageTV.setText("deleting..");
                        localStorageTV.setTextColor(Color.parseColor("#f7b933"));
                        localStorageTV.setVisibility(View.VISIBLE);
                    }
                }

            }

        } catch (JSONException e) {
            // A missing key stops filling the row at that point, and the remaining views keep
            // their layout defaults.
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Counts the comma-separated entries that are not "000", so "001,000,005" gives 2. An empty
     * string splits into one empty entry and counts as 1.
     */
    private int findValveCount(String getValveDetails){
        int valveCount = 0;
        String [] valveArray = getValveDetails.split(",");
        for(String value : valveArray)
            if(!value.equals("000"))
                valveCount = valveCount + 1;
        return valveCount;
    }
}
