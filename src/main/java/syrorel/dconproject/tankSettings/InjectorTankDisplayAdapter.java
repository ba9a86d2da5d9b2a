/*
 * Supplies the rows of the injector tank list. For each tank number it inflates a row and fills
 * four text fields from the cached fertigation tank JSON entry keyed by that number. It also puts
 * the tank's name under a wave view. The adapter holds the list it is given, and reload swaps that
 * list and asks the list view to redraw.
 */
package syrorel.dconproject.tankSettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import me.itangqi.waveloadingview.WaveLoadingView;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.R;

import org.json.JSONException;
import org.json.JSONObject;

class InjectorTankDisplayAdapter extends BaseAdapter {

    private Context context;
    /**
     * This is the caller's list, not a copy, so getCount reflects whatever that list holds when
     * the view redraws.
     */
    private ArrayList<String> tankNumArrayList;

    InjectorTankDisplayAdapter(Context context,ArrayList<String> tankNumArrayList){
        this.context=context;
        this.tankNumArrayList=tankNumArrayList;
    }

    void reload(ArrayList<String> tankNumArrayList)
    {
        // The list reference is replaced before notifyDataSetChanged, so the redraw counts and
        // reads rows from the new list.
        this.tankNumArrayList=tankNumArrayList;
        notifyDataSetChanged();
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

        // Every call inflates a fresh row, and convertView is not reused.
        View row = LayoutInflater.from(context).inflate(R.layout.injector_tank_layout, parent, false);

        TextView tankCapacityITLTV=row.findViewById(R.id.tankCapacityITLTV);
        TextView nutrientCapacityITLTV=row.findViewById(R.id.nutrientCapacityITLTV);
        TextView nutrientAvailableITLTV=row.findViewById(R.id.nutrientAvailableITLTV);
        TextView nutrientTypeITLTV=row.findViewById(R.id.nutrientTypeITLTV);
        WaveLoadingView wave=row.findViewById(R.id.injectorTankWaveLoadingID);

        String num=tankNumArrayList.get(position);
        // Only the part before the first "-" is used, so a detail of "T1-x" gives the title "T1".
        // A detail with no "-" is used whole.
        String tankName=GettingData.getValveDetail(num).split("-")[0];
        String fertigationTankResponse=JavaBean.getFertigationTankResponse();

        // Tank details are keyed by tank number in the cached fertigation response
        try {
            // getJSONObject throws when the response has no entry for this number or cannot be
            // parsed. The catch then leaves the four texts at their layout values, while the wave
            // title below is still set.
            JSONObject jsonObject=new JSONObject(fertigationTankResponse).getJSONObject(num);
            String tankCapacity="Tank Capacity : "+jsonObject.getString("tank_capacity");
            String nutrientCapacity="Nutrient Capacity : "+jsonObject.getString("nutrients_capacity");
            String nutrientAvailable="Nutrient Available : "+jsonObject.getString("nutrients_avail");
            String nutrientType="Nutrient Type : "+jsonObject.getString("nutrients_type");
            tankCapacityITLTV.setText(tankCapacity);
            nutrientCapacityITLTV.setText(nutrientCapacity);
            nutrientAvailableITLTV.setText(nutrientAvailable);
            nutrientTypeITLTV.setText(nutrientType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        wave.setBottomTitle(tankName);
        wave.setBottomTitleSize(12f);

        return row;
    }
}
