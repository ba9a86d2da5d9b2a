/*
 * Fills a grid with one cell per valve number taken from CPNTimerValveDetail's static list. Each
 * cell shows the valve's name, plus an icon and a status label chosen by which of
 * CPNTimerValveDetail's static status lists holds that valve. The fields hold references to those
 * same list objects, so entries added in place are seen on the next redraw. A static field that is
 * later pointed at a new list is not seen.
 */
package syrorel.dconproject.cpnTimer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.R;

class CPNTimerAdapter extends BaseAdapter {

    private ArrayList<Integer> valveArray;
    private Context context;
    private String clickedWhichTimer;
    //valve status lists
    private ArrayList reslCurONVal = CPNTimerValveDetail.reslCurONVal;
    private ArrayList reslCommErrValve = CPNTimerValveDetail.reslCommErrValve;
    private ArrayList reslNotONValves = CPNTimerValveDetail.reslNotONValves;
    private ArrayList reslNotOFFValves = CPNTimerValveDetail.reslNotOFFValves;

    /**
     * CPNTimerValveDetail.arrayList and clickedWhichTimer must be set before construction. Both
     * are read only here, so later changes to clickedWhichTimer do not reach this adapter.
     */
    CPNTimerAdapter(Context context) {
        this.context = context;
        valveArray = CPNTimerValveDetail.arrayList;
        clickedWhichTimer = CPNTimerValveDetail.clickedWhichTimer;
    }

    @Override
    public int getCount() {
        return valveArray.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.node_valve_display_layout, parent, false);

        ImageView valveImg = (ImageView)view.findViewById(R.id.gridValveDispID);
        TextView valveTimeTextView = (TextView) view.findViewById(R.id.valveTimeTVID);
        TextView valveNumTextView = (TextView) view.findViewById(R.id.valveNumTVID);
        //hide checkbox image
        ImageView valveCheckboxImg = (ImageView)view.findViewById(R.id.valveCheckboxImgID);
        // The checkbox in the shared cell layout is hidden, because this grid only displays valves
        // and offers no selection.
        valveCheckboxImg.setVisibility(View.INVISIBLE);

        int valve = valveArray.get(position);
        String valveNum = GettingData.getValveDetail(valve + "");
        // A detail of just "-" means there is no name for the valve, so the raw number is shown
        // instead.
        if (!valveNum.equals("-")) {
            valveNumTextView.setText(valveNum.split("-")[0]);
        } else {
            valveNumTextView.setText(String.valueOf(valve));
        }
        // The status lists are searched with the valve as a String, so they must hold strings. The
        // branch order sets precedence: currently ON, then communication error, then Not ON, then
        // Not OFF. A valve found in two lists takes the first match.
        if (reslCurONVal.contains(valve + "")) {
            // The ON icon appears only for the current timer while motor status is "1". In every
            // other case the valve shows as off, with no label.
            if (clickedWhichTimer.equals("currentTimer") && JavaBean.getMotorStatus().equals("1")) {
                valveImg.setImageResource(R.drawable.valve_on);
            } else {
                valveImg.setImageResource(R.drawable.valve_off);
                setValue(View.GONE, valveTimeTextView, "");
            }
        } else if (reslCommErrValve.contains(valve + "")) {
            setValue(View.VISIBLE, valveTimeTextView, "Error");
            valveImg.setImageResource(R.drawable.valve_off_error);
        } else if (reslNotONValves.contains(valve + "")) {
            setValue(View.VISIBLE, valveTimeTextView, "Not ON");
            valveImg.setImageResource(R.drawable.valve_off_error);
        } else if (reslNotOFFValves.contains(valve + "")) {
            setValue(View.VISIBLE, valveTimeTextView, "Not OFF");
            valveImg.setImageResource(R.drawable.valve_on_error);
        } else {
            valveImg.setImageResource(R.drawable.valve_off);
            setValue(View.GONE, valveTimeTextView, "");
        }

        return view;
    }

    /**
     * Sets visibility and text together, so a hidden label never keeps stale text from another
     * state.
     */
    private void setValue(int visiblity, TextView valveTimeTextView, String str) {
        valveTimeTextView.setVisibility(visiblity);
        valveTimeTextView.setText(str);
    }


}
