/*
 * Lists one row per slave from comma-separated live-data strings, showing the field name, the time
 * since the last communication and a motor icon. reload swaps in a new list and refreshes the
 * attached list view.
 */
package syrorel.dconproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class SalveAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> slaveLiveDataArrayList;
    /**
     * These scratch values are overwritten for each row in getView and carry nothing from one row
     * to the next.
     */
    private String electricity, phaseStatus, motorStatus;
    private boolean isCommunication;

    SalveAdapter(Context context, ArrayList<String> slaveLiveDataArrayList) {
        this.context = context;
        this.slaveLiveDataArrayList = slaveLiveDataArrayList;
    }

    void reload(ArrayList<String> slaveLiveDataArrayList) {
        this.slaveLiveDataArrayList = slaveLiveDataArrayList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return slaveLiveDataArrayList.size();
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
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Each call inflates a fresh row and ignores the recycled view, so every row is built from
        // scratch.
        View mView = layoutInflater.inflate(R.layout.multi_motor_layout, viewGroup, false);

        TextView salveFieldNameTv = mView.findViewById(R.id.salveFieldNameTVID);
        TextView slaveLastCommTV = mView.findViewById(R.id.slaveLastCommTVID);
        ImageView salveMotorImg = mView.findViewById(R.id.salveMotorImgID);

        String data = slaveLiveDataArrayList.get(i);
        // Fields used: index 2 holds the last communication time after a !, 4 the field name, 5
        // electricity, 6 phase status and 7 motor status.
        String[] dataSplit = data.split(",");

        salveFieldNameTv.setText(dataSplit[4]);

        electricity = dataSplit[5];
        phaseStatus = dataSplit[6];
        motorStatus = dataSplit[7];

        // Without a ! in field 2, the zero timestamp is passed on as the last communication time.
        String timePouch = "0000-00-00 00:00:00";
        if (dataSplit[2].contains("!"))
            timePouch = dataSplit[2].split("!")[1];

        final int[] dateTimeDiff = MultiMotorGettingData.dateTimeDifference(timePouch);

        slaveLastCommTV.setText(MultiMotorGettingData.lastCummTV(dateTimeDiff[0], dateTimeDiff[1], dateTimeDiff[2]));

        // Communication counts as live only when the first value of dateTimeDiff is 0 and the
        // second is below 1; any other row shows the communication icon whatever the motor state.
        isCommunication = dateTimeDiff[0] == 0 && dateTimeDiff[1] < 1;

        if (isCommunication) {
            // Inside this branch the motor shows as running only for status 1, and any other
            // status shows phase fail. Because of the || chain, phase 1-Y or 1-B enters this
            // branch whatever the electricity value, so electricity 0, phase 1-Y and motor 2 shows
            // phase fail. Outside the branch, motor 1 or 3 shows running and anything else shows
            // off.
            if ((electricity.equals("1") && phaseStatus.equals("1-R")) || phaseStatus.equals("1-Y") || phaseStatus.equals("1-B") ||
                    (phaseStatus.equals("1--") && !motorStatus.equals("3") && !motorStatus.equals("2"))) {
                if (motorStatus.equals("1"))
                    salveMotorImg.setImageResource(R.drawable.motoron);
                else
                    salveMotorImg.setImageResource(R.drawable.phase_fail);
            } else if (motorStatus.equals("1") || motorStatus.equals("3"))
                salveMotorImg.setImageResource(R.drawable.motoron);
            else
                salveMotorImg.setImageResource(R.drawable.motor_off);
        } else
            salveMotorImg.setImageResource(R.drawable.motor_comm);


        return mView;
    }


}
