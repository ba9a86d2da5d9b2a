/*
 * Keeps one valve grid cell's valve image, number text and checkbox image, found once in the
 * constructor so an adapter can rebind the cell without searching its view tree again.
 */
package syrorel.dconproject;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class MyViewHolderValveDisplay extends RecyclerView.ViewHolder
{
    // view holder class for valve display
    ImageView valveImg,valveCheckBoxImg;
    TextView valveNumTV;

    MyViewHolderValveDisplay(View itemView){
        super(itemView);

        valveImg = itemView.findViewById(R.id.gridValveDispID);
        valveNumTV = itemView.findViewById(R.id.valveNumTVID);
        valveCheckBoxImg = itemView.findViewById(R.id.valveCheckboxImgID);
    }



}
