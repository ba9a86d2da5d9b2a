/*
 * Shows a multi-select calendar running from now to three months ahead, on which the user marks
 * irrigation days (drawn as selected) over fertigation days (drawn highlighted). Both lists arrive
 * as yyyy-MM-dd strings, are kept internally in `Date.toString()` form and are edited by the
 * selection listener. The menu item hands both lists to `FertigationCalender` and takes edited
 * lists back. Saving, either here or signalled from that screen, converts the lists back to
 * yyyy-MM-dd and returns them to the caller before finishing. The call order in `onCreate`
 * matters: the lists must be loaded before the calendar is drawn.
 */
package syrorel.dconproject.modeSetting.fertilizer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.timessquare.CalendarPickerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import syrorel.dconproject.R;

public class IrrigationCalender extends AppCompatActivity {

    private CalendarPickerView calendarPickerView;
    private Button saveBtn;
    /**
     * Rebuilt from the string lists by `dateParse` on each redraw and then passed to the calendar
     * widget.
     */
    private List<Date> fertigationHighLightDates = new ArrayList<>();
    private List<Date> irrigationHighLightDates = new ArrayList<>();
    /**
     * Shifted three months forward once, in `calendarView`, and reused unchanged as the end of the
     * range on every later redraw.
     */
    private Calendar nextYear = Calendar.getInstance();
    private Date today = new Date();
    /**
     * Entries use the same text form as `Date.toString()`, so the listener can add and remove them
     * by plain string equality.
     */
    private ArrayList<String> irrigationDate;
    private ArrayList<String> fertigationDate;
    private Menu menu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irrigation_calender);

        calendarPickerView = (CalendarPickerView) findViewById(R.id.calendar_view);
        saveBtn = (Button) findViewById(R.id.saveCalenderBtn);

        irrigationDate = new ArrayList<>();
        fertigationDate = new ArrayList<>();

        setTitle("Irrigation");
        // Must run before `displayDates`, which builds its dates from the lists filled here.
        dataFromIntent();
        calendarView();
        displayDates();
        selectAndUnSelectDate();
        saveBtnClick();
    }

    private void dataFromIntent() {
        // Both extras are iterated directly, so the caller has to supply both lists, even if they
        // are empty.
        ArrayList<String> irrigation = getIntent().getStringArrayListExtra("irrigationDateArrayList");
        ArrayList<String> fertigation = getIntent().getStringArrayListExtra("fertigationDateArrayList");

        for(String irri : irrigation){
            irrigationDate.add(dateReverse(irri));
        }

        for(String irri : fertigation){
            fertigationDate.add(dateReverse(irri));
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // `menu` stays null until `onCreateOptionsMenu` runs. The check is unchecked again when
        // this screen returns to the foreground after the fertigation screen has been shown.
        if(menu != null)
            menu.findItem(R.id.fertigationCalenderMenu).setChecked(false);
    }

    private void calendarView() {
        nextYear.add(Calendar.MONTH, 3);
        calendarPickerView.init(today, nextYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.MULTIPLE);

    }

    private void displayDates() {

        dateParse(fertigationHighLightDates, fertigationDate);
        dateParse(irrigationHighLightDates, irrigationDate);
        // Initialising again replaces the earlier range and selection state. Irrigation dates
        // become the user-editable selection and fertigation dates are only highlighted.
        calendarPickerView.init(today, nextYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                .withSelectedDates(irrigationHighLightDates)
                .withHighlightedDates(fertigationHighLightDates);
    }


    /** Midnight at the start of the given day: the first moment the calendars accept. */
    static Date startOfDay(Date day) {
        Calendar midnight = Calendar.getInstance();
        midnight.setTime(day);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight.getTime();
    }

    private void dateParse(List<Date> dates, ArrayList<String> strDate){
        // Cleared first so a redraw does not duplicate dates. Strings that fail to parse, and
        // dates before today where the calendar starts, are skipped.
        dates.clear();
        // Parsed dates fall at midnight, which is earlier than `today`'s current time. Comparing
        // against the start of the day keeps today's own entries.
        Date startOfToday = startOfDay(today);
        // This is the English day and month layout that `Date.toString()` produces, which is why
        // the locale is fixed to US.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        for (String date : strDate) {
            try {
                Date parsed = sdf.parse(date);
                if (!parsed.before(startOfToday)) {
                    dates.add(parsed);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void selectAndUnSelectDate() {
        calendarPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // A day the user picks becomes irrigation-only: it is added here and dropped from
                // the fertigation list.
                irrigationDate.add(date.toString());
                fertigationDate.remove(date.toString());
            }

            @Override
            public void onDateUnselected(Date date) {
                // Unselecting removes the day from irrigation only and does not give it back to
                // fertigation.
                irrigationDate.remove(date.toString());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.fertigation_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.fertigationCalenderMenu) {
            checkboxClk();
            item.setChecked(true);
        }
        return super.onOptionsItemSelected(item);
    }

    private void checkboxClk() {
        Intent intent = new Intent(IrrigationCalender.this, FertigationCalender.class);
        intent.putStringArrayListExtra("irrigationDate", irrigationDate);
        intent.putStringArrayListExtra("fertigationDate", fertigationDate);
        // Request code 1 is the one `onActivityResult` checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The returned lists replace the local ones outright, in the same `toString` form.
                irrigationDate = data.getStringArrayListExtra("datesSelected");
                fertigationDate = data.getStringArrayListExtra("fertigation");
                // The value "save" means the user saved on the other screen, so this screen also
                // returns its result and finishes. Any other value just redraws the calendar with
                // the edited lists.
                if(data.getStringExtra("saveOrCheckBox").equals("save")){
                    formArrayList();
                }else{
                    displayDates();
                }
            }
        }
    }

    private void saveBtnClick() {
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formArrayList();

            }
        });
    }

    private void formArrayList() {
        ArrayList<String> irrigation = new ArrayList<>();
        ArrayList<String> fertigation = new ArrayList<>();


        for (String date : irrigationDate) {
            // An entry that fails to parse is added as null, because `dateConversion` returns null
            // on a parse error.
            irrigation.add(dateConversion(date));
        }
        for (String date : fertigationDate) {
            fertigation.add(dateConversion(date));
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("irrigationDateArrayList", irrigation);
        intent.putStringArrayListExtra("fertigationDateArrayList", fertigation);
        setResult(RESULT_OK, intent);
        finish();
    }

    private String dateConversion(String givenDateString) {
        String stringDate = null;
        DateFormat inputFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            // The input pattern reads `Date.toString()` text, and the output keeps only the day,
            // dropping the time and zone.
            date = inputFormat.parse(givenDateString);
            stringDate = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return stringDate;
    }


    private String dateReverse(String input){
        Date d = null;
        SimpleDateFormat input1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat output1 = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.getDefault());
        try {
             // Reads the yyyy-MM-dd string as midnight in the default zone. The second parse
             // round-trips that Date through its own `toString` text.
             d = input1.parse(input);
             d = output1.parse(d+"");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns the `toString` of the last successful parse. If the first parse fails, `d` is
        // still null and the string "null" is returned.
        return d+"";
    }

    private void print(String d) {
        Log.d("activity", d);
    }


}
