/*
 * Shows a full-screen, read-only summary of a schedule entry built entirely from intent extras.
 * These are a dash-separated fertigation command, a dash-separated group/start/run string, a valve
 * list and two yyyy-MM-dd date lists. Valve and tank numbers are turned into names, and tank
 * quantities into litres, through `GettingData`. Each section is filled only when its data is
 * present, and a date list whose first entry is exactly "2099-01-01" hides both date rows and
 * their divider lines instead of showing dates.
 */
package syrorel.dconproject.modeSetting.fertilizer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.R;

public class Preview extends AppCompatActivity {


    private TextView modeTypeTV, startTimeTV, runTimeTV, preMixTV, postMixTV, valveNumTV, irrigationDateTV, tankNumTV, groupNameTV, fertigationDateTV;
    private LinearLayout fertilinerlayout, irrigationlinerlayout;
    private View fertiview1, irrivi;
    /**
     * Holds the comparison of a date list's first entry with "2099-01-01". The irrigation check
     * overwrites the fertigation result.
     */
    int res1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        //To enable full screen in app
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //hide the title bar
        getSupportActionBar().hide();


        groupNameTV = (TextView) findViewById(R.id.groupNamePreviewTVID);
        startTimeTV = (TextView) findViewById(R.id.startTimePrevTVID);
        runTimeTV = (TextView) findViewById(R.id.runTimePrevTVID);
        valveNumTV = (TextView) findViewById(R.id.valveNumberPrevTVID);
        irrigationDateTV = (TextView) findViewById(R.id.irrigationDatePrevTVID);
        tankNumTV = (TextView) findViewById(R.id.tankNumberPrevTVID);
        fertigationDateTV = (TextView) findViewById(R.id.fertigationDatePrevTVID);
        modeTypeTV = (TextView) findViewById(R.id.modeTypePrevTVID);
        preMixTV = (TextView) findViewById(R.id.preMixPrevTVID);
        postMixTV = (TextView) findViewById(R.id.postMixPrevTVID);

        fertilinerlayout = (LinearLayout) findViewById(R.id.fertilinerlayout);
        irrigationlinerlayout = (LinearLayout) findViewById(R.id.irrilinerlayout);

        fertiview1 = (View) findViewById(R.id.lineferti);
        irrivi = (View) findViewById(R.id.irriview);

        dataFromIntent();
    }


    private void dataFromIntent() {

        Intent intent = getIntent();
        String fertigationString = intent.getStringExtra("fertigationCmd");
        String startRunTime = intent.getStringExtra("startRunTimeData");
        // Part 0 is the group name, part 1 the start time or low value, and part 2 the run time.
        String[] timerData = startRunTime.split("-");
        ArrayList<String> valveNumberArrayList = intent.getStringArrayListExtra("timerValveListArray");
        ArrayList<String> fertigationDateArrayList = intent.getStringArrayListExtra("fertiDateArrayList");
        ArrayList<String> irrigationDateArrayList = intent.getStringArrayListExtra("irrigationDateArrayList");

        String startTime, runTime, preMix, postMix, modeType = "";


        // An empty command skips the whole fertigation block, so those views keep their layout
        // text. Otherwise, parts 0 and 1 are parallel comma lists of tank valves and quantities,
        // parts 2 and 3 are the mix minutes, and parts 4 and 5 select the mode.
        if (!fertigationString.equals("")) {
            String[] fertiMixMode = fertigationString.split("-");
            preMix = "PreMix : " + fertiMixMode[2] + " Mins";
            postMix = "PostMix : " + fertiMixMode[3] + " Mins";
            // Part 4 equal to "1" takes priority. Only when it isn't does part 5 choose between
            // bulk ("0") and spread.
            if (fertiMixMode[4].equals("1")) {
                modeType = "Mode Type : Sequential";
            } else if (fertiMixMode[5].equals("0")) {
                modeType = "Mode Type : Simultaneous-Bulk";
            } else {
                modeType = "Mode Type : Simultaneous-Spread";
            }

            StringBuilder tankValve = new StringBuilder();
            String fertiTankValve[] = fertiMixMode[0].split(",");
            String fertiTankQty[] = fertiMixMode[1].split(",");

            // All five slots at "00" means no tank is in use. The tank text is then left unset,
            // and the mode row is hidden just below.
            if (!fertiMixMode[0].equals("00,00,00,00,00")) {
                for (int k = 0; k < fertiTankValve.length; k++) {
                    if (!fertiTankValve[k].equals("00")) {
                        // Parsing drops the leading zero, so "03" becomes 3, and the lookup is
                        // done with "3".
                        int tankNumber = Integer.parseInt(fertiTankValve[k]);
                        String tankName = GettingData.getValveDetail(String.valueOf(tankNumber)).split("-")[0];
                        double litres = Integer.parseInt(fertiTankQty[k]);
                        double injectorCapacity = GettingData.getInjectorCapacity(String.valueOf(tankNumber), Preview.this);
                        // The quantity is multiplied by the injector capacity and rounded. For
                        // example, 4 with capacity 2.5 displays as "10 Ltr".
                        tankValve.append(tankName + " - " + Math.round(litres * injectorCapacity) + " Ltr");
                        tankValve.append("\n");
                    }
                }
                // Removes the newline after the last tank so the text ends on a tank line.
                tankValve.deleteCharAt(tankValve.lastIndexOf("\n"));
                tankNumTV.setText(tankValve.toString());

            }

            if (fertiMixMode[0].equals("00,00,00,00,00")) {
                modeTypeTV.setVisibility(View.GONE);
            }

            preMixTV.setText(preMix);
            postMixTV.setText(postMix);
            modeTypeTV.setText(modeType);

        }

        if (timerData.length > 2) {

            // When sensor-based, part 1 is shown as a low value rather than a start time.
            if (JavaBean.getIsSesorBased() == 1)
                startTime = "Low Value : " + timerData[1];
            else
                startTime = "Start Time : " + timerData[1];

            runTime = "Run Time : " + timerData[2];
            startTimeTV.setText(startTime);
            runTimeTV.setText(runTime);
        }

        if (valveNumberArrayList.size() != 0) {
            StringBuilder valveNumber = new StringBuilder();
            for (String valveNo : valveNumberArrayList) {
                valveNumber.append(GettingData.getValveDetail(valveNo).split("-")[0]);
                valveNumber.append(", ");
            }
            // Only the comma is removed. For example, "A, B, " becomes "A, B " with a trailing
            // space.
            valveNumber.deleteCharAt(valveNumber.lastIndexOf(","));
            valveNumTV.setText(valveNumber);
        }
        if (fertigationDateArrayList.size() != 0) {
            StringBuilder fertiDate = new StringBuilder();
            for (String date : fertigationDateArrayList) {
                fertiDate.append(dateFormatConversion(date));
                fertiDate.append(", ");
            }
            fertiDate.deleteCharAt(fertiDate.lastIndexOf(","));
            // `compareTo` returns 0 only when the whole first entry equals "2099-01-01"; later
            // entries are not checked.
            res1 = fertigationDateArrayList.get(0).compareTo("2099-01-01");

            // This hides the rows and lines for both fertigation and irrigation, not just this
            // list's row.
            if (res1 == 0) {
                fertilinerlayout.setVisibility(View.GONE);
                irrigationlinerlayout.setVisibility(View.GONE);
                fertiview1.setVisibility(View.GONE);
                irrivi.setVisibility(View.GONE);
            } else {
                fertigationDateTV.setText(fertiDate);
            }
        }
        if (irrigationDateArrayList.size() != 0) {
            StringBuilder irriDate = new StringBuilder();
            for (String date : irrigationDateArrayList) {
                irriDate.append(dateFormatConversion(date));
                irriDate.append(", ");
            }
            irriDate.deleteCharAt(irriDate.lastIndexOf(","));

            res1 = irrigationDateArrayList.get(0).compareTo("2099-01-01");

            if (res1 == 0) {
                fertilinerlayout.setVisibility(View.GONE);
                irrigationlinerlayout.setVisibility(View.GONE);
                fertiview1.setVisibility(View.GONE);
                irrivi.setVisibility(View.GONE);
            } else {
                irrigationDateTV.setText(irriDate);
            }
        }
        // Set unconditionally: `split` always yields at least one part, even for a string with no
        // dash.
        groupNameTV.setText(timerData[0]);


    }

    /**
     * Turns yyyy-MM-dd into dd-MM-yyyy. On a parse error it returns null, which the callers append
     * as the text "null".
     */
    private String dateFormatConversion(String givenDateString) {
        String stringDate = null;
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date date;
        try {
            date = inputFormat.parse(givenDateString);
            stringDate = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return stringDate;
    }


    private void print(String s) {
        Log.d("preview", s);
    }


}
