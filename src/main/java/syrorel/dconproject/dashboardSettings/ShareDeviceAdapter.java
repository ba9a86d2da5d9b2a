/*
 * Shows each string of fieldName as the label of a checkbox row, with count and items read
 * straight from the list given at construction.
 */
package syrorel.dconproject.dashboardSettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

import syrorel.dconproject.R;

class ShareDeviceAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> fieldName;

    ShareDeviceAdapter(Context context, ArrayList<String> fieldName) {
        this.context = context;
        this.fieldName = fieldName;
    }

    @Override
    public int getCount() {
        return fieldName.size();
    }

    @Override
    public Object getItem(int position) {
        return fieldName.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh row is inflated on every call; the adapter keeps no check state, so each row
        // starts from the layout's default.
        convertView = inflater.inflate(R.layout.share_device_list, parent, false);
        CheckBox checkBox = convertView.findViewById(R.id.deviceCheckboxID);
        checkBox.setText(fieldName.get(i));

        return convertView;
    }
}
