/*
 * Drives the app through Robolectric from login to the settings hub of one of the user's two
 * dashboard units. From there it checks which hub rows are visible and exercises the
 * level-controller, sensor-node, TAFE-sensor, autonomous-sensor, time-sync and debug screens.
 * Every test starts with openHub, which types the mobile number and the OTP read from the outside
 * host, picks a unit row, gets MotorStatus ready and opens AllSettings from its menu. Results are
 * checked on the views, on the packets kept in JavaBean, and on the commands the controller host
 * logged for the unit, which commandsOf reads over HTTP.
 */
package syrorel.dconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import host.Host;
import host.Outside;

/**
 * The settings hub (AllSettings) and its sensor and level-controller screens, from the login, against the
 * stand-ins. User 9000000021 (level 21) has DC1006 "Sensor Garden" (watermark nodes, autonomous sensors) and
 * DC1007 "Tafe Plot" (TAFE sensors).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {
    /**
     * Runs after every test, passing or failing, so the next test's openHub starts from its own
     * LoginPage launch.
     */
    @After
    public void closeScreens() {
        Host.close();
    }

    /**
     * The mobile number typed at login; the OTP lookup in openHub is keyed by it too, so the two
     * must change together.
     */
    static final String USER = "9000000021";

    /** Logs in and opens the hub of dashboard unit n (0 = DC1006, 1 = DC1007) from MotorStatus's menu. */
    static void openHub(int unit) throws Exception {
        // as LoginFlowTest.logIn, but waiting for this login's own SMS (an earlier test's OTP is refused)
        int sent = Outside.smsCount();
        Host.launch(LoginPage.class);
        Host.type("userMobileNumETId", USER);
        Host.click("nextBtnId");
        // The waits here take milliseconds, as the 8000 that deleteNode's comment calls 8 s shows.
        assertTrue(Host.until(() -> Host.current() instanceof VerifyOTP, 20000));
        Host.type("otp_view", Outside.otp(USER, sent));
        assertTrue(Host.until(() -> Host.current() instanceof Dashboard, 20000));
        RecyclerView units = (RecyclerView) Host.view("dashboardRecyclerId");
        // Both units must be listed before a row is picked, because openHub's unit index is used
        // as the adapter position and a partly loaded list could open the wrong unit or none.
        assertTrue(Host.until(() -> units.getAdapter() != null && units.getAdapter().getItemCount() == 2, 20000));
        // A short extra run lets the rows be laid out before Host.row touches position unit.
        Host.run(300);
        Host.row("dashboardRecyclerId", unit);
        assertTrue(Host.until(() -> Host.current() instanceof MotorStatus, 20000));
        // MotorStatus is brought to the state MotorStatusTest treats as ready before its settings
        // menu item is pressed.
        MotorStatusTest.ready();
        Host.menu("main_page_setting");
        // There is no wait here: the menu item must land on AllSettings at once, and every test
        // below builds on that screen.
        assertTrue(Host.current() instanceof AllSettings);
    }

    /**
     * Presses the positive button of the most recently shown AlertDialog and settles; a dialog
     * must have been shown by the step just before, or an older one is pressed.
     */
    private static void ok() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden, so the hub checks do not
     * tell which one the screen used.
     */
    private static boolean shown(String id) {
        return Host.view(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads any TextView, EditText included, by its id name; the cast fails if the id names
     * another kind of view.
     */
    private static String text(String id) {
        return ((TextView) Host.view(id)).getText().toString();
    }

    /** The commands the controller stand-in logged for the unit today (cmd_get, with the app's session). */
    private static String commandsOf(String serial) throws Exception {
        // The session token the app saved in the tokenFile preferences is reused, so the host
        // answers for this session; with no saved token the query carries the text null.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("tokenFile", Context.MODE_PRIVATE)
                .getString("token", null);
        // Only today's commands are asked for, using the default-zone date in yyyy-MM-dd form.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The host comes from the dcon.outsideHost system property, which the node test briefly
        // repoints. The reply body is returned whole, and callers only search it with contains.
        URL url = new URL("http://" + System.getProperty("dcon.outsideHost") + "/http.php?action=cmd_get&serial_no="
                + serial + "&date=" + date + "&token_id=" + token);
        // getInputStream throws on an HTTP error status; the time-sync test's poll catches that
        // and keeps trying.
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Counts the points across every data set of the chart, or 0 while no data is set. A wait for
     * a count above zero therefore covers the loading time.
     */
    private static int entries(String chartId) {
        LineChart chart = (LineChart) Host.view(chartId);
        return chart.getData() == null ? 0 : chart.getData().getEntryCount();
    }

    @Test
    public void theHubShowsTheUnitsRowsAndEachOpensItsScreen() throws Exception {
        // Unit 0 is DC1006, whose data decides the visible rows described below.
        openHub(0);
        // level 21, watermark nodes, autonomous sensors (sens_meth 0), no fertigation, packet 5 dated 15-08-22
        assertTrue(shown("TensiometerSensorsASLLID") && shown("WeatherLLID") && shown("sensorsASLLID"));
        assertTrue(shown("debugLLID") && shown("timeSyncLLID") && shown("LconsettingsLLID"));
        assertFalse(shown("TensiometerASLLID") || shown("sensorTafeLLID") || shown("nodeValveSettingASLLID"));
        // a fertigation unit that the user may change: tank and fertigation settings too
        assertTrue(shown("tankSettingASLLID") && shown("fertSettingASLLID"));
        assertFalse(shown("commandASLLID"));
        // Each pair maps a hub row id to the simple class name expected after clicking it; the
        // names are compared as strings.
        String[][] rows = {{"TensiometerSensorsASLLID", "TensiometerSensor"}, {"sensorsASLLID", "AutonomousSensor"},
                {"LconsettingsLLID", "LconsettingsActivity"}, {"debugLLID", "DebugWindow"},
                {"WeatherLLID", "WeatherDisplay"}, {"modeSettingsASLLID", "ModeSetting"},
                {"motorSettingASLLID", "MotorSettings"}, {"logReportASLLID", "LogReport"},
                {"tankSettingASLLID", "InjectorDashboard"}, {"fertSettingASLLID", "FertigationSettings"}};
        // Each row is opened and backed out of in turn. Waiting for AllSettings after back keeps
        // the next click from landing on the screen just left.
        for (String[] row : rows) {
            Host.click(row[0]);
            assertEquals(row[1], Host.current().getClass().getSimpleName());
            // Gives the opened screen time to start before it is closed.
            Host.run(300);
            Host.back();
            assertTrue(Host.until(() -> Host.current() instanceof AllSettings, 20000));
        }
    }

    @Test
    public void timeSyncSendsThePhonesTimeAndMotorStatusStillHearsTheController() throws Exception {
        openHub(0);
        Host.click("timeSyncLLID");
        String shownDate = text("dateTVID");
        // The date field must show the phone's date in the same yyyy-MM-dd form that commandsOf
        // sends.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), shownDate);
        // Clearing packet 4 first makes the later startsWith check prove a fresh packet came after
        // the sync, not one kept from opening MotorStatus.
        JavaBean.setFourthPacket("");
        Host.click("btn_okay_time");
        // Only the hour is compared. For example, "14 37" gives "14" through substring(0, 2), so a
        // minute passing between send and check does not fail it.
        String hhmm = new SimpleDateFormat("HH mm").format(new Date()).substring(0, 2);
        assertTrue(Host.until(() -> {
            try {
                // The logged command text must contain "-ad$TS " followed by that hour.
                return commandsOf("DC1006").contains("-ad$TS " + hhmm);
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // the controller answers with its packets: the shared client still hands them to MotorStatus
        assertTrue(Host.until(() -> JavaBean.getFourthPacket().startsWith("##,0-DC1006,4-"), 20000));
    }

    @Test
    public void theHubKeepsTheUnitsValvesForTheValveScreens() throws Exception {
        openHub(0);
        // The wait ends once the valve list JavaBean keeps for the unit names a valve from the
        // unit's data.
        assertTrue(Host.until(() -> JavaBean.getAllValveResponse() != null
                && JavaBean.getAllValveResponse().contains("Pomegranate"), 10000));
        // The detail looked up for valve "2" must begin with Pomegranate, the name awaited above.
        assertTrue(GettingData.getValveDetail("2").startsWith("Pomegranate"));
    }

    @Test
    public void theLevelControllerSettingsAreAppliedAndShownAgain() throws Exception {
        openHub(0);
        Host.click("LconsettingsLLID");
        // Each field is typed empty before a new value is typed, so the value checked is only the
        // one typed next.
        Host.type("ohttankheight", "");
        Host.click("lconHeightBtnID"); // an empty field is refused, not parsed
        assertEquals("Enter valid high", Host.toast());
        Host.type("ohttankheight", "7.5");
        Host.click("lconHeightBtnID");
        // The height is sent only after the confirmation dialog's positive button is pressed.
        ok();
        ((Spinner) Host.view("tankModespinner")).setSelection(2); // Auto mode
        Host.settle();
        Host.click("lconModeBtnID");
        ok();
        Host.type("ohtonlevel", "");
        Host.type("ohtonlevel", "30");
        Host.type("ohtofflevel", "");
        Host.type("ohtofflevel", "35");
        Host.click("lconAutoBtnID"); // the on level must be above the off level
        assertEquals("Enter valid values", Host.toast());
        // An empty on level is refused with the same toast as an on level below the off level.
        Host.type("ohtonlevel", "");
        Host.click("lconAutoBtnID");
        assertEquals("Enter valid values", Host.toast());
        // "85." and "35." end in a point; the dialog showing proves they pass the checks. That
        // dialog is dismissed, so nothing is sent for them.
        Host.type("ohtonlevel", "85.");
        Host.type("ohtofflevel", "");
        Host.type("ohtofflevel", "35.");
        Host.click("lconAutoBtnID"); // levels that end in their point are asked for like whole ones
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked.isShowing());
        asked.dismiss();
        Host.type("ohtonlevel", "");
        Host.type("ohtonlevel", "500");
        Host.type("ohtofflevel", "");
        Host.type("ohtofflevel", "50");
        Host.click("lconAutoBtnID"); // a level from 10 to 99 is sent with three whole digits, as the others
        ok();
        // Field 6 of packet 2, split on commas, carries the off level: 50 shows there as "50",
        // while the command below carries it as "050.0".
        assertTrue(Host.until(() -> JavaBean.getSecondPacket().split(",")[6].equals("50"), 20000));
        // The logged command shows the format: on 500 becomes "500.0" and off 50 becomes "050.0",
        // three whole digits and one decimal.
        assertTrue(commandsOf("DC1006").contains("WLIONFL 500.0 050.0"));
        Host.type("ohtonlevel", "");
        Host.type("ohtonlevel", "85");
        Host.type("ohtofflevel", "");
        Host.type("ohtofflevel", "35");
        // 85 over 35 is sent so the reopened screen below has these values to show.
        Host.click("lconAutoBtnID");
        ok();
        ((Spinner) Host.view("tanklevelindicator")).setSelection(1); // Meter
        Host.settle();
        Host.click("lconDisplayBtnID");
        ok();
        // The wait ends once field 3 of packet 2 ends with "-2" after the display setting is
        // applied.
        assertTrue(Host.until(() -> JavaBean.getSecondPacket().split(",")[3].endsWith("-2"), 20000));
        // Going back and reopening makes the screen load its fields afresh, so the asserts check
        // what was kept, not what was typed.
        Host.back();
        Host.click("LconsettingsLLID");
        assertEquals("7.5", text("ohttankheight"));
        assertEquals("Auto mode", ((Spinner) Host.view("tankModespinner")).getSelectedItem());
        assertEquals("85", text("ohtonlevel"));
        assertEquals("35", text("ohtofflevel"));
        assertEquals("Meter", ((Spinner) Host.view("tanklevelindicator")).getSelectedItem());
        // semi-auto: its off level
        ((Spinner) Host.view("tankModespinner")).setSelection(1);
        Host.settle();
        Host.type("semiautoofflevel", "");
        Host.type("semiautoofflevel", "40");
        Host.click("lconSemiAutoBtnID");
        ok();
        // The semi-auto off level lands in the same field 6 that held the auto off level.
        assertTrue(Host.until(() -> JavaBean.getSecondPacket().split(",")[6].equals("40"), 20000));
        Host.back();
        Host.click("LconsettingsLLID");
        assertEquals("40", text("semiautoofflevel"));
    }

    @Test
    public void theSensorNodesAreListedAndOpenTheirGraph() throws Exception {
        openHub(0);
        Host.click("TensiometerSensorsASLLID");
        RecyclerView list = (RecyclerView) Host.view("recyclerViewSensDisp");
        // At least two node rows are needed; the first is read and opened below.
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2, 20000));
        // A swipe refresh reloads the list. Waiting until it stops refreshing keeps the row read
        // below from being an old binding.
        Host.swipe("tensiometerSensorRefreshID");
        assertTrue(Host.until(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout)
                Host.view("tensiometerSensorRefreshID")).isRefreshing(), 10000));
        Host.run(300);
        // findViewHolderForAdapterPosition returns null for rows not laid out; row 0 is laid out
        // after the run above.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) first.findViewById(R.id.sensorNameTVID)).getText().toString()
                .contains("Vine Probe"));
        Host.row("recyclerViewSensDisp", 0);
        assertTrue(Host.current() instanceof SensorLineGraph);
        assertTrue(Host.until(() -> entries("sensorLineChartID") > 0, 20000));
        // today: 06:00 and 07:00, five channels each
        assertEquals(10, entries("sensorLineChartID"));
        // Besides the sensor points, the battery chart holds 4 entries for today.
        assertEquals(4, entries("batteryLineChartID"));
        Host.click("minusSensorPFTLIBtnID"); // yesterday: 18:00
        // One reading times five channels gives 5.
        assertTrue(Host.until(() -> entries("sensorLineChartID") == 5, 20000));
        Host.click("plusSensorPFTLIBtnID");
        // Going forward again returns to today's 10 entries.
        assertTrue(Host.until(() -> entries("sensorLineChartID") == 10, 20000));
    }

    /**
     * Returns the node list once its adapter holds at least one row, after a short run for layout.
     * Each call waits again, so callers may call it after every change.
     */
    private static RecyclerView nodes() throws Exception {
        RecyclerView list = (RecyclerView) Host.view("recyclerViewSensDisp");
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 20000));
        Host.run(300);
        return list;
    }

    /**
     * Joins every row's sensor name, each followed by ";". Each row is scrolled to first so its
     * view holder exists. A check such as contains("Lemon Probe;") therefore matches a whole name
     * at the end of a row.
     */
    private static String nodeNames() throws Exception {
        RecyclerView list = nodes();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Host.settle();
            b.append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.sensorNameTVID))
                    .getText()).append(";");
        }
        return b.toString();
    }

    /**
     * Scrolls row n into view and long-presses it, fetching the list again after settling; the
     * dialog that opens is left for the caller.
     */
    private static void longPressNode(int n) throws Exception {
        nodes().scrollToPosition(n);
        Host.settle();
        nodes().findViewHolderForAdapterPosition(n).itemView.performLongClick();
        Host.settle();
    }

    @Test
    public void aNodeIsAddedByItsTypedSerialRenamedAndDeleted() throws Exception {
        openHub(0);
        Host.click("TensiometerSensorsASLLID");
        // The count before adding; a new node is expected at index before, the end of the list.
        int before = nodes().getAdapter().getItemCount();
        Host.menu("plusIconID");
        Host.run(300);
        Host.click("enterBarcodeTvId");
        Host.type("enterBarcodeETId", "SEN100000001"); // Vine Probe's node
        Host.click("barcodeSendBtnId");
        // A serial already linked is refused with a toast before anything is sent.
        assertEquals("Serial number already exists", Host.toast());
        // a scanned serial is sent as a typed one; naming the node while the server cannot be reached tells so
        Host.click("barcodeScannerLLId");
        // The scanner screen is answered with RESULT_OK and the serial in SCAN_RESULT; finishing
        // it hands the result back to the node screen.
        Host.current().setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SEN100000078"));
        Host.current().finish();
        Host.settle();
        // Packet 9 naming the scanned serial marks the controller's answer.
        assertTrue(Host.until(() -> JavaBean.getNinthPacket().contains("SEN100000078"), 20000));
        // A further second lets the screen's once-a-second poll pick the packet up before the name
        // is typed.
        Host.later(1000);
        String server = System.getProperty("dcon.outsideHost");
        System.setProperty("dcon.outsideHost", "127.0.0.9");
        try {
            Host.type("timerGroupETID", "Pear Probe");
            Host.click("addTimerBtnID");
            assertTrue(Host.until(() -> "Not Updated".equals(Host.toast()), 10000));
        } finally {
            System.setProperty("dcon.outsideHost", server);
        }
        // The node is linked even though its naming failed, so the list grows by one.
        Host.swipe("tensiometerSensorRefreshID");
        RecyclerView list = nodes();
        assertTrue(Host.until(() -> list.getAdapter().getItemCount() == before + 1, 10000));
        // It is removed so the typed-serial path below starts from the same count.
        deleteNode(before);
        assertTrue(Host.until(() -> list.getAdapter().getItemCount() == before, 10000));
        Host.menu("plusIconID");
        Host.run(300);
        Host.click("enterBarcodeTvId");
        Host.type("enterBarcodeETId", "SEN100000077");
        Host.click("barcodeSendBtnId");
        // the controller links the node and answers with packet 9; the screen polls it once a second
        assertTrue(Host.until(() -> JavaBean.getNinthPacket().contains("SEN100000077"), 20000));
        Host.later(1000);
        Host.type("timerGroupETID", "Lemon Probe");
        Host.click("addTimerBtnID");
        assertTrue(Host.until(() -> {
            try {
                return nodeNames().contains("Lemon Probe;");
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // The new row is the last one, so its index equals the count from before any addition.
        int added = nodes().getAdapter().getItemCount() - 1;
        assertEquals(before, added);
        // rename its three sensors
        longPressNode(added);
        // The first dialog's positive button opens the name editor for the node's three sensors.
        ok(); // Edit Names
        Host.type("timerGroupETID", "Shallow");
        Host.type("timerGroup2ETID", "Mid");
        Host.type("timerGroup3ETID", "Deep");
        Host.click("addTimerBtnID");
        assertTrue(Host.until(() -> {
            try {
                // Both the first and the third new names must appear in the row's value texts.
                return nodeRowText(added).contains("Shallow") && nodeRowText(added).contains("Deep");
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        deleteNode(added);
        assertTrue(Host.until(() -> {
            try {
                return !nodeNames().contains("Lemon Probe");
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // The list ends at the size it started with.
        assertEquals(before, nodes().getAdapter().getItemCount());
    }

    /** Deletes node row n: the controller unlinks it and the list reloads after 8 s. */
    private static void deleteNode(int n) throws Exception {
        // The long-press dialog's negative button starts the deletion, and ok() confirms it in the
        // dialog that opens next.
        longPressNode(n);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.settle();
        // The packet from before confirming is kept, so the wait can require a replaced object; !=
        // compares references, so even an equal text counts as new once replaced.
        String nine = JavaBean.getNinthPacket();
        ok();
        // the controller's answer came before the reload asks for the list
        assertTrue(Host.until(() -> JavaBean.getNinthPacket() != nine
                && String.valueOf(JavaBean.getNinthPacket()).contains("delete ok"), 20000));
        // 8000 waits out the 8 s reload, so callers see the list without the node.
        Host.later(8000);
    }

    /**
     * Joins the low, medium and high value texts of row n, each followed by ";"; the rename check
     * looks for the new sensor names in them.
     */
    private static String nodeRowText(int n) throws Exception {
        View row = nodes().findViewHolderForAdapterPosition(n).itemView;
        StringBuilder b = new StringBuilder();
        for (int id : new int[]{R.id.lowValueTVID, R.id.mediunmValueTVID, R.id.highValueTVID}) {
            b.append(((TextView) row.findViewById(id)).getText()).append(";");
        }
        return b.toString();
    }

    @Test
    public void theNextOnDelayIsSetFromANodesRow() throws Exception {
        openHub(0);
        Host.click("TensiometerSensorsASLLID");
        // Clicking the next-time text of the first row opens the delay dialog filled in below.
        TextView next = nodes().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nextTimeTVID);
        next.performClick();
        Host.settle();
        Host.type("alertTankETID", "45");
        Host.click("alertTankBtnID");
        // Each poll swipes to refresh and reads row 0 again, because the row shows the kept value
        // only after a reload; the 45 typed must come back as "45".
        assertTrue(Host.until(() -> {
            try {
                Host.swipe("tensiometerSensorRefreshID");
                Host.run(500);
                return ((TextView) nodes().findViewHolderForAdapterPosition(0).itemView
                        .findViewById(R.id.nextTimeTVID)).getText().toString().equals("45");
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }

    @Test
    public void theTafeSensorsOfThePlotAreListedAndADaysLogIsCharted() throws Exception {
        openHub(1);
        // DC1007 shows the TAFE sensor row and hides the autonomous sensor row that DC1006 shows.
        assertTrue(shown("sensorTafeLLID"));
        assertFalse(shown("sensorsASLLID"));
        Host.click("sensorTafeLLID");
        ListView list = (ListView) Host.view("sensorTafeListViewID");
        // Exactly two TAFE sensors are listed before the first one is opened.
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000));
        Host.run(300);
        Host.row("sensorTafeListViewID", 0);
        assertTrue(Host.current() instanceof TafeLog);
        // today's log of sensor 1: 06:00 and 09:00, three lines each
        assertTrue(Host.until(() -> entries("sensorTafeLineChartID") == 6, 20000));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The date field takes dd/MM/yyyy. Yesterday holds one reading of three lines, so the
        // chart drops to 3.
        Host.type("selectDateTafeETID", new SimpleDateFormat("dd/MM/yyyy").format(yesterday.getTime()));
        Host.click("sendTafeBtnID");
        assertTrue(Host.until(() -> entries("sensorTafeLineChartID") == 3, 20000));
    }

    /**
     * Opens DC1006's autonomous sensor list and waits for both rows. The tests read list children
     * by index, which needs the rows laid out, hence the run.
     */
    private static void openAutonomousSensors() throws Exception {
        openHub(0);
        Host.click("sensorsASLLID");
        ListView list = (ListView) Host.view("autonomousSensorListID");
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000));
        Host.run(300);
    }

    @Test
    public void theAutonomousSensorsAreListedAndOpenTheirGraph() throws Exception {
        openAutonomousSensors();
        ListView list = (ListView) Host.view("autonomousSensorListID");
        // The ON value of row 0 is shown as 60 with "CBar" appended.
        assertEquals("ON Value : 60CBar", ((TextView) list.getChildAt(0).findViewById(R.id.temperatureASTVID))
                .getText().toString());
        // The listener is called directly, the way a long press on row 0 would, to open the graph.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Host.settle();
        assertTrue(Host.current() instanceof AutonomousSensorGraph);
        // The graph screen takes the sensor's name as its title.
        assertEquals("Grape Soil", Host.current().getTitle().toString());
        // the last 24 hours: 18, 9 and 3 hours ago
        assertTrue(Host.until(() -> entries("tempChartID") == 3 && entries("moistureChartID") == 3, 20000));
    }

    @Test
    public void theAutonomousSensorGraphShowsAPickedDay() throws Exception {
        openAutonomousSensors();
        ListView list = (ListView) Host.view("autonomousSensorListID");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Host.settle();
        assertTrue(Host.until(() -> entries("tempChartID") == 3, 20000));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.HOUR_OF_DAY, -50); // the day of its reading 50 hours ago, the only one that day
        SimpleDateFormat india = new SimpleDateFormat("dd/MM/yyyy"); // the screen asks for India's day (18:30 UTC on)
        // Formatting in Asia/Kolkata gives the day the screen expects even when the JVM zone
        // differs; for example, 19:00 UTC is already 00:30 of the next day there.
        india.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        Host.type("selectDateASGETID", india.format(day.getTime()));
        Host.click("sendASGBtnID");
        // With only one reading on that day, each chart holds 1 entry.
        assertTrue(Host.until(() -> entries("tempChartID") == 1 && entries("moistureChartID") == 1, 20000));
    }

    @Test
    public void anAutonomousSensorIsEditedAndSwitchedOff() throws Exception {
        openAutonomousSensors();
        Host.row("autonomousSensorListID", 1); // Nursery Soil, switched off, no valves
        assertTrue(Host.current() instanceof AutonomousSensorSetting);
        // Row 1 opens switched off; this click switches it on before editing.
        Host.click("sensorASSSWID");
        Host.type("sensorNameASSET", "Nursery Bed");
        Host.view("moistureASRBtnID").performClick(); // a check box: it toggles, nothing listens to the click
        Host.settle();
        // This high moisture level is what the list later shows as the ON value.
        Host.type("moistureHighLevelASSETID", "65.0");
        Host.click("selectValveASSBtn");
        assertTrue(Host.current() instanceof AllValvesDetails);
        // The valves in rows 0 and 2 are picked, and the send icon hands them back to the setting
        // screen.
        Host.row("allValvesRecyclerID", 0);
        Host.row("allValvesRecyclerID", 2);
        Host.menu("sendIconID");
        assertTrue(Host.current() instanceof AutonomousSensorSetting);
        Host.menu("sendIconID");
        assertEquals("Fill all fields", Host.toast()); // a sensor without a run time is refused
        Host.type("sensorRunTimeASSET", "00:45");
        Host.menu("sendIconID");
        // The confirmation is accepted, and saving returns to the sensor list.
        ok();
        assertTrue(Host.until(() -> Host.current() instanceof AutonomousSensor, 20000));
        ListView list = (ListView) Host.view("autonomousSensorListID");
        // The wait needs child 1 to exist and show the new name, since the list is rebuilt after
        // the save.
        assertTrue(Host.until(() -> list.getChildAt(1) != null && ((TextView) list.getChildAt(1)
                .findViewById(R.id.sensorNameASTVID)).getText().toString().equals("Nursery Bed"), 10000));
        // The ON value shows the high level exactly as typed, 65.0.
        assertEquals("ON Value : 65.0CBar", ((TextView) list.getChildAt(1).findViewById(R.id.temperatureASTVID))
                .getText().toString());
        // the saved row opens again switched on with its valves; then it is switched off
        Host.row("autonomousSensorListID", 1);
        assertTrue(((android.widget.CompoundButton) Host.view("sensorASSSWID")).isChecked());
        // The picked valves come back by name in the selected-valve field.
        assertTrue(text("selectedValveASSETID").contains("Grape Rows") && text("selectedValveASSETID")
                .contains("Nursery"));
        // Switching off asks for confirmation; after ok the screen returns to the list.
        Host.click("sensorASSSWID");
        ok();
        assertTrue(Host.until(() -> Host.current() instanceof AutonomousSensor, 20000));
        // The pause lets the list rebuild before row 1 is opened to check the switch.
        Host.run(500);
        Host.row("autonomousSensorListID", 1);
        assertFalse(((android.widget.CompoundButton) Host.view("sensorASSSWID")).isChecked());
    }

    @Test
    public void aTafeSensorsSettingsAreSavedAndShownAgain() throws Exception {
        openHub(1);
        // From mode settings, the autonomous sensor entry opens DC1007's list.
        Host.click("modeSettingsASLLID");
        Host.click("autonomousSensorLLId"); // DC1007's TAFE sensors (sens_meth 1)
        ListView list = (ListView) Host.view("autonomousSensorListID");
        // The list must hold three child views before row 0 is opened.
        assertTrue(Host.until(() -> list.getChildCount() == 3, 20000));
        Host.row("autonomousSensorListID", 0); // Tafe North, moisture 30-60
        android.widget.CompoundButton temperature = (android.widget.CompoundButton) Host.view("temperatureASRBtnID");
        android.widget.CompoundButton moisture = (android.widget.CompoundButton) Host.view("moistureASRBtnID");
        assertTrue(moisture.isChecked());
        temperature.performClick(); // a TAFE sensor reads one of the two: moisture goes off
        Host.settle();
        assertFalse(moisture.isChecked());
        // Temperature low and high levels of 22 and 38 replace the moisture range.
        Host.type("tempLowLevelASSETID", "22");
        Host.type("tempHighLevelASSETID", "38");
        Host.menu("sendIconID");
        ok();
        // The wait needs the list back with all three rows and row 0 showing the high level 38 as
        // its ON value.
        assertTrue(Host.until(() -> Host.current() instanceof AutonomousSensor && list.getChildCount() == 3
                && ((TextView) list.getChildAt(0).findViewById(R.id.temperatureASTVID)).getText().toString()
                .equals("ON Value : 38\u00baC"), 20000));
        Host.row("autonomousSensorListID", 0);
        // Reopening shows temperature kept on, moisture off, and both levels as typed.
        assertTrue(((android.widget.CompoundButton) Host.view("temperatureASRBtnID")).isChecked());
        assertFalse(((android.widget.CompoundButton) Host.view("moistureASRBtnID")).isChecked());
        assertEquals("22", text("tempLowLevelASSETID"));
        assertEquals("38", text("tempHighLevelASSETID"));
    }

    @Test
    public void aSensorPickedForASensorModeTimerIsHandedBack() throws Exception {
        openHub(0);
        Host.click("modeSettingsASLLID");
        Host.run(500);
        Host.click("autonomousSensorForSensorLLId");
        Host.run(500);
        Host.menu("plusIconID");
        // The plus icon opens the timer screen, whose sensor field opens the sensor picker.
        assertEquals("TimerValveDisplay", Host.current().getClass().getSimpleName());
        Host.click("tvdSensorTVID");
        assertTrue(Host.current() instanceof AllSensorDetails);
        ListView list = (ListView) Host.view("sensorListID");
        // At least two sensors must be listed, because row 1 is picked.
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2, 20000));
        Host.run(300);
        Host.row("sensorListID", 1);
        assertEquals("TimerValveDisplay", Host.current().getClass().getSimpleName());
        // The handed-back sensor text ends in "(002)", the suffix of the sensor in row 1.
        assertTrue(text("tvdSensorTVID").endsWith("(002)"));
    }

    @Test
    public void theDebugWindowShowsTheUnitsRawPackets() throws Exception {
        openHub(0);
        // the packets the unit sent when its screen opened (an earlier unit's are held until then)
        assertTrue(Host.until(() -> String.valueOf(JavaBean.getSecondPacket()).contains(",0-DC1006,2-")
                && String.valueOf(JavaBean.getEighthPacket()).contains(",0-DC1006,8-"), 20000));
        Host.click("debugLLID");
        assertTrue(Host.current() instanceof DebugWindow);
        // The debug text is read once, right after the screen opens.
        String shown = text("debugWindowTVID");
        // Each packet appears under its "Packet n :" header, then a newline and the raw packet
        // text.
        assertTrue(shown.contains("Packet 2 :\n##,0-DC1006,2-0-0!"));
        assertTrue(shown.contains("Packet 8 :\n##,0-DC1006,8-0-0!"));
    }
}
