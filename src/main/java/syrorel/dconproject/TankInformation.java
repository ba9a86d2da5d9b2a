/*
 * Shows the fertigation tanks of the current unit in a grid and keeps the grid refreshed. One GET
 * request returns a JSON object whose keys, apart from "action", are tank numbers. Those numbers
 * are sorted and passed to TankInfoAdapter together with the JSON object and the alert percentage,
 * which is stored per unit in shared preferences. While the screen is resumed, a timer repeats the
 * same request. Tapping a tile opens TankSettings for that tank, and the options menu lets the
 * user change the alert percentage.
 */
package syrorel.dconproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import syrorel.dconproject.tankSettings.TankSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class TankInformation extends AppCompatActivity {
    /**
     * Shown once in onCreate and dismissed by whichever response or error arrives first.
     */
    private ProgressDialog progressDialog;
    /**
     * tankNumArrayList is the same list the adapter displays, so grid position i always maps to
     * tankNumArrayList.get(i).
     */
    private ArrayList<Integer> tankNumArrayList, injectorNumArrayList;
    /**
     * Holds the last parsed server response and stays null until the first successful response
     * arrives.
     */
    private JSONObject jsonObject;
    private GridView gridView;
    private TankInfoAdapter tankInfoAdapter;
    /**
     * A new Timer is created on every resume and cancelled on pause, because a cancelled Timer
     * cannot be scheduled again.
     */
    private Timer startTimer;
    private TimerTask timerTask;
    private RequestQueue requestQueue;
    SharedPreferences sharedPreferences;
    String ipAddress, unitID;
    String alertPercent;
    Integer alertPercentNum = 0;
    Button alertTankBtn;
    EditText alertTankET;
    Dialog dialog;

    /**
     * Created on the main thread, so runnables posted from the timer thread run on the UI thread.
     */
    final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tank_information);

        injectorNumArrayList = new ArrayList<>();
        sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        gridView = findViewById(R.id.tankInfoGridViewID);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        ipAddress = JavaBean.getIpAddress(this);
        unitID = JavaBean.getUnitId();

        // The threshold is stored under the unit ID followed by "alertTank", so each unit keeps
        // its own value. A missing or empty value falls back to 20.
        alertPercent = sharedPreferences.getString(unitID + "alertTank", null);
        if ((alertPercent != null) && !(alertPercent.equals(""))) {
            alertPercentNum = Integer.parseInt(alertPercent);
        } else {
            alertPercentNum = 20;
            alertPercent = "20";
        }

        tankNumArrayList = new ArrayList<>();
        setTitle("Tank Info");

        createProgressDialog();

        // This request is sent before the adapter exists, so adapter() first binds the empty list
        // with a null JSON object and the response fills them in later. onStart also fetches, so
        // the first launch sends two requests.
        fertigationUrl();
        adapter();
        gridViewItemClicked();
    }

    private void gridViewItemClicked() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int injectorNum = 0;
                try {
                    // Each tank's entry is looked up using its tank number as the key. If the
                    // lookup fails, injectorNum stays 0 and TankSettings still opens with that
                    // value.
                    injectorNum = jsonObject.getJSONObject(String.valueOf(tankNumArrayList.get(position))).getInt("inj_no");

                    // inj_capacity is optional; when it is absent, the value already held in
                    // JavaBean is left unchanged.
                    if (jsonObject.getJSONObject(String.valueOf(tankNumArrayList.get(position))).has("inj_capacity"))
                        JavaBean.setInjectorCapacity(jsonObject.getJSONObject(String.valueOf(tankNumArrayList.get(position))).getString("inj_capacity"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                Intent intent = new Intent(TankInformation.this, TankSettings.class);

                intent.putExtra("class", "TankInfo");
                intent.putExtra("injectorNum", injectorNum);
                intent.putExtra("tankNum", String.valueOf(tankNumArrayList.get(position)));

                startActivity(intent);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling runs only while the screen is visible: it starts here and stops in onPause.
        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetches again each time the screen becomes visible, for example after returning from
        // TankSettings.
        fertigationUrl();
        adapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tankinfo_page, menu);
        return true;
    }


    //we are going to use a handler to be able to run in our TimerTask
    //timer functions...
    void startTimer() {

        startTimer = new Timer();
        initializeTimerTask();
        // The first poll runs 5 seconds after resume, then every 10 seconds. For example, resuming
        // at t=0 gives requests at 5 s, 15 s and 25 s until onPause.
        startTimer.schedule(timerTask, 5000, 10000);

    }

    void stopTimer() {

        // The null check makes repeated calls harmless, such as an onPause with no timer running.
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
    }

    void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {

                // TimerTask.run executes on the Timer's background thread, so the request is
                // posted to the main thread, where the views and the adapter are touched.
                handler.post(new Runnable() {
                    public void run() {
                        fertigationUrl();
                    }
                });
            }
        };
    }

    /**
     * Builds a long toast from toast_layout, pinned to the top and stretched across the width,
     * with the message in a text view fixed at 130 pixels high.
     */
    public static void toastMsg(Activity context, String msg) {

        LayoutInflater inflater = context.getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) context.findViewById(R.id.toastLLID));

        TextView textView = toastLayout.findViewById(R.id.toastMsgTVID);
        textView.setHeight(130);
        textView.setText(msg);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayout);
        toast.show();
    }

    private void fertigationUrl() {
        // ipAddress is used as the URL prefix with nothing inserted before the query, so it must
        // already end where the parameters begin.
        String functionCalling = "action=ferti&type=tank_get&serial_no=" + unitID;

        String mySearchUrl = ipAddress + functionCalling;
        makeServiceCall(mySearchUrl);
    }

    private void makeServiceCall(String mySearchUrl) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, mySearchUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both outcomes dismiss the dialog; after the first response these calls act on a
                // dialog that is already dismissed.
                progressDialog.dismiss();
                getResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                GettingData.showToast(TankInformation.this, "" + volleyError);
            }
        });
        // The queue is created on the first request and reused for every poll after that.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    private void getResponse(String response) {
        try {
            // The list is cleared only after the response parses. If the response is not valid
            // JSON, adapter() is not called and the list is left as it is.
            jsonObject = new JSONObject(response);

            tankNumArrayList.clear();

            // The raw response text is also kept in JavaBean.
            JavaBean.setFertigationTankResponse(response);

            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();

                // Every key except "action" is parsed as a tank number.
                if (!key.equals("action")) {
                    tankNumArrayList.add(Integer.parseInt(key));
                }
            }

            // Sorting ascending puts tiles in tank order. For example, keys "3", "1", "2" give 1,
            // 2, 3 regardless of the order the JSON keys come in.
            Collections.sort(tankNumArrayList);
            adapter();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void adapter() {
        // The first call builds and attaches the adapter. Later calls reload it with the current
        // list, JSON object and threshold, so responses and the alert dialog can both call this.
        if (tankInfoAdapter == null) {
            tankInfoAdapter = new TankInfoAdapter(this, tankNumArrayList, jsonObject, alertPercentNum);
            gridView.setAdapter(tankInfoAdapter);
        } else {
            tankInfoAdapter.reload(tankNumArrayList, jsonObject, alertPercentNum);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the activity and the alert item opens the percentage dialog; both cases
        // then reach the superclass call.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
            }
            break;

            case R.id.tank_alert_setting: {
                createAlertBox();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void createAlertBox() {

        AlertDialog.Builder alertDialogbuilder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.tank_alert_layout, null);
        alertDialogbuilder.setTitle("Set Alert Percentage");
        alertDialogbuilder.setView(dialogView);

        dialog = alertDialogbuilder.create();
        dialog.show();

        // The dialog's views are looked up only after show(), once its content has been inflated.
        alertTankET = dialog.findViewById(R.id.alertTankETID);
        // The field is prefilled with the current threshold, and the length filter caps input at
        // three characters, which is enough for 100.
        alertTankET.setText(alertPercent);
        alertTankET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

        alertTankBtn = dialog.findViewById(R.id.alertTankBtnID);
        alertTankBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String enteredPercent = alertTankET.getText().toString();

                if (enteredPercent.equals(null) || enteredPercent.equals("")) {
                    toastMsg(TankInformation.this, "Alert percentage cant be empty");
                } else {
                    int enteredNum;
                    try {
                        enteredNum = Integer.parseInt(enteredPercent);
                    } catch (NumberFormatException e) {
                        enteredNum = 0; // not a whole number: refused below like any out-of-range value
                    }

                    // Accepts 10 to 100 inclusive. For example, 9 and 101 are refused, while 10
                    // and 100 are kept.
                    if (enteredNum < 10 || enteredNum > 100) {
                        toastMsg(TankInformation.this, "Enter percentage between 10 to 100");
                    } else {
                        // The new value updates the grid at once and is saved under the same
                        // per-unit key that onCreate reads.
                        alertPercent = enteredPercent;
                        alertPercentNum = enteredNum;
                        dialog.dismiss();
                        adapter();
                        sharedPreferences.edit().putString(unitID + "alertTank", alertPercent).apply();
                    }
                }
            }
        });

    }

    void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("please wait..!!");
        // Not cancelable, so the screen stays blocked until the first request succeeds or fails.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
