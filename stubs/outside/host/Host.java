// Stand-in for the Android system around the app under Robolectric: keeps the activity stack (starts the
// activities the app asks for, finishes and resumes them, hands results back), lets paho's MqttAndroidClient bind
// to a real MqttService, runs the main looper while the app waits for replies, and draws screens to PNG files.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

public final class Host {
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private static final Deque<Integer> requestCodes = new ArrayDeque<>();
    private static android.widget.Toast lastToast;
    private static int screens;

    private Host() {
    }

    /** Starts the outside world, binds the MQTT service and launches the first activity. */
    public static Activity launch(Class<? extends Activity> activity) throws Exception {
        Outside.start();
        stack.clear();
        requestCodes.clear();
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.setupService(MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(new Intent(app, MqttService.class)));
        push(new Intent(app, activity), -1);
        settle();
        return current();
    }

    /**
     * Ends every screen still open, as the system does when the app goes away, so that nothing of one test's screens
     * draws while the next test starts.
     */
    public static void close() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.pop();
            try {
                if (!top.get().isFinishing()) {
                    top.pause();
                }
                top.stop().destroy();
            } catch (RuntimeException e) {
                System.out.println("Host: " + top.get().getClass().getSimpleName() + " did not close: " + e);
            }
        }
        requestCodes.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the main looper for about the given real time, following the activities the app starts and ends. */
    public static void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            settle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        settle();
    }

    /** Runs the main looper until the condition holds or the time is out; says whether it holds. */
    public static boolean until(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Lets the app's clock run on by the given time, as if a person waited (timers, countdowns, polls). */
    public static void later(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle();
    }

    /** The view with this id name in the newest showing dialog or else in the current screen. */
    public static View view(String idName) {
        Activity activity = current();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + idName);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        View view = activity.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    public static void type(String idName, String text) throws Exception {
        ((TextView) view(idName)).setText(text);
        settle();
    }

    public static void click(String idName) throws Exception {
        View view = view(idName);
        if (!view.performClick()) {
            throw new IllegalStateException(idName + " has no click listener");
        }
        settle();
    }

    /** Taps row N of a list (RecyclerView, ListView or GridView). */
    public static void row(String idName, int position) throws Exception {
        View list = view(idName);
        if (list instanceof RecyclerView) {
            // a reply may have just put in a new adapter: the row is tapped once it is laid out again
            RecyclerView recycler = (RecyclerView) list;
            until(() -> recycler.findViewHolderForAdapterPosition(position) != null, 5000);
            recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        } else {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            View child = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
            adapterView.performItemClick(child, position, adapterView.getItemIdAtPosition(position));
        }
        settle();
    }

    /** Taps the day yyyy-MM-dd on a times-square CalendarPickerView, as a person taps its cell (shown months only). */
    public static void pickDate(String idName, String day) throws Exception {
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>();
        todo.add(view(idName));
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        while (!todo.isEmpty()) {
            View v = todo.poll();
            Object tag = v.getTag();
            if (v.getClass().getSimpleName().equals("CalendarCellView") && tag != null) {
                java.lang.reflect.Method getDate = tag.getClass().getMethod("getDate");
                getDate.setAccessible(true);
                if (format.format((java.util.Date) getDate.invoke(tag)).equals(day)) {
                    v.performClick();
                    settle();
                    return;
                }
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    todo.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new IllegalArgumentException("no day " + day + " shown on " + idName);
    }

    /** Taps a view as a person's finger does: the view itself or, when it takes no taps, the nearest parent that does. */
    public static void tap(String idName) throws Exception {
        View v = view(idName);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    /** Long-presses row N of a list (RecyclerView, ListView or GridView), as a person holds a finger on it. */
    public static void hold(String idName, int position) throws Exception {
        View list = view(idName);
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performLongClick();
        } else {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            View child = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
            adapterView.getOnItemLongClickListener().onItemLongClick(adapterView, child, position,
                    adapterView.getItemIdAtPosition(position));
        }
        settle();
    }

    /** Picks item N of a Spinner's dropdown, or turns a NumberPicker's wheel to N, as a person does. */
    public static void pick(String idName, int n) throws Exception {
        View v = view(idName);
        if (v instanceof android.widget.NumberPicker) {
            ((android.widget.NumberPicker) v).setValue(n);
        } else {
            ((android.widget.Spinner) v).setSelection(n);
        }
        settle();
    }

    /** Taps a day on a CalendarView (or a view built on it) as a person would: its date-change listener is told. */
    public static void pickDay(String idName, int year, int month, int dayOfMonth) throws Exception {
        android.widget.CalendarView calendar = (android.widget.CalendarView) view(idName);
        Object delegate = org.robolectric.util.ReflectionHelpers.getField(calendar, "mDelegate");
        android.widget.CalendarView.OnDateChangeListener listener =
                org.robolectric.util.ReflectionHelpers.getField(delegate, "mOnDateChangeListener");
        listener.onSelectedDayChange(calendar, year, month, dayOfMonth);
        settle();
    }

    public static void menu(String idName) throws Exception {
        Activity activity = current();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        shadowOf(activity).clickMenuItem(id);
        settle();
    }

    /** Taps a search item of the action bar (it opens its SearchView) and types the query into it, as a person does. */
    public static void search(String idName, String text) throws Exception {
        Activity activity = current();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        androidx.appcompat.widget.Toolbar bar = activity.getWindow().getDecorView().findViewById(
                activity.getResources().getIdentifier("action_bar", "id", activity.getPackageName()));
        android.view.MenuItem item = bar.getMenu().findItem(id);
        item.expandActionView();
        ((android.widget.SearchView) item.getActionView()).setQuery(text, false);
        settle();
    }

    /** Pulls a SwipeRefreshLayout down as a person does: it shows the spinner and calls the screen's listener. */
    public static void swipe(String idName) throws Exception {
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout =
                (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) view(idName);
        java.lang.reflect.Field listener = layout.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        settle();
    }

    /**
     * The phone joins the Wi-Fi network with this name (null: leaves Wi-Fi), as a person does in the system's
     * Wi-Fi settings, and comes back to the app: the current screen is paused and resumed.
     */
    public static void wifi(String ssid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI,
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(ssid != null
                        ? android.net.NetworkInfo.DetailedState.CONNECTED
                        : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, ssid != null));
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid == null ? "<unknown ssid>" : ssid);
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE))
                .setConnectionInfo(info);
        ActivityController<? extends Activity> top = stack.peek();
        top.pause().resume();
        settle();
    }

    public static void back() throws Exception {
        current().onBackPressed();
        settle();
    }

    /** The text of the newest toast, once. */
    public static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        android.widget.Toast shown = ShadowToast.getLatestToast();
        if (shown == null || shown == lastToast) {
            return null;
        }
        lastToast = shown;
        return text;
    }

    /** Draws the current screen, and a dialog showing over it, to target/screens/NNN-name.png. */
    public static File screenshot(String name) throws Exception {
        File dir = new File(System.getProperty("host.screens", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, String.format("%03d-%s.png", ++screens, name));
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            View dialogRoot = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f,
                    (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs what is due on the main looper, then starts and ends activities as the app asked. */
    public static void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            ShadowActivity.IntentForResult started = nextStarted();
            if (started != null) {
                push(started.intent, started.requestCode);
                changed = true;
            } else if (!stack.isEmpty() && current().isFinishing()) {
                pop();
                changed = true;
            }
            if (!changed) {
                return;
            }
        }
    }

    /** The next activity the app asked for, with its request code (-1 when it wants no result). */
    private static ShadowActivity.IntentForResult nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        ShadowActivity.IntentForResult started = stack.isEmpty() ? null
                : shadowOf(current()).getNextStartedActivityForResult();
        return started != null ? started : new ShadowActivity.IntentForResult(intent, -1, null);
    }

    @SuppressWarnings("unchecked")
    private static void push(Intent intent, int requestCode) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            System.out.println("Host: no screen of this app handles " + intent);
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.peek();
            if (!top.get().isFinishing()) {
                top.pause().stop();
            }
        }
        requestCodes.push(requestCode);
        stack.push(Robolectric.buildActivity(type, intent).setup());
        System.out.println("Host: screen " + type.getSimpleName());
    }

    private static void pop() {
        ActivityController<? extends Activity> top = stack.pop();
        int requestCode = requestCodes.pop();
        top.pause().stop().destroy();
        ShadowActivity finished = shadowOf(top.get());
        if (stack.isEmpty()) {
            System.out.println("Host: the app closed its last screen");
            return;
        }
        ActivityController<? extends Activity> below = stack.peek();
        if (requestCode >= 0) {
            shadowOf(below.get()).receiveResult(top.getIntent(), finished.getResultCode(),
                    finished.getResultIntent());
        }
        if (below.get().isFinishing()) {
            return;
        }
        below.restart().resume();
        System.out.println("Host: screen " + below.get().getClass().getSimpleName());
    }
}
