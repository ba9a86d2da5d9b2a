/*
 * Drives node, valve, quick-timer, tank, injector, fertigation and previous-timer screens end to
 * end under Robolectric through the Host helper, and checks both what the screens show and the
 * packets and URLs held in JavaBean. Static helpers reach a unit's MotorStatus screen either as
 * the admin (LoginPage, VerifyOTP, ListAllDevices, Dashboard) or as the user through
 * LoginFlowTest.logIn. From there, toNodes, newNode and addNode walk NodeDashboard and
 * NodeValveDisplay. Tests share state through JavaBean's static fields and the "LoginFile" shared
 * preferences. Nearly every step waits with Host.until and a millisecond timeout, with short
 * Host.run calls between steps.
 */
package syrorel.dconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import host.Outside;
import syrorel.dconproject.cpnTimer.CPNTimerValveDetail;
import syrorel.dconproject.dashboardSettings.ListAllDevices;
import syrorel.dconproject.tankSettings.InjectorDashboard;
import syrorel.dconproject.tankSettings.InjectorTankDisplay;
import syrorel.dconproject.tankSettings.TankSettings;

/**
 * Nodes and their valves, the quick timer, tanks and injectors, the fertigation view and the timer
 * detail, from the launcher screen against the stand-ins. Nodes and injectors are an admin's (9000000001)
 * business on DC1002 "River Pump" (fertilizer: tank N = valve 3 on injector 1, tank P = valve 5 free); the quick
 * timer is the user's (9000000002) on DC1001 "North Farm" (cyclic timer group 001 "Morning", 00:45).
 */
@RunWith(RobolectricTestRunner.class)
public class NodesTanksTest {
    /**
     * JUnit calls this after each test, whether the test passed or failed.
     */
    @After
    public void closeScreens() {
        Host.close();
    }

    /**
     * Typed into the login screen and also handed to Outside.otp, so both must name the same
     * number.
     */
    static final String ADMIN = "9000000001";
    /**
     * Serial of the unit most tests open; it also prefixes the alert preference key read in the
     * tank information test.
     */
    static final String RIVER = "DC1002";

    /** Logs in as the admin, picks this unit in ListAllDevices and opens it from the Dashboard. */
    static void openAsAdmin(String serial) throws Exception {
        // Read before the login starts and passed to Outside.otp together with the admin number.
        int sent = Outside.smsCount();
        Host.launch(LoginPage.class);
        Host.type("userMobileNumETId", ADMIN);
        Host.click("nextBtnId");
        assertTrue(Host.until(() -> Host.current() instanceof VerifyOTP, 20000));
        Host.type("otp_view", Outside.otp(ADMIN, sent));
        // Waits for laid-out children rather than the adapter count, because the loop below reads
        // rows through getChildAt, which only covers views already drawn.
        assertTrue(Host.until(() -> Host.current() instanceof ListAllDevices
                && ((ListView) Host.view("listViewAllDeviceID")).getChildCount() > 0, 15000));
        ListView units = (ListView) Host.view("listViewAllDeviceID");
        // Stays -1 when no row shows the serial; the loop doesn't break, so if several rows match,
        // the last one wins.
        int row = -1;
        for (int i = 0; i < units.getChildCount(); i++) {
            TextView s = units.getChildAt(i).findViewById(R.id.serialNumAdminTVID);
            if (s.getText().toString().contains(serial)) {
                row = i;
            }
        }
        // Picking the row and going back leaves a Dashboard that openFirstUnit expects to list
        // exactly one unit.
        Host.row("listViewAllDeviceID", row);
        Host.back();
        openFirstUnit();
    }

    /** The user's unit N from the Dashboard. */
    static void openAsUser(int unit) throws Exception {
        LoginFlowTest.logIn(LoginFlowTest.USER);
        RecyclerView list = (RecyclerView) Host.view("dashboardRecyclerId");
        // The count must exceed the index, so opening unit 1 needs at least two entries in the
        // list.
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > unit, 20000));
        Host.run(300);
        Host.row("dashboardRecyclerId", unit);
        waitForStatus();
    }

    private static void openFirstUnit() throws Exception {
        assertTrue(Host.until(() -> Host.current() instanceof Dashboard, 20000));
        RecyclerView list = (RecyclerView) Host.view("dashboardRecyclerId");
        // Exactly one entry is expected here, the unit just picked in ListAllDevices.
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 20000));
        Host.run(300);
        Host.row("dashboardRecyclerId", 0);
        waitForStatus();
    }

    /** MotorStatus with its dashboard reply and the controller's first packets in. */
    private static void waitForStatus() throws Exception {
        assertTrue(Host.until(() -> Host.current() instanceof MotorStatus, 20000));
        // The unit is treated as ready only once the eighth packet holds a ",8-" field, before
        // MotorStatusTest.ready runs.
        assertTrue(Host.until(() -> JavaBean.getEighthPacket() != null && JavaBean.getEighthPacket().contains(",8-"),
                15000));
        MotorStatusTest.ready();
    }

    /**
     * Matches with isInstance, so a subclass of the expected screen also ends the wait.
     */
    private static void open(String idName, Class<? extends Activity> screen) throws Exception {
        Host.click(idName);
        assertTrue(Host.until(() -> screen.isInstance(Host.current()), 20000));
    }

    private static String text(String idName) {
        return ((TextView) Host.view(idName)).getText().toString();
    }

    /**
     * Reads a view inside a given list row instead of searching the current screen by id name.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static RecyclerView nodeList() {
        return (RecyclerView) Host.view("nodeRecyclerID");
    }

    /**
     * Reached through the settings menu; the adapter wait is needed because nodeCount dereferences
     * the adapter without a null check.
     */
    private static void toNodes() throws Exception {
        Host.menu("main_page_setting");
        open("nodeValveSettingASLLID", NodeDashboard.class);
        assertTrue(Host.until(() -> nodeList().getAdapter() != null, 20000));
        Host.run(300);
    }

    /** Adds a node of this type with this serial and one valve per name; ends on NodeDashboard. */
    private static void addNode(String typeId, String serial, String... valves) throws Exception {
        // Taken first so the wait below can demand exactly one more node; any other count keeps
        // waiting until the timeout.
        int before = nodeCount();
        newNode(typeId, serial);
        // Each name opens the valve entry, types the name and adds it; an empty array adds no
        // valves before sending.
        for (String name : valves) {
            Host.menu("plusIconID");
            Host.type("valveNameET", name);
            Host.click("addValveBtnId");
        }
        Host.menu("sendIconID");
        // Both conditions are needed: the screen must be back on NodeDashboard and the server's
        // list must already include the new node.
        assertTrue(Host.until(() -> Host.current() instanceof NodeDashboard && nodeCount() == before + 1, 20000));
        Host.run(300);
    }

    /** From NodeDashboard: a new node of this type with this serial, on NodeValveDisplay once the controller has it. */
    private static void newNode(String typeId, String serial) throws Exception {
        Host.menu("plusIconID");
        Host.click(typeId);
        Host.click("enterBarcodeTvId");
        Host.type("enterBarcodeETId", serial);
        Host.click("barcodeSendBtnId");
        assertTrue(Host.until(() -> Host.current() instanceof NodeValveDisplay, 20000));
        // the screen polls the controller's packet 9 every 2 s of the app's clock
        for (int i = 0; i < 30 && Host.view("recyclerValveDispID").getVisibility() != View.VISIBLE; i++) {
            Host.run(300);
            Host.later(2000);
        }
        assertEquals(View.VISIBLE, Host.view("recyclerValveDispID").getVisibility());
    }

    /**
     * Throws if the adapter is still null, so callers first wait as toNodes does.
     */
    private static int nodeCount() {
        return nodeList().getAdapter().getItemCount();
    }

    @Test
    public void anAdminAddsAFertilizerNodeThatTheControllerRegistersAndTheListShows() throws Exception {
        openAsAdmin(RIVER);
        toNodes();
        int before = nodeCount();
        addNode("fertilizerTvID", "FL00012345", "Tank A", "Tank B");
        // The new node takes the old count as its position; with two nodes already listed it sits
        // at index 2 and is labelled "Node3".
        View row = nodeList().findViewHolderForAdapterPosition(before).itemView;
        assertEquals("Node" + (before + 1), text(row, R.id.nodeTVNodeID));
        assertEquals("Type : FL-10", text(row, R.id.typeTVNodeID));
        assertEquals("Valves : 2", text(row, R.id.valveTVNodeID));
        // kept as a fertilizer node (p_node_name FL<n>-..): it opens as one, with its tanks named as typed
        Host.row("nodeRecyclerID", before);
        assertTrue(Host.until(() -> Host.current() instanceof NodeValveDisplay, 20000));
        assertEquals("Fertilizer", Host.current().getTitle().toString());
        RecyclerView grid = (RecyclerView) Host.view("recyclerValveDispID");
        assertEquals(2, grid.getAdapter().getItemCount());
        Host.row("recyclerValveDispID", 0); // a tank opens as one: "T<n>", as it was added
        assertTrue(text("valveNameTVID").startsWith("T"));
        assertEquals("Tank A", text("valveNameET"));
    }

    @Test
    public void aNewNodeOnNorthFarmTakesTheNumbersAfterItsSeededNodes() throws Exception {
        openAsAdmin("DC1001"); // Node1..Node3 hold valves 1 to 4 (p_node_name WI3-4 last)
        toNodes();
        // Waits for the three seeded nodes to load, since the next valve number depends on them.
        assertTrue(Host.until(() -> nodeCount() == 3, 20000));
        newNode("dcWirelessOneID", "DC00044444");
        assertEquals("DC Wireless", Host.current().getTitle().toString());
        Host.menu("plusIconID");
        // Valves 1 to 4 are taken, so the next one offered is numbered 5.
        assertEquals("V5", text("valveNameTVID"));
    }

    @Test
    public void anAdminOpensANodeChangesItsValvesAndTheControllerGetsTheMasterValve() throws Exception {
        openAsAdmin(RIVER);
        toNodes();
        int before = nodeCount();
        addNode("acWiredFiveID", "AC00077777", "Gate");
        Host.row("nodeRecyclerID", before);
        assertTrue(Host.until(() -> Host.current() instanceof NodeValveDisplay, 20000));
        assertEquals("AC Wired", Host.current().getTitle().toString());
        RecyclerView grid = (RecyclerView) Host.view("recyclerValveDispID");
        assertEquals(1, grid.getAdapter().getItemCount());
        // a second valve, typed as master valve 1
        Host.menu("plusIconID");
        // Drops the label's leading letter, so "V6" gives "6".
        String number = text("valveNameTVID").substring(1);
        Host.type("valveNameET", "Main");
        ((Spinner) Host.view("valveTypeSpinnerId")).setSelection(2);
        Host.run(200);
        Host.click("addValveBtnId");
        assertEquals(2, grid.getAdapter().getItemCount());
        Host.menu("sendIconID");
        assertTrue(Host.until(() -> Host.current() instanceof NodeDashboard, 20000));
        // Parsing and reprinting drops leading zeros, so "06" becomes "6", the form the packet
        // field is compared against.
        String mv = String.valueOf(Integer.parseInt(number));
        // Field 11 of the eighth packet holds master valves as "<first>-<second>"; this test
        // checks the first and the next test checks the second.
        assertTrue(Host.until(() -> JavaBean.getEighthPacket().split(",")[11].startsWith(mv + "-"), 20000));
        // the server kept the node's two valves
        assertTrue(Host.until(() -> nodeList().findViewHolderForAdapterPosition(before) != null && text(nodeList()
                .findViewHolderForAdapterPosition(before).itemView, R.id.valveTVNodeID).equals("Valves : 2"), 15000));
    }

    @Test
    public void anAdminDeletesOneNodeThenAllAndGoesHome() throws Exception {
        openAsAdmin(RIVER);
        toNodes();
        addNode("dcWirelessTwoID", "DC00055555", "Pond");
        int count = nodeCount();
        assertTrue(count >= 1);
        // Long-pressing the last row asks for confirmation; the positive button deletes that node.
        nodeList().findViewHolderForAdapterPosition(count - 1).itemView.performLongClick();
        Host.run(200);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.until(() -> nodeCount() == count - 1, 20000));
        Host.menu("deleteIconID");
        // With nothing left, delete-all only shows a toast; otherwise it asks for confirmation and
        // the list must empty. Either way the empty-list label must be visible.
        if (count - 1 == 0) {
            assertEquals("No Node to delete..", Host.toast());
        } else {
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(Host.until(() -> nodeCount() == 0, 20000));
        }
        assertEquals(View.VISIBLE, Host.view("noNodeTVID").getVisibility());
        // The home icon leaves the settings screens and returns to MotorStatus.
        Host.menu("homeIconID");
        assertTrue(Host.until(() -> Host.current() instanceof MotorStatus, 20000));
    }

    @Test
    public void aCancelledDeleteOfAMasterValveNodeLeavesTheMasterValveWhenAnotherNodeGoes() throws Exception {
        openAsAdmin(RIVER);
        toNodes();
        // The first added node lands at position first and the second at first + 1.
        int first = nodeCount();
        addNode("acWirelessTwoID", "AC00022222", "Head");
        Host.row("nodeRecyclerID", first);
        assertTrue(Host.until(() -> Host.current() instanceof NodeValveDisplay, 20000));
        Host.menu("plusIconID");
        String number = text("valveNameTVID").substring(1);
        ((Spinner) Host.view("valveTypeSpinnerId")).setSelection(3); // Master2
        Host.run(200);
        Host.click("addValveBtnId");
        Host.menu("sendIconID");
        String mv = String.valueOf(Integer.parseInt(number));
        assertTrue(Host.until(() -> Host.current() instanceof NodeDashboard
                && JavaBean.getEighthPacket().split(",")[11].endsWith("-" + mv), 15000));
        addNode("acWirelessOneID", "AC00033333", "Side");
        // long press the master valve's node, think better of it, then delete the other node
        nodeList().findViewHolderForAdapterPosition(first).itemView.performLongClick();
        Host.run(100);
        // The negative button cancels, so the master valve's node must survive.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        nodeList().findViewHolderForAdapterPosition(first + 1).itemView.performLongClick();
        Host.run(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Two nodes were added and one deleted, leaving first + 1.
        assertTrue(Host.until(() -> nodeCount() == first + 1, 20000));
        // Gives three seconds for any packet change before checking that the master valve is still
        // set.
        Host.run(3000);
        assertTrue(JavaBean.getEighthPacket().split(",")[11].endsWith("-" + mv));
    }

    @Test
    public void theQuickTimerStartsACyclicGroupWithAShorterTime() throws Exception {
        MotorStatusTest.open(LoginFlowTest.USER, 0, "0"); // North Farm
        MotorStatusTest.modeOff(); // the timer entry waits until the unit is off
        MotorStatusTest.motor("cyclicTimerMsTvID");
        assertTrue(Host.until(() -> Host.current() instanceof QuickTimer, 20000));
        // The spinner starts on the seeded cyclic group.
        assertEquals("Morning", ((Spinner) Host.view("selectTimerSPID")).getSelectedItem().toString());
        Host.type("quickRunTimeId", "01:30");
        Host.menu("sendIconID");
        // 01:30 is longer than the group's 00:45, so it is refused with a toast and nothing is
        // sent; 00:20 is within the limit.
        assertEquals("Time must be with in 00:45", Host.toast());
        Host.type("quickRunTimeId", "00:20");
        Host.menu("sendIconID");
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.until(() -> Host.current() instanceof MotorStatus, 20000));
        // Field 9 of the live packet must read "1-1" and field 13 must end with the shorter run
        // time.
        assertTrue(Host.until(() -> JavaBean.getLivePacket().split(",")[9].equals("1-1")
                && JavaBean.getLivePacket().split(",")[13].endsWith("-00:20"), 15000));
    }

    @Test
    public void tankInformationShowsTheLevelsKeepsTheAlertAndOpensATanksSettings() throws Exception {
        openAsUser(1); // River Pump
        open("tankAvailableImgMSID", TankInformation.class);
        AbsListView grid = (AbsListView) Host.view("tankInfoGridViewID");
        assertTrue(Host.until(() -> grid.getChildCount() > 0, 20000));
        View tank = grid.getChildAt(0);
        assertEquals("Tank N", text(tank, R.id.tankNameTITVID));
        // The capacity text is expected to end in the tank's full size, as "<level> / 500".
        assertTrue(text(tank, R.id.tankCapacityTITVID).contains("/ 500"));
        Host.menu("tank_alert_setting");
        Host.type("alertTankETID", "5");
        Host.click("alertTankBtnID");
        // A threshold of 5 is refused, so nothing is stored under "DC1002alertTank" and the
        // default "" comes back; 80 is stored as typed.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("LoginFile",
                Context.MODE_PRIVATE).getString(RIVER + "alertTank", ""));
        Host.type("alertTankETID", "80");
        Host.click("alertTankBtnID");
        assertEquals("80", RuntimeEnvironment.getApplication().getSharedPreferences("LoginFile",
                Context.MODE_PRIVATE).getString(RIVER + "alertTank", ""));
        Host.row("tankInfoGridViewID", 0);
        assertTrue(Host.until(() -> Host.current() instanceof TankSettings, 20000));
        // Only checks that a whole number is shown, not which one.
        assertTrue(text("tankCapacityTSETID").matches("\\d+"));
    }

    @Test
    public void theFertigationViewShowsTheLastRunWithItsTanks() throws Exception {
        openAsUser(1);
        open("fertilizerLLID", FertilizerTankDetails.class);
        ListView tanks = (ListView) Host.view("fertilizerListViewID");
        assertTrue(Host.until(() -> tanks.getChildCount() > 0, 20000));
        assertEquals("Tank N", text(tanks.getChildAt(0), R.id.tankNameFALTVID));
        // the seeded run "Tomato Feed" fed tank N for its 30 minutes (400 lph: 200 litres) and completed
        assertEquals("Completed", text(tanks.getChildAt(0), R.id.tankStatusFALTVID));
        // Both figures are read as "<done> / <total>", here zero done of 30 minutes and of 200
        // litres.
        assertTrue(text(tanks.getChildAt(0), R.id.tankMinsFALTVID).contains("0 / 30 Mins"));
        assertTrue(text(tanks.getChildAt(0), R.id.tankMinsFALTVID).contains("0 / 200 Ltr"));
        assertTrue(text("preMixTankDetailsTVID").contains("Completed"));
        assertTrue(text("postMixTankDetailsVID").contains("Completed"));
        // when the server cannot be reached, the wait dialog still closes
        Host.back();
        // Kept so the finally block can restore it; otherwise later screens would keep using the
        // unreachable host.
        String dashboard = JavaBean.getDashUrl();
        // The host part between slashes, taken from the dcon.outsideHost property, is swapped for
        // a loopback address where nothing answers.
        JavaBean.setDashUrl(dashboard.replace("//" + System.getProperty("dcon.outsideHost") + "/", "//127.0.0.9/"));
        try {
            open("fertilizerLLID", FertilizerTankDetails.class);
            // The wait dialog must be showing right after the screen opens, before the failed
            // request ends.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        } finally {
            JavaBean.setDashUrl(dashboard);
        }
    }

    @Test
    public void thePreviousTimerShowsItsValvesAndItsFertigation() throws Exception {
        openAsUser(1);
        // Read before opening the screen so the title and status shown can be compared with the
        // stored timer.
        JSONObject previous = new JSONObject(JavaBean.getPreviousTimer());
        Host.click("prevTimerLinearID");
        assertTrue(Host.until(() -> Host.current() instanceof CPNTimerValveDetail, 20000));
        Host.run(500);
        assertEquals(previous.getString("timer_name"), Host.current().getTitle().toString());
        // The "Completed" text is checked only when the stored timer is marked completed with "1".
        if (previous.getString("completed").equals("1")) {
            assertEquals("Completed", text("cpnRemainingTimeID"));
        }
        // Compares against the text "null", so the tank checks run only for a timer that fed a
        // tank.
        if (!previous.getString("ferti_tank").equals("null")) { // the seeded "Tomato Feed" fed tank N
            AbsListView tanks = (AbsListView) Host.view("listViewCPNFertiTimerID");
            assertTrue(Host.until(() -> tanks.getChildCount() > 0, 20000));
            assertEquals("Tank N", text(tanks.getChildAt(0), R.id.tankNameCpnFertiTankTVID));
            assertEquals("PreMix\n5mins", text("preMixCPNTimerTVID"));
        }
    }

    @Test
    public void anAdminAddsAnInjectorWithANewTank() throws Exception {
        openAsAdmin(RIVER);
        Host.menu("main_page_setting");
        open("tankSettingASLLID", InjectorDashboard.class);
        ListView injectors = (ListView) Host.view("injectorDashboardListView");
        assertTrue(Host.until(() -> injectors.getChildCount() > 0, 20000));
        // getCount reads the adapter's total, unlike getChildCount, which only counts laid-out
        // rows.
        int before = injectors.getCount();
        Host.menu("plusIconID");
        Host.type("injectorCapacityETID", "300");
        Host.click("injectorCapacityBtnID");
        assertTrue(Host.until(() -> Host.current() instanceof AllValvesDetails, 20000));
        RecyclerView valves = (RecyclerView) Host.view("allValvesRecyclerID");
        Host.run(300);
        assertEquals(1, valves.getAdapter().getItemCount()); // tank P; tank N is injector 1's
        Host.row("allValvesRecyclerID", 0);
        assertTrue(Host.until(() -> Host.current() instanceof TankSettings, 20000));
        // Tank capacity 400, first nutrient 40, quantity 25 kg; the 400 is checked again later on
        // the injector's tank list.
        fillTank("400", "40", "25");
        assertTrue(Host.until(() -> Host.current() instanceof AllValvesDetails, 20000));
        assertEquals("Tank added", Host.toast());
        Host.back();
        assertTrue(Host.until(() -> Host.current() instanceof InjectorDashboard, 20000));
        assertTrue(Host.until(() -> injectors.getCount() == before + 1, 20000));
        Host.run(300);
        View row = injectors.getChildAt(before);
        // The new injector sits at index before and is numbered one higher, e.g. "Injector2" after
        // one existing injector.
        assertEquals("Injector" + (before + 1), text(row, R.id.groupNameTVID));
        assertEquals("Number of Tanks - 1", text(row, R.id.runTimeTVID));
        // its capacity edited
        injectors.getOnItemLongClickListener().onItemLongClick(injectors, row, before, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(100);
        // The editor comes prefilled with the capacity given when the injector was added.
        assertEquals("300", text("injectorCapacityETID"));
        Host.type("injectorCapacityETID", "350");
        Host.click("injectorCapacityBtnID");
        // Waits for the row to show the new 350 lph capacity from the server.
        assertTrue(Host.until(() -> text(injectors.getChildAt(before), R.id.offTimerSensorTVID)
                .equals("Injector Capacity - 350 lph"), 15000));
        // its tank P, then the tank and the injector deleted again
        Host.row("injectorDashboardListView", before);
        assertTrue(Host.until(() -> Host.current() instanceof InjectorTankDisplay, 20000));
        ListView tanks = (ListView) Host.view("injectorTankGridViewID");
        assertTrue(Host.until(() -> tanks.getChildCount() == 1, 20000));
        assertTrue(text(tanks.getChildAt(0), R.id.tankCapacityITLTV).contains("400"));
        // Long-pressing the only tank and confirming deletes it and returns to InjectorDashboard.
        tanks.getOnItemLongClickListener().onItemLongClick(tanks, tanks.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.until(() -> Host.current() instanceof InjectorDashboard, 20000));
        Host.run(500);
        injectors.getOnItemLongClickListener().onItemLongClick(injectors, injectors.getChildAt(before), before, 0);
        // Two dialogs follow each other: the first is answered with its negative button and the
        // next one with its positive button, after which the injector count must drop back to
        // before.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.run(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.until(() -> injectors.getCount() == before, 20000));
    }

    @Test
    public void anInjectorsTankSettingsAreSavedAndShown() throws Exception {
        openAsAdmin(RIVER);
        Host.menu("main_page_setting");
        open("tankSettingASLLID", InjectorDashboard.class);
        ListView injectors = (ListView) Host.view("injectorDashboardListView");
        assertTrue(Host.until(() -> injectors.getChildCount() > 0, 20000));
        Host.row("injectorDashboardListView", 0);
        assertTrue(Host.until(() -> Host.current() instanceof InjectorTankDisplay, 20000));
        ListView tanks = (ListView) Host.view("injectorTankGridViewID");
        assertTrue(Host.until(() -> tanks.getChildCount() == 1, 20000));
        Host.row("injectorTankGridViewID", 0);
        assertTrue(Host.until(() -> Host.current() instanceof TankSettings, 20000));
        assertEquals("Tank N", Host.current().getTitle().toString());
        assertEquals("500", text("tankCapacityTSETID"));
        // Varies from run to run, so a value saved by an earlier run cannot satisfy the final
        // check; a remainder of 7 gives 48.
        String nutrient = String.valueOf(41 + (int) (System.nanoTime() % 50));
        Host.type("nutrientsCapacityTSETID", nutrient);
        Host.menu("sendIconID");
        assertTrue(Host.until(() -> Host.current() instanceof InjectorTankDisplay, 20000));
        assertTrue(Host.until(() -> tanks.getChildCount() == 1
                && text(tanks.getChildAt(0), R.id.nutrientCapacityITLTV).contains(nutrient), 15000));
    }

    /** Fills TankSettings (N, first nutrient with this quantity) and saves it. */
    private static void fillTank(String tank, String nutrient, String kg) throws Exception {
        // Order matters: the N radio button is chosen before the quantity is typed, the add button
        // records that nutrient, and only then is the whole tank sent.
        Host.type("tankCapacityTSETID", tank);
        Host.type("nutrientsCapacityTSETID", nutrient);
        Host.view("nRadioBtnID").performClick();
        Host.run(100);
        Host.type("nutrientsQuantityTSETID", kg);
        Host.click("addTSBtnID");
        Host.menu("sendIconID");
    }
}
