/*
 * Looks up each view of one node_log_layout row once, when the holder is built, so every bind can
 * set text, visibility and the node icon without searching the view tree again.
 */
package syrorel.dconproject.logReport;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import syrorel.dconproject.R;

class NodeLogViewHolder extends RecyclerView.ViewHolder {

    /**
     * Holders are reused between rows, so the adapter resets the visibility of the RF, battery,
     * solar and tensiometer fields on each successful bind.
     */
    TextView nodeNameTV, rfRangeTV, batteryStatusTV, solarStatusTV, communicationStatusTV, updateTimeTV,tensometerTv;
    ImageView nodeTypeImgNL;

    NodeLogViewHolder(View itemView) {
        super(itemView);
        nodeNameTV = (TextView) itemView.findViewById(R.id.nodeNameTVNLID);
        rfRangeTV = (TextView) itemView.findViewById(R.id.rfRangeNLID);
        batteryStatusTV = (TextView) itemView.findViewById(R.id.batteryStatusTVNLID);
        solarStatusTV = (TextView) itemView.findViewById(R.id.solarStatusTVNLID);
        communicationStatusTV = (TextView) itemView.findViewById(R.id.communicationTVNLID);
        updateTimeTV = (TextView) itemView.findViewById(R.id.updateTimeTVNLID);
        tensometerTv =itemView.findViewById(R.id.tensoMeterTvId);
        nodeTypeImgNL = (ImageView) itemView.findViewById(R.id.nodeImgNLID);
    }
}
