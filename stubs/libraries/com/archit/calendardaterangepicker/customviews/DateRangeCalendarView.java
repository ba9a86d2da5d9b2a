// Stand-in for archit's DateRangeCalendarView (library not served here): only the members this app calls.
package com.archit.calendardaterangepicker.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;

import java.util.Calendar;

/**
 * A calendar on which a date range is picked: the first tapped day is the start (told to
 * onFirstDateSelected), the second the end (the two in order are told to onDateRangeSelected);
 * the next tap starts a new range.
 */
public class DateRangeCalendarView extends CalendarView {

    public interface CalendarListener {

        void onFirstDateSelected(Calendar startDate);

        void onDateRangeSelected(Calendar startDate, Calendar endDate);
    }

    private CalendarListener calendarListener;
    private Calendar startDate;
    private Calendar endDate;

    public DateRangeCalendarView(Context context) {
        super(context);
        init();
    }

    public DateRangeCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DateRangeCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnDateChangeListener(new OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Calendar day = Calendar.getInstance();
                day.set(year, month, dayOfMonth);
                onDayTapped(day);
            }
        });
    }

    private void onDayTapped(Calendar day) {
        if (startDate == null || endDate != null) {
            startDate = day;
            endDate = null;
            if (calendarListener != null) {
                calendarListener.onFirstDateSelected(startDate);
            }
            return;
        }
        if (day.before(startDate)) {
            endDate = startDate;
            startDate = day;
        } else {
            endDate = day;
        }
        if (calendarListener != null) {
            calendarListener.onDateRangeSelected(startDate, endDate);
        }
    }

    public void setCalendarListener(CalendarListener listener) {
        calendarListener = listener;
    }

    /** Marks a range as picked (the calendar shows its start); the listener is not told. */
    public void setSelectedDateRange(Calendar start, Calendar end) {
        startDate = start;
        endDate = end;
        setDate(start.getTimeInMillis(), false, true);
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }
}
