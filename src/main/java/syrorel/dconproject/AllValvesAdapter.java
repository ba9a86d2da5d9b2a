/*
 * Binds valve entries of the form "number-name-type" into grid cells and ticks those whose number
 * is in the check list. The owner passes both lists at construction and swaps them through reFill.
 * It also registers one click listener that every cell forwards its clicks to.
 */
package syrorel.dconproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AllValvesAdapter extends RecyclerView.Adapter {
    Context context;
    private List<String> allValveListArray;
    private List<Integer> checkArray;
     private RecyclerView.ViewHolder holder;
     private View.OnClickListener onClickListener;

    /**
     * Both lists are kept by reference; changes made through them appear at the next redraw.
     */
    AllValvesAdapter(Context context, List<String> allValveListArray, List<Integer> checkArray) {
        this.context = context;
        this.allValveListArray = allValveListArray;
        this.checkArray = checkArray;
    }
     /**
      * Replaces both lists and redraws every cell.
      */
     void reFill(List<String> allValveListArray, List<Integer> checkArray) {
         this.allValveListArray = allValveListArray;
         this.checkArray = checkArray;
         notifyDataSetChanged();
     }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.node_valve_display_layout, parent, false);
         // The field keeps only the newest holder; it exists to hand that holder to
         // onclickRecyclerView.
         holder = new AllValveViewHolder(view);
         onclickRecyclerView();
        return holder;
    }

     private void onclickRecyclerView() {
         // The cell passes its root view to the stored listener at click time, so setClickListener
         // must be called before the first tap, though it may come after cells are created.
         holder.itemView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 onClickListener.onClick(v);
             }
         });

     }
     void setClickListener(View.OnClickListener clickListener){
         this.onClickListener = clickListener;
     }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AllValveViewHolder viewHolder = (AllValveViewHolder) holder;
        String str = allValveListArray.get(position);
        // Example "5-V5-Fertilizer": number 5, label "V5", type Fertilizer. Labels must not
        // contain "-", since the parts are taken by position.
        String[] valveNAme = str.split("-");
        viewHolder.valveNameTv.setText(valveNAme[1]);
        // This number from part 0 is what the check list is matched against.
        int iValveNum = Integer.parseInt(valveNAme[0]);
        if (valveNAme[2].contains("Backwash")) {
            viewHolder.valveImg.setImageResource(R.drawable.backwash);
        } else if (valveNAme[2].contains("Fertilizer")) {
            // Fertilizer cells have no checkbox and show a 120 by 120 pixel tank image.
            viewHolder.valveCheckBoxImg.setVisibility(View.GONE);
            ViewGroup.LayoutParams myImageLayoutParams = viewHolder.valveImg.getLayoutParams();
            myImageLayoutParams.width = 120;
            myImageLayoutParams.height = 120;
            viewHolder.valveImg.setLayoutParams(myImageLayoutParams);
            viewHolder.valveImg.setImageResource(R.drawable.tank_on_img);
        } else {
            viewHolder.valveImg.setImageResource(R.drawable.valve_on);
        }
        if (checkArray.contains(iValveNum))  // selected valves show a ticked box
            viewHolder.valveCheckBoxImg.setImageResource(R.drawable.chech_box_text);
        else
            viewHolder.valveCheckBoxImg.setImageDrawable(null);
    }
    @Override
    public int getItemCount() {
        return allValveListArray.size();
    }
}
