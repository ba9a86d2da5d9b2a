/*
 * Holds the name, time and image views of one valve grid cell for ValveLogAdapter. The constructor
 * hides the checkbox image and makes the time text visible, so each cell shows a runtime instead
 * of a selection box.
 */
package syrorel.dconproject.logReport;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import syrorel.dconproject.R;

class ValveLogViewHolder extends RecyclerView.ViewHolder{
    TextView valveNameTv,valveTimeTV;
    ImageView valveCheckBoxImg,valveImg;
    ValveLogViewHolder(View itemView) {
        super(itemView);
        valveNameTv = itemView.findViewById(R.id.valveNumTVID);
        valveTimeTV = itemView.findViewById(R.id.valveTimeTVID);
        valveCheckBoxImg = itemView.findViewById(R.id.valveCheckboxImgID);
        valveImg = itemView.findViewById(R.id.gridValveDispID);
        valveCheckBoxImg.setVisibility(View.GONE);
        valveTimeTV.setVisibility(View.VISIBLE);
    }

}
