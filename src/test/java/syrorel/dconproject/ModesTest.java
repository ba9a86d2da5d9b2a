/*
 * Drives the app's mode-setting screens end to end under Robolectric: a test logs in or opens the
 * settings hub, walks to a unit's settings, and then adds, edits, starts and deletes timer,
 * backwash, fertigation and sensor groups. Each result is checked in up to three places: the
 * screen's own lists and fields, the comma-separated packets the app keeps in JavaBean once the
 * controller answers, and the server's JSON read back over HTTP through get. Most steps wait with
 * Host.until, because lists refresh from polls and packets arrive asynchronously. Host.close runs
 * after every test.
 */
package syrorel.dconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import host.Host;
import syrorel.dconproject.modeSetting.AutoBackwashMode;
import syrorel.dconproject.modeSetting.BackwashMode;
import syrorel.dconproject.modeSetting.FertigationSettings;
import syrorel.dconproject.modeSetting.ManualMode;
import syrorel.dconproject.modeSetting.ModeSetting;
import syrorel.dconproject.modeSetting.TimerGroupDisplay;
import syrorel.dconproject.modeSetting.fertilizer.FertigationCalender;
import syrorel.dconproject.modeSetting.fertilizer.FertigationTankData;
import syrorel.dconproject.modeSetting.fertilizer.FertilizerMode;
import syrorel.dconproject.modeSetting.fertilizer.FertilizerValveDisplay;
import syrorel.dconproject.modeSetting.fertilizer.IrrigationCalender;
import syrorel.dconproject.modeSetting.fertilizer.Preview;

/** The mode-setting jobs, from LoginPage, against the stand-in server and controllers. */
@RunWith(RobolectricTestRunner.class)
public class ModesTest {
    @After
    public void closeScreens() {
        // Runs after every test, so screens opened by one test are not left on top for the next
        // one.
        Host.close();
    }

    /** A user of these tests only: DC1010 Delta Farm (fertilizer, flow meter, a Backwash valve) and DC1011 Twin Wells. */
    private static final String USER = "9000000010";
    /**
     * These serials are compared with JavaBean.getUnitId and with the second field of the live
     * packet, which carries the serial behind a "0-" prefix.
     */
    private static final String DELTA_FARM = "DC1010", TWIN_WELLS = "DC1011";

    // ---------------------------------------------------------------- helpers

    /** Logs in, opens the unit's MotorStatus (the master motor of a multi-motor unit) and then AllSettings. */
    private static void settings(String unit) throws Exception {
        LoginFlowTest.logIn(USER);
        RecyclerView units = (RecyclerView) Host.view("dashboardRecyclerId");
        // The loop below taps dashboard rows by position, so it first waits up to 20 s for the
        // adapter to hold exactly the two units of this user.
        assertTrue(Host.until(() -> units.getAdapter() != null && units.getAdapter().getItemCount() == 2, 20000));
        // The loop has no upper bound: it tries rows 0, 1, … in order and ends only when the
        // opened MotorStatus belongs to the wanted unit, or when a step inside fails.
        for (int row = 0; ; row++) {
            Host.row("dashboardRecyclerId", row);
            // A multi-motor unit first lands on MultiMotorDashboard, so its master motor is tapped
            // to reach MotorStatus.
            if (Host.current() instanceof MultiMotorDashboard) {
                Host.click("masterMotorImgID");
            }
            assertTrue(Host.until(() -> Host.current() instanceof MotorStatus, 20000));
            if (unit.equals(JavaBean.getUnitId())) {
                break;
            }
            // Backs out one screen at a time until the Dashboard is on top again, whether one or
            // two screens were opened, before the next row is tried.
            while (!(Host.current() instanceof Dashboard)) {
                Host.back();
            }
        }
        // More than 35 fields are required because the tests index field 35 of the live packet.
        // Field 1 must name this unit, so that a packet left by a unit opened earlier is not
        // taken.
        assertTrue(Host.until(() -> live().length > 35 && live()[1].equals("0-" + unit), 20000));
        MotorStatusTest.ready();
        Host.menu("main_page_setting");
        assertTrue(Host.current() instanceof AllSettings);
    }

    private static void modes(String unit) throws Exception {
        settings(unit);
        Host.click("modeSettingsASLLID");
        assertTrue(Host.current() instanceof ModeSetting);
    }

    /**
     * A null packet gives an empty array, so a length check inside a wait returns false instead of
     * throwing.
     */
    private static String[] live() {
        String p = JavaBean.getLivePacket();
        return p == null ? new String[0] : p.split(",");
    }

    private static String eighth(int field) {
        // String.valueOf turns a null packet into the text "null", which splits into a single
        // field. Any field index past the end then yields "", so a wait such as
        // eighth(26).equals("35") keeps polling instead of failing.
        String[] f = String.valueOf(JavaBean.getEighthPacket()).split(",");
        return f.length > field ? f[field] : "";
    }

    private static void ok() throws Exception {
        // Clicks the positive button of the most recent AlertDialog and lets the main looper
        // settle, so a confirm dialog must already be showing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    private static String text(String id) {
        return ((TextView) Host.view(id)).getText().toString();
    }

    private static String day(int fromToday) {
        // Calendar.add rolls the month and year over, so the last day of a month plus one gives
        // the first day of the next. The US locale keeps the digits ASCII, which matches the
        // yyyy-MM-dd strings the server returns.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    private static String get(String query) throws Exception {
        URL url = new URL("http://" + System.getProperty("dcon.outsideHost", "127.0.0.1") + "/http.php?" + query);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // HttpURLConnection.getInputStream throws an IOException for an error status, so a failing
        // request surfaces as an exception rather than as an error body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The server's fertigation group of that name (ferti get), or null. */
    private static JSONObject group(String name) {
        // Only the first group whose name matches exactly is returned. Every failure is rethrown
        // unchecked, which lets this method be called inside the Host.until lambdas.
        try {
            JSONArray data = new JSONObject(get("action=ferti&type=get&serial_no=DC1010")).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                if (data.getJSONObject(i).getString("group_name").equals(name)) {
                    return data.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Row texts of a list as the person sees them: each row's group name, from rows built now. */
    private static String rows(String listId) {
        // Each row is built fresh through rowView instead of read from the list's laid-out
        // children, so rows scrolled off screen are included too. Every name is followed by ';';
        // for example, two groups give "Keep me;all zones;".
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < count(listId); i++) {
            b.append(((TextView) rowView(listId, i).findViewById(R.id.groupNameTVID)).getText()).append(";");
        }
        return b.toString();
    }

    private static int count(String listId) {
        // Covers both list kinds the screens use. Any other view type fails with a
        // ClassCastException.
        View list = Host.view(listId);
        return list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount()
                : ((ListView) list).getAdapter().getCount();
    }

    /**
     * Creates and binds a new holder for position i, so the row's texts exist even when the
     * RecyclerView has not laid that position out. For a ListView, getView is called with no
     * recycled view.
     */
    @SuppressWarnings("unchecked")
    private static View rowView(String listId, int i) {
        View list = Host.view(listId);
        if (list instanceof RecyclerView) {
            RecyclerView.Adapter<RecyclerView.ViewHolder> a = ((RecyclerView) list).getAdapter();
            RecyclerView.ViewHolder holder = a.createViewHolder((RecyclerView) list, a.getItemViewType(i));
            a.bindViewHolder(holder, i);
            return holder.itemView;
        }
        return ((ListView) list).getAdapter().getView(i, null, (ListView) list);
    }

    private static String allText(View v) {
        // Walks the tree depth first, and each TextView's text is followed by a newline. Button
        // and EditText are TextView subclasses, so they count as leaves too. This lets a caller
        // find lines such as "Run Time : 00:55" anywhere in a row.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                b.append(allText(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** Whether the list shows a row of that name (false while the screen swaps its data). */
    private static boolean shows(String listId, String name) {
        // count can disagree with the adapter's data while the screen swaps it mid-refresh. The
        // resulting IndexOutOfBoundsException is read as false, so Host.until just tries again.
        try {
            return rows(listId).contains(name + ";");
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    /** Whether the list no longer shows a row of that name (false while the screen swaps its data). */
    private static boolean gone(String listId, String name) {
        // Kept separate from !shows, because a list caught mid-swap must also count as false here.
        // Otherwise a half-refreshed list could be taken as proof that the row is gone.
        try {
            return !rows(listId).contains(name + ";");
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    private static int rowOf(String listId, String name) {
        // String.split drops trailing empty strings, so the index in this array matches the row
        // position. The first exact match wins, and a missing name fails with the current row list
        // in the message.
        String[] names = rows(listId).split(";");
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not in " + rows(listId));
    }

    /** From FertilizerMode: a new group with valve 1, start 06:30, run 00:40 and one irrigation day (tomorrow). */
    private static void addSimpleGroup(String name) throws Exception {
        Host.menu("plusIconID");
        Host.type("timerGroupNameETID", name);
        Host.click("addTimerNameBtnID");
        assertTrue(Host.current() instanceof FertilizerValveDisplay);
        // The valve must be picked before the times are typed; pickValve returns to
        // FertilizerValveDisplay through its send menu.
        pickValve(0);
        Host.type("startTimeFVDETID", "06:30");
        Host.type("runTimeFVDETID", "00:40");
        Host.click("datesFVDBtnID");
        Host.pickDate("calendar_view", day(1));
        Host.click("saveCalenderBtn");
        // Send opens a confirm dialog, and only the confirmed send returns to FertilizerMode. The
        // list is then polled until the new name appears in it.
        Host.menu("sendIconID");
        ok();
        assertTrue(Host.until(() -> Host.current() instanceof FertilizerMode, 20000));
        assertTrue(Host.until(() -> shows("fertilizerListViewFMID", name), 20000));
    }

    private static void pickValve(int row) throws Exception {
        // Opens the valve picker, taps the given row, and confirms the choice with the send menu.
        Host.click("addValveFVDImgID");
        Host.row("allValvesRecyclerID", row);
        Host.menu("sendIconID");
    }

    /** FertigationTankData: the first tank with the given litres, then Submit. */
    private static void tankMix(String litres) throws Exception {
        Host.click("tankFVDBtnID");
        assertTrue(Host.current() instanceof FertigationTankData);
        // Tapping the tank name selects the first tank, so that the litres and the enable button
        // apply to it before Submit.
        Host.tap("tankNameFTLTVID");
        Host.type("litresFTDDETID", litres);
        Host.click("enableFTDDBtnID");
        Host.click("submitFTDBtnID");
        assertTrue(Host.current() instanceof FertilizerValveDisplay);
    }

    /** From FertilizerMode: a new sensor-based group of that name with valve 1, run 00:30 and tomorrow. */
    private static void newSensorGroup(String name) throws Exception {
        Host.menu("plusIconID");
        ok(); // Sensor Based
        // No start time is typed here. saveSensorGroup later types the low value into the
        // start-time field.
        Host.type("timerGroupNameETID", name);
        Host.click("addTimerNameBtnID");
        assertTrue(Host.current() instanceof FertilizerValveDisplay);
        pickValve(0);
        Host.type("runTimeFVDETID", "00:30");
        Host.click("datesFVDBtnID");
        Host.pickDate("calendar_view", day(1));
        Host.click("saveCalenderBtn");
    }

    /** Opens AllSensorDetails (mode 4) and taps sensor row N once the sensors and the ones in use came. */
    private static void pickSensor(int row) throws Exception {
        Host.click("sensorFVDTVID");
        assertTrue(Host.current() instanceof AllSensorDetails);
        ListView list = (ListView) Host.view("sensorListID");
        // Waits until the list shows both sensors and the screen's sensorferti field, read by
        // reflection, is set. Only then can a tap on a sensor already in use be refused.
        assertTrue(Host.until(() -> list.getChildCount() == 2
                && ReflectionHelpers.getField(Host.current(), "sensorferti") != null, 20000));
        Host.row("sensorListID", row);
    }

    /** FertilizerValveDisplay: the low value, saved; FertilizerMode then lists the group with it. */
    private static void saveSensorGroup(String name, String low) throws Exception {
        // For a sensor group the start-time field carries the low value, and the list prints it
        // behind a 0. For example, "150" appears in the row as "Low Value : 0150".
        Host.type("startTimeFVDETID", low);
        Host.menu("sendIconID");
        ok();
        assertTrue(Host.until(() -> Host.current() instanceof FertilizerMode && shows("fertilizerListViewFMID", name)
                && allText(rowView("fertilizerListViewFMID", rowOf("fertilizerListViewFMID", name)))
                .contains("Low Value : 0" + low), 20000));
    }

    /**
     * From BackwashMode: a new group of that name on the unit's first valve offered (its Backwash valve) for that
     * time, saved, then opened from the list and started.
     */
    static void startNewBackwashGroup(String name, String runTime) throws Exception {
        Host.menu("plusIconID");
        Host.type("timerGroupNameETID", name);
        Host.click("addTimerNameBtnID");
        assertTrue(Host.current() instanceof ManualMode);
        // Backwash groups take a run time only, so the flow option must stay hidden.
        assertFalse(Host.view("flowBtnID").isShown()); // time only
        Host.click("addIconID");
        // Row 0 is the first valve offered, which on this unit is its Backwash valve.
        Host.row("allValvesRecyclerID", 0);
        Host.menu("sendIconID");
        Host.type("setRunTimeID", runTime);
        Host.menu("saveItemID");
        // Saving goes straight back to BackwashMode without a dialog, and the list is polled until
        // the new name appears.
        assertTrue(Host.until(() -> Host.current() instanceof BackwashMode
                && rows("backwashRecyclerViewID").contains(name + ";"), 10000));
        Host.row("backwashRecyclerViewID", rowOf("backwashRecyclerViewID", name));
        // Opening the saved group must show the same run time, which proves it was stored before
        // it is sent and confirmed, which starts it.
        assertEquals(runTime, text("setRunTimeID"));
        Host.menu("sendIconID");
        ok();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void aSensorBasedGroupTakesASensorNoOtherGroupUses() throws Exception {
        SettingsHubTest.openHub(0); // DC1006, sensor nodes Vine Probe (001) and Nursery Probe (002)
        // Both the unit's eighth packet and the watermark flag must arrive before the mode
        // settings are opened; the wait polls for up to 20 s.
        assertTrue(Host.until(() -> String.valueOf(JavaBean.getEighthPacket()).contains(",0-DC1006,8-")
                && JavaBean.getIsWatermarkEnabled().equals("1"), 20000));
        Host.click("modeSettingsASLLID");
        Host.click("fertilizerModeLLId");
        newSensorGroup("Probe Feed");
        pickSensor(0);
        assertEquals("Vine Probe (001)", text("sensorFVDTVID"));
        saveSensorGroup("Probe Feed", "150");
        newSensorGroup("Nursery Feed");
        pickSensor(0);
        // Tapping the sensor already held by "Probe Feed" is refused with this toast and leaves
        // the sensor list on screen, so row 1 can be tapped next.
        assertEquals("Already used this sensor.Please select any other sensor", Host.toast());
        Host.row("sensorListID", 1);
        assertEquals("Nursery Probe (002)", text("sensorFVDTVID"));
        saveSensorGroup("Nursery Feed", "200");
        Host.row("fertilizerListViewFMID", rowOf("fertilizerListViewFMID", "Probe Feed"));
        assertEquals("Vine Probe (001)", text("sensorFVDTVID")); // saved with the group
        // While "Probe Feed" is edited, its own sensor can be picked again without the in-use
        // toast.
        pickSensor(0); // its own sensor
        assertEquals("Vine Probe (001)", text("sensorFVDTVID"));
        saveSensorGroup("Probe Feed", "180");
        for (String name : new String[]{"Probe Feed", "Nursery Feed"}) {
            // A long press and a confirm delete one group. Each deletion is awaited in the list
            // before the next group is pressed.
            Host.hold("fertilizerListViewFMID", rowOf("fertilizerListViewFMID", name));
            ok();
            assertTrue(Host.until(() -> gone("fertilizerListViewFMID", name), 10000));
        }
    }

    @Test
    public void modeSettingPicksTheTimerModeAndOpensTheOtherScreens() throws Exception {
        modes(DELTA_FARM);
        Host.click("cyclicModeLLId");
        assertTrue(Host.current() instanceof TimerGroupDisplay);
        // Cyclic mode stores modeType "1" in the LoginFile preferences, and real-time mode below
        // stores "3".
        assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("LoginFile",
                Context.MODE_PRIVATE).getString("modeType", ""));
        Host.back();
        Host.click("realTimeLLId");
        assertTrue(Host.current() instanceof TimerGroupDisplay);
        assertEquals("3", RuntimeEnvironment.getApplication().getSharedPreferences("LoginFile",
                Context.MODE_PRIVATE).getString("modeType", ""));
        Host.back();
        Host.click("backwashModeLLId");
        assertTrue(Host.current() instanceof BackwashMode);
        Host.back();
        Host.click("autobackwashModeLLId");
        assertTrue(Host.current() instanceof AutoBackwashMode);
        Host.back();
        Host.click("autonomousSensorLLId");
        assertTrue(Host.current() instanceof AutonomousSensor);
        // The fromClass extra tells AutonomousSensor which screen opened it.
        assertEquals("ModeSetting", Host.current().getIntent().getStringExtra("fromClass"));
        Host.back();
        Host.click("fertilizerModeLLId");
        assertTrue(Host.current() instanceof FertilizerMode);
    }

    @Test
    public void manualModeRunsChosenValvesByFlowOnAChosenMotor() throws Exception {
        modes(TWIN_WELLS);
        Host.click("manualModeLLId");
        assertTrue(Host.current() instanceof ManualMode);
        Host.click("addMotorID");
        // Row 1 is the second motor of this two-well unit.
        Host.row("recyclerAllMotorID", 1);
        Host.menu("sendIconID");
        Host.click("addIconID");
        Host.row("allValvesRecyclerID", 1); // Twin West
        Host.menu("sendIconID");
        Host.click("flowBtnID");
        Host.type("setRunTimeID", "500");
        Host.menu("sendIconID");
        ok();
        // On failure the message shows the last toast, the current screen and the unit's
        // communication state.
        assertTrue(Host.toast() + " " + Host.current() + " " + JavaBean.getUnitCommunication(),
                Host.current() instanceof ModeSetting);
        // Waits for the controller's report back in fields 9 and 35 of the live packet.
        assertTrue(Host.until(() -> live()[9].equals("3-2") && live()[35].startsWith("2-0"), 20000));
        Host.back();
        Host.click("modeSettingsASLLID"); // the running mode shows when ModeSetting opens
        ImageView manual = (ImageView) Host.view("manualModeImageId");
        // Each getDrawable call returns its own Drawable instance, so the test compares constant
        // states to check which image is set.
        assertEquals(Host.current().getDrawable(R.drawable.green_enabled).getConstantState(),
                manual.getDrawable().getConstantState());
    }

    @Test
    public void aBackwashGroupIsSavedAndStarted() throws Exception {
        modes(DELTA_FARM);
        Host.click("backwashModeLLId");
        startNewBackwashGroup("Sand filter", "00:20"); // on the Backwash valve, 4 Screen Filter
        // MotorStatusTest.returnsWith waits for the live packet's fields 9 and 35 to match these
        // values.
        MotorStatusTest.returnsWith(MotorStatus.class, () -> live()[9].equals("4-0") && live()[35].startsWith("4-0"));
    }

    @Test
    public void backwashGroupsAreListedOpenedAndDeleted() throws Exception {
        modes(DELTA_FARM);
        Host.click("backwashModeLLId");
        // Both groups share valve 0 and a 00:10 run time; they differ only by name.
        for (String name : new String[]{"Disc A", "Disc B"}) {
            Host.menu("plusIconID");
            Host.type("timerGroupNameETID", name);
            Host.click("addTimerNameBtnID");
            Host.click("addIconID");
            Host.row("allValvesRecyclerID", 0);
            Host.menu("sendIconID");
            Host.type("setRunTimeID", "00:10");
            Host.menu("saveItemID");
            assertTrue(Host.until(() -> Host.current() instanceof BackwashMode
                    && rows("backwashRecyclerViewID").contains(name + ";"), 10000));
        }
        Host.row("backwashRecyclerViewID", rowOf("backwashRecyclerViewID", "Disc B"));
        // Opening a group from the list sets the screen's title to the group's name.
        assertEquals("Disc B", Host.current().getTitle().toString());
        assertEquals("00:10", text("setRunTimeID"));
        Host.back();
        // A long press deletes only "Disc A"; the wait checks that "Disc B" stays in the list.
        Host.hold("backwashRecyclerViewID", rowOf("backwashRecyclerViewID", "Disc A"));
        ok();
        assertTrue(Host.until(() -> !rows("backwashRecyclerViewID").contains("Disc A;")
                && rows("backwashRecyclerViewID").contains("Disc B;"), 10000));
        // The delete menu removes all remaining groups, after which the screen shows its
        // add-filter prompt instead of the list.
        Host.menu("deleteIconID");
        ok();
        assertTrue(Host.until(() -> Host.view("addFilterTvId").isShown(), 20000));
        // The server's answer then carries no filter data, only the echoed action.
        assertEquals("{\"action\":\"get_filter\"}", get("action=dcon_backwash_filter&method=get_filter&serial_no=DC1010"));
    }

    @Test
    public void autoBackwashSettingsAreSetAndCleared() throws Exception {
        modes(DELTA_FARM);
        Host.click("autobackwashModeLLId");
        Host.click("pressureETID");
        // Wheels 3 and 5 give a pressure of 3.5. The controller reports it in field 26 of the
        // eighth packet as "35", without the decimal point, and the reopened screen shows "3.5"
        // again.
        Host.pick("numberPickerMSID", 3);
        Host.pick("numberPickerDecimalMSID", 5);
        Host.click("numberPickerSendBtnID");
        Host.click("enablePressureBtnID");
        ok();
        assertTrue(Host.until(() -> eighth(26).equals("35"), 20000));
        // Each confirmed change leaves ModeSetting on top, so the mode row is tapped again to
        // reopen the screen and read the values back.
        Host.click("autobackwashModeLLId");
        assertEquals("3.5", text("pressureETID"));
        Host.click("valve1ETID");
        Host.row("barList", 0); // 4-Screen Filter
        Host.type("time1ETID", "");
        // With the time field empty the enable button only shows a toast, so no dialog is open to
        // confirm.
        Host.click("enableValve1BtnID"); // without a time nothing is asked or sent
        assertEquals("Please enter valves and time", Host.toast());
        Host.type("time1ETID", "12");
        Host.click("enableValve1BtnID");
        ok();
        // Field 27 starts with the chosen valve 4 and ends its first part with the typed time 12.
        assertTrue(Host.until(() -> eighth(27).startsWith("4!0!12-"), 20000));
        Host.click("autobackwashModeLLId");
        assertEquals("4", text("valve1ETID"));
        assertEquals("12", text("time1ETID"));
        Host.type("backETID", "30");
        Host.click("delayBtnID");
        ok();
        assertTrue(Host.until(() -> eighth(28).equals("30"), 20000));
        Host.click("autobackwashModeLLId");
        assertEquals("30", text("backETID"));
        Host.click("deletePressureBtnID");
        ok();
        // Deleting the pressure setting brings field 26 back to "00", which the screen shows as
        // "0.0".
        assertTrue(Host.until(() -> eighth(26).equals("00"), 20000));
        Host.click("autobackwashModeLLId");
        Host.click("deleteValve1BtnID");
        ok();
        assertTrue(Host.until(() -> eighth(27).startsWith("0!0!0-"), 20000));
        Host.click("autobackwashModeLLId");
        assertEquals("0.0", text("pressureETID"));
        assertEquals("0", text("valve1ETID"));
    }

    @Test
    public void fertigationSettingsAreSentAndShownAgain() throws Exception {
        settings(DELTA_FARM);
        Host.click("fertSettingASLLID");
        assertTrue(Host.current() instanceof FertigationSettings);
        // The agitator tab shows its on-time field, and the sequential tab below hides that field
        // again.
        Host.click("agitatorTxtTVID");
        assertTrue(Host.view("AgiOnTimeETID").isShown());
        Host.click("AgiOnTimeETID");
        Host.pick("numberPickerMSID", 7);
        Host.click("numberPickerSendBtnID");
        Host.click("sendAgitatorTimeBtnID");
        ok();
        // Field 16 of the eighth packet carries the agitator time picked on the wheel.
        assertTrue(Host.until(() -> eighth(16).equals("7"), 20000));
        Host.click("sequentialTxtTVID");
        assertFalse(Host.view("AgiOnTimeETID").isShown());
        Host.type("sequentialTimeETId", "9");
        Host.click("sendSeqTimeBtnID");
        ok();
        assertTrue(Host.until(() -> eighth(17).equals("9"), 20000));
        Host.type("preMixTimeETID", "6");
        Host.type("postMixTimeETID", "4");
        Host.click("sendPrePostMixTimeBtnID");
        ok();
        // Pre- and post-mix times are checked in the server's ferti_settings row rather than in a
        // packet. A failed request counts as not yet, so the wait keeps polling.
        assertTrue(Host.until(() -> {
            try {
                return get("action=query_frame&type=select&table=ferti_settings&columns=*&condition=serial_no='DC1010'")
                        .contains("\"pre_mix\":6,\"post_mix\":4");
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // The pH switch state is read before the tap, so that field 18 can be expected to flip:
        // "0" if pH was on, "1" if it was off.
        boolean ph = ((CompoundButton) Host.view("phSWID")).isChecked();
        Host.click("phSWID");
        ok();
        assertTrue(Host.until(() -> eighth(18).equals(ph ? "0" : "1"), 20000));
        if (((CompoundButton) Host.view("ecSWID")).isChecked()) { // EC off first
            Host.click("ecSWID");
            ok();
            assertTrue(Host.until(() -> eighth(19).startsWith("0"), 20000));
            // The EC control row is hidden while EC is off, and it must be hidden before EC is
            // switched on below.
            assertTrue(Host.until(() -> !Host.view("ecControlSWID").isShown(), 20000));
        }
        assertFalse(Host.view("ecControlSWID").isShown());
        Host.click("ecSWID");
        ok();
        assertTrue(Host.until(() -> eighth(19).startsWith("1-"), 20000));
        // the screen's 10-second refresh shows the EC control row
        assertTrue(Host.until(() -> Host.view("ecControlSWID").isShown(), 20000));
        Host.back();
        // Waits for JavaBean's pre/post mix response to hold the new value before AllSettings
        // reopens the screen.
        assertTrue(Host.until(() -> String.valueOf(JavaBean.getPrePostMixResponse()).contains("\"pre_mix\":6"), 20000));
        Host.click("fertSettingASLLID"); // opened again, it shows what the controller and the server now hold
        assertEquals("7", text("AgiOnTimeETID"));
        assertEquals("9", text("sequentialTimeETId"));
        assertEquals("6", text("preMixTimeETID"));
        assertEquals("4", text("postMixTimeETID"));
        // The pH switch must come back in the opposite state to the one read before it was tapped.
        assertEquals(!ph, ((CompoundButton) Host.view("phSWID")).isChecked());
    }

    @Test
    public void fertilizerModeListsAddsEditsAndDeletesGroups() throws Exception {
        modes(DELTA_FARM);
        Host.click("fertilizerModeLLId");
        assertTrue(Host.current() instanceof FertilizerMode);
        addSimpleGroup("Feed North");
        // The server's first irrigation timer number for the group must equal the number the app
        // stored as lasttimernumber1.
        int timerNo = group("Feed North").getJSONArray("irri_timer_no").getInt(0);
        assertEquals(timerNo, RuntimeEnvironment.getApplication().getSharedPreferences("Mylasttimerno",
                Context.MODE_PRIVATE).getInt("lasttimernumber1", -1));
        Host.row("fertilizerListViewFMID", rowOf("fertilizerListViewFMID", "Feed North"));
        assertEquals("00:40", text("runTimeFVDETID"));
        Host.type("runTimeFVDETID", "00:55");
        Host.menu("sendIconID");
        ok();
        assertTrue(Host.until(() -> Host.current() instanceof FertilizerMode, 20000));
        assertTrue(Host.until(() -> allText(rowView("fertilizerListViewFMID", rowOf("fertilizerListViewFMID",
                "Feed North"))).contains("Run Time : 00:55"), 10000));
        // Editing the run time must keep the same timer number on the server.
        assertEquals(timerNo, group("Feed North").getJSONArray("irri_timer_no").getInt(0));
        Host.hold("fertilizerListViewFMID", rowOf("fertilizerListViewFMID", "Feed North"));
        ok();
        // The deleted group must be gone from the list and also from the server's group data.
        assertTrue(Host.until(() -> !shows("fertilizerListViewFMID", "Feed North")
                && group("Feed North") == null, 10000));
        addSimpleGroup("Feed South");
        // The delete menu removes every group, so the list empties and the server returns an empty
        // data array.
        Host.menu("deleteIconID");
        ok();
        assertTrue(Host.until(() -> Host.view("fertiNoDataTVID").isShown(), 20000)); // the list polls every 10 s
        assertEquals(0, new JSONObject(get("action=ferti&type=get&serial_no=DC1010")).getJSONArray("data").length());
    }

    @Test
    public void deletingAGroupNamedAllDeletesOnlyThatGroup() throws Exception {
        modes(DELTA_FARM);
        Host.click("fertilizerModeLLId");
        addSimpleGroup("Keep me");
        // A group named "all zones" must be deleted like any other group, and never be taken as an
        // order to delete all groups.
        addSimpleGroup("all zones");
        Host.hold("fertilizerListViewFMID", rowOf("fertilizerListViewFMID", "all zones"));
        ok();
        assertTrue(Host.until(() -> shows("fertilizerListViewFMID", "Keep me")
                && !shows("fertilizerListViewFMID", "all zones"), 10000));
        Host.run(11000); // a delete-all would show at the next poll
        assertTrue(rows("fertilizerListViewFMID").contains("Keep me;"));
        // The kept group must still exist on the server as well as in the list.
        assertTrue(group("Keep me") != null);
    }

    @Test
    public void aFertigationGroupIsBuiltWithDaysAndTanksAndSaved() throws Exception {
        modes(DELTA_FARM);
        Host.click("fertilizerModeLLId");
        Host.menu("plusIconID");
        Host.type("timerGroupNameETID", "Tomato feed");
        Host.click("addTimerNameBtnID");
        pickValve(0);
        Host.type("startTimeFVDETID", "07:15");
        Host.type("runTimeFVDETID", "00:40");
        Host.click("datesFVDBtnID");
        Host.pickDate("calendar_view", day(1));
        // Days 1 and 2 are marked for irrigation, and then day 2 is marked again on the
        // fertigation calendar.
        Host.pickDate("calendar_view", day(2));
        Host.menu("fertigationCalenderMenu");
        assertTrue(Host.current() instanceof FertigationCalender);
        Host.pickDate("calendar_view2", day(2));
        Host.click("saveCalenderFertiBtnID");
        assertTrue(Host.current() instanceof FertilizerValveDisplay);
        tankMix("100");
        Host.menu("sendIconID");
        ok();
        assertTrue(Host.until(() -> Host.current() instanceof FertilizerMode
                && shows("fertilizerListViewFMID", "Tomato feed"), 10000));
        JSONObject g = group("Tomato feed");
        // irri_date holds only day 1. Day 2, marked for fertigation, is expected in ferti_date
        // instead.
        assertEquals(day(1), g.getString("irri_date"));
        assertEquals(day(2), g.getString("ferti_date"));
        // The server stores the start time with a space for the colon (07:15 as "07 15"). Ten
        // three-digit valve slots carry valve 1 in the first, and five two-digit slots carry the
        // tank numbers.
        assertEquals("07 15", g.getString("start_time"));
        assertEquals("001,000,000,000,000,000,000,000,000,000", g.getString("valve_detail"));
        assertEquals("03,00,00,00,00", g.getString("tank_no"));
        assertEquals(1, g.getJSONArray("ferti_timer_no").length());
    }

    @Test
    public void theTankMixGoesWithAManualFertigationRun() throws Exception {
        modes(DELTA_FARM);
        Host.click("manualModeLLId");
        // On this unit the manual mode row opens the fertigation valve screen instead of
        // ManualMode.
        assertTrue(Host.current() instanceof FertilizerValveDisplay);
        assertEquals("Manual Fertigation", Host.current().getTitle().toString());
        pickValve(1); // Lily Bed
        Host.type("runTimeFVDETID", "00:30");
        tankMix("50");
        // One tank with litres entered and enabled gives "Tanks : 1" in the summary, followed by
        // the pre-mix line.
        assertTrue(text("tankFVDTVID").startsWith("Tanks : 1\nPreMix : "));
        Host.menu("sendIconID");
        ok();
        // Waits for the controller to report the run in fields 9 and 35 of the live packet.
        assertTrue(Host.toast() + " " + Host.current() + " " + JavaBean.getUnitCommunication(),
                Host.until(() -> live()[9].equals("3-4") && live()[35].startsWith("2-0"), 20000));
    }

    @Test
    public void theCalendarsMarkIrrigationAndFertigationDays() throws Exception {
        modes(DELTA_FARM);
        Host.click("fertilizerModeLLId");
        Host.menu("plusIconID");
        Host.type("timerGroupNameETID", "Days only");
        Host.click("addTimerNameBtnID");
        Host.click("datesFVDBtnID");
        assertTrue(Host.current() instanceof IrrigationCalender);
        Host.pickDate("calendar_view", day(1));
        Host.pickDate("calendar_view", day(2));
        Host.pickDate("calendar_view", day(3));
        Host.pickDate("calendar_view", day(3)); // a second tap takes the day off again
        Host.menu("fertigationCalenderMenu");
        Host.pickDate("calendar_view2", day(2));
        Host.click("saveCalenderFertiBtnID");
        // Irrigation days end as {1, 2} after the double tap on day 3. The assertion expects the
        // fertigation day 2 to no longer count among them, leaving 1 irrigation day and 1
        // fertigation day.
        assertEquals("Irrigation Days : 1\nFertigation Days : 1", text("datesFVDTVID"));
    }

    @Test
    public void thePreviewSummarisesTheGroup() throws Exception {
        modes(DELTA_FARM);
        Host.click("fertilizerModeLLId");
        Host.menu("plusIconID");
        Host.type("timerGroupNameETID", "Preview me");
        Host.click("addTimerNameBtnID");
        pickValve(0);
        Host.type("startTimeFVDETID", "05:45");
        Host.type("runTimeFVDETID", "00:25");
        Host.click("datesFVDBtnID");
        Host.pickDate("calendar_view", day(1));
        Host.click("saveCalenderBtn");
        Host.click("previewFVDBtnID");
        assertTrue(Host.current() instanceof Preview);
        assertEquals("Preview me", text("groupNamePreviewTVID"));
        assertTrue(text("startTimePrevTVID").contains("05:45"));
        assertTrue(text("runTimePrevTVID").contains("00:25"));
        assertTrue(text("valveNumberPrevTVID").contains("Rose Bed"));
        String d = day(1);
        // The preview shows dates as dd-MM-yyyy, so the yyyy-MM-dd string is rebuilt from
        // characters 8–9 for the day, 5–6 for the month and 0–3 for the year.
        assertTrue(text("irrigationDatePrevTVID").contains(d.substring(8) + "-" + d.substring(5, 7) + "-"
                + d.substring(0, 4)));
    }
}
