/*
 * Lists motor names in a RecyclerView, each row inflated from node_motor_display_layout through
 * MotorDispViewHolder. The row shows the name next to the running-motor image, with the selection
 * checkbox hidden because this list is for display only.
 */
package syrorel.dconproject.modeSetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import syrorel.dconproject.R;

class TimerMotorDispAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * The adapter keeps the caller's list, so the row count and names follow that list as it is at
     * bind time.
     */
    private final List<String> timerMotorListArray;

    TimerMotorDispAdapter(Context context, List<String> timerMotorListArray) {
        this.context = context;
        this.timerMotorListArray = timerMotorListArray;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.node_motor_display_layout, viewGroup, false);
        return new MotorDispViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        MotorDispViewHolder motorDispViewHolder = (MotorDispViewHolder) viewHolder;
        String motorName = timerMotorListArray.get(i);
        // The checkbox is hidden on every bind, so a recycled row never shows it.
        motorDispViewHolder.motorCheckBoxImg.setVisibility(View.GONE);
        motorDispViewHolder.motorNameTv.setText(motorName);
        motorDispViewHolder.motorImg.setImageResource(R.drawable.motoron);
    }

    @Override
    public int getItemCount() {
        return timerMotorListArray.size();
    }

}
