/*
 * Finds the row's name text, check image and motor image once per inflated row, so
 * AllMotorsAdapter can fill them on every bind without searching the layout again.
 */
package syrorel.dconproject;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class AllMotorsViewHolder extends RecyclerView.ViewHolder {
    TextView motorNameTv;
    ImageView motorCheckBoxImg,motorImg;
    public AllMotorsViewHolder(View itemView) {
        super(itemView);
        motorNameTv=(TextView)itemView.findViewById(R.id.motorNameTVID);
        motorCheckBoxImg=(ImageView)itemView.findViewById(R.id.motorCheckboxImgID);
        motorImg=(ImageView)itemView.findViewById(R.id.gridMotorDispID);
    }
}
