/*
 * Drives the app under Robolectric through its real screens, starting at the login page: dashboard
 * search and refresh, single and multi-motor units, the command window, push tokens and
 * notifications, the settings switches, the admin unit picker and server switch, notification
 * history, help, the OTP list and unit sharing. Every job logs in through LoginPage and VerifyOTP,
 * reading the OTP from Outside by the SMS count taken just before, and then waits on screen types
 * and adapter counts with Host.until instead of fixed sleeps. The server helper sends plain GETs,
 * either to check what the server stored or to change its state. closeScreens runs after every
 * job, and jobs that change server settings put them back.
 */
package syrorel.dconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import host.Host;
import host.Outside;
import syrorel.dconproject.dashboardSettings.DashboardSetting;
import syrorel.dconproject.dashboardSettings.HelpPage;
import syrorel.dconproject.dashboardSettings.ImageInfo;
import syrorel.dconproject.dashboardSettings.ListAllDevices;
import syrorel.dconproject.dashboardSettings.NotificationHistory;
import syrorel.dconproject.dashboardSettings.ShareDevice;
import syrorel.dconproject.dashboardSettings.ViewOTP;

/** The dashboard, multi-motor, command window and general settings jobs, from the login page, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {
    /**
     * JUnit runs this after every job, whether it passed or failed, so the next job starts with
     * whatever Host.close() leaves behind rather than with screens still open from this one.
     */
    @After
    public void closeScreens() {
        Host.close();
    }

    /**
     * The unit counts asserted below rest on what the server holds for this number: four units for
     * a plain login, and DC1004 opening the multi-motor dashboard.
     */
    private static final String USER = "9000000002";  // DC1001..DC1004, DC1003 view only, DC1004 with two slaves
    /**
     * This number starts with no chosen units, so logging in lands on ListAllDevices rather than
     * on Dashboard.
     */
    private static final String ADMIN = "9000000001";
    /**
     * After aUserSharesUnitsWithAnotherNumber shares River Pump, this number sees two units on its
     * dashboard.
     */
    private static final String OTHER = "9000000004"; // DC1005 only

    // ---- helpers ----

    private static SharedPreferences prefs(String file) {
        // Opens the app's own private preference files by name ("LoginFile", "tokenFile"), so jobs
        // can read or clear the state the screens saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /** Logs in from LoginPage and waits until the screen of the given type shows. */
    private static void logInTo(String mobile, Class<?> screen) throws Exception {
        // The count is taken before the login sends its SMS, so Outside.otp is given the count
        // from before this login's message.
        int sent = Outside.smsCount();
        Host.launch(LoginPage.class);
        Host.type("userMobileNumETId", mobile);
        Host.click("nextBtnId");
        // Twenty-second waits leave room for the server round trips behind each screen change; a
        // timeout makes the assertion fail.
        assertTrue(Host.until(() -> Host.current() instanceof VerifyOTP, 20000));
        Host.type("otp_view", Outside.otp(mobile, sent));
        assertTrue(Host.until(() -> screen.isInstance(Host.current()), 20000));
    }

    /**
     * Waits until the dashboard adapter holds exactly count rows, then runs the looper 300 ms more
     * so the rows are bound before unitName reads them. A different count fails after 20 s.
     */
    private static RecyclerView units(int count) throws Exception {
        RecyclerView list = (RecyclerView) Host.view("dashboardRecyclerId");
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count, 20000));
        Host.run(300);
        return list;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so this works
     * only for rows already bound and visible.
     */
    private static String unitName(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.fieldNameTVId))
                .getText().toString();
    }

    private static String text(String id) {
        return ((TextView) Host.view(id)).getText().toString();
    }

    /** Admin: logs in, ticks the given rows of the unit picker and goes back to the dashboard. */
    private static void adminWithUnits(int... rows) throws Exception {
        logInTo(ADMIN, ListAllDevices.class);
        ListView list = (ListView) Host.view("listViewAllDeviceID");
        // The picker fills from the server, so its rows can only be tapped once the adapter has at
        // least one entry.
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000));
        for (int row : rows) {
            Host.row("listViewAllDeviceID", row);
        }
        Host.back();
        assertTrue(Host.current() instanceof Dashboard);
        units(rows.length);
    }

    /** Admin: the command window of a unit (picker row), via Dashboard, MotorStatus and its settings. */
    private static void openCommandWindow(int pickerRow) throws Exception {
        // Picks one unit, opens it from the dashboard's first row, goes through the MotorStatus
        // settings menu to AllSettings and then to the command window, failing if any screen in
        // that chain is not the expected type.
        adminWithUnits(pickerRow);
        Host.row("dashboardRecyclerId", 0);
        assertTrue(Host.current() instanceof MotorStatus);
        MotorStatusTest.answered(() -> { });
        Host.menu("main_page_setting");
        assertTrue(Host.current() instanceof AllSettings);
        Host.click("commandASLLID");
        assertTrue(Host.current() instanceof CommandWindowPage);
        // a person waits until the connection to the broker is up before sending
        assertTrue(Host.until(() -> new MQTTConnection().mqttIsConnected(Host.current()), 20000));
    }

    /** The text of a row of the command list counted from its end (1 = the last row). */
    private static String fromEnd(ListView list, int n) {
        // Counts among the child views now laid out, not among adapter entries: n = 1 gives
        // getChildAt(childCount - 1). If there are fewer than n children, getChildAt returns null
        // and the lookup throws, so callers check getChildCount first.
        return ((TextView) list.getChildAt(list.getChildCount() - n).findViewById(R.id.msgr)).getText().toString();
    }

    /** Another person's phone: nobody is logged in on it yet. */
    private static void otherPhone() {
        // commit() writes synchronously, so the cleared login state is in place before the next
        // LoginPage launch reads it.
        prefs("LoginFile").edit().clear().commit();
    }

    /**
     * Waits for exactly rows entries; commandList(0) checks that a day has an empty history.
     */
    private static ListView commandList(int rows) throws Exception {
        ListView list = (ListView) Host.view("messages_view");
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 20000));
        return list;
    }

    /**
     * Calendar.add rolls over month and year ends. The English locale keeps month names
     * independent of the device locale, so the text matches the date label on screen.
     */
    private static String today(int plusDays, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(c.getTime());
    }

    /** A GET to the stand-in server, as a second phone or the store would send it. */
    private static String server(String query) throws Exception {
        // The host comes from the dcon.outsideHost system property and falls back to the local
        // machine when it is unset.
        URL url = new URL("http://" + System.getProperty("dcon.outsideHost", "127.0.0.1") + "/http.php?" + query);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // getInputStream throws on an HTTP error status, which fails the job. try-with-resources
        // closes the stream once the whole reply has been read as UTF-8.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps an item of the showing popup menu. */
    private static void popupItem(String idName) {
        // The id is resolved by name at runtime; getIdentifier returns 0 for an unknown name, and
        // no item then matches.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        int id = Host.current().getResources().getIdentifier(idName, "id", Host.current().getPackageName());
        popup.getMenu().performIdentifierAction(id, 0);
        // Idling the main looper lets the item's action start its activity before the caller reads
        // getNextStartedActivity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- jobs ----

    @Test
    public void searchFiltersTheUnitsByNameOrId() throws Exception {
        // The query matches the unit name and the unit id regardless of case: "river" finds River
        // Pump and "dc1004" finds Canal Station. An empty query brings all four units back.
        logInTo(USER, Dashboard.class);
        RecyclerView list = units(4);
        Host.search("action_search", "river");
        assertEquals(1, list.getAdapter().getItemCount());
        // The filtered row is rebound on a later frame, so the looper runs before the name is
        // read.
        Host.run(200);
        assertEquals("River Pump", unitName(list, 0));
        Host.search("action_search", "dc1004");
        assertEquals(1, list.getAdapter().getItemCount());
        Host.run(200);
        assertEquals("Canal Station", unitName(list, 0));
        Host.search("action_search", "");
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void aSessionEndedOnTheServerSendsTheDashboardBackToTheLoginPage() throws Exception {
        logInTo(USER, Dashboard.class);
        units(4);
        // Ends the session under token_id=null, the token the other jobs' queries use for a user
        // without a push token, so the app's next dashboard request finds no session.
        server("action=logout&token_id=null&product=DCON"); // the session ends elsewhere
        // Only a refresh asks the server again, and it is that reply that sends the app back to
        // LoginPage and removes isLogged.
        Host.swipe("dashRefreshID");
        assertTrue(Host.until(() -> Host.current() instanceof LoginPage, 20000));
        assertFalse(prefs("LoginFile").contains("isLogged"));
    }

    @Test
    public void opensASingleUnitOrAMultiMotorUnit() throws Exception {
        // Row 0 is DC1001, a single unit, and row 3 is DC1004, which has two slaves.
        logInTo(USER, Dashboard.class);
        units(4);
        Host.row("dashboardRecyclerId", 0);
        assertTrue(Host.current() instanceof MotorStatus);
        assertEquals("DC1001", JavaBean.getUnitId());
        assertFalse(JavaBeanMultiMotor.isMultiMotor());
        assertTrue(JavaBean.getLivePacket().contains(",North Farm,"));
        Host.back();
        // Row 3 may be off screen, so the list is scrolled to it and laid out before the tap.
        units(4).scrollToPosition(3);
        Host.run(300);
        Host.row("dashboardRecyclerId", 3);
        assertTrue(Host.current() instanceof MultiMotorDashboard);
        assertTrue(JavaBeanMultiMotor.isMultiMotor());
        // The slave list holds three entries, the master first as id-name-index followed by the
        // two slaves, while the intent carries live data for the two slaves only.
        assertEquals("DC1004-Canal Station-0", JavaBeanMultiMotor.getSlaveDataArrayList().get(0));
        assertEquals(3, JavaBeanMultiMotor.getSlaveDataArrayList().size());
        assertEquals(2, Host.current().getIntent().getStringArrayListExtra("slaveLiveData").size());
    }

    @Test
    public void anAdminWithoutChosenUnitsGetsTheUnitPicker() throws Exception {
        // The toast tells the admin to choose units, and going back with nothing chosen leaves the
        // app on the picker.
        logInTo(ADMIN, ListAllDevices.class);
        assertEquals("No Unit Found.Please Select Unit.", Host.toast());
        ListView list = (ListView) Host.view("listViewAllDeviceID");
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000));
        Host.back();
        // still nothing chosen: the dashboard sends the admin back to the picker
        assertTrue(Host.current() instanceof ListAllDevices);
    }

    @Test
    public void aNewerReleaseBringsTheUpdatePrompt() throws Exception {
        Outside.start();
        // Advertises 1.40, newer than the 1.36 the help page shows, so the dashboard offers an
        // update; the finally block puts 1.36 back so later jobs get no prompt.
        server("action=app_version&android=1.40");
        try {
            logInTo(USER, Dashboard.class);
            assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15000));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().contains("New version: 1.40"));
            // The positive button opens the app's store page with an ACTION_VIEW intent.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=syrorel.dconproject",
                    store.getData().toString());
        } finally {
            server("action=app_version&android=1.36");
        }
    }

    @Test
    public void theMultiMotorDashboardShowsMasterAndSlavesAndOpensThem() throws Exception {
        // Tapping Canal Station opens the multi-motor dashboard, which shows the master's name and
        // one grid cell per slave.
        logInTo(USER, Dashboard.class);
        units(4).scrollToPosition(3);
        Host.run(300);
        Host.row("dashboardRecyclerId", 3);
        assertEquals("Canal Station", text("masterMotorFieldNameTvID"));
        AdapterView<?> grid = (AdapterView<?>) Host.view("slaveGridViewID");
        assertTrue(Host.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 20000));
        Host.swipe("multiMotorSwipeRefreshID");
        // The grid cells fill from the first poll, so time is advanced before the laid-out
        // children are counted.
        Host.later(5000); // the first poll
        assertTrue(Host.until(() -> grid.getChildCount() == 2, 20000));
        assertEquals("East Well", ((TextView) grid.getChildAt(0).findViewById(R.id.salveFieldNameTVID)).getText());
        // Tapping a slave opens MotorStatus with isMaster false and the slave's id, while tapping
        // the master image opens it with isMaster true.
        Host.row("slaveGridViewID", 1);
        assertTrue(Host.current() instanceof MotorStatus);
        assertFalse(JavaBeanMultiMotor.isMaster());
        assertEquals("MC2002", JavaBeanMultiMotor.getSlaveUnitID());
        Host.back();
        Host.click("masterMotorImgID");
        assertTrue(Host.current() instanceof MotorStatus);
        assertTrue(JavaBeanMultiMotor.isMaster());
    }

    @Test
    public void theCommandWindowReadsOneDaysHistory() throws Exception {
        // Picker row 0 is North Farm; the window opens on today's date.
        openCommandWindow(0);
        assertEquals("North Farm", text("fieldNameToolbarPFTVID"));
        assertEquals(today(0, "dd MMM yy"), text("datePFTLTVID"));
        ListView list = (ListView) Host.view("messages_view");
        assertTrue(Host.until(() -> list.getAdapter() != null, 20000)); // today's history came before another day is asked
        // VER is sent while today is shown; the job then steps to yesterday, which has no history,
        // and back again.
        Host.type("commandEt", "VER");
        Host.click("sendBtn");
        Host.click("minusPFTLIBtnID");
        assertEquals(today(-1, "dd MMM yy"), text("datePFTLTVID"));
        commandList(0);
        Host.click("plusPFTLIBtnID");
        assertEquals(today(0, "dd MMM yy"), text("datePFTLTVID"));
        // When it comes back to today, the history is read again and now ends with the VER command
        // followed by "Command Processed".
        assertTrue(Host.until(() -> list.getChildCount() >= 2 && fromEnd(list, 2).contains("$VER@")
                && fromEnd(list, 1).equals("Command Processed"), 15000));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar.MONTH is zero-based, the same base that pickDay receives, and choosing a day
        // from the calendar view also moves the date label.
        Host.pickDay("powerTempLogCalenderView", yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
                yesterday.get(Calendar.DAY_OF_MONTH));
        assertEquals(today(-1, "dd MMM yy"), text("datePFTLTVID"));
        commandList(0);
    }

    @Test
    public void aRawCommandGoesToTheControllerAndShowsInTheList() throws Exception {
        // Sending adds exactly two entries at once: the framed command and its status row.
        openCommandWindow(0);
        ListView list = (ListView) Host.view("messages_view");
        assertTrue(Host.until(() -> list.getAdapter() != null, 20000));
        int before = list.getAdapter().getCount();
        Host.type("commandEt", "STA");
        Host.click("sendBtn");
        assertEquals(before + 2, list.getAdapter().getCount());
        Host.run(300);
        String sent = fromEnd(list, 2);
        // The sent line is framed as DATA=…-ad$STA@…!DC1001!, carrying the unit id of picker row
        // 0. The input field is cleared after sending.
        assertTrue(sent, sent.startsWith("DATA=") && sent.contains("-ad$STA@") && sent.contains("!DC1001!"));
        assertEquals("Command Sent", fromEnd(list, 1));
        assertEquals("", text("commandEt"));
        // the controller applied it: the server's history now says processed
        assertTrue(Host.until(() -> {
            try {
                Host.click("reloadBtn");
                Host.run(300);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return list.getChildCount() >= 2 && sent.equals(fromEnd(list, 2)) && "Command Processed".equals(fromEnd(list, 1));
        }, 15000));
    }

    @Test
    public void thePushServiceKeepsTheTokenAndShowsANotificationThatOpensTheDashboard() throws Exception {
        Outside.start();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The service stores the token with "%40android" appended, and the later dashboard query
        // sends it in exactly that form.
        service.onNewToken("push-i4");
        assertEquals("push-i4%40android", prefs("tokenFile").getString("token", null));
        // the login and the dashboard now go with this token: the server keeps the session under it
        logInTo(USER, Dashboard.class);
        units(4);
        // The server keeps the session under the new token, so a dashboard query with it returns
        // the user's units.
        assertTrue(server("action=dashboard&type=otp&p=app&product=DCON&token_id=push-i4%40android")
                .contains("\"DC1001\""));

        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "North Farm");
        data.putString("gcm.n.body", "Motor ON by A1");
        // The message's title and body become the notification's title and text on the "Default"
        // channel, and tapping the notification opens Dashboard.
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("North Farm", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Motor ON by A1", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Default", shown.getChannelId());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Dashboard.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void logOutClearsTheSessionAndGoesToTheLoginPage() throws Exception {
        logInTo(USER, Dashboard.class);
        units(4);
        // A stored unit selection is planted so the job can check that logout removes it together
        // with isLogged.
        prefs("LoginFile").edit().putStringSet("selectedUnitArrayList", java.util.Set.of("DC1001")).commit();
        Host.menu("setting");
        Host.click("logoutId");
        // The negative button cancels, leaving the app on DashboardSetting; only the positive
        // button logs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.run(200);
        assertTrue(Host.current() instanceof DashboardSetting);
        Host.click("logoutId");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.until(() -> Host.current() instanceof LoginPage, 20000));
        assertFalse(prefs("LoginFile").contains("isLogged"));
        assertFalse(prefs("LoginFile").contains("selectedUnitArrayList"));
        // Once logged out, the server answers the user's dashboard query with session_failed.
        assertTrue(server("action=dashboard&type=otp&p=app&product=DCON&token_id=null").contains("session_failed"));
    }

    @Test
    public void pushNotificationsAreSwitchedOnTheServerWithoutLoggingOut() throws Exception {
        logInTo(USER, Dashboard.class);
        units(4);
        Host.menu("setting");
        CompoundButton push = (CompoundButton) Host.view("pushNotificationSWID");
        // Starts from whatever state the server reports and flips it twice, so the server ends up
        // as it was before the job.
        boolean was = push.isChecked();
        assertEquals(was, JavaBean.isPushNotification());
        push.performClick();
        // Waits until the server stores the change; only then does the dashboard refresh load the
        // new value into JavaBean and the switch.
        assertTrue(Host.until(() -> notifies(!was), 20000)); // the server took it before the dashboard asks again
        assertTrue(Host.current() instanceof DashboardSetting);
        Host.back();
        Host.swipe("dashRefreshID");
        assertTrue(Host.until(() -> JavaBean.isPushNotification() == !was, 20000));
        Host.menu("setting");
        assertEquals(!was, ((CompoundButton) Host.view("pushNotificationSWID")).isChecked());
        Host.view("pushNotificationSWID").performClick();
        assertTrue(Host.until(() -> notifies(was), 20000));
        assertTrue(Host.current() instanceof DashboardSetting);
    }

    /** Whether the server's dashboard reply says that the user's push notifications are on (or off). */
    private static boolean notifies(boolean on) {
        try {
            return server("action=dashboard&type=otp&p=app&product=DCON&token_id=null")
                    .contains("\"notification\":\"" + (on ? "1" : "0") + "\"");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theTimeFormatShowsOnTheUnitScreenAndTheWelcomeAudioSwitchIsKept() throws Exception {
        logInTo(USER, Dashboard.class);
        units(4);
        Host.menu("setting");
        // The 24-hour switch is saved as "enable" and the welcome audio switch as "disable".
        assertFalse(((CompoundButton) Host.view("dateFormatSWID")).isChecked());
        Host.click("dateFormatSWID");
        assertEquals("enable", prefs("LoginFile").getString("24HourFormat", null));
        Host.view("welcomeAudioSwID").performClick();
        assertEquals("disable", prefs("LoginFile").getString("welcomeAudio", null));
        Host.back();
        Host.row("dashboardRecyclerId", 0);
        assertTrue(Host.until(() -> text("lastUpdateID").startsWith("Last sync @ "), 20000));
        // With the 24-hour format the sync time has no AM or PM, and the label reads "Last sync".
        assertFalse(text("lastUpdateID").contains("M"));
        Host.back();
        Host.menu("setting");
        assertTrue(((CompoundButton) Host.view("dateFormatSWID")).isChecked());
        assertFalse(((CompoundButton) Host.view("welcomeAudioSwID")).isChecked());
        Host.click("dateFormatSWID");
        Host.back();
        Host.row("dashboardRecyclerId", 0);
        // Back in the 12-hour format the label reads "Last Sync" and ends in AM or PM.
        assertTrue(Host.until(() -> text("lastUpdateID").startsWith("Last Sync @ ")
                && text("lastUpdateID").matches(".* [AP]M$"), 15000));
    }

    @Test
    public void theAdminSeesLiveCountsSwitchesServerAndOpensUnitSelection() throws Exception {
        adminWithUnits(0);
        Host.run(500);
        Host.menu("setting");
        String counts = server("action=live_status&p=app&product=DCON&token_id=null");
        // Pulls the totals out of the JSON reply; for example "total":12 and "live":7 must show as
        // "Total --> 12", then "Live --> 7", then an Off count, separated by spaces.
        String total = counts.replaceAll(".*\"total\":(\\d+).*", "$1");
        String live = counts.replaceAll(".*\"live\":(\\d+).*", "$1");
        assertTrue(text("liveUnitsDetailsTVDSID"),
                text("liveUnitsDetailsTVDSID").matches("Total --> " + total + " +Live --> " + live + " +Off --> \\d+"));
        Host.click("adminTVDSID");
        assertTrue(Host.current() instanceof ListAllDevices);
        Host.back();
        // The label names the server in use. Tapping it switches to the local server, saves
        // isLocalServer as localServer and returns to LoginPage.
        assertEquals("server.example", text("changeIpTVDSID"));
        Host.click("changeIpTVDSID");
        assertTrue(Host.current() instanceof LoginPage);
        assertEquals("localServer", prefs("LoginFile").getString("isLocalServer", null));
        assertTrue(JavaBean.getIpAddress(Host.current()).contains(System.getProperty("dcon.outsideHost")));
        // the local server answers too: logging in again reaches the dashboard
        int sent = Outside.smsCount();
        Host.type("userMobileNumETId", ADMIN);
        Host.click("nextBtnId");
        assertTrue(Host.until(() -> Host.current() instanceof VerifyOTP, 20000));
        Host.type("otp_view", Outside.otp(ADMIN, sent));
        assertTrue(Host.until(() -> Host.current() instanceof ListAllDevices, 20000));
        ListView picker = (ListView) Host.view("listViewAllDeviceID");
        assertTrue(Host.until(() -> picker.getAdapter() != null && picker.getAdapter().getCount() > 0, 20000));
        Host.row("listViewAllDeviceID", 0);
        Host.back();
        units(1);
        Host.menu("setting");
        assertEquals("Local host", text("changeIpTVDSID"));
        Host.click("changeIpTVDSID");
        assertEquals("mainServer", prefs("LoginFile").getString("isLocalServer", null));
    }

    @Test
    public void theAdminPicksUnitsSearchesAndUnselectsAll() throws Exception {
        logInTo(ADMIN, ListAllDevices.class);
        ListView list = (ListView) Host.view("listViewAllDeviceID");
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000));
        int all = list.getAdapter().getCount();
        // Each search narrows the list to one unit, and each tap adds that unit to the stored
        // selection and to the "Units - chosen/all" title.
        Host.search("unitActionSearch", "north");
        assertEquals(1, list.getAdapter().getCount());
        Host.row("listViewAllDeviceID", 0);
        Host.search("unitActionSearch", "1004");
        assertEquals(1, list.getAdapter().getCount());
        Host.row("listViewAllDeviceID", 0);
        assertEquals("Units - 2/" + all, Host.current().getTitle().toString());
        assertEquals(java.util.Set.of("DC1001", "DC1004"), prefs("LoginFile").getStringSet("selectedUnitArrayList", null));
        Host.back();
        RecyclerView units = units(2);
        assertTrue(java.util.Set.of(unitName(units, 0), unitName(units, 1)).contains("North Farm"));
        Host.menu("setting");
        Host.click("adminTVDSID");
        ListView again = (ListView) Host.view("listViewAllDeviceID");
        // Reopened from settings, the picker lists every unit again and keeps the two chosen ones;
        // Unselect All sets the title to 0 and empties the stored set.
        assertTrue(Host.until(() -> again.getAdapter() != null && again.getAdapter().getCount() == all, 20000));
        assertEquals("Units - 2/" + all, Host.current().getTitle().toString());
        Host.menu("unSelectAllAdminMenuID");
        assertEquals("Units - 0/" + all, Host.current().getTitle().toString());
        assertTrue(prefs("LoginFile").getStringSet("selectedUnitArrayList", null).isEmpty());
    }

    @Test
    public void notificationHistoryShowsTheDaysEventsByDevice() throws Exception {
        // the admin runs River Pump's motor for a moment from the command window: its users are notified
        openCommandWindow(1);
        Host.type("commandEt", "V001ON 00 01!0!0");
        Host.click("sendBtn");
        Host.type("commandEt", "OFF");
        Host.click("sendBtn");
        Host.run(1500);

        // The user logs in on what is now a second phone, so the history comes from the server and
        // not from local state.
        otherPhone();
        logInTo(USER, Dashboard.class);
        units(4);
        Host.menu("setting");
        Host.click("notificationHistoryTVID");
        assertTrue(Host.current() instanceof NotificationHistory);
        ListView list = (ListView) Host.view("Notification_view");
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2, 20000));
        assertEquals(today(0, "dd MMM yy"), text("dateNotificationTVID"));
        Host.run(300);
        boolean river = false;
        // getView(i, null, list) builds every row, including rows off screen, so the search covers
        // the whole day's list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            river |= ((TextView) row.findViewById(R.id.fieldNameNotification)).getText().toString().equals("River Pump")
                    && ((TextView) row.findViewById(R.id.messageNotification)).getText().toString().contains("Motor ON");
        }
        assertTrue(river);
        // filter: only River Pump's messages (the user's second unit)
        Host.click("filterNotificationBtn");
        Host.pick("selectUnitSPID", 1);
        Host.click("applyFilterBtn");
        Host.run(300);
        assertTrue(list.getChildCount() >= 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals("River Pump",
                    ((TextView) list.getChildAt(i).findViewById(R.id.fieldNameNotification)).getText().toString());
        }
        // The minus button moves the date back one day; plus and reload bring today back.
        Host.click("minusNotificationBtnID");
        assertEquals(today(-1, "dd MMM yy"), text("dateNotificationTVID"));
        Host.click("plusNotificationBtnID");
        Host.click("reloadNotificationBtn");
        assertEquals(today(0, "dd MMM yy"), text("dateNotificationTVID"));
    }

    @Test
    public void helpCallsAndOpensTheWebsiteAndImageInfoShowsTheLegend() throws Exception {
        logInTo(USER, Dashboard.class);
        Host.menu("setting");
        Host.click("helpTvId");
        assertTrue(Host.current() instanceof HelpPage);
        // Matches the version that aNewerReleaseBringsTheUpdatePrompt restores on the server.
        assertEquals("Version 1.36", text("versionTvId"));
        Host.view("supportbtnId").performClick();
        // The support popup's first item starts a dial intent, and the website popup's second item
        // starts a view intent.
        popupItem("one");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+91 5550100100", dial.getData().toString());
        Host.view("websitebtnId").performClick();
        popupItem("item2");
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.site-two.example", web.getData().toString());
        Host.back();
        Host.click("imageInfoTVDSID");
        assertTrue(Host.current() instanceof ImageInfo);
        assertEquals("Image Info", Host.current().getTitle().toString());
    }

    @Test
    public void theAdminSeesTheOtpsTheServerSent() throws Exception {
        // The count is taken before adminWithUnits logs in, so otp is the code from that login.
        int sent = Outside.smsCount();
        adminWithUnits(0);
        String otp = Outside.otp(ADMIN, sent);
        Host.menu("setting");
        Host.click("viewOtpTVDSID");
        assertTrue(Host.current() instanceof ViewOTP);
        ListView list = (ListView) Host.view("viewOtpListID");
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000));
        Host.run(300);
        // The first row holds the admin's number and that login's code, and the title counts the
        // listed OTPs.
        View first = list.getChildAt(0);
        assertEquals(ADMIN, ((TextView) first.findViewById(R.id.fieldNameNotification)).getText().toString());
        assertEquals("OTP : " + otp, ((TextView) first.findViewById(R.id.messageNotification)).getText().toString());
        assertEquals("View OTP - " + list.getAdapter().getCount(), Host.current().getTitle().toString());
    }

    @Test
    public void aUserSharesUnitsWithAnotherNumber() throws Exception {
        logInTo(USER, Dashboard.class);
        units(4);
        Host.menu("setting");
        Host.click("shareDeviceTVID");
        assertTrue(Host.current() instanceof ShareDevice);
        LinearLayout rows = (LinearLayout) Host.view("shareDeviceLLID");
        // Checks are made in order: a missing number is reported before a missing unit, and a
        // number with no account is refused by the server.
        assertEquals(3, rows.getChildCount()); // DC1003 is view only
        Host.click("shareDeviceBtnID");
        assertEquals("Enter Mobile Number", Host.toast());
        Host.type("shareMobileETID", "9111111111");
        Host.click("shareDeviceBtnID");
        assertEquals("Select Unit", Host.toast());
        CheckBox river = rows.getChildAt(1).findViewById(R.id.deviceCheckboxID);
        assertEquals("River Pump (DC1002)", river.getText().toString());
        river.setChecked(true);
        Host.click("shareDeviceBtnID");
        assertTrue(Host.until(() -> "Number not registered".equals(Host.toast()), 20000));
        Host.type("shareMobileETID", OTHER);
        // A registered number is accepted: the app returns to settings, and the other phone then
        // sees River Pump among its two units.
        Host.click("shareDeviceBtnID");
        assertTrue(Host.until(() -> Host.current() instanceof DashboardSetting, 20000));
        assertEquals("Device Shared", Host.toast());

        otherPhone();
        logInTo(OTHER, Dashboard.class);
        RecyclerView units = units(2);
        assertTrue(java.util.Set.of(unitName(units, 0), unitName(units, 1)).contains("River Pump"));
    }
}
