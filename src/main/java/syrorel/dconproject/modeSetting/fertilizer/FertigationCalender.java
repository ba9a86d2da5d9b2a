/*
 * Lets the user move dates between an irrigation list and a fertigation list on a multi-select
 * calendar and hands both lists back to the caller. The lists arrive from the intent as date
 * strings and are parsed into Date lists for display, with irrigation dates shown selected and
 * fertigation dates highlighted. The selection listener edits the lists in place, then re-parses
 * both and re-initialises the calendar. The save button and the menu item both return the lists
 * with RESULT_OK.
 */
package syrorel.dconproject.modeSetting.fertilizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import syrorel.dconproject.R;

public class FertigationCalender extends AppCompatActivity {
    ArrayList<String> irrigationDate =new ArrayList<>();
    ArrayList<String> fertigation = new ArrayList<>();
    List<Date> irrigationHighLightDate =new ArrayList<>();
    List<Date> fertigationHighLightDate = new ArrayList<>();
    private CalendarPickerView calendarPickerView;
    /**
     * Holds the calendar's end date; onCreate moves it three months ahead of now.
     */
    Calendar nextYear = Calendar.getInstance();
    Date today = new Date();
    private Button saveBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fertigation_calender);
        saveBtn = (Button) findViewById(R.id.saveCalenderFertiBtnID);
        calendarPickerView = (CalendarPickerView)findViewById(R.id.calendar_view2);
        // This has to happen before dataFromIntent, whose calendarView call reads the end date.
        nextYear.add(Calendar.MONTH, 3);
        setTitle("Fertigation");

        saveBtnClick();
        dataFromIntent();
        selectAndUnSelectDate();
    }

    private void dataFromIntent() {
        // These lists replace the empty ones created with the activity and are the ones returned
        // on close.
        irrigationDate = getIntent().getStringArrayListExtra("irrigationDate");
        fertigation = getIntent().getStringArrayListExtra("fertigationDate");
        dateParse(irrigationHighLightDate , irrigationDate);
        dateParse(fertigationHighLightDate,fertigation);
        calendarView();
    }
    private void calendarView(){
        calendarPickerView.init(today, nextYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                .withHighlightedDates(fertigationHighLightDate)
                .withSelectedDates(irrigationHighLightDate);
    }
    private void dateParse(List<Date> date, ArrayList<String> datesSelected){
        // Clearing first lets the same target list be rebuilt after every tap without duplicates.
        date.clear();
        // The pattern matches Date.toString() output, which is the form stored in both lists. A
        // string that fails to parse is skipped but stays in its source list.
        // Dates before today, where the calendar starts, are skipped as well.
        Date startOfToday = IrrigationCalender.startOfDay(today);
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        Date dateSelected;
        for (String y : datesSelected){
            try {
                dateSelected = sdf.parse(y);
                if (!dateSelected.before(startOfToday)) {
                    date.add(dateSelected);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void selectAndUnSelectDate(){
        calendarPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {


                // A tap on a day that is not selected lands here, so the day is either plain or
                // fertigation: a fertigation day becomes plain and a plain day becomes
                // fertigation. The lists are matched by the Date.toString text of the tapped day.
                if (fertigation.contains(date.toString())){
                    fertigation.remove(date.toString());

                }else {

                    fertigation.add(date.toString());

                }


                irrigationDate.remove(date.toString());
                dateParse(irrigationHighLightDate,irrigationDate);
                dateParse(fertigationHighLightDate,fertigation);
                // Re-initialising resets the view, so scrolling brings the tapped day back into
                // sight.
                calendarView();
                calendarPickerView.scrollToDate(date);
            }

            @Override
            public void onDateUnselected(Date date) {

                // A tap on a selected irrigation day lands here and moves the day to fertigation,
                // so it turns from selected to highlighted. Example: irrigation day D is tapped
                // and becomes fertigation; a second tap goes through onDateSelected and D becomes
                // plain.
                fertigation.remove(date.toString());

                if (irrigationDate.contains(date.toString())){
                    irrigationDate.remove(date.toString());
                    fertigation.add(date.toString());
                }
                dateParse(irrigationHighLightDate,irrigationDate);
                dateParse(fertigationHighLightDate,fertigation);
                calendarView();
                calendarPickerView.scrollToDate(date);
            }
        });
    }

    private void saveBtnClick(){
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBoxUnClick("save");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.fertigation_menu, menu);
        // The item starts ticked; choosing it counts as unticking and closes the screen.
        menu.findItem(R.id.fertigationCalenderMenu).setChecked(true);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.fertigationCalenderMenu:
                checkBoxUnClick("checkBox");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tag s is "save" from the button or "checkBox" from the menu item; the irrigation list goes
     * back under the key datesSelected.
     */
    public void checkBoxUnClick(String s){
        Intent returnIntent = new Intent();
        returnIntent.putStringArrayListExtra("datesSelected",irrigationDate);
        returnIntent.putStringArrayListExtra("fertigation",fertigation);
        returnIntent.putExtra("saveOrCheckBox",s);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }
}
