/*
 * Builds one list row per fertigation tank, pairing the tank number and minute count found at the
 * same index of two parallel lists and turning the minutes into a litre figure. The timer name and
 * completed flag passed in by the fertigation fragment choose the row's wording: "Remaining" or
 * "Completed".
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
import syrorel.dconproject.R;

class CPNFertiAdapter extends BaseAdapter {
    private Context context;
    /**
     * The tank-number list sets the row count in getCount, so the minutes list must be at least as
     * long, or get(position) in getView throws IndexOutOfBoundsException.
     */
    private ArrayList<Integer> tankNumArrayList;
    private ArrayList<Integer> tankRunMinArrayList;
    String timerCompleted,timerName;

    CPNFertiAdapter(Context context, ArrayList<Integer> tankNumArrayList, ArrayList<Integer> tankRunMinArrayList, String timerCompleted, String timerName) {
        this.context = context;
        this.tankNumArrayList = tankNumArrayList;
        this.tankRunMinArrayList = tankRunMinArrayList;
        this.timerCompleted = timerCompleted;
        this.timerName = timerName;
    }

    @Override
    public int getCount() {
        return tankNumArrayList.size();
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
        // A fresh row is inflated on every call and convertView is not reused.
        View view = inflater.inflate(R.layout.cpn_timer_ferti_tank_layout,parent,false);
        ImageView tankImageView = (ImageView) view.findViewById(R.id.tankCpnFertiTankImgID); //not reqd
        TextView tankNameTextView = (TextView) view.findViewById(R.id.tankNameCpnFertiTankTVID);
        TextView remainLiterTextView = (TextView) view.findViewById(R.id.remainingLiterCpnFertiTankTVID);
        int tankNum = tankNumArrayList.get(position);
        int tankTime = tankRunMinArrayList.get(position);
        // The valve detail string is split on "-", and the text before the first dash is used as
        // the tank name.
        String tankName = GettingData.getValveDetail(String.valueOf(tankNum)).split("-")[0];
        String remainLiter;
        // Zero minutes always reads as completed, whatever the timer name or flag.
        if(tankTime == 0){
            remainLiter ="Remaining Litre : Completed";
        }else if(timerName.equals("Manual Fertigation") && timerCompleted.equals("1")){
            remainLiter = "Completed Litres : "+(int)Math.round(tankTime*GettingData.getInjectorCapacity(String.valueOf(tankNumArrayList.get(position)),context));
        }else{
            remainLiter ="Remaining Litre : "+(int)Math.round(tankTime*GettingData.getInjectorCapacity(String.valueOf(tankNumArrayList.get(position)),context));
        }
        tankNameTextView.setText(tankName);
        remainLiterTextView.setText(remainLiter);

        return view;
    }
}
