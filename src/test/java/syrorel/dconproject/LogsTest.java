/*
 * Tests the log screens that LogReport opens, each test starting with openLogs, which logs in
 * through LoginFlowTest, opens a dashboard unit's MotorStatus and reaches LogReport through the
 * settings menu. The helpers find views by id name through Host, set dates through the date dialog
 * or a calendar view, read the HTML last loaded into a WebView, and scroll list rows into view
 * before reading them. Expected values are tied to day offsets from LocalDate.now(), because the
 * history is kept relative to today. Screens are closed after each test.
 */
package syrorel.dconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import host.Host;
import syrorel.dconproject.logReport.FlowLog;
import syrorel.dconproject.logReport.LineGraphDisplay;
import syrorel.dconproject.logReport.LogReport;
import syrorel.dconproject.logReport.MotorLog;
import syrorel.dconproject.logReport.NodeLineGraph;
import syrorel.dconproject.logReport.NodeLog;
import syrorel.dconproject.logReport.PressureLineGraph;
import syrorel.dconproject.logReport.TankLogTable;
import syrorel.dconproject.logReport.TimerLog;
import syrorel.dconproject.logReport.ValveLog;
import syrorel.dconproject.logReport.ValveLogTable;

/**
 * The log screens (LogReport and what it opens), from the login, against the stand-ins. User 9000000002: dashboard
 * unit 0 is DC1001 "North Farm" (flow meter, pressure, nodes Node1..Node3), unit 1 DC1002 "River Pump" (fertilizer
 * tank "Tank N" = valve 3); both carry a week of history in stubs/data/world.json ("log_history").
 */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {
    @After
    public void closeScreens() {
        Host.close();
    }

    /**
     * Adapter positions in the dashboard list, handed to openLogs.
     */
    private static final int NORTH_FARM = 0;
    private static final int RIVER_PUMP = 1;

    /** Logs in and opens LogReport of dashboard unit n from MotorStatus's menu and AllSettings. */
    private static void openLogs(int unit) throws Exception {
        LoginFlowTest.logIn(LoginFlowTest.USER);
        RecyclerView units = (RecyclerView) Host.view("dashboardRecyclerId");
        // Row n can only be tapped once all four units are in the adapter.
        assertTrue(Host.until(() -> units.getAdapter() != null && units.getAdapter().getItemCount() == 4, 20000));
        Host.run(300);
        Host.row("dashboardRecyclerId", unit);
        assertTrue(Host.until(() -> Host.current() instanceof MotorStatus, 20000));
        // Waits until the stored valve reply contains get_all_valve, then for
        // MotorStatusTest.ready, before the settings menu is used.
        assertTrue(Host.until(() -> JavaBean.getAllValveResponse().contains("get_all_valve"), 20000));
        MotorStatusTest.ready();
        Host.menu("main_page_setting");
        Host.click("logReportASLLID");
        // Not polled: LogReport has to start from the click itself.
        assertTrue(Host.current() instanceof LogReport);
    }

    private static void open(String row, Class<?> screen) throws Exception {
        Host.click(row);
        // The screen class is only known at run time, hence isInstance; there is no wait, so the
        // screen must open on the click.
        assertTrue(screen.isInstance(Host.current()));
    }

    private static String text(String id) {
        return ((TextView) Host.view(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Picks a day on the date picker that tapping the view opens. */
    private static void pickDate(String id, LocalDate day) throws Exception {
        Host.click(id);
        // The date dialog is the latest dialog that the tap showed.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so a LocalDate month value of 3 is passed as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // Confirming applies the date; Host.settle lets the screen's date callback run before the
        // next step.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    private static void pickDay(String id, LocalDate day) throws Exception {
        // Calendar views also take zero-based months, so the same minus one applies.
        Host.pickDay(id, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
    }

    private static String html(String webViewId) {
        // No data has been loaded with a base URL before the first reply, so this guards against
        // null.
        String data = shadowOf((WebView) Host.view(webViewId)).getLastLoadDataWithBaseURL() == null ? null
                : shadowOf((WebView) Host.view(webViewId)).getLastLoadDataWithBaseURL().data;
        // An empty string keeps the contains checks inside Host.until false rather than throwing.
        return data == null ? "" : data;
    }

    private static boolean shown(String id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return Host.view(id).getVisibility() == View.VISIBLE;
    }

    private static RecyclerView list(String id) {
        return (RecyclerView) Host.view(id);
    }

    /**
     * Scrolls a list to row n (as a person would before tapping it) and waits until the row is laid out: a later
     * reply may have just put a new adapter in (NodeLog asks twice for its list).
     */
    private static View rowView(String id, int n) throws Exception {
        list(id).scrollToPosition(n);
        // The scroll is laid out on a later pass, so time is moved on before the holder is looked
        // up.
        Host.later(50);
        assertTrue(Host.until(() -> list(id).findViewHolderForAdapterPosition(n) != null, 5000));
        return list(id).findViewHolderForAdapterPosition(n).itemView;
    }

    private static int count(String id) {
        RecyclerView list = list(id);
        // Gives 0 until an adapter is set, so count(...) == n can be polled from the moment the
        // screen opens.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Taps a chart where a person would, at a fraction of its width and height. */
    private static void tap(View chart, float x, float y) throws Exception {
        // The tap point is a fraction of the view's size: 0.5 on a 1000 px wide chart gives x =
        // 500.
        float px = chart.getWidth() * x;
        float py = chart.getHeight() * y;
        // Down and up at the same point 50 apart make a single tap, not a drag.
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
        Host.settle();
    }

    @Test
    public void theLogReportOffersTheRowsOfTheUnitsFeatures() throws Exception {
        openLogs(NORTH_FARM);
        assertEquals("North Farm", Host.current().getTitle().toString());
        assertTrue(shown("flowLogLLId"));   // North Farm has a flow meter
        assertFalse(shown("tankLogLLId"));  // and no fertilizer tank
        open("valveLogLLId", ValveLog.class);
        Host.back();
        open("timeLineLogLLId", TimerLog.class);
        Host.back();
        open("nodeLogLLId", NodeLog.class);
    }

    @Test
    public void theMotorLogShowsEachDaysHoursAndAPickedRange() throws Exception {
        openLogs(NORTH_FARM);
        open("motorLogLLId", MotorLog.class);
        // Eight rows: seven past days plus today.
        assertTrue(Host.until(() -> count("motorLogRecyclerViewID") == 8, 20000)); // the last 7 days and today
        Host.run(300);
        LocalDate today = LocalDate.now();
        // The run(300) above already laid out row 0, so its holder is read directly.
        View first = list("motorLogRecyclerViewID").findViewHolderForAdapterPosition(0).itemView;
        assertEquals(today.toString(), text(first, R.id.dateTvMLID));       // newest first
        assertTrue(text("electricityTvMLID").startsWith("Electricity 3p - ")); // phase sensing: 3 phase only
        rowView("motorLogRecyclerViewID", 1);
        Host.row("motorLogRecyclerViewID", 1);                                  // yesterday, as the world logged it
        // These are yesterday's totals from the history, shown once row 1 is tapped.
        assertEquals("Electricity 3p - 23:10", text("electricityTvMLID"));
        assertEquals("Motor ON 3p - 01:50", text("motorTvMLID"));

        pickDate("motorLogFromDateTVID", today.minusDays(4));
        pickDate("motorLogToDateTVID", today.minusDays(3));
        Host.click("motorLogSendBtnID");
        // From four days ago to three days ago inclusive gives two rows.
        assertTrue(Host.until(() -> count("motorLogRecyclerViewID") == 2, 20000));
        Host.run(300);
        assertEquals("Electricity 3p - 20:30", text("electricityTvMLID")); // the summary follows the range
        // The list stays newest first, so row 0 is the To date, three days ago.
        View newest = rowView("motorLogRecyclerViewID", 0);
        assertEquals(today.minusDays(3).toString(), text(newest, R.id.dateTvMLID));
        assertEquals("20:30", text(newest, R.id.electricityTimeMLID));
        assertEquals("01:50", text(newest, R.id.motorTimeMLID));
    }

    @Test
    public void theFlowLogDrawsDailyFlowAndTheTotal() throws Exception {
        openLogs(NORTH_FARM);
        open("flowLogLLId", FlowLog.class);
        BarChart chart = (BarChart) Host.view("flowLogBarChartID");
        assertTrue(Host.until(() -> chart.getData() != null, 20000));
        // Seven bars ending today: index 6 is today and index 5 is yesterday.
        assertEquals(7, chart.getData().getEntryCount());
        float yesterday = chart.getData().getDataSetByIndex(0).getEntryForIndex(5).getY();
        float today = chart.getData().getDataSetByIndex(0).getEntryForIndex(6).getY();
        // The 0.1 delta absorbs float rounding in the bar value.
        assertEquals(82500f, yesterday, 0.1f);
        // the totalizer: before the week, plus each day's litres
        assertEquals("Total Flow : " + (9241250 + (long) today) + " litres", chart.getDescription().getText());

        LocalDate day = LocalDate.now();
        pickDate("flowLogFromDateTVID", day.minusDays(4));
        pickDate("flowLogToDateTVID", day.minusDays(3));
        Host.click("flowLogSendBtnID");
        // The chart object is reused and its old data is not null, so the wait is on the entry
        // count dropping to 2.
        assertTrue(Host.until(() -> chart.getData() != null && chart.getData().getEntryCount() == 2, 20000));
        // Entry 0 is the From day, four days ago.
        assertEquals(183750f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.1f);
        // Unlike the default week, this total uses no live reading from today, so it is a fixed
        // number.
        assertEquals("Total Flow : 8993750 litres", chart.getDescription().getText());
    }

    @Test
    public void theTankLogTableShowsTheFertilizerDrawnPerDay() throws Exception {
        openLogs(RIVER_PUMP);
        assertFalse(shown("flowLogLLId")); // River Pump has no flow meter
        assertTrue(shown("tankLogLLId"));  // but a fertilizer tank
        open("tankLogLLId", TankLogTable.class);
        // Waits for the tank's name, which only shows once the table HTML has loaded.
        assertTrue(Host.until(() -> html("tankmyWebView").contains("Tank N"), 20000));
        String page = html("tankmyWebView");
        LocalDate today = LocalDate.now();
        // Dates appear as bold cells, so the check is on the marked-up form and cannot match
        // another column.
        assertTrue(page.contains("<b>" + today.minusDays(1) + "</b>"));
        assertTrue(page.contains("<td >200</td>"));

        pickDate("tankLogFromDateTVID", today.minusDays(2));
        pickDate("tankLogToDateTVID", today.minusDays(2));
        Host.click("tankLogSendBtnID");
        // Both halves are needed: the old week page already holds the day two days ago, so only
        // the missing yesterday shows that the reload replaced it.
        assertTrue(Host.until(() -> html("tankmyWebView").contains("<b>" + today.minusDays(2) + "</b>")
                && !html("tankmyWebView").contains("<b>" + today.minusDays(1) + "</b>"), 10000));
        assertFalse(html("tankmyWebView").contains("<td >200</td>")); // nothing drawn that day
    }

    @Test
    public void theValveLogShowsTodaysRunTimeOfTheIrrigationValves() throws Exception {
        openLogs(RIVER_PUMP);
        open("valveLogLLId", ValveLog.class);
        Host.run(300);
        // The River Pump list is laid out by run(300) above, so both holders can be read without
        // scrolling.
        assertEquals(2, count("recyclerValveLogID")); // the tank and the agitator are left out
        View tomato = list("recyclerValveLogID").findViewHolderForAdapterPosition(0).itemView;
        View chilli = list("recyclerValveLogID").findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Tomato", text(tomato, R.id.valveNumTVID));
        assertEquals("Chilli", text(chilli, R.id.valveNumTVID));
        // Today's run time depends on the clock, so only the hh:mm shape is checked.
        assertTrue(text(chilli, R.id.valveTimeTVID).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void theValveLogTableShowsEachValvesDailyRunTime() throws Exception {
        openLogs(NORTH_FARM);
        open("valveLogWebViewLLId", ValveLogTable.class);
        // The valve name appears only once the table HTML has arrived.
        assertTrue(Host.until(() -> html("myWebView").contains("Mango Block"), 20000));
        LocalDate today = LocalDate.now();
        String page = html("myWebView");
        assertTrue(page.contains(today.minusDays(2).toString()));
        assertTrue(page.contains("01:45")); // Mango Block two days ago

        pickDate("valveLogFromDateTVID", today.minusDays(4));
        pickDate("valveLogToDateTVID", today.minusDays(4));
        Host.click("valveLogSendBtnID");
        // Waiting for the earlier date to vanish shows the page was replaced, not added to.
        assertTrue(Host.until(() -> !html("myWebView").contains(today.minusDays(2).toString()), 20000));
        assertTrue(html("myWebView").contains("02:05")); // Coconut Row four days ago
        assertTrue(html("myWebView").contains("Filter Wash"));
    }

    @Test
    public void theNodeLogListsTodaysNodeStatusAndOpensANodesGraph() throws Exception {
        openLogs(NORTH_FARM);
        open("nodeLogLLId", NodeLog.class);
        // North Farm has three nodes.
        assertTrue(Host.until(() -> count("nodeLogRecyclerViewID") == 3, 20000));
        View n1 = rowView("nodeLogRecyclerViewID", 0);
        assertEquals("Node1", text(n1, R.id.nodeNameTVNLID));
        assertEquals("RF Range : 78", text(n1, R.id.rfRangeNLID));
        // Accepts 3.6 to 3.89 V with one or two decimals: "3.7 V" and "3.75 V" match, "3.9 V" does
        // not.
        assertTrue(text(n1, R.id.batteryStatusTVNLID).matches("Battery Status : 3\\.[6-8]\\d? V"));
        assertEquals("Communication Status : Fail", text(rowView("nodeLogRecyclerViewID", 1), R.id.communicationTVNLID));
        rowView("nodeLogRecyclerViewID", 2);
        // rowView first makes sure the row is laid out in the current adapter; tapping this node
        // must leave NodeLog open.
        Host.row("nodeLogRecyclerViewID", 2); // a wired AC node has no graph
        assertTrue(Host.current() instanceof NodeLog);
        rowView("nodeLogRecyclerViewID", 0);
        Host.row("nodeLogRecyclerViewID", 0);
        assertTrue(Host.current() instanceof NodeLineGraph);
        // The tapped node's name reaches the graph as the nodeName extra.
        assertEquals("Node1", Host.current().getIntent().getStringExtra("nodeName"));
    }

    @Test
    public void theNodeGraphShowsADayOfReadingsAndMovesByDay() throws Exception {
        openLogs(NORTH_FARM);
        open("nodeLogLLId", NodeLog.class);
        assertTrue(Host.until(() -> count("nodeLogRecyclerViewID") == 3, 20000));
        Host.row("nodeLogRecyclerViewID", 1);
        LineChart chart = (LineChart) Host.view("nodeLineChartID");
        assertTrue(Host.until(() -> chart.getData() != null, 20000));
        // One data set each for battery, solar and temperature, as the comment says.
        assertEquals(3, chart.getData().getDataSetCount()); // battery, solar, temperature

        Host.click("minusNodePFTLIBtnID"); // yesterday: a reading every 30 minutes
        // 3 * 48 = 144 entries: three sets of one reading per half hour over a whole day.
        assertTrue(Host.until(() -> chart.getData() != null && chart.getData().getEntryCount() == 3 * 48, 20000));
        // Before any tap, the label shows the day's last reading at 23:30:00.
        assertTrue(Host.until(() -> text("nodeTVID").endsWith(", 23:30:00"), 20000));
        tap(chart, 0.5f, 0.5f);
        // A tap in the middle selects an earlier reading, so the label changes but still begins
        // with Battery:.
        assertFalse(text("nodeTVID").endsWith(", 23:30:00"));
        assertTrue(text("nodeTVID").startsWith("Battery:"));

        LocalDate day = LocalDate.now().minusDays(3);
        pickDay("nodeLineGraphCalenderView", day);
        // The expected label is built with GettingData.dateFormat, turning the ISO day into the dd
        // MMM yy form the screen shows.
        assertTrue(Host.until(() -> text("dateNodePFTLTVID").equals(
                GettingData.dateFormat("yyyy-MM-dd", "dd MMM yy", day.toString())), 5000));
        // the pick cleared the chart: that day's readings are shown before the next day is asked for
        assertTrue(Host.until(() -> chart.getData() != null && chart.getData().getEntryCount() == 3 * 48, 20000));
        // Plus moves the graph forward one day from the picked day.
        Host.click("plusNodePFTLIBtnID");
        assertTrue(Host.until(() -> text("dateNodePFTLTVID").equals(
                GettingData.dateFormat("yyyy-MM-dd", "dd MMM yy", day.plusDays(1).toString())), 5000));
        assertTrue(Host.until(() -> chart.getData() != null && chart.getData().getEntryCount() == 3 * 48, 20000));

        pickDay("nodeLineGraphCalenderView", LocalDate.now().plusDays(1)); // nothing reported yet
        // A day with no readings hides the label and leaves the chart without data.
        assertTrue(Host.until(() -> !shown("nodeTVID"), 20000));
        assertTrue(chart.getData() == null);
    }

    /** Opens the timer log and picks a range on its calendar, confirming it. */
    private static void timerLogRange(LocalDate from, LocalDate to) throws Exception {
        Host.click("timerLogDateLLID");
        // The first tap on the calendar sets the start of the range and the second sets the end;
        // the same day twice gives a one-day range.
        pickDay("timerLogCalendarDateRangeID", from);
        pickDay("timerLogCalendarDateRangeID", to);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Press ok to view log for selected days", shadowOf(confirm).getMessage().toString());
        // The range is only loaded once the confirmation's OK is pressed; Host.settle lets that
        // request start.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    /** The card of the timer log whose group or mode text is this, or null. */
    private static View card(String name) {
        // An empty setTime always matches, because every string ends with "".
        return card(name, "");
    }

    /** The card of the timer log whose group or mode text is this and whose set time is this (or any), or null. */
    private static View card(String name, String setTime) {
        RecyclerView list = list("recyclerViewTimerLog");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Holders exist only for rows that have been laid out, so each row is scrolled into
            // view before it is read.
            list.scrollToPosition(i);
            try {
                Host.later(50);
            } catch (Exception e) {
                // card has no throws clause, so the checked exception from Host.later is wrapped.
                throw new IllegalStateException(e);
            }
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            // A card matches on either its group line, which carries the "Group Name - " prefix,
            // or its mode text, and its set time must end with setTime.
            if (h != null && (text(h.itemView, R.id.timerGroupNameID).equals("Group Name - " + name)
                    || text(h.itemView, R.id.modeTypeID).equals(name))
                    && text(h.itemView, R.id.timerSetTimeID).endsWith(setTime)) {
                return h.itemView;
            }
        }
        return null;
    }

    @Test
    public void theTimerLogShowsTodaysRunsAndARangeWithItsPressureGraph() throws Exception {
        openLogs(NORTH_FARM);
        // a short manual run on valve 1, started and stopped through the app's command path
        MQTTConnection.publishCmdMQTT("V001,000,000,000,000,000,000,000,000,000ON 00 07!0!0--", Host.current(), "");
        assertTrue(Host.until(() -> MotorStatusTest.live(9).startsWith("3-"), 20000)); // the controller's answer
        // Waiting for "0-0" makes sure the stop is complete before the timer log is opened, so the
        // run appears there as finished.
        MQTTConnection.publishCmdMQTT("OFF", Host.current(), "");
        assertTrue(Host.until(() -> MotorStatusTest.live(9).equals("0-0"), 20000));
        open("timeLineLogLLId", TimerLog.class);
        assertTrue(Host.until(() -> count("recyclerViewTimerLog") > 0, 20000));
        Host.run(300);
        // The set time is matched with its line break so that only the run just made is picked,
        // not yesterday's manual run.
        View manual = card("Manual Mode", "\n00:07");
        assertTrue(manual != null);
        assertEquals("ON Valves : Mango Block", text(manual, R.id.timerOnValveID));
        assertEquals("Run Time\n00:00", text(manual, R.id.timerRemainingTimeID)); // stopped within a minute

        LocalDate today = LocalDate.now();
        timerLogRange(today.minusDays(1), today.minusDays(1));
        // The range reload is asynchronous; card returns null until the Morning card is present.
        assertTrue(Host.until(() -> card("Morning") != null, 20000));
        View morning = card("Morning");
        assertEquals("Cyclic Timer", text(morning, R.id.modeTypeID));
        assertEquals("Run Time -\nCompleted", text(morning, R.id.timerRemainingTimeID));
        assertEquals("Run Flow:33750", text(morning, R.id.flowremainingFlowID));
        assertTrue(card("Manual Mode") != null); // yesterday's manual run, stopped by the user
        assertEquals("Run Time\n01:05", text(card("Manual Mode"), R.id.timerRemainingTimeID));

        // The pressure graph is opened from the card's own button, and its title is the group
        // name.
        morning.findViewById(R.id.pressurelineGraphBtnID).performClick();
        Host.settle();
        assertTrue(Host.current() instanceof PressureLineGraph);
        assertEquals("Morning", Host.current().getTitle().toString());
        LineChart chart = (LineChart) Host.view("PressurelineChartID");
        assertTrue(Host.until(() -> chart.getData() != null, 20000));
        assertEquals("Min : 2.3", text("minp1ID"));
        assertEquals("Max : 2.5", text("maxp1Id"));
        // Removing ".0" accepts both "13" and "13.0".
        assertEquals("Max : 13", text("maxfrID").replace(".0", ""));
        Host.back();
        assertTrue(Host.current() instanceof TimerLog);
        // Unlike back, which left TimerLog, the Up arrow goes on to LogReport.
        shadowOf(Host.current()).clickMenuItem(android.R.id.home); // the toolbar's Up arrow
        Host.settle();
        assertTrue(Host.current() instanceof LogReport);
    }

    @Test
    public void aFertigationRunOpensItsPhAndEcGraph() throws Exception {
        openLogs(RIVER_PUMP);
        open("timeLineLogLLId", TimerLog.class);
        // Today's list is awaited first, so the range is only picked after it has arrived.
        assertTrue(Host.until(() -> list("recyclerViewTimerLog").getAdapter() != null, 20000)); // today's runs came
        LocalDate yesterday = LocalDate.now().minusDays(1);
        timerLogRange(yesterday, yesterday);
        assertTrue(Host.until(() -> card("Fertigation") != null, 20000));
        View feed = card("Fertigation");
        assertEquals("Tanks : Tank N - 200 Litres ", text(feed, R.id.tankNameLogCardID));
        // A fertigation card shows its graph row, with the button used below.
        assertEquals(View.VISIBLE, feed.findViewById(R.id.lineGraphLLID).getVisibility());
        feed.findViewById(R.id.lineGraphBtnID).performClick();
        Host.settle();
        assertTrue(Host.current() instanceof LineGraphDisplay);
        LineChart ph = (LineChart) Host.view("lineChartID");
        assertTrue(Host.until(() -> ph.getData() != null, 20000));
        assertEquals(31, ph.getData().getEntryCount()); // a reading a minute through the 30-minute run
        // Only the start of each label is checked, since the rest of its text is not fixed here.
        assertTrue(text("ecphValueTVID").startsWith("pH VALUE: 6.3 ,"));
        assertTrue(text("pHvalueTVID").startsWith("EC VALUE: 1.7 "));
    }
}
