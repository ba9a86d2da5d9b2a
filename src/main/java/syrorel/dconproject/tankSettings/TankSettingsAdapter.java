/*
 * Shows a list of "name-quantity kg" entries as rows, putting the text before the "-" in one view
 * and the text after it in another. The activity passes its own list object, and reload swaps in
 * another type's list and refreshes.
 */
package syrorel.dconproject.tankSettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import syrorel.dconproject.R;

class TankSettingsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> nutrientsQuantityArrayList;

    TankSettingsAdapter(Context context, ArrayList<String> nutrientsQuantityArrayList) {
        this.context = context;
        this.nutrientsQuantityArrayList = nutrientsQuantityArrayList;
    }

    /**
     * Replaces the list reference rather than copying it, so later edits to that list show on the
     * next refresh.
     */
    void reload(ArrayList<String> nutrientsQuantityArrayList) {
        this.nutrientsQuantityArrayList = nutrientsQuantityArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return nutrientsQuantityArrayList.size();
    }

    /**
     * getItem returns null and getItemId returns 0; the activity reads entries by position from
     * its own list instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates a new row on every call. An entry like "Urea-50 kg" shows "Urea" and "50 kg"; an
     * entry without a "-" would throw at index 1.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layoutID = R.layout.nutrients_layout;
        convertView = LayoutInflater.from(context).inflate(layoutID, parent, false);

        TextView nutrientsDetailsTextView = convertView.findViewById(R.id.nutrientsDetailsNDTVID);
        TextView nutrientsKgTextView = convertView.findViewById(R.id.nutrientsKgNDTVID);

        String nutrients = nutrientsQuantityArrayList.get(position);
        String[] nutrientsSplit = nutrients.split("-");

        String nutrientsDetails = nutrientsSplit[0];
        String nutrientsKg = nutrientsSplit[1];

        nutrientsDetailsTextView.setText(nutrientsDetails);
        nutrientsKgTextView.setText(nutrientsKg);

        return convertView;
    }

}
