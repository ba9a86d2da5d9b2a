package syrorel.dconproject;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per enabled tank of a fertigation run: tank name, remaining minutes of the tank's total
 * (and the same in litres through the injector capacity), and its state.
 * The lists are the activity's own objects; it refills them in place and calls reload().
 * State colours follow FertilizerTankDetails: blue running, green completed, red incomplete,
 * yellow pending.
 */
class FertilizerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> enabledTankArrayList;      // tank numbers, e.g. "3"
    private ArrayList<String> minsTankArrayList;         // remaining minutes per tank
    private ArrayList<String> tankONOFFStatusArrayList;  // "1" = tank running
    private ArrayList<String> totalMinsArrayLst;         // total minutes per tank
    private String packetMode;
    private Integer completedFlag, redColourFlag;

    FertilizerAdapter(Context context, ArrayList<String> enabledTankArrayList, ArrayList<String> minsTankArrayList,
                      ArrayList<String> tankONOFFStatusArrayList, String packetMode, ArrayList<String> totalMinsArrayLst,
                      Integer completedFlag, Integer redColourFlag) {
        this.context = context;
        this.enabledTankArrayList = enabledTankArrayList;
        this.minsTankArrayList = minsTankArrayList;
        this.tankONOFFStatusArrayList = tankONOFFStatusArrayList;
        this.packetMode = packetMode;
        this.totalMinsArrayLst = totalMinsArrayLst;
        this.completedFlag = completedFlag;
        this.redColourFlag = redColourFlag;
    }

    void reload() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return enabledTankArrayList.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        view = LayoutInflater.from(context).inflate(R.layout.fertilizer_adapter_layout, parent, false);
        TextView tankNameTV = view.findViewById(R.id.tankNameFALTVID);
        TextView tankMinsTV = view.findViewById(R.id.tankMinsFALTVID);
        TextView tankStatusTV = view.findViewById(R.id.tankStatusFALTVID);

        String tankNum = enabledTankArrayList.get(position);
        tankNameTV.setText(GettingData.getValveDetail(tankNum).split("-")[0]);

        int remainingMins = toInt(minsTankArrayList, position);
        int totalMins = toInt(totalMinsArrayLst, position);
        // litres per minute of the tank's injector
        double capacity = GettingData.getInjectorCapacity(tankNum, context);
        tankMinsTV.setText("Remaining : " + remainingMins + " / " + totalMins + " Mins  ("
                + Math.round(remainingMins * capacity) + " / " + Math.round(totalMins * capacity) + " Ltr)");

        boolean liveMode = packetMode != null && (packetMode.equals("1-1") || packetMode.equals("1-4")
                || packetMode.equals("3-0") || packetMode.equals("3-4"));
        String status = position < tankONOFFStatusArrayList.size() ? tankONOFFStatusArrayList.get(position) : "0";

        if (liveMode && status.equals("1")) {
            tankStatusTV.setText("ON");
            tankStatusTV.setBackgroundColor(Color.parseColor("#53BCDD"));
        } else if (remainingMins == 0) {
            tankStatusTV.setText("Completed");
            tankStatusTV.setBackgroundColor(Color.parseColor("#1bad4c"));
        } else if (redColourFlag == 1 || (completedFlag == 1 && !liveMode)) {
            // the run is over (or marked failed) with minutes left in this tank
            tankStatusTV.setText("Incomplete");
            tankStatusTV.setBackgroundColor(Color.parseColor("#DE1738"));
        } else {
            tankStatusTV.setText("OFF");
            tankStatusTV.setBackgroundColor(Color.parseColor("#EEC544"));
        }
        return view;
    }

    private int toInt(ArrayList<String> list, int position) {
        try {
            return Integer.parseInt(list.get(position).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
