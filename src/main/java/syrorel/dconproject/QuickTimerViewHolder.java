/*
 * Holds the label, checkbox image and valve image of one grid tile, so QuickTimerValveAdapter can
 * bind them without new lookups.
 */
package syrorel.dconproject;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class QuickTimerViewHolder extends RecyclerView.ViewHolder {
    TextView valveDispTimerTV;
    ImageView valveCheckBoxImg, valveImg;
    QuickTimerViewHolder(View itemView) {
        super(itemView);
        valveDispTimerTV=itemView.findViewById(R.id.valveNumTVID);
        valveCheckBoxImg=itemView.findViewById(R.id.valveCheckboxImgID);
        valveImg=itemView.findViewById(R.id.gridValveDispID);

    }
}
