/*
 * Holds the views of one motor card: field name, motor and valve images, and the timer, valve and
 * run-time texts. They are looked up once when the holder is built, so binding can set them
 * without repeated findViewById calls.
 */
package syrorel.dconproject;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class MyViewHolder extends RecyclerView.ViewHolder
{
    //motor cardview
    TextView fieldName,valveStatusTV,timerStatusTV,runTimeStatusTV;
    ImageView motorImg,valveImg;

    MyViewHolder(View itemView)
    {
        super(itemView);

        fieldName = itemView.findViewById(R.id.fieldNameTVId);
        motorImg = itemView.findViewById(R.id.motorImgIVId);
        valveImg = itemView.findViewById(R.id.valveImgId);
        timerStatusTV = itemView.findViewById(R.id.timerTVId);
        valveStatusTV = itemView.findViewById(R.id.valveTVId);
        runTimeStatusTV = itemView.findViewById(R.id.runTimeTVId);

    } // ENDS constructor


}
