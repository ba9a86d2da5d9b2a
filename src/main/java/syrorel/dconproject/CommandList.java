/*
 * Turns a list of command strings into list rows that alternate by position. Even positions
 * inflate R.layout.right with blue text; odd positions inflate R.layout.left, colour the text by
 * whether it contains "Command Sent" or "Command Processed", and apply the aladin font. reload
 * swaps the list and redraws it.
 */
package syrorel.dconproject;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

class CommandList extends BaseAdapter {

    private String side = "left";
    private Context context;
    private ArrayList<String> commandArray;

    CommandList(Context context, ArrayList<String> commandArray) {
        this.context = context;
        this.commandArray = commandArray;
    }

    /**
     * Replaces the backing list reference and tells the attached list view to redraw.
     */
    void reload(ArrayList<String> commandArray){
        this.commandArray = commandArray;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return commandArray.size();
    }
    @Override
    public Object getItem(int i) {
        return null;
    }
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A new view is inflated on every call, ignoring the recycled one; side is reset from the
        // position parity each time, so its stored value carries nothing between calls.
        if (i % 2 == 0)
            side = "left";
        else side = "right";

        if (side.equals("left")) {
            view = LayoutInflater.from(context).inflate(R.layout.right, viewGroup, false);

           TextView textView = view.findViewById(R.id.msgr);
            String getText = commandArray.get(i);
            textView.setText(getText);
            textView.setTextColor(Color.parseColor("#1421d9"));

        } else if (side.equals("right")) {
            view = LayoutInflater.from(context).inflate(R.layout.left, viewGroup, false);

            TextView textView = view.findViewById(R.id.msgr);
            String getText = commandArray.get(i);
            textView.setText(getText);
            // Text containing neither phrase keeps the layout's default colour.
            if(getText.contains("Command Sent")){
                textView.setTextColor(Color.parseColor("#d00300"));
            }else if(getText.contains("Command Processed")) {
                textView.setTextColor(Color.parseColor("#a4c639"));
            }
            Typeface typeface= ResourcesCompat.getFont(context,R.font.aladin);
            textView.setTypeface(typeface);
        }
        return view;
    }

}
