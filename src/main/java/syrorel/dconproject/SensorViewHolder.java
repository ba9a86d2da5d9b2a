/*
 * Holds the nine views of one sensor row so that a RecyclerView adapter can fill them without
 * looking them up again on each bind.
 */
package syrorel.dconproject;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class SensorViewHolder extends RecyclerView.ViewHolder {
    TextView dateTimeTV;
    ImageView sensorImage;
    TextView sensorNameTV;
    TextView highValueTV;
    TextView lowValueTV;
    TextView tempValueTV;
    TextView mediumTV;
    TextView nextTimeTV;
    TextView tempLastTV;

    SensorViewHolder(View view) {
        // Every lookup happens once, here, against the row view passed in. An id missing from the
        // inflated layout leaves its field null.
        super(view);
        dateTimeTV = view.findViewById(R.id.dateTimeTVID);
        sensorImage = view.findViewById(R.id.sensorIVID);
        sensorNameTV = view.findViewById(R.id.sensorNameTVID);
        highValueTV = view.findViewById(R.id.highValueTVID);
        lowValueTV = view.findViewById(R.id.lowValueTVID);
        nextTimeTV = view.findViewById(R.id.nextTimeTVID);
        tempValueTV = view.findViewById(R.id.tempValueTVID);
        mediumTV = view.findViewById(R.id.mediunmValueTVID);
        tempLastTV = view.findViewById(R.id.tempLastValueTVID);
    }
}
