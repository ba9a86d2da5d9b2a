/*
 * Parses the timer JSON passed in the arguments and derives the PreMix, Fertigation and PostMix
 * texts from run_time and the premix and postmix minutes. It also shows the mode type and hands
 * the tank numbers and minutes to CPNFertiAdapter. For "nextTimer" the data comes from tank_litre,
 * split on commas, and run_time is doubled so that no time counts as elapsed. Other timers use
 * ferti_end and the completed flag. The valve grid is filled separately from CPNTimerValveDetail's
 * static state.
 */
package syrorel.dconproject.cpnTimer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CPNTimerFertigationFragment extends Fragment {
    private String clickedTimerData;
    private JSONObject clickedTimerObj;
    String timerName;
    private TextView preMixTV,postMixTV, fertigationTV, modeTypeTV;
    private GridView valveGridView;
    private ListView tankListView;

    private String clickedWhichTimer;

    private String timerCompleted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cpntimer_fertigation_layout, container, false);
        preMixTV = (TextView) view.findViewById(R.id.preMixCPNTimerTVID);
        postMixTV = (TextView) view.findViewById(R.id.postMixCPNTimerTVID);
        fertigationTV = (TextView) view.findViewById(R.id.fertigationCPNTimerTVID);
        modeTypeTV = (TextView) view.findViewById(R.id.modeTypeCPNFertiTVID);
        valveGridView = (GridView) view.findViewById(R.id.gridViewCPNFertiTimerID);
        tankListView = (ListView) view.findViewById(R.id.listViewCPNFertiTimerID);
        // Arguments must be set and must hold both keys. dataProcess runs after all views are
        // looked up, because it writes to them.
        clickedTimerData = getArguments().getString("clickedTimerData");
        clickedWhichTimer = getArguments().getString("clickedWhichTimer");
        dataProcess();
        gridAdapter();
        return view;
    }

    private void dataProcess() {
        try {
            clickedTimerObj = new JSONObject(clickedTimerData);
            int preMin = clickedTimerObj.getInt("premix");
            int postMin = clickedTimerObj.getInt("postmix");
            timerName = clickedTimerObj.getString("timer_name");
            String simSeq = clickedTimerObj.getString("sim_seq");
            String bulkSpread = clickedTimerObj.getString("bulk_spred");
            String runTime = clickedTimerObj.getString("run_time");
            String valveTank = clickedTimerObj.getString("ferti_tank");
            String[] valveTankArray = valveTank.split("-");
            String[] valveTankTimeArray;

            if (!clickedWhichTimer.equals("nextTimer")) {
                timerCompleted = clickedTimerObj.getString("completed");
                String valveTankTime = clickedTimerObj.getString("ferti_end");
                valveTankTimeArray = valveTankTime.split("-");
            }else {
                String valveTankTime = clickedTimerObj.getString("tank_litre");
                valveTankTimeArray = valveTankTime.split(",");
                // Turning "X" into "X-X" makes both halves equal, so runningMin below comes out as
                // 0.
                runTime = runTime + "-" + runTime;
                timerCompleted="0";
            }

            //run time display
            String[] runTimeSplit = runTime.split("-");
            int completedMin = (int) GettingData.hoursToMins(runTimeSplit[0]);
            int totalMin = (int) GettingData.hoursToMins(runTimeSplit[1]);
            // Example: if the first part converts to 10 and the second to 60, runningMin is 50.
            // With premix 5, preComMin is -45, so PreMix reads Completed.
            int runningMin = (totalMin - completedMin);
            int preComMin = preMin - runningMin;
            String preCom = "no";
            String preTxt;
            // A completed timer or a next timer shows the full premix length instead of a
            // countdown.
            if (timerCompleted.equals("1") || clickedWhichTimer.equals("nextTimer")) {
                preTxt = "PreMix" + "\n" + preMin + "mins";
            } else if (preComMin <= 0) {
                preTxt = "PreMix" + "\n" + "Completed";
                preCom = "yes";
            } else {
                preTxt = "PreMix" + "\n" + preComMin + "mins";
            }

            // postComMin is the fertigation length: total minus premix minus postmix. fertComMin
            // removes the minutes elapsed since premix ended. Continuing the example with postmix
            // 5: 60-5-5=50, then 50-(50-5)=5, which shows "5mins".
            int postComMin = totalMin - preMin - postMin;
            int fertComMin = postComMin - (runningMin - preMin);
            String fertTxt;
            String fertCom = "no";
            // The fertigation countdown applies only once premix is done. Before that, the full
            // fertigation length is shown.
            if (preCom.equals("yes")) {
                if (fertComMin <= 0) {
                    fertTxt = "Fertigation" + "\n" + "Completed";
                    fertCom = "yes";
                } else {
                    fertTxt = "Fertigation" + "\n" + fertComMin + "mins";
                }
            } else {
                fertTxt = "Fertigation" + "\n" + postComMin + "mins";
            }

            String postComTxt;
            if (fertCom.equals("yes")) {
                // Once fertigation is done, PostMix shows the first run_time value in minutes, or
                // "Completed" when that value is 0.
                if (completedMin == 0) {
                    postComTxt = "PostMix" + "\n" + "Completed";
                } else {
                    postComTxt = "PostMix" + "\n" + completedMin + "mins";
                }
            } else {
                postComTxt = "PostMix" + "\n" + postMin + "mins";
            }

            //mode type display
            String modeType;
            // sim_seq "1" means sequential. Otherwise bulk_spred "0" selects bulk, and any other
            // value selects spread.
            if (simSeq.equals("1")) {
                modeType = "Mode type - Sequential";
            } else {
                if (bulkSpread.equals("0")) {
                    modeType = "Mode type - Simultaneous - Bulk";
                } else {
                    modeType = "Mode type - Simultaneous - Spread";
                }
            }

            fertigationTV.setText(fertTxt);
            preMixTV.setText(preTxt);
            postMixTV.setText(postComTxt);
            modeTypeTV.setText(modeType);
            tankDetails(valveTankArray, valveTankTimeArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //for tank list view
    private void tankDetails(String[] valveTankArray, String[] valveTankTimeArray) {
        ArrayList<Integer> tankNumArrayList = new ArrayList<>();
        ArrayList<Integer> tankRunMinArrayList = new ArrayList<>();

        for (String tankNum : valveTankArray) {
            // Tank entries "0" and "00" are skipped, while every minute entry is kept. A
            // non-numeric entry throws NumberFormatException, which the JSONException handler does
            // not catch.
            if (!tankNum.equals("0") && !tankNum.equals("00")) {
                tankNumArrayList.add(Integer.parseInt(tankNum));
            }
        }
        for (String tankMin : valveTankTimeArray) {
            tankRunMinArrayList.add(Integer.parseInt(tankMin));
        }
        listViewAdapter(tankNumArrayList, tankRunMinArrayList,timerCompleted, timerName);
    }

    private void gridAdapter() {
        // The grid adapter reads CPNTimerValveDetail's static state, not this fragment's JSON.
        CPNTimerAdapter adapter = new CPNTimerAdapter(getActivity());
        valveGridView.setAdapter(adapter);
    }

    private void listViewAdapter(ArrayList<Integer> tankNumArrayList, ArrayList<Integer> tankRunMinArrayList,String timerCompleted,String timerName) {
        CPNFertiAdapter cpnFertiAdapter = new CPNFertiAdapter(getActivity(), tankNumArrayList, tankRunMinArrayList,timerCompleted, timerName);
        tankListView.setAdapter(cpnFertiAdapter);
    }

}
