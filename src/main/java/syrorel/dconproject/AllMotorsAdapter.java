/*
 * Shows one row per motor name, labelling it with the part after the first "-" and showing a check
 * image when that part is in the pump id list. reFill swaps both lists and redraws every row. A
 * click on any row is passed, as the row view rather than a position, to the one listener given to
 * setClickListener.
 */
package syrorel.dconproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AllMotorsAdapter extends RecyclerView.Adapter {

    Context context;
    private List<String> checkArray;
    private List<String> motorNameList;
    /**
     * Holds only the most recently created holder, which onclickRecyclerView reads straight after
     * it is assigned.
     */
    private RecyclerView.ViewHolder holder;
    private android.view.View.OnClickListener onClickListener;
    public AllMotorsAdapter(Context context,List<String> motorNameList,List<String> pumpIdList) {
        this.context=context;
        this.motorNameList=motorNameList;
        this.checkArray=pumpIdList;
    }
    public  void reFill(List<String> motorNameList,List<String> pumpIdList){
        this.motorNameList=motorNameList;
        this.checkArray=pumpIdList;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.node_motor_display_layout,parent,false);
        holder=new AllMotorsViewHolder(view);
        // Must follow the holder assignment above; the callback is read only when a click happens,
        // so setClickListener may be called after rows exist.
        onclickRecyclerView();
        return holder;
    }
    private void onclickRecyclerView(){
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });

    }
    public   void setClickListener(View.OnClickListener callback) {
        this.onClickListener = callback;
    }





    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AllMotorsViewHolder allMotorsViewHolder = (AllMotorsViewHolder) holder;
        // Each name needs at least one "-"; for "Motor-2" both the label and the lookup key are
        // "2".
        String[] motorNameSplit = motorNameList.get(position).split("-");
        allMotorsViewHolder.motorNameTv.setText(motorNameSplit[1]);
        String pumpNumber=motorNameSplit[1];
        if(checkArray.contains(pumpNumber)){
            allMotorsViewHolder.motorCheckBoxImg.setImageResource(R.drawable.chech_box_text);
        }
        else {
            // Cleared explicitly because a recycled holder may still show the check image from its
            // previous row.
            allMotorsViewHolder.motorCheckBoxImg.setImageDrawable(null);
        }

    }

    @Override
    public int getItemCount() {
        return motorNameList.size();
    }
}
