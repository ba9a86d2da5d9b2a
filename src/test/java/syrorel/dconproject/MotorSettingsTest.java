/*
 * Exercises the motor-side settings screens reached from MotorSettings, one test per screen or
 * concern. Each test logs in, taps a dashboard row, waits for that unit's first packet and the
 * MQTT connection, and then walks AllSettings to MotorSettings. Changes are made through switches,
 * text fields, the app's number picker, time pickers and spinners, each confirmed in an
 * AlertDialog. They are then awaited as fields of JavaBean's first or fourth packet, or as
 * JavaBean values, and read back by reopening the screen. Some checks call the server's dashboard
 * endpoint with the token the app keeps in its tokenFile preferences.
 */
package syrorel.dconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import host.Host;

/**
 * The motor settings screens (MotorSettings and the alert, motor parameter, dry-run, pressure, voltage, other and
 * user settings), from the login, against the stand-ins. User 9000000002 is A1 of DC1002 "River Pump" (dashboard
 * row 1) and has DC1003 "Hill Tank" (row 2) view only. Each change is sent, applied by the controller stand-in,
 * and then shown by the screen opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class MotorSettingsTest {
    @After
    public void closeScreens() {
        Host.close();
    }

    static final String USER = "9000000002";

    /** Logs in, opens dashboard unit row in MotorStatus, and goes AllSettings -> MotorSettings. */
    private static void openMotorSettings(int row, String serial) throws Exception {
        LoginFlowTest.logIn(USER);
        RecyclerView units = (RecyclerView) Host.view("dashboardRecyclerId");
        // This user's dashboard must list exactly four units before a row is tapped by position.
        assertTrue(Host.until(() -> units.getAdapter() != null && units.getAdapter().getItemCount() == 4, 20000));
        // Scrolls first and runs the looper for 300 ms so that the row is laid out before it is
        // tapped.
        units.scrollToPosition(row);
        Host.run(300);
        Host.row("dashboardRecyclerId", row);
        assertTrue(Host.until(() -> Host.current() instanceof MotorStatus, 20000));
        // Field 1 of the first packet must name this serial and MQTT must be connected, so that
        // the settings sent below can reach the controller.
        assertTrue(Host.until(() -> first(1).equals("0-" + serial)
                && new MQTTConnection().mqttIsConnected(Host.current()), 15000));
        MotorStatusTest.answered(() -> { }); // no stored packets can land after a setting's answer
        Host.menu("main_page_setting");
        Host.click("motorSettingASLLID");
        assertTrue(Host.current() instanceof syrorel.dconproject.motorSetting.MotorSettings);
    }

    /** Field n of the first packet the app holds ("" before one came). */
    private static String first(int n) {
        // Both null and the text "null" count as no packet and give "". An index past the packet's
        // last field throws ArrayIndexOutOfBoundsException instead.
        String p = JavaBean.getFirstPacket();
        return p == null || p.equals("null") ? "" : p.split(",")[n];
    }

    private static String fourth(int n) {
        // Same rules as first, applied to the fourth packet, which holds the admin numbers checked
        // in the user settings test.
        String p = JavaBean.getFourthPacket();
        return p == null || p.equals("null") ? "" : p.split(",")[n];
    }

    private static void ok() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    private static void cancel() throws Exception {
        // Clicks the negative button of the latest AlertDialog, which leaves the setting unsent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.settle();
    }

    private static String text(String id) {
        return ((TextView) Host.view(id)).getText().toString();
    }

    private static String hint(String id) {
        // String.valueOf turns an unset hint into "null" rather than throwing. The refreshed
        // other-settings screen shows its stored values as hints, not as text.
        return String.valueOf(((EditText) Host.view(id)).getHint());
    }

    private static boolean on(String id) {
        return ((CompoundButton) Host.view(id)).isChecked();
    }

    /** Taps a field that opens the app's number picker, turns its wheels and taps its button. */
    private static void pickNumber(String field, int whole, int part) throws Exception {
        Host.click(field);
        Host.pick("numberPickerMSID", whole);
        // The decimal wheel is turned only when it is visible, so whole-number fields ignore part.
        // For example, pickNumber("onRelayTimeETID", 7, 0) sets only 7.
        if (Host.view("numberPickerDecimalMSID").getVisibility() == View.VISIBLE) {
            Host.pick("numberPickerDecimalMSID", part);
        }
        Host.click("numberPickerSendBtnID");
    }

    /** Closes the current screen and opens it again from the row of the screen below. */
    private static void reopen(String row) throws Exception {
        // Going back and tapping the row again builds a new screen, which must load its values
        // again instead of keeping what was typed.
        Host.back();
        Host.click(row);
    }

    /** The stand-in server's dashboard entry of a unit, with the app's session. */
    private static JSONObject serverEntry(String serial) throws Exception {
        // Reads the session token the app saved at login. The server answers with an object keyed
        // by serial, and only this unit's entry is returned.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("tokenFile", Context.MODE_PRIVATE)
                .getString("token", null);
        URL url = new URL("http://" + System.getProperty("dcon.outsideHost", "127.0.0.1")
                + "/http.php?action=dashboard&serial_no=" + serial + "&token_id=" + token);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(serial);
        }
    }

    private static String fieldName(String serial) throws Exception {
        // Field 4 of the server's live packet carries the unit's name, as the name-restore loop in
        // the other-settings test checks.
        return serverEntry(serial).getJSONObject("packets").getString("live").split(",")[4];
    }

    @Test
    public void motorSettingsOpensAlertMotorOtherAndUserSettings() throws Exception {
        openMotorSettings(1, "DC1002");
        assertEquals(View.VISIBLE, Host.view("userLayoutID").getVisibility()); // A1
        // Each pair holds a row id and the simple class name of the screen that row must open.
        String[][] rows = {{"alertLayoutID", "AlertSetting"}, {"motorLayoutID", "MotorParameter"},
                {"otherSettingLayoutID", "OtherSettings"}, {"userLayoutID", "UserSettings"}};
        for (String[] r : rows) {
            Host.click(r[0]);
            assertEquals(r[1], Host.current().getClass().getSimpleName());
            Host.back();
            assertEquals("MotorSettings", Host.current().getClass().getSimpleName());
        }
    }

    @Test
    public void alertSwitchesAreAppliedAndShownAgain() throws Exception {
        openMotorSettings(1, "DC1002");
        Host.click("alertLayoutID");
        // States are read before the taps, so the expected packet values can be worked out as
        // their opposites.
        boolean sms = on("smsAlertSWID"), log = on("logAlertSWID"), ten = on("tensiometerSWID");
        Host.click("smsAlertSWID");
        ok();
        Host.click("logAlertSWID");
        ok();
        Host.click("tensiometerSWID");
        // Cancelling the tensiometer dialog must leave its switch where it was, and nothing is
        // sent for it.
        cancel();
        assertEquals(ten, on("tensiometerSWID"));
        // Fields 11 and 14 of the first packet must flip; for example, an SMS alert that was on
        // becomes "0".
        assertTrue(Host.until(() -> first(11).equals(sms ? "0" : "1") && first(14).equals(log ? "0" : "1"), 20000));
        reopen("alertLayoutID");
        assertEquals(!sms, on("smsAlertSWID"));
        assertEquals(!log, on("logAlertSWID"));
        assertEquals(ten, on("tensiometerSWID"));
    }

    @Test
    public void motorParameterSendsStarterDelaysAndOpensItsScreens() throws Exception {
        openMotorSettings(1, "DC1002");
        Host.click("motorLayoutID");
        // The star-delta section starts collapsed and opens when its header is tapped.
        assertFalse(Host.view("starDeltaExpandID").isShown());
        Host.click("starDeltaTVID");
        assertTrue(Host.view("starDeltaExpandID").isShown());
        pickNumber("onRelayTimeETID", 7, 0);
        pickNumber("offRelayTimeETID", 45, 0);
        Host.click("startDeltaSendBtnID");
        ok();
        // Both relay times are sent together and come back in field 12 joined by a dash, as
        // "7-45".
        assertTrue(Host.until(() -> first(12).equals("7-45"), 20000));
        reopen("motorLayoutID");
        assertEquals("7", text("onRelayTimeETID"));
        assertEquals("45", text("offRelayTimeETID"));
        String[][] rows = {{"dryRunMsTVID", "DryRunSetting"}, {"pressureSettingMsTVID", "PressureSetting"},
                {"voltageSettingMsTVID", "VoltageSetting"}};
        for (String[] r : rows) {
            Host.click(r[0]);
            assertEquals(r[1], Host.current().getClass().getSimpleName());
            Host.back();
        }
    }

    @Test
    public void dryRunOverloadAndResumeSettingsAreAppliedAndShownAgain() throws Exception {
        openMotorSettings(1, "DC1002");
        Host.click("motorLayoutID");
        Host.click("dryRunMsTVID");
        boolean drySensing = on("dryRunSensingMSID"), olSensing = on("overLoadSensingMSID");
        boolean resume = on("resumeDelaySWMSID");
        Host.click("dryOverloadSetDRTVID");
        pickNumber("threePhaseDryRunETMSID", 3, 5);
        pickNumber("twoPhaseDryRunETMSID", 2, 5);
        Host.click("sendDryRunLevelBtnMSID");
        ok();
        Host.click("overloadLevelDRTVID");
        pickNumber("threePhaseOverloadETMSID", 30, 0);
        pickNumber("twoPhaseOverloadETMSID", 20, 5);
        Host.click("sendOverloadLevelBtnMSID");
        ok();
        Host.click("drySensingDelayDRTVID");
        pickNumber("drySensingDelayETMSID", 120, 0);
        Host.click("sendDrySensingDelayMSBtn");
        ok();
        Host.click("dryRunSensingMSID");
        ok();
        Host.click("overloadSensingDelayTVID");
        Host.click("overLoadSensingMSID"); // a bare "EOL"/"DOL": the switch only, not the amps
        ok();
        pickNumber("overloadSensingDelayETID", 20, 0);
        Host.click("overloadSensingSndBtnID");
        ok();
        Host.click("dryResumingDelayDRTVID");
        Host.click("resumeDelaySWMSID");
        ok();
        // Whole 1 and part 15 are shown as "01:15", both padded to two digits.
        pickNumber("dryResumingDelayETMSID", 1, 15);
        assertEquals("01:15", text("dryResumingDelayETMSID"));
        Host.click("sendDryResumingDelayBtnMSID");
        ok();
        // Field 19 carries the resume switch flag, then "-01:15". Fields 17 and 18 carry the
        // three- and two-phase levels with one decimal each, so 30 and 0 come back as "30.0".
        assertTrue(Host.until(() -> first(19).equals((resume ? "0" : "1") + "-01:15"), 20000));
        assertEquals("3.5-2.5", first(17));
        assertEquals("30.0-20.5", first(18));
        reopen("dryRunMsTVID");
        assertEquals("3.5", text("threePhaseDryRunETMSID"));
        assertEquals("2.5", text("twoPhaseDryRunETMSID"));
        assertEquals("30.0", text("threePhaseOverloadETMSID"));
        assertEquals("20.5", text("twoPhaseOverloadETMSID"));
        assertEquals("120", text("drySensingDelayETMSID"));
        assertEquals("20", text("overloadSensingDelayETID"));
        assertEquals("01:15", text("dryResumingDelayETMSID"));
        assertEquals(!drySensing, on("dryRunSensingMSID"));
        assertEquals(!olSensing, on("overLoadSensingMSID"));
        assertEquals(!resume, on("resumeDelaySWMSID"));
    }

    @Test
    public void pressureLimitsSwitchesAndDelayAreAppliedAndShownAgain() throws Exception {
        openMotorSettings(1, "DC1002");
        Host.click("motorLayoutID");
        Host.click("pressureSettingMsTVID");
        boolean high = on("highPressureSWMSID"), low = on("lowPressureSWMSID");
        Host.click("setHighPressurePSTVID");
        // Opening the low-pressure section below closes this high-pressure section again.
        assertTrue(Host.view("setHighPressurePSExpandRLID").isShown());
        pickNumber("setHighPressureETMSID", 8, 5);
        Host.click("sendHighPressureBtnMSID");
        ok();
        Host.click("highPressureSWMSID");
        ok();
        Host.click("setLowPressurePSTVID");
        assertFalse(Host.view("setHighPressurePSExpandRLID").isShown());
        pickNumber("lowPressurePSETID", 1, 5);
        Host.click("sendLowPressureBtnMSID");
        ok();
        pickNumber("sensingDelayPSETID", 45, 0);
        Host.click("sendSensingDelayBtnMSID");
        ok();
        Host.click("lowPressureSWMSID");
        ok();
        // Field 37 carries the low-pressure switch flag, the low limit and the sensing delay
        // joined by dashes. Field 36 carries the high-pressure flag and its limit.
        assertTrue(Host.until(() -> first(37).equals((low ? "0" : "1") + "-1.5-45"), 20000));
        assertEquals((high ? "0" : "1") + "-8.5", first(36));
        reopen("pressureSettingMsTVID");
        assertEquals("8.5", text("setHighPressureETMSID"));
        assertEquals("1.5", text("lowPressurePSETID"));
        assertEquals("45", text("sensingDelayPSETID"));
        assertEquals(!high, on("highPressureSWMSID"));
        assertEquals(!low, on("lowPressureSWMSID"));
    }

    @Test
    public void voltageAlertIsAppliedAndPhaseToPhaseIsShownByMotorStatus() throws Exception {
        openMotorSettings(1, "DC1002");
        Host.click("motorLayoutID");
        Host.click("voltageSettingMsTVID");
        boolean alert = on("motorControlVSSWID");
        Host.click("VoltageAlertMsTVID");
        // With one field emptied the send button shows a toast and asks nothing, so no dialog is
        // confirmed.
        Host.type("highVoltageThreePhaseVSETID", "");
        Host.click("sendVSBtnID");
        assertEquals("Set all fields", Host.toast());
        Host.type("lowVoltageThreePhaseVSETID", "350");
        Host.type("highVoltageThreePhaseVSETID", "470");
        Host.type("lowVoltageTwoPhaseVSETID", "170");
        Host.type("highVoltageTwoPhaseVSETID", "270");
        Host.click("sendVSBtnID");
        ok();
        Host.click("motorControlVSSWID");
        ok();
        Host.click("voltageIndicationMsTVID");
        // Phase-to-neutral starts checked, and checking phase-to-phase clears it, so only one of
        // the two is on.
        assertTrue(on("phaseToNeutralVSSWID"));
        Host.click("phaseToPhaseVSSWID");
        assertFalse(on("phaseToNeutralVSSWID"));
        // Field 32 carries the alert switch flag followed by the four limits in the order they
        // were typed.
        assertTrue(Host.until(() -> first(32).equals((alert ? "0" : "1") + "-350-470-170-270"), 20000));
        reopen("voltageSettingMsTVID");
        assertEquals("350", text("lowVoltageThreePhaseVSETID"));
        assertEquals("470", text("highVoltageThreePhaseVSETID"));
        assertEquals("170", text("lowVoltageTwoPhaseVSETID"));
        assertEquals("270", text("highVoltageTwoPhaseVSETID"));
        assertEquals(!alert, on("motorControlVSSWID"));
        assertTrue(on("phaseToPhaseVSSWID"));
        // MotorStatus now shows the phase-to-phase voltages of packet 6 (230 V phase to neutral)
        for (int i = 0; i < 4; i++) {
            Host.back();
        }
        assertTrue(Host.current() instanceof MotorStatus);
        Host.swipe("motorStatusRefreshID");
        // A 230 V phase-to-neutral value times √3 is about 398.4, which MotorStatus shows as
        // "398V".
        assertTrue(Host.until(() -> text("redVolID").equals("398V"), 20000));
    }

    @Test
    public void otherSettingsAreAppliedSavedOnTheServerAndShownAgain() throws Exception {
        openMotorSettings(1, "DC1002");
        Host.click("otherSettingLayoutID");
        Host.click("deviceLocationOSTVID");
        Host.type("deviceLocationOSETID", "Riverside");
        Host.click("sendDeviceLocationOSBtnID");
        ok();
        Host.click("deviceSimNumOSTVID");
        Host.type("networkOSETID", "Jio");
        Host.type("deviceNumberOSETID", "9100000099");
        Host.click("sendDeviceNumberOSBtnID");
        ok();
        assertTrue(Host.until(() -> "Jio-9100000099".equals(JavaBean.getSimDetail()), 20000));
        Host.click("lightSettingOSTVID");
        // Each time field opens a TimePickerDialog. updateTime sets the hour and minute before its
        // positive button is clicked.
        for (String[] t : new String[][]{{"lightOnTimeOSETID", "19", "30"}, {"lightOffTimeOSETID", "5", "45"}}) {
            Host.click(t[0]);
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(Integer.parseInt(t[1]), Integer.parseInt(t[2]));
            picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.settle();
        }
        Host.click("sendLightOnOffTimeBtnID");
        ok();
        Host.click("ctCoilSettingOSTVID");
        // Spinner position 4 is the "150 Amps CT" entry checked after the screen is reopened.
        Host.pick("ctCoilOSETID", 4);
        Host.click("sendCtCoilOSBtnID");
        ok();
        Host.click("powerOnDelayOSTVID");
        pickNumber("powerOnDelayOSETID", 1, 45);
        Host.click("powerOnDelayOSBtnID");
        ok();
        Host.click("rechargeRemainderOSTVID");
        Host.click("smsPackOSID");
        Host.type("rechargeValidityOSETID", "30");
        // The expiry is worked out the same way as the screen does: today plus 30 days, shown as
        // dd/MM/yyyy and stored on the server as yyyy-MM-dd.
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DATE, 30);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(expiry.getTime());
        assertEquals("Expire on " + new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(expiry.getTime()),
                text("gprsExpireDateOSETID"));
        Host.click("sendRechargeRemainderBtnID");
        ok();
        assertTrue(Host.until(() -> day.equals(JavaBean.getSmsExpDate()), 20000));
        // Field 24 must read "2" and field 4 must read the power-on delay picked above, "01:45".
        assertTrue(Host.until(() -> first(24).equals("2") && first(4).equals("01:45"), 20000));
        // Field 8 joins the light flag with the on and off times, each padded to two digits.
        assertEquals("1-19:30-05:45", first(8));

        reopen("otherSettingLayoutID");
        // After a pull to refresh, the location and SIM values come back as field hints, not as
        // text.
        Host.swipe("otherSettingRefreshID");
        assertEquals("Riverside", hint("deviceLocationOSETID"));
        assertEquals("Jio", hint("networkOSETID"));
        assertEquals("9100000099", hint("deviceNumberOSETID"));
        assertTrue(on("lightControlOSSWID"));
        assertEquals("19:30", text("lightOnTimeOSETID"));
        assertEquals("05:45", text("lightOffTimeOSETID"));
        assertEquals("150 Amps CT", ((Spinner) Host.view("ctCoilOSETID")).getSelectedItem());
        assertEquals("01:45", text("powerOnDelayOSETID"));
        Host.click("smsPackOSID");
        assertEquals("Expired on " + day, hint("gprsExpireDateOSETID"));
        JSONObject server = serverEntry("DC1002");
        assertEquals("Jio-9100000099", server.getString("sim"));
        assertEquals(day, server.getString("sms_ex"));
        // the unit gets its name back: the other tests know it by that name
        Host.click("deviceLocationOSTVID");
        Host.type("deviceLocationOSETID", "River Pump");
        Host.click("sendDeviceLocationOSBtnID");
        ok();
        // Polls up to 100 times at 200 ms, about 20 s, until the server's live packet shows the
        // name again.
        for (int i = 0; i < 100 && !fieldName("DC1002").equals("River Pump"); i++) {
            Host.run(200);
        }
        assertEquals("River Pump", fieldName("DC1002"));
    }

    @Test
    public void userSettingsAddModifyAndDeleteAnAdminNumber() throws Exception {
        openMotorSettings(1, "DC1002");
        Host.click("userLayoutID");
        assertEquals("+919000000002", text("admin1TvID"));
        // An empty admin slot offers "Add", and a filled slot offers "Modify".
        Host.click("admin5LLID");
        assertEquals("Add", ((Button) Host.view("userSendBtnID")).getText().toString());
        Host.type("mobileNumID", "9000000055");
        Host.click("userSendBtnID");
        ok();
        // Field 7 of the fourth packet carries the fifth admin number with its +91 prefix.
        assertTrue(Host.until(() -> fourth(7).equals("+919000000055"), 20000));
        Host.swipe("userRefreshID");
        assertEquals("+919000000055", text("admin5TvID"));

        Host.click("admin5LLID");
        assertEquals("Modify", ((Button) Host.view("userSendBtnID")).getText().toString());
        Host.type("mobileNumID", "9000000056");
        Host.click("userSendBtnID");
        ok();
        assertTrue(Host.until(() -> fourth(7).equals("+919000000056"), 20000));
        Host.swipe("userRefreshID");
        assertEquals("+919000000056", text("admin5TvID"));

        Host.click("admin5LLID");
        Host.click("userDeleteBtnID");
        ok();
        // After the deletion the slot's field starts with "Not", and the screen offers "Add User"
        // again.
        assertTrue(Host.until(() -> fourth(7).startsWith("Not"), 20000));
        Host.swipe("userRefreshID");
        assertEquals("Add User", text("admin5TvID"));
    }

    @Test
    public void aViewOnlyUserNeitherManagesUsersNorChangesTheSim() throws Exception {
        openMotorSettings(2, "DC1003");
        assertEquals(View.INVISIBLE, Host.view("userLayoutID").getVisibility()); // not A1, level 1
        Host.click("otherSettingLayoutID");
        Host.click("deviceSimNumOSTVID");
        Host.type("networkOSETID", "Vi");
        Host.type("deviceNumberOSETID", "9100000077");
        Host.click("sendDeviceNumberOSBtnID");
        // A view-only user gets this toast and nothing is sent, so the server's SIM entry must
        // differ from the typed value.
        assertEquals("View Only Mode!", Host.toast());
        assertNotEquals("Vi-9100000077", serverEntry("DC1003").getString("sim"));
    }
}
