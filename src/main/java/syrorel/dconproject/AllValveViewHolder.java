/*
 * Holds the views of one valve grid cell (label, checkbox image and valve picture), looked up once
 * so each later bind reuses them.
 */
package syrorel.dconproject;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class AllValveViewHolder extends RecyclerView.ViewHolder {
    TextView valveNameTv;
    ImageView valveCheckBoxImg, valveImg;
    AllValveViewHolder(@NonNull View itemView) {
        super(itemView);
        valveNameTv = itemView.findViewById(R.id.valveNumTVID);
        valveCheckBoxImg = itemView.findViewById(R.id.valveCheckboxImgID);
        valveImg = itemView.findViewById(R.id.gridValveDispID);
    }
}
