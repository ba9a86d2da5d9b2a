/*
 * Runs the general settings screen: it reads login data and the stored token from two preference
 * files, fills each switch and label from stored values, then attaches listeners that write
 * changes back as string flags such as "enable" and "disable". Admin-only rows appear only for
 * user level "0", where a summary reply passed in the intent supplies the live and off counts.
 * Switching server and a logout reply of "ok" both end in navigateToLoginPage, which wipes the
 * timer database and login keys and restarts at LoginPage. Network calls are GET requests on one
 * lazily created Volley queue, with replies parsed by getResponse.
 */
package syrorel.dconproject.dashboardSettings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import syrorel.dconproject.JavaBean;
import syrorel.dconproject.LoginPage;
import syrorel.dconproject.R;
import syrorel.dconproject.modeSetting.database.TimerDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardSetting extends AppCompatActivity {

    TextView logoutTV;
    TextView shareDeviceTV;
    TextView imageInfoTV;
    TextView HelpTv;
    Switch dateFormatSW;
    String token;
    SharedPreferences sharedPreferences, tokenSP;
    private ProgressDialog progressDialog;
    String getIpAddress;
    TextView adminTv;
    TextView viewOTpTv;
    TextView changeIPTV;
    TextView liveUnitsDetailsTV;
    Switch welcomeAudioSW, pushNotificationSW;
    /**
     * Both strings serve as the visible label and as the value compared in the server toggle, so
     * editing one changes what the click handler recognises.
     */
    private String localHost = "Local host";
    private String syrorel_2 = "server.example";
    TextView notificationHistoryTV;
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_setting);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        logoutTV = findViewById(R.id.logoutId);
        shareDeviceTV = findViewById(R.id.shareDeviceTVID);
        imageInfoTV = findViewById(R.id.imageInfoTVDSID);
        HelpTv = findViewById(R.id.helpTvId);
        adminTv = findViewById(R.id.adminTVDSID);
        viewOTpTv = findViewById(R.id.viewOtpTVDSID);
        changeIPTV = findViewById(R.id.changeIpTVDSID);
        liveUnitsDetailsTV = findViewById(R.id.liveUnitsDetailsTVDSID);
        notificationHistoryTV = findViewById(R.id.notificationHistoryTVID);

        dateFormatSW = findViewById(R.id.dateFormatSWID);
        pushNotificationSW = findViewById(R.id.pushNotificationSWID);
        welcomeAudioSW = findViewById(R.id.welcomeAudioSwID);

        // One dialog serves every request; the callbacks in makeServiceCall dismiss it.
        progressDialog = new ProgressDialog(this);

        // LoginFile holds the user level, server choice and display switches; the token lives in a
        // separate file and is read once here, so a token changed later is not seen by the logout
        // URL.
        sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        tokenSP = getSharedPreferences("tokenFile", MODE_PRIVATE);
        token = tokenSP.getString("token", null);
        getIpAddress = JavaBean.getIpAddress(this);
        // Overwrites the theme key with "0" each time this screen opens.
        sharedPreferences.edit().putString("theme", "0").apply();

        setTitle("General Setting");

        // Each initial setChecked runs before its change listener is attached, so restoring saved
        // state neither rewrites preferences nor sends a notification request; attaching a
        // listener first would fire it on load.
        hideAdminTv();
        changeIPTvClick();
        setChangeIPTV();
        setWelcomeAudioSw();
        welcomeAudioSwClick();
        navigationArrow();
        setDateFormatw();
        imageInfoTvClick();
        HelpTvClick();
        logoutTvClick();
        dateFormatSWClick();
        setPushNotification();
        pushNotificationSwClick();
        notificationHistoryTVClick();
        shareDeviceTvClick();

    }


    private void notificationHistoryTVClick() {

        notificationHistoryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardSetting.this, NotificationHistory.class);
                startActivity(intent);
            }
        });
    }

    private void hideAdminTv() {

        // A missing userLevel defaults to "1", so only an explicit "0" keeps the admin rows
        // visible.
        if (getSharedPreferences("LoginFile", MODE_PRIVATE).getString("userLevel",
                "1").equals("0") == false) {
            adminTv.setVisibility(View.GONE);
            viewOTpTv.setVisibility(View.GONE);
            changeIPTV.setVisibility(View.GONE);
            liveUnitsDetailsTV.setVisibility(View.GONE);

        } else {

            // Admin rows only: if the intent carries no summary reply, the live-units label keeps
            // its layout text.
            String getSummarydataResponse = getIntent().getStringExtra("unitStatusResponse");

            if (getSummarydataResponse != null) {
                try {
                    JSONObject jsonObject = new JSONObject(getSummarydataResponse);
                    JSONObject dconObject = jsonObject.getJSONObject("DCON");
                    // Off is the sum of four buckets, e.g. off 2, month 1, week 0, day 3 gives
                    // "6"; any missing key throws JSONException and the label is left unchanged.
                    String offCount = "" + (dconObject.getInt("off") + dconObject.getInt("month") +
                            dconObject.getInt("week") + dconObject.getInt("day"));

                    String data = "Total --> " + dconObject.getString("total") +
                            "     Live --> " + dconObject.getString("live") + "     Off --> " + offCount;
                    liveUnitsDetailsTV.setText(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        // Listeners are attached even when the rows are hidden; GONE rows cannot be tapped.
        adminTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardSetting.this, ListAllDevices.class);
                startActivity(intent);
            }
        });

        viewOTpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardSetting.this, ViewOTP.class);
                startActivity(intent);
            }
        });
    }

    private void changeIPTvClick() {

        changeIPTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The current label text decides the direction, so the label must hold exactly
                // syrorel_2 or localHost. Any other text switches to the main server.
                if (changeIPTV.getText().toString().equals(syrorel_2)) {
                    changeIPTV.setText(localHost);
                    changeIPTV.setTextColor(Color.parseColor("#DE1738"));
                    // Only "mainServer" is tested when the screen opens; any other stored value,
                    // including this one, shows the local label.
                    sharedPreferences.edit().putString("isLocalServer", "localServer").apply();

                } else {
                    changeIPTV.setText(syrorel_2);
                    changeIPTV.setTextColor(Color.parseColor("#1bad4c"));
                    sharedPreferences.edit().putString("isLocalServer", "mainServer").apply();
                }
                // Every switch clears the session and reopens the login page, with no
                // confirmation.
                navigateToLoginPage();

            }

        });

    }

    private void setChangeIPTV() {
        // An unset flag counts as the main server.
        if (sharedPreferences.getString("isLocalServer", "mainServer").equals("mainServer")) {
            changeIPTV.setText(syrorel_2);
            changeIPTV.setTextColor(Color.parseColor("#1bad4c"));
        } else {
            changeIPTV.setText(localHost);
            changeIPTV.setTextColor(Color.parseColor("#DE1738"));
        }
    }

    private void setWelcomeAudioSw() {

        // Unset counts as enabled; any stored value other than "enable" unchecks the switch.
        if (sharedPreferences.getString("welcomeAudio", "enable").equals("enable")) {
            welcomeAudioSW.setChecked(true);
        } else welcomeAudioSW.setChecked(false);

    }

    private void welcomeAudioSwClick() {

        welcomeAudioSW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    sharedPreferences.edit().putString("welcomeAudio", "enable").apply();
                } else {
                    sharedPreferences.edit().putString("welcomeAudio", "disable").apply();
                }
            }
        });
    }

    private void setPushNotification() {
        // The initial state comes from JavaBean rather than from this screen's preferences.
        if (JavaBean.isPushNotification())
            pushNotificationSW.setChecked(true);
        else pushNotificationSW.setChecked(false);
    }

    private void pushNotificationSwClick() {

        pushNotificationSW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each flip sends one request right away; no progress dialog is shown, and a
                // failed call only shows a toast while the switch keeps its new position.
                if (b)
                    notificationUrl("1");
                else notificationUrl("0");
            }
        });

    }

    private void notificationUrl(String getUserOption) {

        // The base address is used as a prefix with the query appended directly, e.g. status=1 to
        // enable or status=0 to disable.
        String pushNotificationUrl = JavaBean.getIpAddress(this) + "action=notify_enable" +
                "&product=DCON&mobile=" + JavaBean.getLoginNumber() +
                "&status=" + getUserOption;
        makeServiceCall(pushNotificationUrl);
    }

    /**
     * Shared by logout and the notification toggle, and both replies go to getResponse. All calls
     * share one Volley queue, which is stopped when the screen is destroyed.
     */
    private void makeServiceCall(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // progressDialog is created in onCreate, so the check always passes; dismissing a
                // dialog that is not showing is harmless, which covers the notification call.
                if (progressDialog != null)
                    progressDialog.dismiss();
                getResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                Toast.makeText(DashboardSetting.this, "Please try again..", Toast.LENGTH_SHORT).show();

            }
        });

        //Getting the request queue
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    /**
     * "action" is tested first and short-circuits, so a reply containing it never logs out and its
     * state is not read; otherwise a missing state throws and is only printed.
     */
    private void getResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if ((jsonObject.has("action") == false) &&
                    (jsonObject.getString("state").equals("ok"))) {
                navigateToLoginPage();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void navigateToLoginPage() {

        // Local timer data is deleted before the login keys; other preferences such as the server
        // flag and theme survive.
        TimerDatabase timerDatabase = new TimerDatabase(this);
        timerDatabase.logOutDBDelete();
        sharedPreferences.edit().remove("isLogged").apply();
        sharedPreferences.edit().remove("selectedUnitArrayList").apply();
        // Closes this activity and those below it with the same affinity, then starts LoginPage;
        // startActivity still works because this activity is only marked as finishing.
        finishAffinity();
        Intent intent = new Intent(this, LoginPage.class);
        startActivity(intent);
    }

    private void logoutTvClick() {

        logoutTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                logoutAlert();
            }
        });
    }

    private void imageInfoTvClick() {
        imageInfoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardSetting.this, ImageInfo.class);
                startActivity(intent);
            }
        });
    }

    private void HelpTvClick() {
        HelpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardSetting.this, HelpPage.class);
                startActivity(intent);
            }

        });
    }

    private void logoutAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Press OK to Logout.");
        // Back or a tap outside dismisses the dialog the same way Cancel does.
        builder.setCancelable(true);

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // if click on ok
                        // then call the logout server
                        String logoutUrl = getIpAddress + "action=logout&token_id=" +
                                token + "&product=DCON";
                        // The request is queued first and the blocking dialog shown after; the
                        // dialog cannot be cancelled and is dismissed only by the success or error
                        // callback.
                        makeServiceCall(logoutUrl);
                        createProgressDialog();

                    }
                });


        // Cancel only closes the dialog.
        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Reuses the single dialog from onCreate, resetting its text each time it is shown.
     */
    void createProgressDialog() {
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    private void shareDeviceTvClick() {
        shareDeviceTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardSetting.this, ShareDevice.class);
                startActivity(intent);
            }
        });
    }

    private void dateFormatSWClick() {
        // A click listener, unlike a checked-change listener, does not fire on the setChecked in
        // setDateFormatw, so restoring state writes nothing.
        dateFormatSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dateFormatSW.isChecked()) {
                    sharedPreferences.edit().putString("24HourFormat", "enable").apply();
                } else {
                    sharedPreferences.edit().putString("24HourFormat", "disable").apply();
                }
            }
        });
    }

    private void setDateFormatw() {
        // Only the checked case is set; otherwise the switch keeps its layout default.
        if (sharedPreferences.getString("24HourFormat", "disable").equals("enable"))
            dateFormatSW.setChecked(true);
    }


    private void navigationArrow() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar arrow takes the same path as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The queue exists only after a first request; stopping it here halts its dispatcher
        // threads along with the screen.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    void print(String message)
    {
        // Debug helper that logs under the tag "print" with this class name as a prefix.
        Log.d("print","DashboardSetting: "+message);
    }
}
