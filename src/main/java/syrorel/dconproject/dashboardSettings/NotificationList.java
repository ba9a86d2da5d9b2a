/*
 * Backs the notification ListView with three parallel lists, where row i shows message, title and
 * time at index i of each. NotificationHistory builds new lists on every parse and passes them in,
 * first through the constructor and later through reload, which swaps the references and redraws.
 */
package syrorel.dconproject.dashboardSettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import syrorel.dconproject.R;

class NotificationList extends BaseAdapter{

    private Context context;
    private ArrayList<String> commandArray, timeArray, titleArray;

    NotificationList(Context context, ArrayList<String> commandArray, ArrayList<String> timeArray, ArrayList<String> titleArray) {
        this.context = context;
        this.commandArray = commandArray;
        this.timeArray = timeArray;
        this.titleArray = titleArray;
    }

    /**
     * The lists are stored by reference, so later changes to them by the caller show up on the
     * next redraw.
     */
    void reload(ArrayList<String> concatList, ArrayList<String> timeArray, ArrayList<String> titleArray) {
        this.commandArray = concatList;
        this.timeArray = timeArray;
        this.titleArray = titleArray;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Row count comes from commandArray alone, so timeArray and titleArray must be at least as
        // long.
        return commandArray.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call and the recycled view is not reused.
        view = inflater.inflate(R.layout.notification, viewGroup, false);
        TextView fieldNameTV = view.findViewById(R.id.fieldNameNotification);
        TextView messageTV = view.findViewById(R.id.messageNotification);
        TextView timeTV = view.findViewById(R.id.timeNotification);
        messageTV.setText(commandArray.get(i));
        fieldNameTV.setText(titleArray.get(i));
        timeTV.setText(timeArray.get(i));

        return view;
    }
}
