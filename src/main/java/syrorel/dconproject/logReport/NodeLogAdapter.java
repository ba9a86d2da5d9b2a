/*
 * Turns each entry of the node log array into one list row of labelled text. Raw battery and solar
 * readings are scaled by node type, which is looked up in typeList by node name. An optional
 * tensiometer reading is turned into centibars. The status fields shown depend on ac_dc and on
 * whether p_node_name marks a wired ("WI") or wireless ("WL") node. Row taps are forwarded to the
 * listener that the activity supplies through setClickListener. A JSONException while binding,
 * such as a node name missing from typeList, stops binding that row part-way, so its views keep
 * whatever they showed before.
 */
package syrorel.dconproject.logReport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;

import syrorel.dconproject.JavaBean;
import syrorel.dconproject.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NodeLogAdapter extends RecyclerView.Adapter {

    private Context context;
    private JSONArray nodeLogArray;
    private JSONObject typeList;
    /**
     * Holds the most recently created holder; onClickRecyclerView reads it immediately after
     * creation.
     */
    private RecyclerView.ViewHolder nodeLogViewHolder;
    private View.OnClickListener onClickListener;

    NodeLogAdapter(Context context, JSONArray nodeLogArray, JSONObject typeList) {
        this.context = context;
        this.nodeLogArray = nodeLogArray;
        this.typeList = typeList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.node_log_layout, parent, false);
        // Must be assigned before onClickRecyclerView, which attaches the tap handler to this
        // holder's view.
        nodeLogViewHolder = new NodeLogViewHolder(view);
        onClickRecyclerView();
        return nodeLogViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NodeLogViewHolder nodeLogViewHolder = (NodeLogViewHolder) holder;
        try {
            JSONObject jsonObject = nodeLogArray.getJSONObject(position);
            final String nodeName = jsonObject.getString("node_name");
            String updateTime = jsonObject.getString("dt");
            String rfStrength = jsonObject.getString("rf_strength");
            String batteryVoltage = jsonObject.getString("battery_voltage");
            String solarVoltage = jsonObject.getString("solar_voltage");
            String communicationStatus = jsonObject.getString("comm_status");
            String pNodeName = jsonObject.getString("p_node_name");
            String product = jsonObject.getString("ac_dc");
            String value = jsonObject.getString("temp");
            double getBatteryVoltage, getSolarVoltage;

            getBatteryVoltage = Double.parseDouble(batteryVoltage);

            // Raw readings are in tenths, and DC-1 or DC-2 nodes are divided by 10 once more:
            // "125" gives 12.5 V, or 1.25 V for a DC-1 node.
            getBatteryVoltage = getBatteryVoltage / 10;
            // Throws if this node name has no entry in typeList, which ends binding for the row.
            String nodeType = typeList.getString(nodeName);

            if (nodeType.equals("DC-2") || nodeType.equals("DC-1")) {
                getBatteryVoltage = getBatteryVoltage / 10;
            }

            // Shows at most two decimals and drops trailing zeros, so 12.50 prints as "12.5".
            DecimalFormat df2 = new DecimalFormat("#.##");

            getSolarVoltage = Double.parseDouble(solarVoltage);

            getSolarVoltage = getSolarVoltage / 10;

            if (nodeType.equals("DC-2") || nodeType.equals("DC-1")) {
                getSolarVoltage = getSolarVoltage / 10;
            }

            String rfRange = "RF Range : " + rfStrength;
            String batteryStatus = "Battery Status : " + df2.format(getBatteryVoltage) + " V";
            String solarStatus = "Solar Status : " + df2.format(getSolarVoltage) + " V";
            String commStatus = "Communication Status : " + communicationStatus;
            String currentUpdateTime = "Update Time : " + updateTime;

            nodeLogViewHolder.nodeNameTV.setText(nodeName);

            // getString returns the text "null" for a JSON null, so both null and empty readings
            // hide the line, as does the disabled feature.
            if (!JavaBean.isEnableTensometer() || value.equals("null") || value.equals("")) {
                nodeLogViewHolder.tensometerTv.setVisibility(View.GONE);
            } else {
                nodeLogViewHolder.tensometerTv.setVisibility(View.VISIBLE);
                StringBuffer stringBuffer = new StringBuffer(value);
                // A point is inserted after the first digit, turning "125" into "1.25" volts.
                stringBuffer.insert(1, ".");
                String tensiometer = stringBuffer.toString();
                double convertFloat = Double.parseDouble(tensiometer);

                if (convertFloat > .5) {
                    // Each volt above 0.5 counts as 25 cb, and the cast truncates: 1.25 V gives 25
                    // × 0.75 = 18.75, shown as 18 cb.
                    double active = 25 * (convertFloat - .5);
                    int mCentibar = (int) active;
                    String getMCentibar = "Tensiometer : " + mCentibar + " cb (" + tensiometer + " V)";
                    nodeLogViewHolder.tensometerTv.setText(getMCentibar);
                } else {
                    // Readings of 0.5 V or less are shown as zero, not with their own voltage.
                    nodeLogViewHolder.tensometerTv.setText("Tensiometer : 0 cb (0.0 V)");
                }
            }

            // ac_dc and p_node_name decide which fields show. "1"+WI hides RF, battery and solar;
            // "1"+WL shows RF only; "0"+WI shows RF and battery; "0"+WL shows all three. All three
            // are made VISIBLE first, and each branch then hides what it does not show.
            nodeLogViewHolder.rfRangeTV.setVisibility(View.VISIBLE);
            nodeLogViewHolder.batteryStatusTV.setVisibility(View.VISIBLE);
            nodeLogViewHolder.solarStatusTV.setVisibility(View.VISIBLE);
            if (product.equals("1") && pNodeName.contains("WI")) {
                nodeLogViewHolder.rfRangeTV.setVisibility(View.GONE);
                nodeLogViewHolder.batteryStatusTV.setVisibility(View.GONE);
                nodeLogViewHolder.solarStatusTV.setVisibility(View.GONE);


            } else if (product.equals("1") && pNodeName.contains("WL")) {
                nodeLogViewHolder.batteryStatusTV.setVisibility(View.GONE);
                nodeLogViewHolder.solarStatusTV.setVisibility(View.GONE);
                nodeLogViewHolder.rfRangeTV.setText(rfRange);
            } else if (product.equals("0") && pNodeName.contains("WI")) {
                nodeLogViewHolder.solarStatusTV.setVisibility(View.GONE);
                nodeLogViewHolder.rfRangeTV.setText(rfRange);
                nodeLogViewHolder.batteryStatusTV.setText(batteryStatus);
            } else if (product.equals("0") && pNodeName.contains("WL")) {
                nodeLogViewHolder.solarStatusTV.setText(solarStatus);
                nodeLogViewHolder.rfRangeTV.setText(rfRange);
                nodeLogViewHolder.batteryStatusTV.setText(batteryStatus);
            }

            // These two fields are set for every row that reaches this point, whatever its product
            // type.
            nodeLogViewHolder.communicationStatusTV.setText(commStatus);
            nodeLogViewHolder.updateTimeTV.setText(currentUpdateTime);

            // Uses a substring test, so any p_node_name containing "WI" gets the wired icon and
            // every other name gets the wireless one.
            if (pNodeName.contains("WI")) {
                nodeLogViewHolder.nodeTypeImgNL.setImageResource(R.drawable.node_wired);
            } else {
                nodeLogViewHolder.nodeTypeImgNL.setImageResource(R.drawable.node_wireless);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        // nodeLogArray is never null here, since the activity builds the adapter only after
        // getJSONArray has succeeded.
        return nodeLogArray.length();
    }

    private void onClickRecyclerView() {
        // Attached once per holder when it is created, and kept when the holder is reused. The
        // listener is read at tap time, so one set after creation still applies.
        nodeLogViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });
    }

    /**
     * Must be called before the first tap; a tap reads whatever listener is stored at that moment.
     */
    void setClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
