/*
 * Caches the widgets of one timer log card so that a RecyclerView adapter can fill them without
 * searching the view tree on every bind. The constructor looks up each widget once from the
 * inflated item view. The fields are package-private, so code in this package reads and sets them
 * directly.
 */
package syrorel.dconproject.logReport;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import syrorel.dconproject.R;

class TimerLogViewHolder extends RecyclerView.ViewHolder {
    /**
     * RemainingFlowTv and flowremaingTv are two separate views bound to different ids
     * (timerRemainingFlowID and flowremainingFlowID), so setting one does not update the other.
     */
    TextView dateTimeTv,errorValvesTv,RemainingFlowTv,modeTypeTv,notOFFValveTv,notOnValvesTv,tankNameTV,lastControlTV,groupNameTv,onValvesTv,setTimeTv,setFlowTv,remainingTimeTv,flowremaingTv;
    LinearLayout timerLinearLayout,flowLinearLayout,groupNameLayout,lastControlLayout,lineGraphLL,pressureGraphLL,flowremaingLL;
    View offTimeView;
    ImageButton lineGraphBtn,pressurelineGraphBtn;
    ImageView runflowIV;

    /**
     * findViewById returns null for an id that the inflated layout lacks, so a missing id leaves
     * its field null and fails only when the field is first used.
     */
    TimerLogViewHolder(final View itemView) {
        super(itemView);
        // The lookups without a cast use the generic findViewById, which infers the type from the
        // field. A widget of another type under the same id throws ClassCastException here, as the
        // explicit casts below do.
        timerLinearLayout = itemView.findViewById(R.id.timerTimeLayoutID);
        flowLinearLayout = itemView.findViewById(R.id.timerFlowLayoutID);
        groupNameLayout = itemView.findViewById(R.id.groupNameLayoutID);
        lastControlLayout = itemView.findViewById(R.id.lastControlLayoutID);
        lineGraphLL = itemView.findViewById(R.id.lineGraphLLID);
        pressureGraphLL = itemView.findViewById(R.id.pressurelineGraphLLID);
        runflowIV = itemView.findViewById(R.id.runFlowIVID);


        dateTimeTv = (TextView) itemView.findViewById(R.id.dateTimeID);
        modeTypeTv = (TextView) itemView.findViewById(R.id.modeTypeID);
        groupNameTv = (TextView) itemView.findViewById(R.id.timerGroupNameID);
        onValvesTv = (TextView) itemView.findViewById(R.id.timerOnValveID);
        errorValvesTv = (TextView) itemView.findViewById(R.id.timerErrorValveID);

        notOnValvesTv = (TextView) itemView.findViewById(R.id.timerNotONValveID);
        notOFFValveTv = (TextView) itemView.findViewById(R.id.timerNotOFFValveID);


        setTimeTv = (TextView) itemView.findViewById(R.id.timerSetTimeID);
        remainingTimeTv = (TextView) itemView.findViewById(R.id.timerRemainingTimeID);

        setFlowTv = (TextView) itemView.findViewById(R.id.timerSetFlowID);
        RemainingFlowTv = (TextView) itemView.findViewById(R.id.timerRemainingFlowID);

        tankNameTV = (TextView) itemView.findViewById(R.id.tankNameLogCardID);
        lastControlTV = (TextView) itemView.findViewById(R.id.lastControlTVTLID);

        flowremaingLL =  itemView.findViewById(R.id.remainingflowLL);
         flowremaingTv = (TextView) itemView.findViewById(R.id.flowremainingFlowID);

       offTimeView = (View) itemView.findViewById(R.id.offTimerViewId);


        // Only the graph buttons are looked up here; no listener is attached in the holder, so
        // click handling must be set by the code that binds it.
        lineGraphBtn=itemView.findViewById(R.id.lineGraphBtnID);
        pressurelineGraphBtn=itemView.findViewById(R.id.pressurelineGraphBtnID);
    }
}
