/*
 * Inflates a grid and fills it with a CPNTimerAdapter, which draws every valve cell from
 * CPNTimerValveDetail's static lists. The fragment itself reads no arguments and passes in no
 * data.
 */
package syrorel.dconproject.cpnTimer;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import syrorel.dconproject.R;

public class CPNTimerFragment extends Fragment {

    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cpntimer_layout, container, false);
        gridView = (GridView) view.findViewById(R.id.gridViewID);
        gridAdapter();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The adapter is created once, when the view is built, so it uses whatever
     * CPNTimerValveDetail.clickedWhichTimer holds at that moment.
     */
    private void gridAdapter() {
        CPNTimerAdapter cpnTimerAdapter = new CPNTimerAdapter(getActivity());
        gridView.setAdapter(cpnTimerAdapter);
    }

    /**
     * Writes debug messages to the log under the tag "CPNTimerFragment".
     */
    private void print(String str) {
        Log.d("CPNTimerFragment", str);
    }
}
