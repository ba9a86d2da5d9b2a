/*
 * Collects a mobile number, asks the server to send a one-time code to it, and on an "ok" reply
 * opens VerifyOTP with the number the server sends back. onCreate wires the views, then reads the
 * "LoginFile" preferences and goes straight to Dashboard when "isLogged" is true. A button click
 * checks the field and connectivity, shows a blocking spinner and queues a Volley GET. The success
 * and error paths both dismiss that spinner, so it has to be created before the request is queued.
 */
package syrorel.dconproject;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hbb20.CountryCodePicker;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends AppCompatActivity {
    EditText userMobileNum;
    CountryCodePicker countryCodePicker;
    TextView invalidNumberTV;
    Button sendOTP;
    /**
     * Holds the typed number when a request is sent, then is replaced by the server's "mobile"
     * value before it is passed to VerifyOTP.
     */
    String userMobile;
    SharedPreferences sharedPreferences;
    /**
     * A new dialog is created on each send; the response handlers dismiss whichever one is
     * current.
     */
    ProgressDialog progressDialog;
    private TextWatcher textWatcher;
    private RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle("Login Page");
        userMobileNum = findViewById(R.id.userMobileNumETId);
        sendOTP = findViewById(R.id.nextBtnId);
        countryCodePicker = findViewById(R.id.countryCodeID);
        invalidNumberTV = findViewById(R.id.invalidNumberTVID);
        sharedPreferences= this.getSharedPreferences("LoginFile",MODE_PRIVATE);
        // Must run after sharedPreferences is assigned above. finish() does not stop onCreate, so
        // the listener and watcher below are still attached even when this redirects.
        isAlreadyLogged();
        sendBtnClick();
        textWatcher();

    }

    /**
     * Reads "isLogged", defaulting to false when absent, and if it is set replaces this screen
     * with Dashboard.
     */
    void isAlreadyLogged(){
        if(sharedPreferences.getBoolean("isLogged",false)){
            startActivity(new Intent(this, Dashboard.class));
            finish();
        }
    }

    void sendBtnClick(){
        sendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userMobile = userMobileNum.getText().toString();
                // Only an exactly empty string is rejected; whitespace or a number of any length
                // is sent as typed.
                if(userMobile.equals(""))
                    toast("Cant be empty");
                else {
                    if(GettingData.checkInternetConnection(LoginPage.this)) {
                        String getIp = JavaBean.getIpAddress(LoginPage.this);
                        createProgressDialog();
                        // The query is appended straight onto the stored base address with no
                        // separator added, e.g. typed 9876543210 gives base +
                        // "action=send_otp&type=otp&mobile=9876543210&product=DCON&android=".
                        String url = getIp + "action=send_otp&type=otp&mobile=" + userMobile + "&product=DCON&android=";
                        makeServiceCall(url);
                    }else {
                        toast("No  Internet Connection");
                    }
                }
            }
        });



    }

    /**
     * Queues a GET for the given URL; Volley delivers the body to getResponse or the failure to
     * the error listener, both on the main thread.
     */
    void makeServiceCall(String url){
        String httpPost = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, httpPost, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                getResponse(response);
            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                String errorString = error.toString();
                // Chooses the message from the error's text: a timeout error's name contains
                // "Timeout" and a connection error's contains "NoConnection". Any other error
                // shows its own text.
                if (errorString.contains("Timeout"))
                    toast("Server Timeout");
                else if(errorString.contains("NoConnection"))
                    toast("No Internet Connection");
                else
                    toast(""+error);
            }
        }
        );
        // 10000 ms timeout with one retry and multiplier 1.0, so the retry waits 20000 ms because
        // the timeout grows by itself times the multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // One request queue is created on the first send and reused for later sends.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(LoginPage.this);
        requestQueue.add(stringRequest);
    }

    /**
     * If parsing fails part way, status keeps what was read so far (possibly "") and userMobile
     * keeps the typed value. For example, malformed JSON ends in the "Invalid Number" toast.
     */
    private void getResponse(String response) {
        progressDialog.dismiss();
        String status ="";
        try {
            JSONObject jsonObject = new JSONObject(response);
            status = jsonObject.getString("state");
            userMobile = jsonObject.getString("mobile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses contains rather than equals, so any state text that includes "ok" proceeds.
        if(status.contains("ok")) {
            Intent intent = new Intent(this,VerifyOTP.class);
            intent.putExtra("mobileNum",userMobile);
            startActivity(intent);
            // Removes this screen from the back stack, so going back from VerifyOTP does not
            // return here.
            finish();
        }
        else
            toast("Invalid Number");
    }

    private void textWatcher(){
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any edit resets the field's underline tint to black and hides the invalid-number
                // label. mutate() keeps the tint from reaching other views that share the same
                // background drawable.
                userMobileNum.getBackground().mutate().setColorFilter(getResources().getColor(R.color.black_color), PorterDuff.Mode.SRC_ATOP);
                invalidNumberTV.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        userMobileNum.addTextChangedListener(textWatcher);
    }

    void createProgressDialog(){
         progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Verifying");
        progressDialog.setMessage("Please Wait..!!");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user waits until a response handler dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads; the queue is null if no send was ever made.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, this also finishes every activity below this one in the
        // same task.
        finishAffinity();
    }

    void toast(String msg){
        Toast.makeText(LoginPage.this,msg,Toast.LENGTH_LONG).show();
    }


}
