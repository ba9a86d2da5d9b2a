/*
 * Feeds a list view with one row per serial number, showing the location at the same index and a
 * tick when that serial is in the selected set. The owner passes two parallel lists and a set at
 * construction and swaps all three through reloadData, which redraws the list. Each row is built
 * fresh from the lists, so the two lists must stay the same length and in step.
 */
package syrorel.dconproject.dashboardSettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Set;

import syrorel.dconproject.R;

class CustomAllDeviceAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> serialNumberArrayList;
    /**
     * Matched against serial numbers, not locations; membership alone decides whether a row shows
     * the tick.
     */
    private Set<String> selectedUnitArrayList;
    private ArrayList<String> locationNameArrayList;

     CustomAllDeviceAdapter(Context context, ArrayList<String> serialNumberArrayList,
                                   ArrayList<String> locationNameArrayList, Set<String> selectedUnitArrayList) {
        this.context = context;
        this.serialNumberArrayList = serialNumberArrayList;
        this.locationNameArrayList = locationNameArrayList;
        this.selectedUnitArrayList = selectedUnitArrayList;

    }

    /**
     * Stores the passed references rather than copying them, so later changes to those collections
     * show up on the next redraw.
     */
    void reloadData(ArrayList<String> serialNumberArrayList, ArrayList<String> locationNameArrayList,
                    Set<String> selectedUnitArrayList) {
        this.serialNumberArrayList = serialNumberArrayList;
        this.locationNameArrayList = locationNameArrayList;
        this.selectedUnitArrayList = selectedUnitArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Row count follows the serial list only; a shorter location list makes getView fail at
        // the missing index.
        return serialNumberArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View mView, ViewGroup parent) {

        mView = LayoutInflater.from(context).inflate(R.layout.list_all_devices_layout, parent, false);
        TextView locationTextView = mView.findViewById(R.id.locationAdminTVID);
        TextView serialNumberTextView = mView.findViewById(R.id.serialNumAdminTVID);
        ImageView selectedTickImageView = mView.findViewById(R.id.selectedTickImgID);

        locationTextView.setText(locationNameArrayList.get(position));
        serialNumberTextView.setText(serialNumberArrayList.get(position));

        if (selectedUnitArrayList.contains(serialNumberArrayList.get(position))) {
            selectedTickImageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the tick's space, so unticked rows line up with ticked ones.
            selectedTickImageView.setVisibility(View.INVISIBLE);
        }
        return mView;
    }

}
