/*
 * Caches the views of one tank tile: the name and time texts, the tank image and a checkbox image.
 * Every tile hides the checkbox and forces the time text visible, so TankLogAdapter only has to
 * set text and the image.
 */
package syrorel.dconproject.logReport;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import syrorel.dconproject.R;

class TankLogViewHolder extends RecyclerView.ViewHolder {
    ImageView tankImg, tankCheckBoxImg;
    TextView tankNameTv, tankTimeTV;
    TankLogViewHolder(@NonNull View itemView) {
        super(itemView);
        tankNameTv = itemView.findViewById(R.id.tankNumTVID);
        tankTimeTV = itemView.findViewById(R.id.tankTimeTVID);
        tankCheckBoxImg = itemView.findViewById(R.id.tankCheckboxImgID);
        tankImg = itemView.findViewById(R.id.gridTankDispID);
        tankCheckBoxImg.setVisibility(View.GONE);
        tankTimeTV.setVisibility(View.VISIBLE);
    }
}
