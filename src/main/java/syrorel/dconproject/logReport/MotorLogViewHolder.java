/*
 * Holds the date, electricity time and motor time text views of one motor log row, looked up once
 * at inflation so each binding can reuse them.
 */
package syrorel.dconproject.logReport;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import syrorel.dconproject.R;

class MotorLogViewHolder extends RecyclerView.ViewHolder {
    TextView logDateTV, logElectricityTimeTV, logMotorTimeTV;

    MotorLogViewHolder(View itemView) {
        super(itemView);
        logDateTV = itemView.findViewById(R.id.dateTvMLID);
        logElectricityTimeTV = itemView.findViewById(R.id.electricityTimeMLID);
        logMotorTimeTV = itemView.findViewById(R.id.motorTimeMLID);
    }
}
