/*
 * Drives the app's timer group screens with Robolectric through the Host helper and checks both
 * what the list shows and what the server returns for the unit. Each test logs in and reaches a
 * mode's timer list through openTimers. It then adds, edits, retypes, renames, toggles or deletes
 * timers through taps and dialogs, and compares the RecyclerView rows with the JSON from a fresh
 * dcon_timer select1 request. The app's changes reach the server only after a while, so checks
 * poll through refreshUntil, which keeps pulling the list down until a condition holds. Server
 * data outlives a test, so tests pick names of their own or read the current state before changing
 * it.
 */
package syrorel.dconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import host.Host;
import syrorel.dconproject.modeSetting.AllMotorDetails;
import syrorel.dconproject.modeSetting.ModeSetting;
import syrorel.dconproject.modeSetting.TimerGroupDisplay;
import syrorel.dconproject.modeSetting.TimerValveDisplay;
import syrorel.dconproject.modeSetting.fertilizer.FertigationTankData;

/**
 * The timer group jobs (TimerGroupDisplay, TimerValveDisplay, AllMotorDetails), from the login, against the
 * stand-ins. User 9000000008 has unit 0 DC1008 "Palm Grove" (cyclic fertigation on, Backwash valve 3, tank 4 on
 * injector 1, mode 1 timer 1 "Palm Feed" with tank data) and unit 1 DC1009 "Lake Pumps" (master with slaves
 * Reed Well at 1 and Stone Well at 2). The controller stand-in applies the VT0 frames the app publishes, and
 * dcon_timer select1 then lists them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimerGroupsTest {
    /**
     * JUnit runs this after each test, whether it passed or failed.
     */
    @After
    public void closeScreens() {
        Host.close();
    }

    static final String USER = "9000000008";
    /**
     * The serial passed to the server helpers must belong to the unit index given to openTimers (0
     * for PALM, 1 for LAKE), or the checks read another unit's timers.
     */
    static final String PALM = "DC1008";
    static final String LAKE = "DC1009";

    /** Logs in and opens the timer groups of a mode ("cyclicModeLLId", "cyclicFlowLLId", "realTimeLLId"). */
    private static void openTimers(int unit, String modeTile) throws Exception {
        LoginFlowTest.logIn(USER);
        RecyclerView units = (RecyclerView) Host.view("dashboardRecyclerId");
        // Row taps are only meaningful once both units are bound, so this waits for exactly two
        // rows before picking one.
        assertTrue(Host.until(() -> units.getAdapter() != null && units.getAdapter().getItemCount() == 2, 20000));
        Host.row("dashboardRecyclerId", unit);
        // The second unit opens a multi-motor dashboard first, and the master motor's image leads
        // on to MotorStatus.
        if (unit == 1) {
            assertTrue(Host.until(() -> Host.current() instanceof MultiMotorDashboard, 20000));
            Host.click("masterMotorImgID");
        }
        assertTrue(Host.until(() -> Host.current() instanceof MotorStatus, 20000));
        MotorStatusTest.ready(); // the unit's valves and timers came
        Host.menu("main_page_setting");
        Host.click("modeSettingsASLLID");
        assertTrue(Host.current() instanceof ModeSetting);
        // modeTile is the id of the mode's tile on the ModeSetting screen, which opens that mode's
        // timer list.
        Host.click(modeTile);
        assertTrue(Host.current() instanceof TimerGroupDisplay);
        RecyclerView list = (RecyclerView) Host.view("recyclerViewTimerDisp");
        // Only the adapter is awaited here; rows can arrive later, so tests still wait on row()
        // before using them.
        assertTrue(Host.until(() -> list.getAdapter() != null, 20000));
    }

    /** The mode's timers as the stand-in server lists them (dcon_timer select1); {} when it has none. */
    private static JSONObject server(String serial, String mode) {
        try (InputStream in = new URL("http://" + System.getProperty("dcon.outsideHost", "127.0.0.1")
                + "/http.php?action=dcon_timer&method=select1&serial_no=" + serial).openStream()) {
            JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The reply is keyed by mode number, then by timer number; a mode missing from it
            // reads as no timers rather than an error.
            return reply.has(mode) ? reply.getJSONObject(mode) : new JSONObject();
        } catch (Exception e) {
            // Failures are rethrown unchecked so these helpers can run inside BooleanSupplier
            // lambdas, which cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /** The server's timer of that name in the mode, or null. */
    private static JSONObject serverTimer(String serial, String mode, String name) {
        // Each call makes a new request, so a result is never older than the call.
        JSONObject list = server(serial, mode);
        for (Iterator<String> keys = list.keys(); keys.hasNext(); ) {
            JSONObject t = list.optJSONObject(keys.next());
            // With two timers of the same name, the first key the iterator yields wins.
            if (name.equals(t.optString("group_name"))) {
                return t;
            }
        }
        return null;
    }

    /** The number (key) of the server's timer of that name, or -1. */
    private static int serverNumber(String serial, String mode, String name) {
        JSONObject list = server(serial, mode);
        for (Iterator<String> keys = list.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (name.equals(list.optJSONObject(key).optString("group_name"))) {
                // The key is the timer number; a key that is not a decimal number throws
                // NumberFormatException.
                return Integer.parseInt(key);
            }
        }
        return -1;
    }

    /**
     * Compares string forms via optString, so numeric fields are matched as text (timer_status
     * "2"); a missing timer gives false and a missing field compares as "".
     */
    private static boolean serverHas(String serial, String mode, String name, String field, String value) {
        JSONObject t = serverTimer(serial, mode, name);
        return t != null && value.equals(t.optString(field));
    }

    /** The list's row showing that group name, or -1. */
    private static int row(String name) {
        RecyclerView list = (RecyclerView) Host.view("recyclerViewTimerDisp");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives null for positions that are not laid out, so
            // a row scrolled off screen is not found and reads as -1.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && name.equals(text(holder.itemView, R.id.groupNameTVID))) {
                return i;
            }
        }
        return -1;
    }

    private static String rowText(String name, int id) {
        RecyclerView list = (RecyclerView) Host.view("recyclerViewTimerDisp");
        // A missing name gives row -1, whose holder is null, so this also returns "" when the name
        // is not listed.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row(name));
        return holder == null ? "" : text(holder.itemView, id); // "": the list is being filled again
    }

    private static String text(View parent, int id) {
        // The id must name a TextView inside parent; any other view type fails the cast.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int count() {
        return ((RecyclerView) Host.view("recyclerViewTimerDisp")).getAdapter().getItemCount();
    }

    /**
     * Pulls the list down until the condition holds (the controller may apply a frame a moment later), then
     * once more, so the list shows what the server then lists.
     */
    private static boolean refreshUntil(java.util.function.BooleanSupplier condition) throws Exception {
        // Ten seconds of wall-clock time in all; each failed try waits 200 ms before pulling
        // again.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            refresh();
            if (condition.getAsBoolean()) {
                // The second pull makes sure the list shows the server's latest answer; the
                // recheck's result is returned, so a condition that held only for one pull gives
                // false.
                refresh();
                return condition.getAsBoolean();
            }
            Host.run(200);
        }
        // Callers wrap this in assertTrue, so running out of time fails the test.
        return false;
    }

    /** Pulls the list down and waits for the server's reply. */
    private static void refresh() throws Exception {
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout =
                (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) Host.view("timerGroupRefreshID");
        Host.swipe("timerGroupRefreshID");
        // The swipe starts the request; the test fails if the spinner is still showing after 20 s.
        assertTrue(Host.until(() -> !layout.isRefreshing(), 20000));
    }

    private static void ok() throws Exception {
        // Presses the positive button of the most recently shown dialog, so it must follow a step
        // that opened one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    /** In TimerValveDisplay: picks valves (rows of AllValvesDetails) and comes back. */
    private static void pickValves(int... rows) throws Exception {
        Host.click("tvdAddValveImgID");
        for (int r : rows) {
            // Each row number is a position in the valve picker's list, tapped in the given order.
            Host.row("allValvesRecyclerID", r);
        }
        Host.menu("sendIconID");
        assertTrue(Host.current() instanceof TimerValveDisplay);
    }

    /** In TimerValveDisplay: sends the timer and confirms; back on the list. */
    private static void save() throws Exception {
        // Sending from the editor asks for confirmation first, and only the confirmed send returns
        // to the list.
        Host.menu("sendIconID");
        ok();
        assertTrue(Host.until(() -> Host.current() instanceof TimerGroupDisplay, 20000));
    }

    /** From the list: plus, the picker's entry (onTimerSensorTVID, offTimerTVID, backwashTVID). */
    private static void plus(String entry) throws Exception {
        Host.menu("plusIconID");
        Host.click(entry);
    }

    private static void name(String name) throws Exception {
        // The app drops spaces from these names, as later lookups show: "Palm Flow" is listed and
        // stored as "PalmFlow".
        Host.type("timerGroupNameETID", name);
        Host.click("addTimerNameBtnID");
    }

    /** Long-presses the row of that name and taps an action of the sheet. */
    private static void hold(String name, String action) throws Exception {
        int r = row(name);
        // The row must be laid out for row() to find it, so a missing or off-screen name fails
        // here with its own message.
        assertTrue(name + " is not listed", r >= 0);
        Host.hold("recyclerViewTimerDisp", r);
        Host.click(action);
    }

    @Test
    public void theListShowsTheServersTimersOfTheMode() throws Exception {
        openTimers(0, "cyclicModeLLId");
        assertEquals("Cyclic Timer", Host.current().getTitle().toString());
        assertTrue(Host.until(() -> row("Palm Feed") >= 0, 20000));
        assertTrue(rowText("Palm Feed", R.id.runTimeTVID).startsWith("Run Time: "));
        assertEquals("2", rowText("Palm Feed", R.id.valveCountTVID));
        // The tap-plus hint is hidden while the list has rows; it shows once the list is empty.
        assertEquals(View.GONE, Host.view("tapPlusIconTV").getVisibility());
        // the poll (every 10 s, first after 5 s) asks the server again and keeps the list
        int asked = count();
        // Six seconds covers the first poll, so the count after it shows that the poll kept the
        // same rows.
        Host.run(6000);
        assertEquals(asked, count());
        assertTrue(row("Palm Feed") >= 0);
    }

    @Test
    public void onBackwashAndOffTimersAreAdded() throws Exception {
        // This tile's timers sit under mode "2" in the server's reply.
        openTimers(0, "cyclicFlowLLId");
        plus("onTimerSensorTVID");
        name("Palm Flow");
        assertTrue(Host.current() instanceof TimerValveDisplay);
        assertEquals("PalmFlow", Host.current().getTitle().toString());
        pickValves(0);
        // In this mode the value is a flow amount, shown as "Run Flow: 500 Ltr." below rather than
        // as a time.
        Host.type("tvdOnTimeETID", "500");
        save();
        assertTrue(refreshUntil(() -> row("PalmFlow") >= 0 && serverTimer(PALM, "2", "PalmFlow") != null));
        assertEquals("Run Flow: 500 Ltr.", rowText("PalmFlow", R.id.runTimeTVID));
        assertEquals("1-0-0-0-0-0-0-0-0-0", serverTimer(PALM, "2", "PalmFlow").getString("valve_details"));

        plus("backwashTVID");
        assertTrue(Host.current() instanceof TimerValveDisplay);
        pickValves(0); // only the Backwash valve (3) is offered
        Host.type("tvdOnTimeETID", "00:15");
        save();
        assertTrue(refreshUntil(() -> serverHas(PALM, "2", "Backwash", "valve_details", "3-0-0-0-0-0-0-0-0-0")
                && row("Backwash") >= 0));
        assertEquals("Run Time: 00:15", rowText("Backwash", R.id.runTimeTVID));

        plus("offTimerTVID");
        // An OFF timer has no editor: the name field takes the off time, and the server lists it
        // as OFFTimer with that time in on_time.
        Host.type("timerGroupNameETID", "05:40");
        Host.click("addTimerNameBtnID");
        ok();
        assertTrue(refreshUntil(() -> serverHas(PALM, "2", "OFFTimer", "on_time", "05:40") && row("OFFTimer") >= 0));
        assertEquals("OFF Time: 05:40", rowText("OFFTimer", R.id.runTimeTVID));
    }

    @Test
    public void aTimerOpensInTheEditorAndAChangeReachesTheServer() throws Exception {
        // Palm Feed is listed under mode "1" as timer number 1, which the end of this test checks
        // is kept.
        openTimers(0, "cyclicModeLLId");
        assertTrue(Host.until(() -> row("Palm Feed") >= 0, 20000));
        Host.row("recyclerViewTimerDisp", row("Palm Feed"));
        assertTrue(Host.current() instanceof TimerValveDisplay);
        assertEquals("Palm Feed", Host.current().getTitle().toString());
        RecyclerView valves = (RecyclerView) Host.view("tvdValveRecyclerID");
        assertEquals(2, valves.getAdapter().getItemCount());
        assertTrue(((TextView) Host.view("tvdFertigationTVID")).getText().toString().startsWith("Fertigation : 1 Tank(s)"));
        String time = ((TextView) Host.view("tvdOnTimeETID")).getText().toString();
        // Always differs from the current time, whatever earlier runs left: "01:10" becomes
        // "01:00", anything else becomes "01:10".
        String changed = time.equals("01:10") ? "01:00" : "01:10";
        Host.type("tvdOnTimeETID", changed);
        save();
        assertTrue(refreshUntil(() -> serverHas(PALM, "1", "Palm Feed", "on_time", changed)
                && rowText("Palm Feed", R.id.runTimeTVID).equals("Run Time: " + changed)));
        // Editing only the time leaves the timer's tank list and its number as they were.
        assertEquals("04,00,00,00,00", serverTimer(PALM, "1", "Palm Feed").getString("tank_list"));
        assertEquals(1, serverNumber(PALM, "1", "Palm Feed"));
    }

    @Test
    public void oneTimerOrAllOfTheModeAreDeleted() throws Exception {
        openTimers(1, "cyclicFlowLLId");
        plus("offTimerTVID");
        Host.type("timerGroupNameETID", "04:00");
        Host.click("addTimerNameBtnID");
        ok();
        plus("onTimerSensorTVID");
        name("Lake Flow");
        pickValves(1);
        Host.type("tvdOnTimeETID", "250");
        save();
        assertTrue(refreshUntil(() -> row("LakeFlow") >= 0 && row("OFFTimer") >= 0
                && serverTimer(LAKE, "2", "LakeFlow") != null && serverTimer(LAKE, "2", "OFFTimer") != null));

        // Deletes one timer through the long-press sheet; the other timer of the mode must
        // survive.
        hold("OFFTimer", "timerDeleteTVID");
        ok();
        assertTrue(refreshUntil(() -> serverTimer(LAKE, "2", "OFFTimer") == null && row("OFFTimer") < 0));
        assertNotNull(serverTimer(LAKE, "2", "LakeFlow"));

        // The menu's delete removes every timer of the mode, leaving an empty mode object on the
        // server and an empty list.
        Host.menu("deleteIconID");
        ok();
        assertTrue(refreshUntil(() -> server(LAKE, "2").length() == 0 && count() == 0));
        assertEquals(View.VISIBLE, Host.view("tapPlusIconTV").getVisibility());
    }

    @Test
    public void aTimerAndItsFertigationAreDisabledAndEnabled() throws Exception {
        openTimers(0, "cyclicModeLLId");
        assertTrue(Host.until(() -> row("Palm Feed") >= 0, 20000));
        // The first toggle turns the timer off whatever fertigation state it had, so the expected
        // status is "0" and then "1" after re-enabling.
        hold("Palm Feed", "timerEDID");
        ok();
        assertTrue(refreshUntil(() -> serverHas(PALM, "1", "Palm Feed", "timer_status", "0")));
        Host.hold("recyclerViewTimerDisp", row("Palm Feed"));
        assertEquals("Enable Timer", ((TextView) Host.view("timerEDID")).getText().toString());
        Host.click("timerEDID");
        ok();
        assertTrue(refreshUntil(() -> serverHas(PALM, "1", "Palm Feed", "timer_status", "1")));

        // fertigation (the controller allows it: packet 8 field 30 is 1) on the timer's own tank data
        Host.hold("recyclerViewTimerDisp", row("Palm Feed"));
        assertEquals(View.VISIBLE, Host.view("FertigationTvID").getVisibility());
        assertEquals("Enable Fertigation", ((TextView) Host.view("FertigationTvID")).getText().toString());
        Host.click("FertigationTvID");
        ok();
        // Enabling fertigation raises the status to "2" while keeping the timer's own tank list;
        // the second toggle below brings it back to "1", leaving fertigation off.
        assertTrue(refreshUntil(() -> serverHas(PALM, "1", "Palm Feed", "timer_status", "2")));
        assertEquals("04,00,00,00,00", serverTimer(PALM, "1", "Palm Feed").getString("tank_list"));
        hold("Palm Feed", "FertigationTvID");
        ok();
        assertTrue(refreshUntil(() -> serverHas(PALM, "1", "Palm Feed", "timer_status", "1")));
    }

    @Test
    public void aTimerWithFertigationRunsWithItsTanks() throws Exception {
        openTimers(0, "cyclicModeLLId");
        assertTrue(Host.until(() -> row("Palm Feed") >= 0, 20000));
        if (!serverHas(PALM, "1", "Palm Feed", "timer_status", "2")) { // seeded on; another test may turn it off
            hold("Palm Feed", "FertigationTvID");
            ok();
            assertTrue(refreshUntil(() -> serverHas(PALM, "1", "Palm Feed", "timer_status", "2")));
        }
        // Three backs leave the timer list and the settings screens for MotorStatus.
        Host.back();
        Host.back();
        Host.back();
        assertTrue(Host.until(() -> Host.current() instanceof MotorStatus, 20000));
        Host.run(500);
        Host.later(2500); // the motor answers taps 2 s after the screen shows
        MotorStatusTest.startCyclicTimer(); // Palm Feed for 10 minutes, tank K (20 minutes) after a 5 minute pre-mix
        Host.click("fertilizerLLID");
        assertTrue(Host.current() instanceof FertilizerTankDetails);
        android.widget.ListView tanks = (android.widget.ListView) Host.view("fertilizerListViewID");
        assertTrue(Host.until(() -> tanks.getChildCount() > 0, 20000));
        assertEquals("Tank K", text(tanks.getChildAt(0), R.id.tankNameFALTVID));
        // The tank row shows its total as " / 20 Mins", matching the tank time of the cyclic
        // start.
        assertTrue(text(tanks.getChildAt(0), R.id.tankMinsFALTVID).contains(" / 20 Mins"));
        assertEquals("Mode Type : Simultaneous - Bulk",
                ((TextView) Host.view("modeTypeFTDTVID")).getText().toString());
        Host.back();
        // Sends the offMsTvID command after the cyclic start above.
        MotorStatusTest.command("offMsTvID", "0-0");
    }

    @Test
    public void aTimerChangesItsTypeAndKeepsItsNumber() throws Exception {
        // This tile's timers sit under mode "3", which also takes ON and OFF times and week days.
        openTimers(0, "realTimeLLId");
        plus("onTimerSensorTVID");
        name("Palm Dawn");
        pickValves(0, 1);
        Host.type("tvdOnTimeETID", "05:00");
        Host.type("tvdOffTimeETID", "05:30");
        ((android.widget.CheckBox) Host.view("tvdMonCBID")).setChecked(true);
        ((android.widget.CheckBox) Host.view("tvdThuCBID")).setChecked(true);
        save();
        assertTrue(refreshUntil(() -> row("PalmDawn") >= 0 && serverTimer(PALM, "3", "PalmDawn") != null));
        // Kept to check that changing the type reuses the same timer number instead of adding a
        // new one.
        int number = serverNumber(PALM, "3", "PalmDawn");
        assertEquals("1004000", serverTimer(PALM, "3", "PalmDawn").getString("on_days"));

        // Turning the group into a backwash timer opens the editor without asking for a name, and
        // only the backwash valve is offered.
        hold("PalmDawn", "onToBackwashTVID");
        assertTrue(Host.current() instanceof TimerValveDisplay);
        pickValves(0);
        Host.type("tvdOnTimeETID", "06:00");
        Host.type("tvdOffTimeETID", "06:10");
        ((android.widget.CheckBox) Host.view("tvdSunCBID")).setChecked(true);
        save();
        assertTrue(refreshUntil(() -> serverNumber(PALM, "3", "Backwash") == number && row("Backwash") >= 0));
        // The change replaces the old entry, so the former name is gone from the server.
        assertNull(serverTimer(PALM, "3", "PalmDawn"));
        assertEquals("3-0-0-0-0-0-0-0-0-0", serverTimer(PALM, "3", "Backwash").getString("valve_details"));

        // Turning back into an ON group asks for a new name first.
        hold("Backwash", "backwashToOnTVID");
        name("Palm Dusk");
        pickValves(1);
        Host.type("tvdOnTimeETID", "18:00");
        Host.type("tvdOffTimeETID", "18:45");
        ((android.widget.CheckBox) Host.view("tvdSatCBID")).setChecked(true);
        save();
        assertTrue(refreshUntil(() -> serverNumber(PALM, "3", "PalmDusk") == number && row("PalmDusk") >= 0));
        assertTrue(rowText("PalmDusk", R.id.runTimeTVID).contains("ON Time: "));
    }

    @Test
    public void anOnGroupIsRenamed() throws Exception {
        openTimers(1, "cyclicModeLLId");
        plus("onTimerSensorTVID");
        name("Reed Line");
        pickValves(0);
        Host.type("tvdOnTimeETID", "00:30");
        save();
        assertTrue(refreshUntil(() -> row("ReedLine") >= 0 && serverTimer(LAKE, "1", "ReedLine") != null));
        int number = serverNumber(LAKE, "1", "ReedLine");
        // Renaming reuses the same name field and button as adding a group.
        hold("ReedLine", "changeGroupNameTVID");
        name("Reed Cycle");
        assertTrue(refreshUntil(() -> row("ReedCycle") >= 0));
        // A rename keeps the timer's number, and the old name leaves the list.
        assertEquals(number, serverNumber(LAKE, "1", "ReedCycle"));
        assertEquals(-1, row("ReedLine"));
    }

    @Test
    public void theEditorSendsValvesTimeAndFertigation() throws Exception {
        openTimers(0, "cyclicModeLLId");
        plus("onTimerSensorTVID");
        name("Palm Tonic");
        // The editor checks valves before the time: with neither set it asks for a valve, then
        // with valves picked it asks for a time.
        Host.menu("sendIconID");
        assertEquals("Add Valve", Host.toast());
        pickValves(0, 1);
        Host.menu("sendIconID");
        assertEquals("Enter valid time", Host.toast());
        Host.type("tvdOnTimeETID", "01:00");
        assertEquals("Fertigation : Not set", ((TextView) Host.view("tvdFertigationTVID")).getText().toString());
        Host.click("tvdFertigationTVID");
        assertTrue(Host.current() instanceof FertigationTankData);
        // Host.view throws IllegalArgumentException while the tank cell is not yet in the layout;
        // catching it turns that into false so waiting goes on for up to 5 s.
        assertTrue(Host.until(() -> {
            try {
                return Host.view("tankNameFTLTVID") != null;
            } catch (IllegalArgumentException e) {
                return false;
            }
        }, 5000));
        ((View) Host.view("tankNameFTLTVID").getParent()).performClick(); // the tank's cell
        Host.settle();
        Host.type("litresFTDDETID", "20");
        // The tank is set to 20 litres and enabled before submitting, which the editor then shows
        // as one enabled tank.
        Host.click("enableFTDDBtnID");
        Host.click("submitFTDBtnID");
        assertTrue(Host.current() instanceof TimerValveDisplay);
        assertEquals("Fertigation : 1 Tank(s), Enabled",
                ((TextView) Host.view("tvdFertigationTVID")).getText().toString());
        save();
        // A new timer saved with enabled fertigation is stored with status "2".
        assertTrue(refreshUntil(() -> serverHas(PALM, "1", "PalmTonic", "timer_status", "2") && row("PalmTonic") >= 0));
        JSONObject t = serverTimer(PALM, "1", "PalmTonic");
        assertEquals("1-2-0-0-0", t.getString("valve_details"));
        assertEquals("01:00", t.getString("on_time"));
        assertEquals("04,00,00,00,00", t.getString("tank_list"));
    }

    @Test
    public void upToThreeMotorsArePickedForATimer() throws Exception {
        openTimers(1, "cyclicModeLLId");
        plus("onTimerSensorTVID");
        name("Lake Night");
        assertEquals(View.VISIBLE, Host.view("tvdMotorLLID").getVisibility());
        Host.click("tvdAddMotorImgID");
        assertTrue(Host.current() instanceof AllMotorDetails);
        // Rows 0, 1 and 2 are picked, then row 1 is tapped twice more; the assertion below checks
        // that three motors are still picked.
        Host.row("recyclerAllMotorID", 0);
        Host.row("recyclerAllMotorID", 1);
        Host.row("recyclerAllMotorID", 2);
        Host.row("recyclerAllMotorID", 1);
        Host.row("recyclerAllMotorID", 1);
        Host.menu("sendIconID");
        assertTrue(Host.current() instanceof TimerValveDisplay);
        assertEquals(3, ((RecyclerView) Host.view("tvdMotorRecyclerID")).getAdapter().getItemCount());
        pickValves(0, 1);
        Host.type("tvdOnTimeETID", "00:50");
        save();
        // three motors fill the motor field ("012"), and the list still reads the frame kept on the phone
        assertTrue(refreshUntil(() -> serverHas(LAKE, "1", "LakeNight", "motor_status", "012")
                && row("LakeNight") >= 0));
        // Reopening the saved timer shows the same three motors in the editor.
        Host.row("recyclerViewTimerDisp", row("LakeNight"));
        assertTrue(Host.current() instanceof TimerValveDisplay);
        assertEquals(3, ((RecyclerView) Host.view("tvdMotorRecyclerID")).getAdapter().getItemCount());
    }

    @Test
    public void aSensorTimerIsAddedAndTheServersStatusThenShows() throws Exception {
        openTimers(0, "autonomousSensorForSensorLLId"); // mode 8: sensor limits and a run time
        assertEquals("Autonomous Irrigation", Host.current().getTitle().toString());
        Host.menu("plusIconID");
        assertTrue(Host.current() instanceof TimerValveDisplay);
        Host.click("tvdSensorTVID");
        // Opens the sensor list, and tapping a sensor titles the editor with the sensor's name,
        // spaces kept.
        assertTrue(Host.current() instanceof AllSensorDetails);
        assertTrue(Host.until(() -> ((android.widget.ListView) Host.view("sensorListID")).getChildCount() > 0, 20000));
        Host.row("sensorListID", 0);
        assertEquals("Palm Probe", Host.current().getTitle().toString());
        Host.type("tvdLowETID", "30");
        Host.type("tvdOnTimeETID", "00:25");
        pickValves(0);
        save();
        // For this mode the run time is read back from on_days rather than on_time.
        assertTrue(refreshUntil(() -> serverHas(PALM, "8", "Palm Probe", "on_days", "00:25") && row("Palm Probe") >= 0));
        assertEquals(5, serverNumber(PALM, "8", "Palm Probe")); // the sensor's number
        assertEquals("1-0-0-0-0", serverTimer(PALM, "8", "Palm Probe").getString("valve_details"));
        // The low limit is shown zero-padded to three digits: "30" as typed reads "Low:030".
        assertEquals("Low:030", rowText("Palm Probe", R.id.runTimeTVID));
        assertEquals("Run Time:00:25", rowText("Palm Probe", R.id.offTimerSensorTVID));
        // the frame kept on the phone gives way to the server's entry once the server lists it
        hold("Palm Probe", "timerEDID");
        ok();
        assertTrue(refreshUntil(() -> serverHas(PALM, "8", "Palm Probe", "timer_status", "0")));
        // After the toggle the sheet offers to enable, showing the server's status rather than the
        // one kept on the phone.
        Host.hold("recyclerViewTimerDisp", row("Palm Probe"));
        assertEquals("Enable Timer", ((TextView) Host.view("timerEDID")).getText().toString());
    }
}
