/*
 * Shows each valve string from the list in a grid cell as its number only, with the checkbox image
 * hidden. The list is held by reference and read on every getView.
 */
package syrorel.dconproject.modeSetting.fertilizer;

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

class FertilizerValveGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> timerValveListArray;

    FertilizerValveGridAdapter(Context context, ArrayList<String> timerValveListArray){
        this.context=context;
        this.timerValveListArray = timerValveListArray;
    }

    @Override
    public int getCount() {
        return timerValveListArray.size();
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
        // A fresh cell is inflated on every call, and the recycled view is ignored.
        view =  LayoutInflater.from(context).inflate(R.layout.node_valve_display_layout,viewGroup,false);

        TextView valveNumTV = view.findViewById(R.id.valveNumTVID);
        ImageView valveCheckboxImg = view.findViewById(R.id.valveCheckboxImgID);

        valveCheckboxImg.setVisibility(View.GONE);

        String valveNumber="";
        String valveStr = timerValveListArray.get(i);
        String valve = GettingData.getValveDetail(valveStr);
        try {
            // Keeps the text before the first dash of the looked-up detail. If the split leaves no
            // pieces, for example when the detail is just "-", the catch shows the raw list entry
            // instead.
            valveNumber = valve.split("-")[0];
        }catch (IndexOutOfBoundsException e){
            valveNumber = valveStr;
        }
        valveNumTV.setText(valveNumber);
        return view;
    }
}
