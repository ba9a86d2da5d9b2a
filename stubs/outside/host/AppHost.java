// Stand-in for the phone that runs the app (the start, see README): launches the manifest's launcher activity
// under Robolectric against the stand-ins, then does what a person types on standard input, one command a line,
// and saves a picture of the screen after each command in target/screens/.
//   type ID TEXT     set the text of a view ($OTP is the OTP of the newest SMS)   click ID    tap a view
//   menu ID          pick a menu item             row ID N     tap row N of a list        back
//   ok | cancel      tap the button of the showing dialog                             wait SECONDS (real time)
//   later SECONDS    let the app's clock run on   pref FILE KEY VALUE   store a preference     quit
//   swipe ID         pull a SwipeRefreshLayout down   wifi NAME|off   the phone joins (leaves) a Wi-Fi network
//   pick ID N        pick item N of a Spinner, or turn a NumberPicker to N
//   tap ID           tap a view or the nearest parent that takes taps
//   hold ID N        long-press row N of a list    date ID YYYY-MM-DD   tap that day on a CalendarPickerView
//   search ID TEXT   open the action bar's search item ID and type TEXT into it
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import syrorel.dconproject.JavaBean;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<ResolveInfo> found = pm.queryIntentActivities(main, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        Host.launch(launcher);
        Host.run(1500);
        show("start");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int sms = Outside.smsCount();
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] word = line.split(" ", 3);
            try {
                switch (word[0]) {
                    case "type":
                        String text = word.length > 2 ? word[2] : "";
                        if (text.contains("$OTP")) {
                            String mobile = JavaBean.getMobileNumber();
                            text = text.replace("$OTP", String.valueOf(Outside.otp(mobile, sms)));
                            sms = Outside.smsCount();
                        }
                        Host.type(word[1], text);
                        break;
                    case "click":
                        Host.click(word[1]);
                        break;
                    case "search":
                        Host.search(word[1], word.length > 2 ? word[2] : "");
                        break;
                    case "menu":
                        Host.menu(word[1]);
                        break;
                    case "row":
                        Host.row(word[1], Integer.parseInt(word[2]));
                        break;
                    case "pick":
                        Host.pick(word[1], Integer.parseInt(word[2]));
                        break;
                    case "date":
                        Host.pickDate(word[1], word[2]);
                        break;
                    case "tap":
                        Host.tap(word[1]);
                        break;
                    case "hold":
                        Host.hold(word[1], Integer.parseInt(word[2]));
                        break;
                    case "back":
                        Host.back();
                        break;
                    case "swipe":
                        Host.swipe(word[1]);
                        break;
                    case "wifi":
                        Host.wifi(word[1].equals("off") ? null : line.substring(5));
                        break;
                    case "ok":
                    case "cancel":
                        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                        dialog.getButton(word[0].equals("ok") ? AlertDialog.BUTTON_POSITIVE
                                : AlertDialog.BUTTON_NEGATIVE).performClick();
                        break;
                    case "wait":
                        Host.run((long) (Double.parseDouble(word[1]) * 1000));
                        break;
                    case "later":
                        Host.later((long) (Double.parseDouble(word[1]) * 1000));
                        break;
                    case "pref":
                        RuntimeEnvironment.getApplication().getSharedPreferences(word[1], 0).edit()
                                .putString(word[2].split(" ")[0], word[2].split(" ", 2)[1]).commit();
                        break;
                    case "quit":
                        return;
                    default:
                        System.out.println("unknown command " + word[0]);
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("could not: " + e);
            }
            Host.run(1500);
            show(word[0]);
        }
    }

    /** Prints what a person sees now: the screen, a toast, a dialog, a snackbar; and saves its picture. */
    private static void show(String step) throws Exception {
        Activity activity = Host.current();
        if (activity == null) {
            System.out.println("(no screen)");
            return;
        }
        String toast = Host.toast();
        if (toast != null) {
            System.out.println("toast: " + toast);
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
            System.out.println("dialog: " + shadow.getTitle() + " / " + shadow.getMessage());
        }
        int snackbar = activity.getResources().getIdentifier("snackbar_text", "id", activity.getPackageName());
        View bar = activity.getWindow().getDecorView().findViewById(snackbar);
        if (bar instanceof TextView && bar.isShown()) {
            System.out.println("snackbar: " + ((TextView) bar).getText());
        }
        System.out.println("screen " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\" -> "
                + Host.screenshot(activity.getClass().getSimpleName() + "-" + step));
    }
}
