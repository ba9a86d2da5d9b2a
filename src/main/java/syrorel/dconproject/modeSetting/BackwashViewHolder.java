/*
 * Holds the views of one backwash list row and looks each one up by id once, when the row is
 * created. The constructor hides the days row, the off time, the valve count and the sending
 * views, leaving the group name, the run-time text and the image visible.
 */
package syrorel.dconproject.modeSetting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import syrorel.dconproject.R;

class BackwashViewHolder extends RecyclerView.ViewHolder
{
    TextView groupNameTV, totalValveTV, offTimeTV, valveCountTV, sendingTV;
    ImageView timerGroupImg;
    LinearLayout daysLL;
    
    BackwashViewHolder(View itemView)
    {
        super(itemView);
        groupNameTV = itemView.findViewById(R.id.groupNameTVID);
        totalValveTV = itemView.findViewById(R.id.runTimeTVID);
       
        offTimeTV = itemView.findViewById(R.id.offTimerSensorTVID);
        valveCountTV = itemView.findViewById(R.id.valveCountTVID);
        sendingTV = itemView.findViewById(R.id.localStorageTVID);
        timerGroupImg = itemView.findViewById(R.id.timerGroupImgId);
        daysLL = itemView.findViewById(R.id.daysLinearLayoutRealTImeGroup);
    
        daysLL.setVisibility(View.GONE);
        offTimeTV.setVisibility(View.GONE);
        valveCountTV.setVisibility(View.GONE);
        sendingTV.setVisibility(View.GONE);
    
    }
}
