/*
 * Verifies the one-time code sent to the user's mobile number and routes the user onward. The code
 * is either typed into the OTP view or read from an SMS through SmsReceiver and the SMS Retriever
 * API. Completing the code sends a GET with the code, the mobile number and the stored token. The
 * JSON reply decides between opening Registration, opening Dashboard after marking the user logged
 * in, or showing an invalid-OTP snackbar. A countdown hides the resend button until it ends;
 * resending requests a new OTP and restarts the countdown.
 */
package syrorel.dconproject;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOTP extends AppCompatActivity implements SmsReceiver.OTPReceiveListener, OnOtpCompletionListener {

    TextView dispTimeTV;
    Button resendBtn;
    ImageButton nextBTN;
    CountDownTimer timer;
    OtpView otpView;
    /**
     * Holds the seconds left on the resend countdown, starting at 63. It is static, so it is
     * shared across instances of this screen.
     */
    private static int totalTime;
    SharedPreferences tokenSP, loginSP;
    String userMobileNum, token, ipAddress;
    private ProgressDialog progressDialog;
    private CoordinatorLayout linearLayout;
    public static final String TAG = "VerifyOTP";
    private SmsReceiver smsReceiver;
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle("Verification");

        resendBtn = findViewById(R.id.resendBtnId);
        dispTimeTV = findViewById(R.id.timerTvId);
        otpView = findViewById(R.id.otp_view);
        linearLayout = findViewById(R.id.verifyOtpLLID);

        nextBTN = findViewById(R.id.nextBtnId);
        // Hidden, so verification normally starts from the OTP view's completion callback rather
        // than from this button.
        nextBTN.setVisibility(View.GONE);

        Intent intent = getIntent();
        userMobileNum = intent.getStringExtra("mobileNum");
        JavaBean.setMobileNumber(userMobileNum);
        loginSP = getSharedPreferences("LoginFile", MODE_PRIVATE);

        tokenSP = getSharedPreferences("tokenFile", MODE_PRIVATE);

        // The token saved in "tokenFile" is sent with the verify request and passed on to
        // Registration; it is null if none was saved.
        token = tokenSP.getString("token", null);

        ipAddress = JavaBean.getIpAddress(this);

        totalTime = 63;

        otpView.setOtpCompletionListener(this);

        startSMSListener();
        nextBTNClick();
        countTimer();

        resendBtnClick();

    }

    private void nextBTNClick() {
        nextBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (otpView.getText().length() == 6) {
                    String otp = otpView.getText().toString();

                    otpView.setLineColor(Color.parseColor("#3F51B5"));
                    verifyUrl(otp);
                } else {
                    Toast.makeText(VerifyOTP.this, "Please enter the otp", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void startSMSListener() {
        try {
            smsReceiver = new SmsReceiver();
            smsReceiver.setOTPListener(this);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            // Registered on this activity and unregistered either when an OTP arrives or in
            // onDestroy, whichever comes first. The null checks stop it being unregistered twice.
            this.registerReceiver(smsReceiver, intentFilter);

            SmsRetrieverClient client = SmsRetriever.getClient(this);

            // A failure to start the retriever, or an exception while registering, is only
            // printed; the user can still type the code.
            Task<Void> task = client.startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // API successfully started
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Fail to start API
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Verifying..");

        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        //disabled back press function
    }

    @Override
    protected void onDestroy() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        // The queue belongs to this activity and is stopped along with it.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    void countTimer() {
        // Runs for 65 seconds, ticking each second, while the label counts totalTime down from 63,
        // so the last ticks show 0:0. Seconds are not zero-padded, so 63 displays as "1:3".
        timer = new CountDownTimer(65000, 1000) {
            @Override
            public void onTick(long l) {

                int minutes, seconds;
                minutes = totalTime / 60;
                seconds = totalTime % 60;
                String temp = "Resend OTP in  " + minutes + ":" + seconds;
                dispTimeTV.setText(temp);
                if (totalTime > 0)
                    totalTime--;
            }

            @Override
            public void onFinish() {
                // Resetting here prepares the count for the next countdown that the resend button
                // starts.
                totalTime = 63;
                resendBtn.setVisibility(View.VISIBLE);
                dispTimeTV.setVisibility(View.GONE);
            }
        }.start();
    }

    private void verifyUrl(String otp) {
        String functionCalling = "action=login&" +
                "type=otp&" +
                "otp=" + otp + "&" +
                "mobile=" + userMobileNum + "&" +
                "token=" + token +
                "&product=" + "DCON";

        String mySearchUrl = ipAddress + functionCalling;

        // The request is queued before the dialog is created. Volley delivers its callbacks later
        // on the main thread, so the dialog exists by the time either callback dismisses it.
        makeServiceCall(mySearchUrl);
        createProgressDialog();
    }

    void resendBtnClick() {
        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String functionCalling = "action=send_otp&" +
                        "type=otp&" +
                        "mobile=" + userMobileNum +
                        "&product=" + "DCON";

                String mySearchUrl = ipAddress + functionCalling;

                // Resend is visible only after the previous countdown has finished, so the new
                // timer does not overlap a running one.
                makeServiceCall(mySearchUrl);

                countTimer();
                dispTimeTV.setVisibility(View.VISIBLE);
                resendBtn.setVisibility(View.GONE);
            }
        });
    }

    void makeServiceCall(String mySearchUrl) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, mySearchUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The null check covers resend responses, which can arrive before any verify
                // request has created the dialog.
                if (progressDialog != null)
                    progressDialog.dismiss();
                getLoginResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                toast("Network error, please try again");
            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    void getLoginResponse(String response) {

        // Fields default to the text "null", so the checks below treat a missing value the same as
        // a JSON null, which getString also returns as "null". A parse failure midway leaves the
        // later fields at their defaults.
        String state = "", name = "null", uname = "null", id = "null";

        try {
            JSONObject object = new JSONObject(response);
            state = object.getString("state");
            name = object.getString("name");
            uname = object.getString("uname");
            id = object.getString("id");
            userMobileNum = object.getString("mobile");

            String level = object.getString("level");

            // The user level is saved before the auth list is read, so it is kept even if reading
            // the auth list fails.
            loginSP.edit().putString("userLevel", level).apply();

            // authInformation
            JSONArray authArray = object.getJSONArray("auth");

            // The shared list is cleared first, so it reflects only this response.
            JavaBean.getViewOnlyDevices().clear();

            for (int i = 0; i < authArray.length(); i++) {
                String authValue = authArray.getString(i);

                String separator = "-";
                String[] MyArray = authValue.split(separator);

                // Each auth entry is split on "-", and its first part is kept when the second part
                // is "2". For example, "1234-2" adds "1234", while "1234-1" is skipped.
                if (MyArray[1].equals("2")) {
                    JavaBean.getViewOnlyDevices().add(MyArray[0]);
                }
            }

            // Making A new HashSet with the devices
            Set<String> mSet = new HashSet<>(JavaBean.getViewOnlyDevices());

            // Adding HashSet To Shared Preference
            loginSP.edit().putStringSet("viewOnlyDevices", mSet).apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Registration wins when the state is ok, an id is present and uname is empty, even if a
        // name is present. Otherwise a name with ok goes to Dashboard, and "failed" shows the
        // snackbar. Any other state, including an unparsed response, does nothing.
        if ((uname.equals("null") || uname.equals("")) && state.equals("ok") && !id.equals("null")) {

            intentToRegistration();

        } else if (!name.equals("null") && state.equals("ok")) {
            intentToDashboard();
        } else if (state.equals("failed")) {

            setSnackBar();
        }
    }

    private void setSnackBar() {
        Snackbar snackbar = Snackbar
                .make(linearLayout, "Invalid OTP", 6000)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        otpView.setText("");
                        otpView.setLineColor(Color.parseColor("#3F51B5"));
                    }
                });
        snackbar.setActionTextColor(Color.RED);

        View snackBarView = snackbar.getView();
        TextView snackTextView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        snackTextView.setTextColor(Color.YELLOW);
        snackTextView.setHeight(150);
        snackTextView.setGravity(Gravity.CENTER);
        snackbar.show();

        // The red line marks the wrong code until RETRY clears the view and restores the normal
        // colour.
        otpView.setLineColor(Color.parseColor("#dc0306"));

    }

    private void intentToRegistration() {
        // The countdown is cancelled before leaving, so its callbacks no longer touch this
        // finished screen.
        timer.cancel();

        loginSP.edit().putString("userMobileNo", userMobileNum).apply();

        Intent intentToRgstrn = new Intent(this, Registration.class);
        intentToRgstrn.putExtra("token", token);
        startActivity(intentToRgstrn);
        finish();
    }

    private void intentToDashboard() {
        loginSP.edit().putBoolean("isLogged", true).apply();

        loginSP.edit().putString("userMobileNo", userMobileNum).apply();

        timer.cancel();

        Intent intent = new Intent(this, Dashboard.class);
        startActivity(intent);
        finish();
    }

    void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onOTPReceived(String otp) {

        // The OTP is taken from the text after the first comma: its first character is skipped and
        // the next six are kept. For example, "code, 123456 more" yields " 123456 more" and then
        // "123456".
        String newOTP = otp.split(",")[1];

        String realOTP = newOTP.substring(1, 7);

        otpView.setText(realOTP);

        // the receiver was registered on this context, so it is unregistered here as well
        if (smsReceiver != null) {
            // Unregistered as soon as one code arrives, so later SMS messages are not read into
            // the view.
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }


    @Override
    public void onOTPTimeOut() {
    }

    @Override
    public void onOTPReceivedError(String error) {
    }

    @Override
    public void onOtpCompleted(String otp) {
        otpView.setLineColor(Color.parseColor("#3F51B5"));
        verifyUrl(otp);
    }

}
