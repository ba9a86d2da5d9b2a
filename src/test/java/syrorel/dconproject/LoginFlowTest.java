/*
 * Drives the login screens end to end through the Host helper under Robolectric: the saved-login
 * skip, number checks, a wrong and a right OTP, resending after the countdown, a new user's
 * registration and the dashboard's unit list. Each test launches LoginPage itself, and every OTP
 * is read from Outside using the SMS count taken before it was requested. closeScreens runs after
 * each test, so no screen carries over into the next one. LogsTest reuses logIn and USER to reach
 * the dashboard.
 */
package syrorel.dconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;
import host.Outside;

/** The login jobs, from the launcher screen, against the stand-in server (stubs/outside/world). */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    @After
    public void closeScreens() {
        Host.close();
    }

    /**
     * A number that logs straight in to Dashboard; NEW_USER is routed to Registration after its
     * OTP instead.
     */
    static final String USER = "9000000002";
    static final String NEW_USER = "9000000009";

    /** Logs in as the given known user from LoginPage and waits for Dashboard. */
    static void logIn(String mobile) throws Exception {
        Host.launch(LoginPage.class);
        // The count is taken before the request and handed to Outside.otp, so the code read
        // belongs to this request rather than an earlier one.
        int sent = Outside.smsCount();
        askOtp(mobile);
        Host.type("otp_view", Outside.otp(mobile, sent));
        // Dashboard is reached asynchronously after the OTP is typed, so this polls with a 20000
        // limit instead of checking once.
        assertTrue(Host.until(() -> Host.current() instanceof Dashboard, 20000));
    }

    private static void askOtp(String mobile) throws Exception {
        Host.type("userMobileNumETId", mobile);
        Host.click("nextBtnId");
        assertTrue(Host.until(() -> Host.current() instanceof VerifyOTP, 20000));
    }

    @Test
    public void aLoggedInUserSkipsTheLoginPage() throws Exception {
        // The flag is committed before LoginPage starts so that its first check already sees a
        // logged-in user.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginFile", Context.MODE_PRIVATE).edit()
                .putBoolean("isLogged", true).commit();
        Host.launch(LoginPage.class);
        // There is no wait here, so the redirect to Dashboard has to happen during the launch
        // itself.
        assertTrue(Host.current() instanceof Dashboard);
    }

    @Test
    public void theOtpRequestChecksTheNumber() throws Exception {
        Host.launch(LoginPage.class);
        // An empty field is refused locally with a toast, which is why no wait is needed.
        Host.click("nextBtnId");
        assertEquals("Cant be empty", Host.toast());
        Host.type("userMobileNumETId", "9111111111");
        Host.click("nextBtnId");
        // A well-formed number that the server rejects: the toast comes after a reply, so it is
        // polled for.
        assertTrue(Host.until(() -> "Invalid Number".equals(Host.toast()), 20000));
        assertTrue(Host.current() instanceof LoginPage);
        askOtp(USER);
        assertEquals(USER, Host.current().getIntent().getStringExtra("mobileNum"));
    }

    @Test
    public void aWrongOtpIsRefusedAndTheRightOneLogsIn() throws Exception {
        int sent = Outside.smsCount();
        Host.launch(LoginPage.class);
        askOtp(USER);
        String otp = Outside.otp(USER, sent);
        // The wrong code is chosen so it can never equal the real one: if the real code is 000000,
        // 111111 is typed instead.
        Host.type("otp_view", otp.equals("000000") ? "111111" : "000000");
        assertTrue(Host.until(() -> snackbar().equals("Invalid OTP"), 20000));
        Host.type("otp_view", otp);
        assertTrue(Host.until(() -> Host.current() instanceof Dashboard, 20000));
        // A successful login stores the same flag that aLoggedInUserSkipsTheLoginPage sets by
        // hand.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("LoginFile", Context.MODE_PRIVATE)
                .getBoolean("isLogged", false));
    }

    @Test
    public void theOtpCanBeSentAgainAfterTheCountdown() throws Exception {
        Host.launch(LoginPage.class);
        askOtp(USER);
        View resend = Host.view("resendBtnId");
        // The resend button is hidden while the countdown runs; Host.later then moves 66000 past
        // it.
        assertTrue(resend.getVisibility() != View.VISIBLE);
        Host.later(66000);
        assertEquals(View.VISIBLE, resend.getVisibility());
        // The count is taken again so that the resent code is read, not the first one.
        int sent = Outside.smsCount();
        Host.click("resendBtnId");
        String again = Outside.otp(USER, sent);
        assertNotNull(again);
        Host.type("otp_view", again);
        assertTrue(Host.until(() -> Host.current() instanceof Dashboard, 20000));
    }

    @Test
    public void aNewUserRegistersAndReachesTheDashboard() throws Exception {
        int sent = Outside.smsCount();
        Host.launch(LoginPage.class);
        askOtp(NEW_USER);
        Host.type("otp_view", Outside.otp(NEW_USER, sent));
        assertTrue(Host.until(() -> Host.current() instanceof Registration, 20000));
        Host.type("custNameEtId", "Mala Devi");
        Host.type("userNameEtId", "mala");
        Host.type("passwordEtId", "secret1");
        // The two passwords differ, so submitting stays on Registration with a toast; the retry
        // fixes only the confirmation.
        Host.type("confpassEtId", "secret2");
        Host.click("submitBtnId");
        assertEquals("password not matched", Host.toast());
        Host.type("confpassEtId", "secret1");
        Host.click("submitBtnId");
        assertTrue(Host.until(() -> Host.current() instanceof Dashboard, 20000));
    }

    @Test
    public void theDashboardListsTheUsersUnits() throws Exception {
        logIn(USER);
        RecyclerView units = (RecyclerView) Host.view("dashboardRecyclerId");
        // USER owns four units, and the list is only checked once all four are in the adapter.
        assertTrue(Host.until(() -> units.getAdapter() != null && units.getAdapter().getItemCount() == 4, 20000));
        // Gives the list time to lay out, so the holder for position 0 exists.
        Host.run(500);
        TextView first = units.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fieldNameTVId);
        assertEquals("North Farm", first.getText().toString());
    }

    private static String snackbar() {
        View bar = Host.current().getWindow().getDecorView().findViewById(R.id.snackbar_text);
        // Returns an empty string when no snackbar is shown, so the equals call inside Host.until
        // never meets null.
        return bar instanceof TextView && bar.isShown() ? ((TextView) bar).getText().toString() : "";
    }
}
