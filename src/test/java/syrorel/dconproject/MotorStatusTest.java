package syrorel.dconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import host.Host;
import syrorel.dconproject.cpnTimer.CPNTimerValveDetail;
import syrorel.dconproject.modeSetting.BackwashMode;
import syrorel.dconproject.modeSetting.ManualMode;
import syrorel.dconproject.modeSetting.fertilizer.FertilizerValveDisplay;
import syrorel.dconproject.viewStatus.ViewStatus;

/**
 * The status screen of one controller (MotorStatus) and ViewStatus, from the login, against the stand-in server
 * and controller. Units of 9000000002: 0 DC1001 North Farm, 1 DC1002 River Pump, 2 DC1003 Hill Tank (view only);
 * of 9000000021: 0 DC1006 Sensor Garden (every timer mode, fertigation, watermark sensors).
 */
@RunWith(RobolectricTestRunner.class)
public class MotorStatusTest {
    @After
    public void closeScreens() {
        Host.close();
    }

    private static final String USER = "9000000002";
    private static final String SENSOR_USER = "9000000021";

    /** Logs in, opens unit N of the dashboard and waits until its packets came and the motor can be tapped. */
    private static MotorStatus open(String mobile, int n) throws Exception {
        return (MotorStatus) open(mobile, n, "0");
    }

    /** The same, with the status screen of the given theme ("1" opens MotorStatusNew). */
    static android.app.Activity open(String mobile, int n, String theme) throws Exception {
        LoginFlowTest.logIn(mobile);
        prefs().edit().putString("theme", theme).commit();
        RecyclerView units = (RecyclerView) Host.view("dashboardRecyclerId");
        assertTrue(Host.until(() -> units.getAdapter() != null && units.getAdapter().getItemCount() > n, 20000));
        units.scrollToPosition(n);
        Host.run(300);
        Host.row("dashboardRecyclerId", n);
        Class<?> type = theme.equals("1") ? MotorStatusNew.class : MotorStatus.class;
        assertTrue(Host.until(() -> type.isInstance(Host.current()), 20000));
        android.app.Activity screen = Host.current();
        assertTrue(Host.until(() -> new MQTTConnection().mqttIsConnected(screen), 20000));
        Host.run(500);
        Host.later(2500); // the motor answers taps 2 s after the screen shows
        return screen;
    }

    static String text(String id) {
        return ((TextView) Host.view(id)).getText().toString();
    }

    static String live(int field) {
        return JavaBean.getLivePacket().split(",")[field];
    }

    static void ok() throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    /**
     * Pulls the screen to refresh; says whether a newer sync time then showed. The pull also fetches the stored
     * packets, whose reply can come after the controller's answer and show the older time again, so every time
     * the screen shows counts.
     */
    static boolean pullShowsANewSync(String timeId, String refreshId) throws Exception {
        TextView time = (TextView) Host.view(timeId);
        String before = time.getText().toString();
        List<String> shown = new ArrayList<>();
        time.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        Host.run(1100);
        Host.swipe(refreshId);
        return Host.until(() -> shown.stream().anyMatch(t -> !t.equals(before)), 20000);
    }

    /** Taps the motor of the status screen shown (MotorStatus or MotorStatusNew), then an entry of its dialog. */
    static void motor(String entry) throws Exception {
        tapMotor();
        Host.click(entry);
    }

    /**
     * Taps the motor, which also fetches the stored packets; their reply lands before anything else is tapped, or it
     * could come after the controller's answer to the entry and hide it.
     */
    static void tapMotor() throws Exception {
        answered(() -> Host.click(Host.current() instanceof MotorStatusNew ? "motorImgNewID" : "motorImgID"));
    }

    /** The status screen shown is connected to the broker and each request that it sent is answered. */
    static void ready() throws Exception {
        assertTrue(Host.until(() -> new MQTTConnection().mqttIsConnected(Host.current()), 20000));
        answered(() -> { });
    }

    interface Step {
        void run() throws Exception;
    }

    /**
     * Does a step on the status screen shown, then waits until each request of the screen (the step's and any sent
     * before it) is answered and its reply handled: none can land later and show an older state.
     */
    static void answered(Step step) throws Exception {
        step.run();
        java.lang.reflect.Field field = Host.current().getClass().getDeclaredField("createVolleyObject");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(Host.current());
        java.lang.reflect.Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> open = (Set<?>) current.get(queue); // Volley removes a request once its reply is handled
        assertTrue(Host.until(() -> {
            synchronized (open) {
                return open.isEmpty();
            }
        }, 20000));
    }

    /** Taps the motor and an entry that asks to confirm, confirms, and waits for the live packet's mode. */
    static void command(String entry, String mode) throws Exception {
        motor(entry);
        ok();
        assertTrue(entry, Host.until(() -> live(9).equals(mode), 20000));
    }

    /** Stops whatever the unit runs (a run another test left), so that the entries that wait for it show. */
    static void modeOff() throws Exception {
        if (!live(9).equals("0-0")) {
            command("offMsTvID", "0-0");
        }
    }

    /**
     * From the status screen shown, with the unit off: a manual run of the first valve, stopped with Manual Mode
     * Off, then the backwash entry opens BackwashMode.
     */
    static void manualRunStoppedThenBackwash() throws Exception {
        manualRun(0, "00:05");
        manualModeOff();
        motor("backwashModeMsTvID");
        assertTrue(Host.until(() -> Host.current() instanceof BackwashMode, 20000));
    }

    /** The motor dialog offers Manual Mode Off during a manual run, which stops it. */
    static void manualModeOff() throws Exception {
        tapMotor();
        assertEquals(View.VISIBLE, Host.view("manualModeOffMsTvID").getVisibility());
        Host.click("manualModeOffMsTvID");
        ok();
        assertTrue(Host.until(() -> live(9).equals("0-0") && live(7).equals("0"), 20000));
    }

    /**
     * From the status screen shown: Manual Mode runs the valve of row N of the valve list for a time ("00:05") or a
     * flow (litres), and the live packet then tells a run by time ("3-1") from one by flow ("3-2").
     */
    static void manualRun(int valveRow, String amount) throws Exception {
        Class<?> screen = Host.current().getClass();
        motor("manualModeMsTvID");
        assertTrue(Host.until(() -> Host.current() instanceof ManualMode, 20000));
        Host.click("addIconID");
        Host.run(500);
        Host.row("allValvesRecyclerID", valveRow);
        Host.menu("sendIconID");
        if (!amount.contains(":")) {
            Host.click("flowBtnID");
        }
        Host.type("setRunTimeID", amount);
        Host.menu("sendIconID");
        ok();
        String mode = amount.contains(":") ? "3-1" : "3-2";
        returnsWith(screen, () -> live(9).equals(mode) && live(7).equals("1"));
    }

    /**
     * From the status screen shown, with a cyclic timer running: Pause stops it as "U1", and after the 20 s the
     * screen waits, a pull offers Resume, which starts it again as "R1". Then the unit is turned off.
     */
    static void pauseAndResume(String lastControlId, String refreshId) throws Exception {
        motor("pauseMsTvID");
        assertTrue(Host.until(() -> live(9).equals("0-0") && live(8).equals("U1"), 20000));
        assertEquals("Pause by A1", text(lastControlId));
        Host.later(21000);
        answered(() -> Host.swipe(refreshId));
        tapMotor();
        assertEquals("Resume Cyclic Timer", text("pauseMsTvID"));
        Host.click("pauseMsTvID");
        ok();
        assertTrue(Host.until(() -> live(9).equals("1-1") && live(8).equals("R1"), 20000));
        assertEquals("Resume by A1", text(lastControlId));
        command("offMsTvID", "0-0");
    }

    private static android.view.MenuItem wifiItem(MotorStatus screen) throws Exception {
        java.lang.reflect.Field menu = MotorStatus.class.getDeclaredField("menu");
        menu.setAccessible(true);
        return ((android.view.Menu) menu.get(screen)).findItem(R.id.wificonnectID);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LoginFile", Context.MODE_PRIVATE);
    }

    /** From the timer dialog's Cyclic Timer entry: QuickTimer starts the unit's first cyclic group for 10 minutes. */
    static void startCyclicTimer() throws Exception {
        modeOff();
        Class<?> screen = Host.current().getClass();
        motor("cyclicTimerMsTvID");
        assertTrue(Host.current() instanceof QuickTimer);
        Host.type("quickRunTimeId", "00:10");
        Host.menu("sendIconID");
        ok();
        returnsWith(screen, () -> live(9).equals("1-1"));
    }

    /**
     * Back on the status screen after a command that another screen sent, waits for the state that the controller
     * answers. The screen asks the server again on its return: a reply that the server gave before the controller
     * applied the command shows the older state until the controller's next report (once a minute).
     */
    static void returnsWith(Class<?> screen, java.util.function.BooleanSupplier state) throws Exception {
        assertTrue(Host.until(() -> Host.current().getClass() == screen, 20000));
        answered(() -> { });
        assertTrue(Host.until(state, 70000));
    }

    @Test
    public void theLiveStateOfTheControllerShows() throws Exception {
        open(USER, 0);
        assertEquals("North Farm", Host.current().getTitle().toString());
        assertTrue(text("lastUpdateID").startsWith("Last Sync @ "));
        assertEquals("230V", text("redVolID"));
        assertEquals("231V", text("yellowVolID"));
        assertEquals("Today flow(lt)", text("flowTitleID"));
        assertEquals("Ravi Kumar", text("lastControlID"));
        assertEquals("3.5", text("rainfall"));
        assertEquals("225.0° SW", text("winddriection"));
        assertTrue(text("powerBackID").startsWith("Electricity resume @ "));
    }

    @Test
    public void aSwipeAsksTheControllerForFreshPackets() throws Exception {
        open(USER, 0);
        assertTrue(pullShowsANewSync("lastUpdateID", "motorStatusRefreshID"));
    }

    @Test
    public void theVoltageShowsPhaseToPhaseAndBack() throws Exception {
        open(USER, 0);
        Host.click("voltageLayoutID");
        ok();
        assertEquals("398V", text("redVolID"));
        assertEquals("enablePtoP", prefs().getString("DC1001voltageIndication", ""));
        Host.click("voltageLayoutID");
        ok();
        assertEquals("230V", text("redVolID"));
    }

    @Test
    public void theMotorDialogSendsEachModeAndTheControllerAppliesIt() throws Exception {
        open(SENSOR_USER, 0);
        modeOff();
        Host.click("motorImgID");
        for (String id : new String[]{"cyclicFlowMsTvID", "cyclicTimerMsSensTvID", "cyclicFlowMsSensTvID",
                "realTimeMsTvID", "fertigationMsTvID", "sensorTimeModeMsTvID", "sensorFlowModeMsTvID"}) {
            assertEquals(id, View.VISIBLE, Host.view(id).getVisibility());
        }
        ShadowDialog.getLatestDialog().cancel();
        command("realTimeMsTvID", "1-3");
        command("offMsTvID", "0-0");
        command("fertigationMsTvID", "1-4");
        command("offMsTvID", "0-0");
        command("sensorTimeModeMsTvID", "1-8");
        command("offMsTvID", "0-0");
        command("sensorFlowModeMsTvID", "1-9");
        command("offMsTvID", "0-0");
        motor("cyclicTimerMsSensTvID");
        Host.type("sensLimitETID", "");
        Host.click("btn_okay"); // an empty limit is refused, not parsed
        assertEquals("Enter a valid number", Host.toast());
        Host.type("sensLimitETID", "120");
        Host.click("btn_okay");
        assertTrue(Host.until(() -> JavaBean.getEighthPacket().split(",")[24].equals("120"), 20000));
        motor("cyclicFlowMsSensTvID");
        Host.type("sensLimitETID", "90");
        Host.click("btn_okay");
        assertTrue(Host.until(() -> JavaBean.getEighthPacket().split(",")[25].equals("090"), 20000));
        motor("manualModeMsTvID");
        assertTrue(Host.until(() -> Host.current() instanceof FertilizerValveDisplay, 20000));
    }

    @Test
    public void aManualRunIsStoppedWithManualModeOffAndBackwashOpens() throws Exception {
        open(USER, 0);
        modeOff();
        manualRunStoppedThenBackwash();
    }

    @Test
    public void aCyclicTimerIsPausedAndResumed() throws Exception {
        open(SENSOR_USER, 0);
        startCyclicTimer();
        pauseAndResume("lastControlID", "motorStatusRefreshID");
    }

    @Test
    public void theValvesOfTheCurrentNextAndPreviousTimerShow() throws Exception {
        open(USER, 0);
        startCyclicTimer();
        Host.swipe("motorStatusRefreshID");
        assertTrue(Host.until(() -> text("modeStatusID").equals("Morning"), 20000));
        Host.click("valveImgID");
        assertTrue(Host.current() instanceof CPNTimerValveDetail);
        assertEquals("currentTimer", Host.current().getIntent().getStringExtra("clickedWhichTimer"));
        Host.back();
        assertEquals("Morning", text("nextGroupNameID"));
        Host.click("nextTimerLinearID");
        assertEquals("nextTimer", Host.current().getIntent().getStringExtra("clickedWhichTimer"));
        Host.back();
        command("offMsTvID", "0-0");
        Host.run(1100);
        Host.swipe("motorStatusRefreshID");
        assertTrue(Host.until(() -> text("prevGroupNameID").equals("Morning"), 20000));
        Host.click("prevTimerLinearID");
        assertEquals("previousTimer", Host.current().getIntent().getStringExtra("clickedWhichTimer"));
    }

    @Test
    public void theValveImageShowsAManualRunAsTheCurrentTimerAndNothingOnceItIsOff() throws Exception {
        open(USER, 0);
        modeOff();
        manualRun(1, "90000"); // Coconut Row, by flow
        Host.swipe("motorStatusRefreshID");
        assertTrue(Host.until(() -> JavaBean.getCurrentTimer().contains("Manual Mode"), 20000));
        Host.click("valveImgID");
        assertTrue(Host.current() instanceof CPNTimerValveDetail);
        assertEquals("Manual Mode", Host.current().getTitle().toString());
        assertEquals("Run Flow", text("cpnRuntimeTxtID"));
        assertEquals("090000", text("cpnRunTimeID"));
        Host.back();
        manualModeOff();
        answered(() -> Host.swipe("motorStatusRefreshID"));
        assertTrue(Host.until(() -> JavaBean.getCurrentTimer().equals("null"), 20000));
        Host.click("valveImgID");
        assertTrue(Host.current() instanceof MotorStatus);
    }

    @Test
    public void aRealTimeOrSensorNextTimerShowsItsOwnTimesAndLeavesThePreviousOnesLabel() throws Exception {
        open(SENSOR_USER, 0);
        modeOff();
        Host.run(1100);
        answered(() -> Host.swipe("motorStatusRefreshID"));
        String previous = text("previousCompletedTVID");
        command("realTimeMsTvID", "1-3");
        Host.later(10000);
        assertTrue(Host.until(() -> text("nextGroupNameID").equals("Dawn"), 20000));
        assertEquals("ON Time: 05:30\nOFF Time: 06:00", text("nextRunTimeID"));
        assertEquals(previous, text("previousCompletedTVID"));
        command("offMsTvID", "0-0");
        command("sensorTimeModeMsTvID", "1-8");
        Host.later(10000);
        assertTrue(Host.until(() -> text("nextGroupNameID").equals("Vine Probe"), 20000));
        assertEquals("Run Time: 00:20", text("nextRunTimeID"));
        assertEquals(previous, text("previousCompletedTVID"));
        command("offMsTvID", "0-0");
    }

    @Test
    public void tankDetailsTankInformationAndTheWaterLevelGraphOpen() throws Exception {
        open(USER, 1);
        assertTrue(Host.until(() -> JavaBean.getFertigationTankResponse().contains("get_tank"), 20000));
        assertEquals(View.VISIBLE, Host.view("wliDisplayLLID").getVisibility());
        Host.click("fertilizerLLID");
        assertTrue(Host.current() instanceof FertilizerTankDetails);
        Host.back();
        Host.click("tankAvailableImgMSID");
        assertTrue(Host.current() instanceof TankInformation);
        Host.back();
        Host.click("wliDisplayLLID");
        assertTrue(Host.current() instanceof wliGraph);
    }

    @Test
    public void aSensorCardOpensItsGraph() throws Exception {
        open(SENSOR_USER, 0);
        RecyclerView cards = (RecyclerView) Host.view("sensorCardViewID");
        assertTrue(Host.until(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2, 20000));
        Host.run(300);
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sensorLLID).performClick();
        Host.settle();
        assertTrue(Host.current() instanceof SensorLineGraph);
        assertEquals("Vine Probe", Host.current().getIntent().getStringExtra("sensorName"));
    }

    @Test
    public void theMenuOpensViewStatusAndSettingsAndPacketsStillCome() throws Exception {
        open(USER, 0);
        Host.menu("mainPageViewID");
        assertTrue(Host.current() instanceof ViewStatus);
        Host.back();
        Host.menu("main_page_setting");
        assertTrue(Host.current() instanceof AllSettings);
        Host.back();
        assertTrue(Host.current() instanceof MotorStatus);
        assertTrue(Host.until(() -> new MQTTConnection().mqttIsConnected(Host.current()), 20000));
        Host.later(11000);
        assertTrue(pullShowsANewSync("lastUpdateID", "motorStatusRefreshID"));
        Host.menu("wificonnectID");
        assertEquals("Please connect with device's wifi connection", Host.toast());
    }

    @Test
    public void onTheUnitsWifiCommandsGoOverTheSocket() throws Exception {
        MotorStatus screen = open(USER, 0);
        // the phone's network is matched against the unit's name, which the screen keeps once a packet names it
        assertTrue(Host.until(() -> "North Farm".equals(JavaBean.getFieldName()), 20000));
        Host.wifi("DCON North Farm");
        assertEquals("Wifi connected", wifiItem(screen).getTitle().toString());
        assertTrue(JavaBean.getWificonnected());
        Host.click("motorImgID");
        assertEquals(View.GONE, Host.view("cyclicTimerMsTvID").getVisibility());
        Host.click("offMsTvID");
        ok();
        assertTrue(Host.until(() -> {
            String t = Host.toast();
            return t != null && t.startsWith("response:##,0-DC1001,0-0-0!");
        }, 10000));
        Host.menu("wificonnectID");
        assertEquals("Wifi disconnected", wifiItem(screen).getTitle().toString());
        assertFalse(JavaBean.getWificonnected());
        Host.wifi(null);
        Host.swipe("motorStatusRefreshID"); // the first pull connects MQTT again, the next asks for packets
        assertTrue(Host.until(() -> new MQTTConnection().mqttIsConnected(screen), 20000));
        assertTrue(pullShowsANewSync("lastUpdateID", "motorStatusRefreshID"));
    }

    @Test
    public void aPackAboutToExpireIsRemindedAndAViewOnlyUnitRefusesCommands() throws Exception {
        open(USER, 2);
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(reminder.isShowing());
        assertEquals("GPRS pack will expire on " + LocalDate.now().plusDays(2) + ".",
                org.robolectric.Shadows.shadowOf(reminder).getMessage().toString());
        reminder.dismiss();
        Host.click("motorImgID");
        assertEquals("In View Only Mode", Host.toast());
        Host.menu("mainPageViewID");
        Host.click("refreshOneViewID");
        assertEquals("Command cannot be published in view only mode!", Host.toast());
    }

    @Test
    public void viewStatusShowsTheCachedPacketsAndRefreshesThem() throws Exception {
        open(USER, 0);
        Host.menu("mainPageViewID");
        assertEquals("DC1001", text("unitSerialNumId"));
        assertEquals("DCON_V2.1(150822)", text("softwareVerID"));
        assertEquals("12.6 V", text("batteryVolId"));
        assertEquals("100 A", text("ctCoilValueId"));
        String synced = text("lastSynViewOneTvID");
        String packet = JavaBean.getLivePacket();
        Host.run(1100);
        Host.click("refreshOneViewID");
        assertTrue(Host.until(() -> !JavaBean.getLivePacket().equals(packet), 20000));
        Host.click("refreshOneViewID");
        assertFalse(text("lastSynViewOneTvID").equals(synced));
        ((ViewPager) Host.view("viewStatusPagerID")).setCurrentItem(1);
        Host.settle();
        assertEquals("Enabled", text("dispPhaseEDId"));
        ((ViewPager) Host.view("viewStatusPagerID")).setCurrentItem(2);
        Host.settle();
        assertEquals("Phase to Neutral", text("dispVolIndicationId"));
        assertEquals("360 V", text("disp3PLowVolId"));
    }

    @Test
    public void anOnPressBlinksUntilDeliveredAndTheTimersAreFetchedAgain() throws Exception {
        open(USER, 0);
        startCyclicTimer();
        assertTrue(Host.until(() -> prefs().getString("DC1001randomNumBlink", "").isEmpty(), 20000));
        Host.later(10000); // the screen fetches the unit again after the mode changed
        assertTrue(Host.until(() -> text("modeStatusID").equals("Morning"), 20000));
        assertTrue(text("remainingTimeID").matches("Remaining Time ?: 00:\\d\\d"));
        command("offMsTvID", "0-0");
    }
}
