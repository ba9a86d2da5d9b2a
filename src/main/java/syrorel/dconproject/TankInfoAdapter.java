/*
 * Builds one list row per tank, showing its name and how full it is. For each position, the tank
 * number gives the row's name through GettingData.getValveDetail and also serves as the key into
 * the JSON object. That object supplies the capacity and the available volume. Those two values
 * become a rounded percentage that sets the wave height and one of three colour bands. reload
 * swaps in new data and an alert threshold, then asks the list to redraw.
 */
package syrorel.dconproject;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.json.JSONException;
import org.json.JSONObject;

class TankInfoAdapter extends BaseAdapter {

    /**
     * Each tank number is both a row and, as a decimal string, the key of its entry in jsonObject.
     */
    private ArrayList<Integer> tankNumArrayList;
    private Context context;
    /**
     * Maps a tank number string to an object with the integer fields tank_capacity and
     * nutrients_avail.
     */
    private JSONObject jsonObject;
    /**
     * Percentages from 11 up to and including this value get the middle colour band.
     */
    int alertPercentNum;
    TankInfoAdapter(Context context, ArrayList<Integer> tankNumArrayList, JSONObject jsonObject, int alertPercentNum) {
        this.context = context;
        this.alertPercentNum = alertPercentNum;
        this.tankNumArrayList = tankNumArrayList;
        this.jsonObject = jsonObject;
    }

    void reload(ArrayList<Integer> tankNumArrayList, JSONObject jsonObject, int alertPercentNum) {
        this.alertPercentNum = alertPercentNum;
        this.tankNumArrayList = tankNumArrayList;
        this.jsonObject = jsonObject;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tankNumArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // The ListView gets no item objects and no distinct ids from this adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // convertView is never reused; every call inflates a new row.
        View row = inflater.inflate(R.layout.tank_info_layout, parent, false);

        TextView tankNameTV = (TextView) row.findViewById(R.id.tankNameTITVID);
        TextView availableTV = (TextView) row.findViewById(R.id.availableSolutionTITVID);
        TextView capacityTV = (TextView) row.findViewById(R.id.tankCapacityTITVID);
        WaveLoadingView mWaveLoadingView = (WaveLoadingView) row.findViewById(R.id.tankWaveLoadingID);

        String valveName = String.valueOf(tankNumArrayList.get(position));
        valveName = GettingData.getValveDetail(valveName);
        // Only the text before the first '-' is shown; a name without '-' is shown whole.
        tankNameTV.setText(valveName.split("-")[0]);

        try {
            // A missing key or a non-object value throws JSONException. The row then keeps the
            // layout's defaults for the wave and capacity text, with only the name set.
            JSONObject jsonObject = this.jsonObject.getJSONObject(String.valueOf(tankNumArrayList.get(position)));

            double tankCapacity = jsonObject.getInt("tank_capacity");
            double availabelSolu = jsonObject.getInt("nutrients_avail");
            // getInt drops any fractional part before the division. For example, capacity 200 and
            // available 37 give 18.5, which rounds to 19 and shows "19 %".
            double perDouble = (availabelSolu/tankCapacity)*100;

            long per = Math.round(perDouble);
            mWaveLoadingView.setBottomTitle(String.valueOf(per)+" %");
            mWaveLoadingView.setBottomTitleColor(Color.parseColor("#000000"));
            mWaveLoadingView.setProgressValue((int) per);

            // There are three bands: below 11, from 11 up to alertPercentNum, and above it. With
            // an alert value of 30, 19 % falls in the middle band. If alertPercentNum is below 11,
            // the middle band is never used.
            if (per < 11){
                mWaveLoadingView.setWaveColor(Color.parseColor("#DE1738"));
                mWaveLoadingView.setBorderColor(Color.parseColor("#DE1738"));

            }else if (per <= alertPercentNum){
                mWaveLoadingView.setWaveColor(Color.parseColor("#FFA500"));
                mWaveLoadingView.setBorderColor(Color.parseColor("#FFA500"));
            }else {
                mWaveLoadingView.setWaveColor(Color.parseColor("#ff0099cc"));
                mWaveLoadingView.setBorderColor(Color.parseColor("#ff0099cc"));
            }
            // Shows the available and total litres, for example "Litres : 37 / 200".
            capacityTV.setText("Litres : "+Math.round(availabelSolu)+" / "+Math.round(tankCapacity));
            // The available-solution view is hidden only after the JSON was read; if reading
            // fails, it stays visible.
            availableTV.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return row;
    }
    private void print(String n) {
        Log.d("TankInformation", n);// n is used to print the value
    }
}
