/*
 * Fetches the OTPs the server has sent and shows them as a list. onCreate builds the request URL
 * from the JavaBean address and the token stored in "tokenFile", shows a blocking progress dialog,
 * and then calls makeServiceCall. The Volley reply either sends the user back to LoginPage or goes
 * to getResponse. getResponse fills three parallel lists, and adapter hands them to one
 * NotificationList that is created once and reloaded after that.
 */
package syrorel.dconproject.dashboardSettings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.LoginPage;
import syrorel.dconproject.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Admin screen listing the OTPs the server has sent: one row per OTP with the mobile number, the
 * OTP and the time it was sent. The rows use the notification row layout through NotificationList
 * (title = mobile, message = OTP, time = time sent).
 */
public class ViewOTP extends AppCompatActivity {

    private ListView listView;
    private TextView noOtpTV;
    /**
     * Both Volley listeners dismiss this dialog, so it must be assigned before the request is
     * queued.
     */
    private ProgressDialog progressDialog;
    /**
     * Parallel lists indexed by row.
     */
    private ArrayList<String> mobileArray, otpArray, timeArray;
    /**
     * Stays null until the first reply parses, so adapter can tell the first fill from a refresh.
     */
    private NotificationList notificationList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_otp);
        listView = findViewById(R.id.viewOtpListID);
        noOtpTV = findViewById(R.id.noOtpTVID);

        setTitle("View OTP");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileArray = new ArrayList<>();
        otpArray = new ArrayList<>();
        timeArray = new ArrayList<>();

        // A missing token is null, which the concatenation writes as the text "null".
        String token = getSharedPreferences("tokenFile", MODE_PRIVATE).getString("token", null);
        String url = JavaBean.getIpAddress(this) + "action=view_otp&product=DCON&token_id=" + token;

        // The dialog is not cancelable, so the screen stays blocked until a reply or an error
        // dismisses it.
        createProgressDialog();
        makeServiceCall(url);
    }

    void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void makeServiceCall(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // This is a plain substring test, so any reply containing "session_failed"
                // anywhere is treated as an expired session and is never parsed.
                if (response.contains("session_failed")) {
                    navigateToLoginPage();
                } else {
                    getResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                GettingData.showToast(ViewOTP.this, "Please try again..");
            }
        });
        // A new queue is built for each call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * The reply is a JSON array [{"mobile":str,"otp":str,"time":"yyyy-MM-dd HH:mm:ss"}], shown in
     * the order the server sends it. An empty array shows the "No OTP Found" text.
     */
    private void getResponse(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            // Clearing first makes a repeated reply replace the rows instead of appending to them.
            mobileArray.clear();
            otpArray.clear();
            timeArray.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                mobileArray.add(jsonObject.getString("mobile"));
                // For example, {"otp":"4821"} becomes the row text "OTP : 4821".
                otpArray.add("OTP : " + jsonObject.getString("otp"));
                timeArray.add(jsonObject.getString("time"));
            }
            // The list count decides the empty text, because an empty array leaves all three lists
            // empty.
            if (mobileArray.isEmpty()) {
                noOtpTV.setVisibility(View.VISIBLE);
            } else {
                noOtpTV.setVisibility(View.GONE);
            }
            // For example, a three-element array gives the title "View OTP - 3".
            setTitle("View OTP - " + mobileArray.size());
            adapter();
        } catch (JSONException e) {
            e.printStackTrace();
            GettingData.showToast(ViewOTP.this, "Parsing Error");
        }
    }

    private void adapter() {
        if (notificationList == null) {
            // The same list objects are passed here and to reload, so the adapter sees exactly
            // what getResponse filled.
            notificationList = new NotificationList(ViewOTP.this, otpArray, timeArray, mobileArray);
            listView.setAdapter(notificationList);
        } else {
            notificationList.reload(otpArray, timeArray, mobileArray);
        }
    }

    private void navigateToLoginPage() {
        SharedPreferences sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        // Dropping "isLogged" makes the login screen ask for credentials again. finish() keeps
        // Back from returning to this screen.
        sharedPreferences.edit().remove("isLogged").apply();
        startActivity(new Intent(this, LoginPage.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
