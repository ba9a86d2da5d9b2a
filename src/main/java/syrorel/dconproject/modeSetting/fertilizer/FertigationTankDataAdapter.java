/*
 * Feeds an expandable grid with one group per injector name and, inside each group, one cell per
 * valve number listed for that injector in the tank map, three cells to a row. A cell shows the
 * tank name and, for valves in the enabled list, the litres worked out from that valve's run
 * minutes. reload swaps in new enabled and minute lists and redraws.
 */
package syrorel.dconproject.modeSetting.fertilizer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linyuzai.expandablegridview.ExpandableGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.R;

class FertigationTankDataAdapter extends ExpandableGridAdapter {

    private ArrayList<String> injecNameArray;
    private HashMap<String, List<String>> tank;
    private LayoutInflater layoutInflater;
    /**
     * Index-aligned with enableTankArrayList: entry k holds the run minutes for the valve at index
     * k there.
     */
    private ArrayList<Integer> tankRunMinsArrayList;
    private ArrayList<Integer> enableTankArrayList;
    private FertigationTankData context;

    FertigationTankDataAdapter(FertigationTankData context, ArrayList<String> injecNameArray, HashMap<String, List<String>> tank,ArrayList<Integer> enableTankArrayList,ArrayList<Integer> tankRunMinsArrayList) {
        this.injecNameArray = injecNameArray;
        this.tank = tank;
        this.enableTankArrayList = enableTankArrayList;
        this.tankRunMinsArrayList = tankRunMinsArrayList;
        this.context=context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void reload(ArrayList<Integer> enableTankArrayList, ArrayList<Integer> tankRunMinsArrayList){
        this.enableTankArrayList = enableTankArrayList;
        this.tankRunMinsArrayList = tankRunMinsArrayList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getGridGroupCount() {
        return injecNameArray.size();
    }

    @Override
    public int getGridChildCount(int i) {
        // Every injector name must have an entry in the tank map, or the get returns null here.
        return tank.get(injecNameArray.get(i)).size();
    }

    @Override
    public View getGridGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        view = layoutInflater.inflate(R.layout.tank_header_layout,viewGroup,false);
        TextView injectorNameHeader = view.findViewById(R.id.injectorNameHeaderTVID);
        injectorNameHeader.setText(injecNameArray.get(i));

        return view;
    }

    @Override
    public View getGridChildView(int i, int i1, View view, ViewGroup viewGroup) {
        view = layoutInflater.inflate(R.layout.fertigation_tank_layout,viewGroup,false);
        TextView tankName = view.findViewById(R.id.tankNameFTLTVID);
        TextView lt = view.findViewById(R.id.nutrientLitreTVID);
        ImageView selectImg = view.findViewById(R.id.nutrientTankSelectImgID);

        String valveNumber = tank.get(injecNameArray.get(i)).get(i1);

        // Shows only the part of GettingData.getValveDetail's text before the first '-'.
        tankName.setText(GettingData.getValveDetail(valveNumber).split("-")[0]);

        // The valve number string must parse as an integer, because it is matched against the
        // integer enabled list.
        if (enableTankArrayList.contains(Integer.parseInt(valveNumber))){
            int index = enableTankArrayList.indexOf(Integer.parseInt(valveNumber));

            double tankCapacity = GettingData.getInjectorCapacity(valveNumber,context);
            // Example: 5 run minutes with a capacity of 2.5 gives 12.5, which Math.round shows as
            // 13 Ltr.
            double litre = tankRunMinsArrayList.get(index) * tankCapacity;

            lt.setText(Math.round(litre)+" Ltr");
            selectImg.setImageResource(R.drawable.chech_box_text);
        }else {

            // Disabled tanks show a dash and no tick image.
            lt.setText("-");
            selectImg.setImageDrawable(null);
        }

        return view;
    }

    @Override
    public int getNumColumns(int groupPosition) {
        return 3;
    }
}
