/*
 * Shows each sensor as a card in a CardSliderAdapter, built from thirteen parallel string lists
 * read at the same position. bindVH formats the three pressure readings with the same labels,
 * thresholds and custom-name parsing as SensorAdapter, and also fills soil temperature, last sync
 * and a status icon. Tapping a card's sensorLL calls Clicked, which parses the names again, stores
 * them through JavaBean and opens SensorLineGraph with that position's timerNum, sensorName and
 * dcList values. reloadData swaps every list and redraws all cards.
 */
package syrorel.dconproject;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.islamkhsh.CardSliderAdapter;

import java.util.ArrayList;

/**
 * Every list is indexed by card position, so each must hold at least as many entries as
 * sensorName, which sets getItemCount.
 */
class SensorAdapterMotor extends CardSliderAdapter<SensorAdapterMotor.SensorViewHolderMotor> {

    ArrayList<String> sensorName;
    ArrayList<String> lowValue;
    ArrayList<String> highValue;
    ArrayList<String> dateTimeList;
    ArrayList<String> nextOnList;
    ArrayList<String> tempList;
    ArrayList<String> mediumList;
    ArrayList<String> comm;
    ArrayList<String> sencomm;
    ArrayList<String> tempLastList;
    ArrayList<String> seperatenames;
    ArrayList<String> dcList;
    ArrayList<String> timerNum;
    private SensorViewHolderMotor sensorViewHolder;
    private Context context;
    private SensorViewHolderMotor holder;

    SensorAdapterMotor(ArrayList<String> sensorName,ArrayList<String> lowValue, ArrayList<String> highValue,ArrayList<String> mediumList,ArrayList<String> dateTimeList, ArrayList<String> nextOnList,ArrayList<String> comm,ArrayList<String> tempList,ArrayList<String> sencomm,ArrayList<String> tempLastList,ArrayList<String> seperatenames,ArrayList<String> dcList,ArrayList<String>timerNum, Context contxt) {

        this.sensorName = sensorName;
        this.context = contxt;
        this.lowValue = lowValue;
        this.highValue = highValue;
        this.dateTimeList = dateTimeList;
        this.nextOnList = nextOnList;
        this.tempList = tempList;
        this.mediumList = mediumList;
        this.comm = comm;
        this.sencomm = sencomm;
        this.tempLastList = tempLastList;
        this.seperatenames = seperatenames;
        this.dcList = dcList;
        this.timerNum = timerNum;

    }

    /**
     * Assigns the new list references as they are, so the caller's later changes appear on the
     * next bind. notifyDataSetChanged then rebinds every card, which also refreshes the position
     * captured by each click listener.
     */
    void reloadData(ArrayList<String> sensorName,ArrayList<String> lowValue,ArrayList<String> highValue,ArrayList<String> mediumList, ArrayList<String> dateTimeList, ArrayList<String> nextOnList,ArrayList<String> comm,ArrayList<String> tempList,ArrayList<String> sencomm,ArrayList<String> tempLastList,ArrayList<String> seperatenames , ArrayList<String> dcList,ArrayList<String> timerNum) {
        this.sensorName = sensorName;
        this.lowValue = lowValue;
        this.highValue = highValue;
        this.dateTimeList = dateTimeList;
        this.nextOnList = nextOnList;
        this.tempList = tempList;
        this.mediumList = mediumList;
        this.comm = comm;
        this.sencomm = sencomm;
        this.tempLastList = tempLastList;
        this.seperatenames = seperatenames;
        this.dcList = dcList;
        this.timerNum = timerNum;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sensorName.size();
    }

    @Override
    public SensorViewHolderMotor onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than the stored one. Click handling is wired
        // on each bind in bindVH, not here.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_sensor, parent, false);
        holder = new SensorViewHolderMotor(v);
        return holder;
    }

    @Override
    public void bindVH(SensorViewHolderMotor sensorViewHolderMotor, final int i) {

        sensorViewHolder = sensorViewHolderMotor;

        sensorViewHolder.sensorNameTV.setText(sensorName.get(i));

        // For example, "2-North,3-Deep" leaves lowSensorName empty, so lowValue "240" shows "Low
        // Sensor : Sensor Sort", while highValue "17" shows "North :17 kPa".
        String highSensorName="",mediumSensorName="",lowSensorName="";
        // Null, empty or literal "null" entries skip parsing and keep the default labels.
        if(seperatenames.get(i)==null || (seperatenames.get(i).equals(""))||(seperatenames.get(i).equals("null"))){

        }else{
            // Custom sensor names arrive as comma-separated "<number>-<name>" entries
            String[] sensorNameList = seperatenames.get(i).split(",");
            // Same parsing as in SensorAdapter. The first substring match among 1, 2, 3 wins.
            // Entry 1 names lowValue, 2 names highValue and 3 names mediumList. The name is the
            // text between the first and second hyphen, and an entry with nothing after its hyphen
            // gives an empty name.
            for(String name:sensorNameList){
                if(name.contains("1-")){
                    String n2 = name;
                    String[] NameList = n2.split("-", -1);
                    lowSensorName = NameList[1];
                }
                else if(name.contains("2-")){
                    String n2 = name;
                    String[] NameList = n2.split("-", -1);
                    highSensorName = NameList[1];
                }
                else if(name.contains("3-")){
                    String n2 = name;
                    String[] NameList = n2.split("-", -1);
                    mediumSensorName = NameList[1];
                }

            }
        }
        String mediumValueTxt;

        // Readings must be integer strings, or parseInt throws. 240 gives Sensor Sort, 255 or more
        // gives Not Connected, and anything else is shown in kPa. The mediumList reading defaults
        // to the "High Sensor" label.
        if(Integer.parseInt(mediumList.get(i)) == 240){
            if(!mediumSensorName.equals("")){
                mediumValueTxt = mediumSensorName+" : Sensor Sort";
            }
            else{
                mediumValueTxt = "High Sensor : Sensor Sort";
            }
        }else if(Integer.parseInt(mediumList.get(i)) >= 255){
            if(!mediumSensorName.equals("")){
                mediumValueTxt = mediumSensorName+" : Not Connected";
            }
            else{
                mediumValueTxt = "High Sensor : Not Connected";
            }
        }else{
            if(!mediumSensorName.equals("")){
                mediumValueTxt = mediumSensorName+" : "+mediumList.get(i)+" kPa";
            }
            else{
                mediumValueTxt = "High Sensor :"+mediumList.get(i)+" kPa";
            }
        }
        String highValueTxt;
        // highValue defaults to the label "Medium Sensor", so an unnamed "255" shows "Medium
        // Sensor : Not Connected".
        if(Integer.parseInt(highValue.get(i)) == 240){
            if(!highSensorName.equals("")){
                highValueTxt = highSensorName+" : Sensor Sort";
            }
            else{
                highValueTxt = "Medium Sensor : Sensor Sort";
            }
        }else if(Integer.parseInt(highValue.get(i)) >= 255){
            if(!highSensorName.equals("")){
                highValueTxt = highSensorName+" : Not Connected";
            }
            else{
                highValueTxt = "Medium Sensor : Not Connected";
            }
        }else{
            if(!highSensorName.equals("")){
                highValueTxt = highSensorName+" :"+highValue.get(i)+" kPa";
            }
            else{
                highValueTxt = "Medium Sensor : "+highValue.get(i)+" kPa";
            }
        }

        String lowTxt;
        // lowValue takes entry 1's name or "Low Sensor". For example, an unnamed "30" shows "Low
        // Sensor : 30 kPa".
        if(Integer.parseInt(lowValue.get(i)) == 240){
            if(!lowSensorName.equals("")){
                lowTxt = lowSensorName+" : Sensor Sort";
            }
            else{
                lowTxt = "Low Sensor : Sensor Sort";
            }
        }else if(Integer.parseInt(lowValue.get(i)) >= 255){
            if(!lowSensorName.equals("")){
                lowTxt = lowSensorName+" : Not Connected";
            }
            else{
                lowTxt = "Low Sensor :  Not Connected";
            }
        }else{
            if(!lowSensorName.equals("")){
                lowTxt = lowSensorName+" :"+lowValue.get(i)+" kPa";
            }
            else{
                lowTxt = "Low Sensor : "+lowValue.get(i)+" kPa";
            }
        }
        sensorViewHolder.highValueTV.setText(highValueTxt);
        sensorViewHolder.highValueTV.setVisibility(View.VISIBLE);
        sensorViewHolder.lowValueTV.setText(lowTxt);
        sensorViewHolder.mediumTV.setText(mediumValueTxt);

        // Soil temperature and sync time are inserted as given, without parsing.
        String tmp= "Soil Temp: "+tempList.get(i)+" °C";
        sensorViewHolder.tempValueTV.setText(tmp);

        String tmp1= tempLastList.get(i);

        String dateTimeStr = "Last Sync : "+dateTimeList.get(i);
        sensorViewHolder.dateTimeTV.setText(dateTimeStr);

        // Only the exact string "1" picks the sens drawable. Any other value, an empty one
        // included, gives blacksens.
        if(!sencomm.get(i).equals("1")){
            sensorViewHolder.sensorImage.setImageResource(R.drawable.blacksens);
        }else{
            sensorViewHolder.sensorImage.setImageResource(R.drawable.sens);
        }

        // i is final and captured, so a tap opens the position this card was bound to. The full
        // rebind from reloadData replaces the listener when positions change.
        sensorViewHolder.sensorLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Clicked(i);
            }
        });

    }

    /**
     * Parses seperatenames again, since bindVH keeps its names only in locals. s1, s2 and s3 come
     * from entries 1, 2 and 3, with the first substring match winning. For example, "1-Top,3-Deep"
     * gives s1 "Top", s2 "" and s3 "Deep". A null, empty or "null" entry leaves all three empty.
     */
    public void Clicked(int position) {

        String s1="";
        String s2="";
        String s3="";
        if(seperatenames.get(position)==null || (seperatenames.get(position).equals(""))||(seperatenames.get(position).equals("null"))){

        }else{
            String[] sensorNameList = seperatenames.get(position).split(",");
            for(int nameIndex=0;nameIndex<sensorNameList.length;nameIndex++){
                if(sensorNameList[nameIndex].contains("1-")){
                    String n2 = sensorNameList[nameIndex];
                    String[] NameList = n2.split("-", -1);
                    s1 = NameList[1];
                }
                else if(sensorNameList[nameIndex].contains("2-")){
                    String n2 = sensorNameList[nameIndex];
                    String[] NameList = n2.split("-", -1);
                    s2 = NameList[1];
                }
                else if(sensorNameList[nameIndex].contains("3-")){
                    String n2 = sensorNameList[nameIndex];
                    String[] NameList = n2.split("-", -1);
                    s3 = NameList[1];
                }
            }
        }

        // The three names are stored before the intent is built, so they are in place when
        // SensorLineGraph starts. Each tap overwrites the previous card's names, with empty
        // strings if need be.
        JavaBean.setSensor1(s1);
        JavaBean.setSensor2(s2);
        JavaBean.setSensor3(s3);

        // Starts the activity from the context given to the constructor. timerNum, sensorName and
        // dcList are passed as string extras under those same keys, so those lists must also reach
        // this position.
        Intent sensorIntent = new Intent(context,SensorLineGraph.class);
        sensorIntent.putExtra("timerNum",timerNum.get(position));
        sensorIntent.putExtra("sensorName",sensorName.get(position));
        sensorIntent.putExtra("dcList",dcList.get(position));
        context.startActivity(sensorIntent);
    }

    /**
     * Looks up each view once per holder in home_sensor, so bindVH only sets text, images and
     * listeners.
     */
    static class SensorViewHolderMotor extends RecyclerView.ViewHolder {
        TextView sensorNameTV;
        TextView dateTimeTV;
        TextView lowValueTV;
        TextView highValueTV;
        TextView tempValueTV;
        TextView mediumTV;
        ImageView sensorImage;
        LinearLayout sensorLL;

        SensorViewHolderMotor(View view) {
            super(view);
            dateTimeTV = view.findViewById(R.id.dateTimeHomeTVID);
            sensorImage = view.findViewById(R.id.sensorHomeIVID);
            sensorNameTV = view.findViewById(R.id.sensorNameHomeTVID);
            highValueTV = view.findViewById(R.id.highValueHomeTVID);
            lowValueTV = view.findViewById(R.id.lowValueHomeTVID);
            tempValueTV = view.findViewById(R.id.tempValueHomeTVID);
            mediumTV = view.findViewById(R.id.mediunmValueHomeTVID);
            sensorLL = view.findViewById(R.id.sensorLLID);
        }

    }
}
