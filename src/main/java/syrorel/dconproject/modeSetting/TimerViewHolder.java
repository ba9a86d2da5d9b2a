/*
 * Caches the views of one timer group row from timer_group_activity so that TimerAdapter can
 * rebind recycled rows without looking the views up again. The weekday cells and daysLL are shown
 * only in mode "3", where TimerAdapter colours each day.
 */
package syrorel.dconproject.modeSetting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import syrorel.dconproject.R;

class TimerViewHolder extends RecyclerView.ViewHolder {
    TextView groupNameTV, runTimeTV, offTimeTV, valveCountTV, sendingTv, // for timer setting adapter
            sunTv, monTv, tuesTv, wedTv, thursTV, friTv, satTv; // for timer group days
    ImageView timerGroupImg;
    LinearLayout daysLL;

    /**
     * Each lookup runs once per inflated row; the IDs must exist in the inflated layout, or the
     * matching field is left null.
     */
    TimerViewHolder(@NonNull View itemView) {
        super(itemView);
        groupNameTV = itemView.findViewById(R.id.groupNameTVID);
        runTimeTV = itemView.findViewById(R.id.runTimeTVID);
        offTimeTV = itemView.findViewById(R.id.offTimerSensorTVID);
        valveCountTV = itemView.findViewById(R.id.valveCountTVID);
        sendingTv = itemView.findViewById(R.id.localStorageTVID);
        timerGroupImg = itemView.findViewById(R.id.timerGroupImgId);
        daysLL = itemView.findViewById(R.id.daysLinearLayoutRealTImeGroup);
        sunTv = itemView.findViewById(R.id.sundayRealTimeGroupTvID);
        monTv = itemView.findViewById(R.id.mondayRealTimeGroupTvID);
        tuesTv = itemView.findViewById(R.id.tuesdayRealTimeGroupTvID);
        wedTv = itemView.findViewById(R.id.wednesdayRealTimeGroupTvID);
        thursTV = itemView.findViewById(R.id.thursdayRealTimeGroupTvID);
        friTv = itemView.findViewById(R.id.fridayRealTimeGroupTvID);
        satTv = itemView.findViewById(R.id.saturdayRealTimeGroupTvID);
    }
}
