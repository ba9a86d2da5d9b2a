/*
 * Feeds a card slider with one card per sensor, built from parallel string lists that are all read
 * at the card's position. bindVH turns three pressure readings into labels, taking each label's
 * name from the comma-separated custom-name entry or using a fixed fallback, and it replaces
 * readings of 240 and of 255 or more with status text. Tapping a card calls Clicked, which parses
 * the same names again, passes them to JavaBean setters and opens SensorLineGraph for that card.
 * reloadData swaps in new lists and redraws every card.
 */
package syrorel.dconproject;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.islamkhsh.CardSliderAdapter;

import java.util.ArrayList;

class SensorAdapterMotorNew extends CardSliderAdapter<SensorAdapterMotorNew.SensorViewHolderMotor> {

    /**
     * Each list is indexed by card position, so each list read during binding or clicking must
     * hold at least as many entries as sensorName.
     */
    ArrayList<String> sensorName;
    ArrayList<String> lowValue;
    ArrayList<String> highValue;
    ArrayList<String> nextOnList;
    ArrayList<String> mediumList;
    ArrayList<String> tempList;
    ArrayList<String> dateTimeList;
    ArrayList<String> comm;
    ArrayList<String> sencomm;
    ArrayList<String> tempLastList;
    ArrayList<String> seperatenames;
    ArrayList<String> dcList;
    private Context context;
    ArrayList<String> timerNum;
    /**
     * Holds the holder that was bound most recently; bindVH assigns it first and then writes every
     * view through it.
     */
    private SensorViewHolderMotor sensorViewHolder;
    EditText alertTankET;
    Button alertTankBtn;
    Dialog dialog;

    /**
     * Keeps the caller's list objects rather than copies, so later changes to those lists reach
     * the cards once the adapter redraws.
     */
    SensorAdapterMotorNew(ArrayList<String> sName,
                          ArrayList<String> lowVal,
                          ArrayList<String> highVal,
                          ArrayList<String> mediumList,
                          ArrayList<String> dateTimeList,
                          ArrayList<String> nextOn,
                          ArrayList<String> comm,
                          ArrayList<String> temp,
                          ArrayList<String> sencomm,
                          ArrayList<String> tempLastList,
                          ArrayList<String> seperatenames,
                          ArrayList<String> dcList,
                          ArrayList<String> timerNum,
                          Context contxt) {
        this.sensorName = sName;
        this.context = contxt;
        this.lowValue = lowVal;
        this.highValue = highVal;
        this.dateTimeList = dateTimeList;
        this.nextOnList = nextOn;
        this.tempList = temp;
        this.mediumList = mediumList;
        this.comm = comm;
        this.sencomm = sencomm;
        this.tempLastList = tempLastList;
        this.seperatenames = seperatenames;
        this.dcList = dcList;
        this.timerNum = timerNum;
    }

    /**
     * Replaces every list reference, not the list contents, then notifyDataSetChanged rebinds all
     * cards; the context given at construction is kept.
     */
    void reloadData(ArrayList<String> sName,
                    ArrayList<String> lowVal,
                    ArrayList<String> highVal,
                    ArrayList<String> mediumList,
                    ArrayList<String> dateTimeList,
                    ArrayList<String> nextOn,
                    ArrayList<String> comm,
                    ArrayList<String> temp,
                    ArrayList<String> sencomm,
                    ArrayList<String> tempLastList,
                    ArrayList<String> seperatenames,
                    ArrayList<String> dcList,
                    ArrayList<String> timerNum) {
        this.sensorName = sName;
        this.lowValue = lowVal;
        this.highValue = highVal;
        this.dateTimeList = dateTimeList;
        this.nextOnList = nextOn;
        this.tempList = temp;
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
        // The card count comes from the name list alone; if another list is shorter, get throws
        // IndexOutOfBoundsException when that card binds or is tapped.
        return sensorName.size();
    }

    @Override
    public SensorViewHolderMotor onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_sensor, parent, false);
        return new SensorViewHolderMotor(view);
    }

    @Override
    public void bindVH(SensorViewHolderMotor vh, final int position) {
        sensorViewHolder = vh;
        sensorViewHolder.sensorNameTV.setText(sensorName.get(position));

        String high = "";
        String medium = "";
        String low = "";

        // Custom names come as comma-separated "<slot>-<name>" entries
        if (seperatenames.get(position) == null || seperatenames.get(position).equals("") || seperatenames.get(position).equals("null")) {
            high = "";
            medium = "";
            low = "";
        } else {
            // Tests run in the order 1, 2, 3 as substring matches, and a later entry for the same
            // slot replaces an earlier one. Only the text between the first and second hyphen is
            // kept. An entry with nothing after its hyphen, such as "1-", gives an empty name,
            // so the fallback label is used.
            String pairs[] = seperatenames.get(position).split(",");
            // Example: "3-Pump,1-Tank" sets medium to "Pump" and low to "Tank", and high stays
            // empty so it gets its fallback label below.
            for (String pair : pairs) {
                if (pair.contains("1-")) {
                    String value[] = pair.split("-", -1);
                    low = value[1];
                } else if (pair.contains("2-")) {
                    high = pair.split("-", -1)[1];
                } else if (pair.contains("3-")) {
                    medium = pair.split("-", -1)[1];
                }
            }
        }
        // A reading of 240 marks a shorted sensor, 255 and above a disconnected one
        if (Integer.parseInt(mediumList.get(position)) == 240) {
            if (medium.equals("")) {
                medium = "High Sensor : Sensor Sort";
            } else {
                medium = medium + " : Sensor Sort";
            }
        } else if (Integer.parseInt(mediumList.get(position)) >= 255) {
            if (medium.equals("")) {
                medium = "High Sensor : Not Connected";
            } else {
                medium = medium + " : Not Connected";
            }
        } else {
            if (medium.equals("")) {
                medium = "High Sensor :" + mediumList.get(position) + " kPa";
            } else {
                medium = medium + " : " + mediumList.get(position) + " kPa";
            }
        }
        // The highValue reading goes with the slot 2 name and falls back to "Medium Sensor". With
        // the name "Inlet" and a reading of 42, the text is "Inlet :42 kPa".
        if (Integer.parseInt(highValue.get(position)) == 240) {
            if (high.equals("")) {
                high = "Medium Sensor : Sensor Sort";
            } else {
                high = high + " : Sensor Sort";
            }
        } else if (Integer.parseInt(highValue.get(position)) >= 255) {
            if (high.equals("")) {
                high = "Medium Sensor : Not Connected";
            } else {
                high = high + " : Not Connected";
            }
        } else {
            if (high.equals("")) {
                high = "Medium Sensor : " + highValue.get(position) + " kPa";
            } else {
                high = high + " :" + highValue.get(position) + " kPa";
            }
        }

        // The lowValue reading goes with the slot 1 name and the "Low Sensor" fallback, and it
        // uses the same 240 and 255 thresholds.
        if (Integer.parseInt(lowValue.get(position)) == 240) {
            if (low.equals("")) {
                low = "Low Sensor : Sensor Sort";
            } else {
                low = low + " : Sensor Sort";
            }
        } else if (Integer.parseInt(lowValue.get(position)) >= 255) {
            if (low.equals("")) {
                low = "Low Sensor :  Not Connected";
            } else {
                low = low + " : Not Connected";
            }
        } else {
            if (low.equals("")) {
                low = "Low Sensor : " + lowValue.get(position) + " kPa";
            } else {
                low = low + " :" + lowValue.get(position) + " kPa";
            }
        }

        sensorViewHolder.highValueTV.setText(high);

        sensorViewHolder.highValueTV.setVisibility(View.VISIBLE);
        sensorViewHolder.lowValueTV.setText(low);

        sensorViewHolder.mediumTV.setText(medium);


        // medium is reused for the temperature line only after mediumTV has received its text, so
        // this assignment has to stay below that setText.
        medium = "Soil Temp: " + (tempList.get(position)) + " \u00B0C";

        sensorViewHolder.tempValueTV.setText(medium);

        String tempLastValue = tempLastList.get(position);
        String dateStr = "Last Sync : " + dateTimeList.get(position);
        sensorViewHolder.dateTimeTV.setText(dateStr);
        String sensor = sencomm.get(position);
        // Only the exact string "1" selects the sens image; any other value, including an empty
        // one, shows blacksens.
        if (!sensor.equals("1")) {
            sensorViewHolder.sensorImage.setImageResource(R.drawable.blacksens);

        } else {
            sensorViewHolder.sensorImage.setImageResource(R.drawable.sens);
        }

        // A new listener is set on every bind, so a recycled card opens the graph for the position
        // it shows now, not for the one it was first bound to.
        sensorViewHolder.sensorLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Clicked(position);
            }
        });


    }

    static class SensorViewHolderMotor extends RecyclerView.ViewHolder {
        LinearLayout sensorLL;
        TextView sensorNameTV;
        TextView dateTimeTV;
        ImageView sensorImage;
        TextView mediumTV;
        TextView highValueTV;
        TextView lowValueTV;
        TextView tempValueTV;

        SensorViewHolderMotor(View view) {
            super(view);
            dateTimeTV = (TextView) view.findViewById(R.id.dateTimeHomeTVID);
            sensorImage = (ImageView) view.findViewById(R.id.sensorHomeIVID);
            sensorNameTV = (TextView) view.findViewById(R.id.sensorNameHomeTVID);
            highValueTV = (TextView) view.findViewById(R.id.highValueHomeTVID);
            lowValueTV = (TextView) view.findViewById(R.id.lowValueHomeTVID);
            tempValueTV = (TextView) view.findViewById(R.id.tempValueHomeTVID);
            mediumTV = (TextView) view.findViewById(R.id.mediunmValueHomeTVID);
            sensorLL = (LinearLayout) view.findViewById(R.id.sensorLLID);
        }
    }

    /**
     * Parses the slot names with the same substring and hyphen rules as bindVH, but maps slots 1,
     * 2 and 3 directly to sen1, sen2 and sen3. It then starts SensorLineGraph through the
     * constructor's context, with this card's timer number, name and dc value as string extras.
     */
    public void Clicked(int pos) {

        String sen1 = "", sen2 = "", sen3 = "";
        if (seperatenames.get(pos) == null || seperatenames.get(pos).equals("") || seperatenames.get(pos).equals("null")) {
            sen1 = "";
            sen2 = "";
            sen3 = "";
        } else {
            String pairs[] = seperatenames.get(pos).split(",");
            for (int k = 0; k < pairs.length; k++) {
                if (pairs[k].contains("1-")) {
                    String[] entry = pairs[k].split("-", -1);
                    sen1 = entry[1];
                } else if (pairs[k].contains("2-")) {
                    String[] entry = pairs[k].split("-", -1);
                    sen2 = entry[1];
                } else if (pairs[k].contains("3-")) {
                    String[] entry = pairs[k].split("-", -1);
                    sen3 = entry[1];
                }
            }
        }

        JavaBean.setSensor1(sen1);
        JavaBean.setSensor2(sen2);
        JavaBean.setSensor3(sen3);
        Intent it = new Intent(context, SensorLineGraph.class);
        it.putExtra("timerNum", timerNum.get(pos));
        it.putExtra("sensorName", sensorName.get(pos));
        it.putExtra("dcList", dcList.get(pos));
        context.startActivity(it);
    }
}
