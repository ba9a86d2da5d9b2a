package tmp_fvd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import syrorel.dconproject.JavaBean;
import syrorel.dconproject.R;
import syrorel.dconproject.modeSetting.fertilizer.FertigationTankData;
import syrorel.dconproject.modeSetting.fertilizer.FertilizerValveDisplay;
import syrorel.dconproject.modeSetting.fertilizer.Preview;

@RunWith(RobolectricTestRunner.class)
public class FvdTest {

    void common() {
        JavaBean.setUnitId("U1");
        JavaBean.setCurrentUser("A1");
        JavaBean.setIsViewOnly(0);
        JavaBean.setUnitCommunication(false);
        JavaBean.setSimDetail("x-5550001111");
        JavaBean.setAllValveResponse("{\"action\":\"get_all_valve\",\"7\":{\"valve_name\":\"North\",\"valve_type\":\"Irrigation\"},\"3\":{\"valve_name\":\"TankA\",\"valve_type\":\"Fertilizer\"}}");
        JavaBean.setEighthPacket("0,1,2,3,4,5,6,7,8,9,10,11,12,1,14,15,16,2,18,19,20");
        JavaBean.setPrePostMixResponse("[{\"pre_mix\":2,\"post_mix\":2}]");
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences("LoginFile", 0).edit().putString("injectorDetails", "{\"action\":\"get_inj\",\"1\":{\"inj_name\":\"Injector 1\",\"tank_no\":\"3\",\"inj_capacity\":\"600\"}}").commit();
    }

    @Test
    public void adapterRows() throws Exception {
        common();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> tanks = new ArrayList<>(List.of("3", "3"));
        ArrayList<String> mins = new ArrayList<>(List.of("4", "0"));
        ArrayList<String> st = new ArrayList<>(List.of("1", "0"));
        ArrayList<String> tot = new ArrayList<>(List.of("10", "10"));
        Class<?> k = Class.forName("syrorel.dconproject.FertilizerAdapter");
        java.lang.reflect.Constructor<?> ctor = k.getDeclaredConstructors()[0];
        ctor.setAccessible(true);
        android.widget.BaseAdapter ad = (android.widget.BaseAdapter) ctor.newInstance(a, tanks, mins, st, "1-4", tot, 0, 0);
        assertEquals(2, ad.getCount());
        View v = ad.getView(0, null, new ListView(a));
        assertEquals("TankA", ((TextView) v.findViewById(R.id.tankNameFALTVID)).getText().toString());
        System.out.println(((TextView) v.findViewById(R.id.tankMinsFALTVID)).getText());
        assertEquals("ON", ((TextView) v.findViewById(R.id.tankStatusFALTVID)).getText().toString());
        v = ad.getView(1, null, new ListView(a));
        assertEquals("Completed", ((TextView) v.findViewById(R.id.tankStatusFALTVID)).getText().toString());
        ad = (android.widget.BaseAdapter) ctor.newInstance(a, tanks, mins, st, "0-0", tot, 1, 0);
        v = ad.getView(0, null, new ListView(a));
        assertEquals("Incomplete", ((TextView) v.findViewById(R.id.tankStatusFALTVID)).getText().toString());
        tanks.clear();
        java.lang.reflect.Method rl = k.getDeclaredMethod("reload"); rl.setAccessible(true); rl.invoke(ad);
        assertEquals(0, ad.getCount());
    }

    @Test
    public void manual() {
        common();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), FertilizerValveDisplay.class);
        in.putExtra("addOrEdit", "add");
        in.putExtra("groupName", "Manual Fertigation");
        in.putIntegerArrayListExtra("timerNumArrayList", new ArrayList<Integer>());
        ActivityController<FertilizerValveDisplay> ac = Robolectric.buildActivity(FertilizerValveDisplay.class, in).setup();
        FertilizerValveDisplay act = ac.get();
        assertEquals(View.GONE, act.findViewById(R.id.startTimeFVDLLID).getVisibility());
        // valves
        act.findViewById(R.id.addValveFVDImgID).performClick();
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals("syrorel.dconproject.AllValvesDetails", started.getComponent().getClassName());
        assertEquals("manualMode", started.getStringExtra("timerType"));
        shadowOf(act).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result", "007,012,000,000,000,000,000,000,000,000"));
        assertEquals(2, ((GridView) act.findViewById(R.id.valveGridFVDID)).getAdapter().getCount());
        ((EditText) act.findViewById(R.id.runTimeFVDETID)).setText("01:00");
        // tank
        act.findViewById(R.id.tankFVDBtnID).performClick();
        started = shadowOf(act).getNextStartedActivity();
        assertEquals(FertigationTankData.class.getName(), started.getComponent().getClassName());
        assertEquals("01:00@noData", started.getStringExtra("data"));
        // run FertigationTankData with those extras to be sure it opens
        Robolectric.buildActivity(FertigationTankData.class, started).setup();
        shadowOf(act).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result", "03,00,00,00,00-0010,0000,0000,0000,0000-05-05-1-0"));
        System.out.println(((TextView) act.findViewById(R.id.tankFVDTVID)).getText());
        // preview
        act.findViewById(R.id.previewFVDBtnID).performClick();
        started = shadowOf(act).getNextStartedActivity();
        assertEquals("Manual Fertigation-Now-01:00", started.getStringExtra("startRunTimeData"));
        Preview p = Robolectric.buildActivity(Preview.class, started).setup().get();
        System.out.println("preview tanks: " + ((TextView) p.findViewById(R.id.tankNumberPrevTVID)).getText());
        // send
        act.onOptionsItemSelected(new RoboMenuItem(R.id.sendIconID));
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Start Manual Fertigation?", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(act).getNextStartedActivity();
        assertEquals("V007,012,000,000,000,000,000,000,000,000ON 01 00!0!0--!2-03,00,00,00,00-0010,0000,0000,0000,0000-05-05-1-0-0000-0000", started.getStringExtra("sms_body"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void groupEditSave() throws Exception {
        common();
        List<String> queries = Collections.synchronizedList(new ArrayList<>());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18473), 0);
        server.createContext("/", ex -> {
            queries.add(ex.getRequestURI().getRawQuery());
            byte[] b = "Updated successfully".getBytes();
            ex.sendResponseHeaders(200, b.length);
            OutputStream o = ex.getResponseBody(); o.write(b); o.close();
        });
        server.start();
        System.setProperty("dcon.outsideHost", "127.0.0.1:18473");
        try {
            String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
            String row = "{\"group_name\":\"G A\",\"irri_timer_no\":[4],\"ferti_timer_no\":[9],\"ferti_type\":\"1\",\"start_time\":\"06 30\",\"run_time\":\"01 00\",\"valve_detail\":\"007,000,000,000,000,000,000,000,000,000\",\"send\":\"1\","
                    + "\"irri_date\":\"2001-01-01," + today + "\",\"ferti_date\":\"" + today.substring(0, 8) + "28\",\"tank_no\":\"03,00,00,00,00\",\"tank_capacity\":\"0010,0000,0000,0000,0000\",\"pre_mix\":\"05\",\"post_mix\":\"05\",\"simul_seq\":\"1\",\"bulk_sep\":\"0\"}";
            JavaBean.setIsSesorBased(0);
            Intent in = new Intent(RuntimeEnvironment.getApplication(), FertilizerValveDisplay.class);
            in.putExtra("addOrEdit", "edit");
            in.putExtra("timerObj", row);
            in.putExtra("position", 0);
            in.putIntegerArrayListExtra("timerNumArrayList", new ArrayList<>(List.of(1, 2, 4, 9)));
            FertilizerValveDisplay act = Robolectric.buildActivity(FertilizerValveDisplay.class, in).setup().get();
            assertEquals("G A", act.getTitle().toString());
            assertEquals("06:30", ((EditText) act.findViewById(R.id.startTimeFVDETID)).getText().toString());
            System.out.println(((TextView) act.findViewById(R.id.datesFVDTVID)).getText());
            act.findViewById(R.id.tankFVDBtnID).performClick();
            Intent started = shadowOf(act).getNextStartedActivity();
            System.out.println("tank data extra: " + started.getStringExtra("data"));
            FertigationTankData ftd = Robolectric.buildActivity(FertigationTankData.class, started).setup().get();
            System.out.println("ftd run: " + ((TextView) ftd.findViewById(R.id.runMinsFTDTVID)).getText() + " / " + ((TextView) ftd.findViewById(R.id.preMixFTDTVID)).getText());
            act.findViewById(R.id.datesFVDBtnID).performClick();
            started = shadowOf(act).getNextStartedActivity();
            System.out.println("cal extras: " + started.getStringArrayListExtra("irrigationDateArrayList") + " " + started.getStringArrayListExtra("fertigationDateArrayList"));
            ArrayList<String> irri = new ArrayList<>(List.of(today));
            String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
            ArrayList<String> fer = new ArrayList<>(List.of(tomorrow, tomorrow.substring(0, 8) + "27".replace("27", tomorrow.substring(8))));
            fer = new ArrayList<>(List.of(tomorrow));
            String dayAfter = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 2 * 86400000L));
            fer.add(dayAfter);
            shadowOf(act).receiveResult(started, Activity.RESULT_OK, new Intent().putStringArrayListExtra("irrigationDateArrayList", irri).putStringArrayListExtra("fertigationDateArrayList", fer));
            act.onOptionsItemSelected(new RoboMenuItem(R.id.sendIconID));
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 100 && !act.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("query: " + queries);
            assertTrue(act.isFinishing());
            Context c = RuntimeEnvironment.getApplication();
            System.out.println("prefs: " + c.getSharedPreferences("backupArraylist", 0).getAll() + " " + c.getSharedPreferences("Mylasttimerno", 0).getAll());
        } finally {
            server.stop(0);
            System.setProperty("dcon.outsideHost", "127.0.0.1");
        }
    }
}
