/*
 * Supplies a list view with one row per sensor, reading the name, temperature and moisture text
 * for a row from parallel lists at the same index. getView inflates a new sensor_layout row on
 * every call instead of reusing convertView. reload swaps in all four lists and redraws.
 */
package syrorel.dconproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class SensorAdapterTafe extends BaseAdapter {

    private ArrayList<String> sNameList, sIdList, tempList, moistList;
    private Context context;

    SensorAdapterTafe(Context context, ArrayList<String> sname, ArrayList<String> sid, ArrayList<String> tmpr, ArrayList<String> moisture
    ) {
        this.context = context;
        this.sNameList = sname;
        this.sIdList = sid;
        this.tempList = tmpr;
        this.moistList = moisture;

    }

    void reload(ArrayList<String> sname, ArrayList<String> sid, ArrayList<String> tmpr, ArrayList<String> moisture) {

        this.sNameList = sname;
        this.sIdList = sid;
        this.tempList = tmpr;
        this.moistList = moisture;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count follows the name list, so the temperature and moisture lists must be at
        // least as long.
        return sNameList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId give no row data: they return null and 0 for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.sensor_layout, parent, false);

        TextView sname, tempr, moist;
        sname = (TextView) view.findViewById(R.id.sensorNameASTVID);
        tempr = (TextView) view.findViewById(R.id.temperatureASTVID);
        moist = (TextView) view.findViewById(R.id.moistureASTVID);
        sname.setText(sNameList.get(position));
        // Temperature gets a label and a degree sign, while moisture text is shown exactly as
        // given.
        tempr.setText("Temperature :" + tempList.get(position) + " \u00B0C");
        moist.setText(moistList.get(position));

        return view;
    }
}
