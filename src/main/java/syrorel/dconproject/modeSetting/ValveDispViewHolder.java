/*
 * Holds the three views of one node_valve_display_layout row so TimerValveDispAdapter can set the
 * label, hide the checkbox and set the valve icon each time a row is rebound.
 */
package syrorel.dconproject.modeSetting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import syrorel.dconproject.R;

class ValveDispViewHolder extends RecyclerView.ViewHolder {
    TextView valveDispTimerTV;
    ImageView valveCheckBoxImg, valveImg;

    ValveDispViewHolder(@NonNull View itemView) {
        super(itemView);
        valveDispTimerTV = itemView.findViewById(R.id.valveNumTVID);
        valveCheckBoxImg = itemView.findViewById(R.id.valveCheckboxImgID);
        valveImg = itemView.findViewById(R.id.gridValveDispID);
    }
}
