/*
 * Shows one list row per sensor in a RecyclerView, built from eleven parallel string lists that
 * share one position index. onBindViewHolder turns the three pressure readings into labelled text,
 * using custom names parsed from seperatenames when present, and fills the temperature, last-sync,
 * next-on and status-icon fields. Tapping the next-on field opens a dialog whose button publishes
 * an "SNXTN " command through MQTTConnection. Row clicks and long presses go to listeners that the
 * caller supplies through setClickListener and setLongClickListener. reloadData swaps all lists at
 * once and redraws every row.
 */
package syrorel.dconproject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Every list is read at the same index i in onBindViewHolder, so each must hold at least as many
 * entries as sensorName, which sets getItemCount.
 */
class SensorAdapter extends RecyclerView.Adapter {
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
    private SensorViewHolder sensorViewHolder;
    private Context context;
    /**
     * These three fields are shared by every row. Each tap on a next-on field replaces them with
     * the newly opened dialog and its views, and the send button reaches the input and the dialog
     * through them.
     */
    EditText alertTankET;
    Button alertTankBtn;
    Dialog dialog;
    /**
     * Set in onCreateViewHolder and read right away by onClickRecyclerView and longPress, which
     * attach their listeners to this holder's item view.
     */
    private RecyclerView.ViewHolder holder;
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;

    SensorAdapter(ArrayList<String> sensorName,ArrayList<String> lowValue, ArrayList<String> highValue,ArrayList<String> mediumList,ArrayList<String> dateTimeList, ArrayList<String> nextOnList,ArrayList<String> comm,ArrayList<String> tempList,ArrayList<String> sencomm,ArrayList<String> tempLastList,ArrayList<String> seperatenames, Context contxt) {
        this.sensorName = sensorName;
        context = contxt;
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

    }

    /**
     * Assigns the caller's list references as they are, so later changes to those lists appear on
     * the next bind. notifyDataSetChanged rebinds every visible row because the adapter cannot
     * tell which positions changed.
     */
    void reloadData(ArrayList<String> sensorName,ArrayList<String> lowValue,ArrayList<String> highValue,ArrayList<String> mediumList, ArrayList<String> dateTimeList, ArrayList<String> nextOnList,ArrayList<String> comm,ArrayList<String> tempList,ArrayList<String> sencomm,ArrayList<String> tempLastList,ArrayList<String> seperatenames ) {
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


        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View sensorView = inflater.inflate(R.layout.sensor_activity, viewGroup, false);
        holder = new SensorViewHolder(sensorView);
        onClickRecyclerView();
        longPress();
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {

        sensorViewHolder = (SensorViewHolder) viewHolder;
        sensorViewHolder.sensorNameTV.setText(sensorName.get(i));
        // Empty defaults make a reading fall back to its fixed label when no custom name is found.
        // For example, "1-Top,3-Deep" sets lowSensorName to "Top" and mediumSensorName to "Deep"
        // and leaves highSensorName empty, so a highValue of "12" shows as "Medium Sensor : 12
        // kPa".
        String highSensorName="",mediumSensorName="",lowSensorName="";
        // A null entry, an empty string or the literal text "null" skips parsing and keeps all
        // three default labels.
        if(seperatenames.get(i)==null || (seperatenames.get(i).equals(""))||(seperatenames.get(i).equals("null"))){

        }else{
            // Custom sensor names arrive as comma-separated "<number>-<name>" entries
            String[] sensorNameList = seperatenames.get(i).split(",");
            // The checks run in the order 1, 2, 3 and the first substring match wins, so an entry
            // such as "21-x" counts as 1. Entry 1 names the lowValue reading, 2 names highValue
            // and 3 names mediumList. A later entry with the same number replaces an earlier one.
            // The name is the text between the first and second hyphen. An entry with nothing
            // after its hyphen gives an empty name.
            for(int nameIndex=0;nameIndex<sensorNameList.length;nameIndex++){
                if(sensorNameList[nameIndex].contains("1-")){
                    String n2 = sensorNameList[nameIndex];
                    String[] NameList = n2.split("-", -1);
                    lowSensorName = NameList[1];
                }
                else if(sensorNameList[nameIndex].contains("2-")){
                    String n2 = sensorNameList[nameIndex];
                    String[] NameList = n2.split("-", -1);
                    highSensorName = NameList[1];
                }
                else if(sensorNameList[nameIndex].contains("3-")){
                    String n2 = sensorNameList[nameIndex];
                    String[] NameList = n2.split("-", -1);
                    mediumSensorName = NameList[1];
                }
            }
        }
        String mediumValueTxt;

        // Each reading must be an integer string, or parseInt throws NumberFormatException and the
        // bind fails. 240 gives the Sensor Sort text, 255 and above gives Not Connected, and any
        // other value, negatives included, is shown in kPa. With no custom name, the mediumList
        // reading carries the "High Sensor" label, as in "High Sensor :45 kPa" for "45".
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
        // highValue goes through the same three cases with the default label "Medium Sensor", so
        // an unnamed "300" gives "Medium Sensor : Not Connected".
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
        // lowValue goes through the same cases with the default label "Low Sensor". A custom name
        // from entry 1 replaces that label, so "1-Top" with "240" gives "Top : Sensor Sort".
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

        // Temperatures and the sync time are inserted as given, without parsing, so any string, an
        // empty one included, is shown as it is.
        String tmp= "Soil Temperature : "+tempList.get(i)+" °C";
        sensorViewHolder.tempValueTV.setText(tmp);

        String tmp1= "Temperature : "+tempLastList.get(i)+" °C";
        sensorViewHolder.tempLastTV.setText(tmp1);

        String dateTimeStr = "Last Sync : "+dateTimeList.get(i);
        sensorViewHolder.dateTimeTV.setText(dateTimeStr);

        // Both branches set visibility because rows are recycled. A row that hid the field for "0"
        // must show it again when rebound with another value. INVISIBLE keeps the field's space in
        // the layout.
        if(nextOnList.get(i).equals("0")) {
            sensorViewHolder.nextTimeTV.setVisibility(View.INVISIBLE);
        }
        else{
            sensorViewHolder.nextTimeTV.setVisibility(View.VISIBLE);
            final String nextON = nextOnList.get(i);
            sensorViewHolder.nextTimeTV.setText(nextON);
            sensorViewHolder.nextTimeTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater dilalogInflater = LayoutInflater.from(context);
                    AlertDialog.Builder userDialog = new AlertDialog.Builder(context);
                    View dialogView = dilalogInflater.inflate(R.layout.tank_alert_layout, null);
                    userDialog.setTitle("Set Next On Delay:");
                    userDialog.setView(dialogView);
                    dialog = userDialog.create();
                    // The lookups run after show(), once the inflated tank_alert_layout is the
                    // dialog's content.
                    dialog.show();
                    alertTankET = dialog.findViewById(R.id.alertTankETID);
                    alertTankET.setText(nextON);
                    alertTankBtn = dialog.findViewById(R.id.alertTankBtnID);
                    alertTankBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String temp = alertTankET.getText().toString();
                            // Empty or non-numeric input leaves the dialog open and shows a
                            // toast.
                            if(!(temp.equals(""))){
                                final String representative = "SNXTN ";
                                int delay;
                                try {
                                    // For example, input "5" parses to 5 and is sent as "SNXTN "
                                    // followed by GettingData.numberFormatThree(5). Input such as
                                    // "abc", or a number beyond int range, fails here.
                                    delay = Integer.parseInt(temp);
                                } catch (NumberFormatException e) {
                                    GettingData.showToast(context, "Please enter a valid number");
                                    return;
                                }
                                String alertCMD = representative + GettingData.numberFormatThree(delay);
                                // Publishes with an empty third argument and then cancels the
                                // dialog, so the dialog closes only after a successful parse.
                                MQTTConnection.publishCmdMQTT(alertCMD, context,  "");
                                dialog.cancel();
                            }else{
                                GettingData.showToast(context, "Please enter any value");
                            }
                        }
                    });
                }
            });
        }

        // Only the exact string "1" selects the sens drawable. Any other value, including "0" or
        // "", gives blacksens.
        if(!sencomm.get(i).equals("1")){
            sensorViewHolder.sensorImage.setImageResource(R.drawable.blacksens);
        }else{
            sensorViewHolder.sensorImage.setImageResource(R.drawable.sens);
        }
    }


    /**
     * The wrapper looks up onClickListener at click time, so a listener set after holders exist
     * still takes effect. setClickListener must have run before any row is tapped.
     */
    private void onClickRecyclerView(){
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });
    }

    /**
     * One listener serves every row, and it can tell rows apart only through the View passed to
     * onClick.
     */
    void setClickListener(View.OnClickListener listener){
        this.onClickListener = listener;
    }

    /**
     * Returns true whatever the caller's listener returns. This consumes the long press, so the
     * row's click listener does not also fire.
     */
    private void longPress(){
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickListener.onLongClick(v);
                return true;
            }
        });
    }

    void setLongClickListener(View.OnLongClickListener listener){
        this.onLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return sensorName.size();
    }
}
