/*
 * Caches the name label, motor picture and checkbox image of one RecyclerView row, looked up once
 * when the row is created so that binding code can reuse them.
 */
package syrorel.dconproject.modeSetting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import syrorel.dconproject.R;

class MotorDispViewHolder extends RecyclerView.ViewHolder{

    ImageView motorImg, motorCheckBoxImg;
    TextView motorNameTv;


    /**
     * The row layout must contain all three ids; any missing one leaves its field null.
     */
    MotorDispViewHolder(View itemView) {
        super(itemView);
        motorNameTv = itemView.findViewById(R.id.motorNameTVID);
        motorImg = itemView.findViewById(R.id.gridMotorDispID);

        motorCheckBoxImg = itemView.findViewById(R.id.motorCheckboxImgID);
    }
}
