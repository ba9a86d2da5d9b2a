/*
 * Robolectric tests that drive the new-theme status screen, the water-level graph and the weather
 * page by taps, pulls and typing, and assert on the texts shown, the screens opened and the
 * packets that JavaBean holds. Each test logs in and opens one unit through openNew or open, then
 * reuses the static helpers of MotorStatusTest: command, motor, modeOff and returnsWith wait on
 * field 9 of the live packet, and prefs reads the shared "LoginFile" preferences. Commands need
 * the unit off first, so tests call modeOff or startCyclicTimer before them and usually send Off
 * again at the end. Many steps wait with a 20000 ms limit.
 */
package syrorel.dconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static syrorel.dconproject.MotorStatusTest.command;
import static syrorel.dconproject.MotorStatusTest.live;
import static syrorel.dconproject.MotorStatusTest.manualModeOff;
import static syrorel.dconproject.MotorStatusTest.manualRunStoppedThenBackwash;
import static syrorel.dconproject.MotorStatusTest.modeOff;
import static syrorel.dconproject.MotorStatusTest.motor;
import static syrorel.dconproject.MotorStatusTest.ok;
import static syrorel.dconproject.MotorStatusTest.open;
import static syrorel.dconproject.MotorStatusTest.pauseAndResume;
import static syrorel.dconproject.MotorStatusTest.prefs;
import static syrorel.dconproject.MotorStatusTest.pullShowsANewSync;
import static syrorel.dconproject.MotorStatusTest.returnsWith;
import static syrorel.dconproject.MotorStatusTest.startCyclicTimer;
import static syrorel.dconproject.MotorStatusTest.text;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import syrorel.dconproject.cpnTimer.CPNTimerValveDetail;
import syrorel.dconproject.modeSetting.BackwashMode;
import syrorel.dconproject.modeSetting.fertilizer.FertilizerValveDisplay;
import syrorel.dconproject.viewStatus.ViewStatus;

/**
 * The new-theme status screen (MotorStatusNew, opened by MotorStatus when the stored preference "theme" is "1"),
 * the water-level graph and the weather page, from the login, against the stand-in server and controller.
 * Units of 9000000002: 0 DC1001 North Farm, 1 DC1002 River Pump (fertilizer, water level), 2 DC1003 Hill Tank
 * (view only, GPRS pack near its end); of 9000000021: 0 DC1006 Sensor Garden (every mode, watermark sensors).
 */
@RunWith(RobolectricTestRunner.class)
public class MotorStatusNewTest {
    /**
     * Runs after every test so that no screen is left open when the next test logs in again.
     */
    @After
    public void closeScreens() {
        Host.close();
    }

    private static final String USER = "9000000002";
    private static final String SENSOR_USER = "9000000021";

    /**
     * Theme "1" makes open wait for a MotorStatusNew instead of a MotorStatus; the returned screen
     * is not needed here.
     */
    private static void openNew(String mobile, int n) throws Exception {
        open(mobile, n, "1");
    }

    /**
     * Expects the same readings as the old-theme test, read from the views whose ids end in
     * "NewID".
     */
    @Test
    public void theLiveStateShowsAndAPullFetchesFreshPackets() throws Exception {
        openNew(USER, 0);
        assertEquals("North Farm", Host.current().getTitle().toString());
        assertTrue(text("lastUpdateNewID").startsWith("Last Sync @ "));
        assertEquals("230V", text("redVolNewID"));
        assertEquals("231V", text("yellowVolNewID"));
        assertEquals("229V", text("blueVolNewID"));
        assertEquals("Ravi Kumar", text("lastControlNewID"));
        assertTrue(text("onOffStatusNewID").startsWith("ON @ "));
        assertTrue(text("powerBackNewID").startsWith("Electricity resume @ "));
        // Any changed sync text counts, because a late reply of the stored packets can show the
        // older time again.
        assertTrue(pullShowsANewSync("lastUpdateNewID", "motorStatusRefreshNewID"));
    }

    /**
     * The cyclic timer is left running, so the current and next timers both name the group
     * "Morning" until Off moves it to the previous timer.
     */
    @Test
    public void theCurrentNextAndPreviousTimersOpenTheirValves() throws Exception {
        openNew(USER, 0);
        startCyclicTimer();
        // Fetches the unit's timers again, since startCyclicTimer alone does not show the group
        // name.
        Host.swipe("motorStatusRefreshNewID");
        assertTrue(Host.until(() -> text("modeStatusNewID").equals("Morning"), 20000));
        assertEquals("2.4", text("pressureBarNewID"));
        assertEquals("12.5", text("flowRateNewID"));
        assertTrue(text("todayFlowNewID").endsWith("(lt)"));
        Host.click("valveImgNewID");
        assertTrue(Host.current() instanceof CPNTimerValveDetail);
        assertEquals("currentTimer", Host.current().getIntent().getStringExtra("clickedWhichTimer"));
        Host.back();
        assertEquals("Morning", text("nextGroupNameNewID"));
        Host.click("nextTimerLinearNewID");
        assertEquals("nextTimer", Host.current().getIntent().getStringExtra("clickedWhichTimer"));
        Host.back();
        command("offMsTvID", "0-0");
        // Waits the same 1100 ms that pullShowsANewSync waits before its pull.
        Host.run(1100);
        Host.swipe("motorStatusRefreshNewID");
        // Once Off is applied, the group that just ran becomes the previous timer.
        assertTrue(Host.until(() -> text("prevGroupNameNewID").equals("Morning"), 20000));
        Host.click("prevTimerLinearNewID");
        assertEquals("previousTimer", Host.current().getIntent().getStringExtra("clickedWhichTimer"));
    }

    /**
     * Each mode is confirmed and then turned off, because the mode entries show only while the
     * unit is off ("0-0"). The expected codes are 1-3 real time, 1-4 fertigation, 1-8 sensor time
     * and 1-9 sensor flow.
     */
    @Test
    public void theModeDialogSendsEachModeAndTheControllerAppliesIt() throws Exception {
        openNew(SENSOR_USER, 0);
        modeOff();
        command("realTimeMsTvID", "1-3");
        command("offMsTvID", "0-0");
        command("fertigationMsTvID", "1-4");
        command("offMsTvID", "0-0");
        command("sensorTimeModeMsTvID", "1-8");
        command("offMsTvID", "0-0");
        command("sensorFlowModeMsTvID", "1-9");
        command("offMsTvID", "0-0");
        // Cyclic Flow sends no command here; it opens QuickTimer with clickedMode "2".
        motor("cyclicFlowMsTvID");
        assertTrue(Host.current() instanceof QuickTimer);
        assertEquals("2", Host.current().getIntent().getStringExtra("clickedMode"));
        Host.back();
        motor("manualModeMsTvID");
        // On this fertigation unit, Manual Mode opens the fertilizer valve list rather than
        // ManualMode.
        assertTrue(Host.until(() -> Host.current() instanceof FertilizerValveDisplay, 20000));
    }

    @Test
    public void aManualRunStopsWithManualModeOffAndBackwashOpens() throws Exception {
        openNew(USER, 0);
        modeOff();
        manualRunStoppedThenBackwash();
    }

    @Test
    public void aBackwashStartedFromHereStopsWithBackwashOff() throws Exception {
        openNew(USER, 0);
        modeOff();
        motor("backwashModeMsTvID");
        assertTrue(Host.until(() -> Host.current() instanceof BackwashMode, 20000));
        // on the Backwash valve, 4 Filter Wash; ManualMode then opens MotorStatus, which closes at once on this theme
        ModesTest.startNewBackwashGroup("Sand Filter", "00:20");
        // Waits for BackwashMode to show again after the group is sent, before Back leaves it.
        assertTrue(Host.until(() -> Host.current() instanceof BackwashMode, 20000));
        Host.back();
        // Waits up to 70 s, because the controller reports only once a minute and a reply sent
        // before it applied the backwash shows "0-0" until then.
        returnsWith(MotorStatusNew.class, () -> live(9).equals("4-0"));
        // Manual Mode Off also ends the backwash; the helper waits for "0-0" and field 7 back at
        // "0".
        manualModeOff();
    }

    @Test
    public void aCyclicTimerIsPausedAndResumedAndTheSensorLimitsAreSet() throws Exception {
        openNew(SENSOR_USER, 0);
        startCyclicTimer();
        pauseAndResume("lastControlNewID", "motorStatusRefreshNewID");
        motor("cyclicTimerMsSensTvID");
        Host.type("sensLimitETID", "120");
        Host.click("btn_okay");
        // The Cyclic Timer limit lands in field 24 of the eighth packet and the Cyclic Flow limit
        // in field 25.
        assertTrue(Host.until(() -> JavaBean.getEighthPacket().split(",")[24].equals("120"), 20000));
        motor("cyclicFlowMsSensTvID");
        Host.type("sensLimitETID", "90");
        Host.click("btn_okay");
        // Typing "90" is stored as "090", padded to three digits.
        assertTrue(Host.until(() -> JavaBean.getEighthPacket().split(",")[25].equals("090"), 20000));
    }

    /**
     * Confirming the toggle switches the red phase from phase-to-neutral to phase-to-phase: 230 ×
     * √3 ≈ 398.4, shown as "398V". A second toggle brings back "230V".
     */
    @Test
    public void theVoltageTogglesAndACommandBlinksUntilDelivered() throws Exception {
        openNew(USER, 0);
        Host.click("voltageLayoutNewID");
        ok();
        assertEquals("398V", text("redVolNewID"));
        // The setting is kept per unit under the serial-prefixed key.
        assertEquals("enablePtoP", prefs().getString("DC1001voltageIndication", ""));
        Host.click("voltageLayoutNewID");
        ok();
        assertEquals("230V", text("redVolNewID"));
        modeOff();
        List<String> blink = new ArrayList<>();
        // Records every value written to the blink key, so that both the number set on sending and
        // its later clearing are seen.
        SharedPreferences.OnSharedPreferenceChangeListener watch = (p, key) -> {
            if (key.equals("DC1001randomNumBlink")) {
                blink.add(p.getString(key, ""));
            }
        };
        // Registered before the command is sent, or the first write would be missed.
        prefs().registerOnSharedPreferenceChangeListener(watch);
        motor("realTimeMsTvID");
        ok();
        // the command blinks (its number kept) until the controller's answer clears it
        assertTrue(Host.until(() -> blink.size() >= 2 && prefs().getString("DC1001randomNumBlink", "").isEmpty(),
                20000));
        prefs().unregisterOnSharedPreferenceChangeListener(watch);
        assertTrue(blink.get(0).length() > 0);
        assertEquals("1-3", live(9));
        command("offMsTvID", "0-0");
    }

    @Test
    public void sensorCardsOpenTheirGraph() throws Exception {
        openNew(SENSOR_USER, 0);
        RecyclerView cards = (RecyclerView) Host.view("sensorCardViewNewID");
        // The sensor unit has two watermark sensors, so two cards are expected once the adapter is
        // set.
        assertTrue(Host.until(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2, 20000));
        // Gives layout time to bind the first card; otherwise findViewHolderForAdapterPosition(0)
        // would return null.
        Host.run(300);
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sensorLLID).performClick();
        Host.settle();
        assertTrue(Host.current() instanceof SensorLineGraph);
        assertEquals("Vine Probe", Host.current().getIntent().getStringExtra("sensorName"));
    }

    @Test
    public void tankDetailsTankInformationAndTheMenuOpen() throws Exception {
        openNew(USER, 1);
        // The tank reply must arrive before the water-level block can be checked.
        assertTrue(Host.until(() -> JavaBean.getFertigationTankResponse().contains("get_tank"), 20000));
        assertEquals(View.VISIBLE, Host.view("wliDisplayNwLLID").getVisibility());
        // The level reads with one decimal and a percent sign, for example "40.0 %".
        assertTrue(text("wliLevelTVNwID").matches("\\d+\\.\\d %"));
        Host.click("fertilizerLLNewID");
        assertTrue(Host.current() instanceof FertilizerTankDetails);
        Host.back();
        Host.click("tankAvailableImgMSNewID");
        assertTrue(Host.current() instanceof TankInformation);
        Host.back();
        Host.menu("mainPageViewID");
        assertTrue(Host.current() instanceof ViewStatus);
        Host.back();
        Host.menu("main_page_setting");
        assertTrue(Host.current() instanceof AllSettings);
        Host.back();
        // After Back from both menu screens, the status screen must still receive a newer sync.
        assertTrue(Host.current() instanceof MotorStatusNew);
        assertTrue(pullShowsANewSync("lastUpdateNewID", "motorStatusRefreshNewID"));
    }

    @Test
    public void aPackAboutToExpireIsRemindedOnOpen() throws Exception {
        openNew(USER, 2);
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(reminder.isShowing());
        // LocalDate's ISO year-month-day form is what the reminder text is compared against.
        assertEquals("GPRS pack will expire on " + LocalDate.now().plusDays(2) + ".",
                org.robolectric.Shadows.shadowOf(reminder).getMessage().toString());
    }

    @Test
    public void theWaterLevelGraphShowsADayStepsBackAndReadsAPoint() throws Exception {
        // Theme "0" opens the old screen, whose water-level block opens wliGraph.
        open(USER, 1, "0");
        Host.click("wliDisplayLLID");
        assertTrue(Host.current() instanceof wliGraph);
        assertTrue(Host.until(() -> text("wliTVID").startsWith("Water Level: "), 20000));
        // Minus steps from today to yesterday, whose last point reads 58.0 % at 18:00.
        Host.click("minuswliPFTLIBtnID");
        assertTrue(Host.until(() -> text("wliTVID").equals("Water Level: 58.0 %   Time: 18:00:00"), 20000));
        View chart = Host.view("wliLineChartID");
        long t = SystemClock.uptimeMillis();
        // A touch at x = 1, halfway up, lands on the leftmost point: 40.0 % at 06:00.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, chart.getHeight() / 2f, 0));
        Host.settle();
        assertEquals("Water Level: 40.0 %   Time: 06:00:00", text("wliTVID"));
        LocalDate twoDaysAgo = LocalDate.now().minusDays(2);
        // The month is passed zero-based, hence getMonthValue() minus 1.
        Host.pickDay("wliLineGraphCalenderView", twoDaysAgo.getYear(), twoDaysAgo.getMonthValue() - 1,
                twoDaysAgo.getDayOfMonth());
        // The text hides when the picked day, two days ago, has no readings.
        assertTrue(Host.until(() -> Host.view("wliTVID").getVisibility() == View.GONE, 20000));
        Host.click("pluswliPFTLIBtnID");
        // Plus then steps forward to yesterday, which shows its 18:00 reading again.
        assertTrue(Host.until(() -> text("wliTVID").equals("Water Level: 58.0 %   Time: 18:00:00"), 20000));
    }

    @Test
    public void theWeatherPageTakesTheFarmsPlaceAndShowsItsForecast() throws Exception {
        open(SENSOR_USER, 0, "0");
        Host.menu("main_page_setting");
        Host.tap("WeatherLLID");
        assertTrue(Host.current() instanceof WeatherDisplay);
        // Only the two coordinates are typed; alertTankETID takes the latitude.
        Host.type("alertTankETID", "20.01");
        Host.type("longitudeETID", "73.80");
        Host.click("alertTankBtnID");
        assertTrue(Host.until(() -> text("cityTVID").equals("Nashik"), 20000));
        assertTrue(text("avgtempTVID").matches("\\d+\u00b0 c"));
        assertTrue(text("humidityTVID").matches("Humidity : \\d+ %"));
        // The latitude is stored as the string typed, with its two decimals.
        assertEquals("20.01", prefs().getString("latitude", ""));
        String table = org.robolectric.Shadows.shadowOf((android.webkit.WebView) Host.view("myWebViewForWeather"))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(table.contains("Wind Speed"));
        assertTrue(table.contains("<td>3.33</td>")); // North Farm's wind, 12 km/h
        Host.menu("tank_alert_setting");
        // Reopening the form keeps the stored longitude, so only the latitude changes and the city
        // becomes Pune.
        assertEquals("73.80", text("longitudeETID"));
        Host.type("alertTankETID", "18.50");
        Host.click("alertTankBtnID");
        assertTrue(Host.until(() -> text("cityTVID").equals("Pune"), 20000));
        assertEquals("18.50", prefs().getString("latitude", ""));
    }
}
