/*
 * Collects a name, login id and password, checks them locally, and then registers the user with a
 * GET request to the server address from JavaBean. The submit listener requires every field to be
 * filled, the password to have at least 6 characters and to match the confirmation before sendUrl
 * builds the query. Volley delivers the reply to getResponse. A reply containing success marks the
 * user as logged in within the LoginFile preferences and opens Dashboard; any other reply, or a
 * network error, is shown as a toast.
 */
package syrorel.dconproject;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;

public class Registration extends AppCompatActivity {

    TextView custNameTv, userNameTv, passwordTv, confpassTv;
    EditText userNameEt, loginIdEt, passwordEt, confpassEt;
    Button submitBtn;
    String userName, loginId, password, confirmPassword;
    SharedPreferences loginSP;
    /**
     * Created on the first request and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        custNameTv = findViewById(R.id.custNameTvId);
        userNameTv = findViewById(R.id.userNameTvId);
        passwordTv = findViewById(R.id.passwordTvId);
        confpassTv = findViewById(R.id.confpassTvId);
        userNameEt = findViewById(R.id.custNameEtId);
        loginIdEt = findViewById(R.id.userNameEtId);
        passwordEt = findViewById(R.id.passwordEtId);
        confpassEt = findViewById(R.id.confpassEtId);
        submitBtn = findViewById(R.id.submitBtnId);

        setTitle("Register");

        loginSP = getSharedPreferences("LoginFile", MODE_PRIVATE);
        submitBtnClick();
    }

    void submitBtnClick() {
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userName = userNameEt.getText().toString();
                loginId = loginIdEt.getText().toString();
                password = passwordEt.getText().toString();
                confirmPassword = confpassEt.getText().toString();

                // The checks run in order, so only the first failing rule is reported; a filled
                // form with the password abcde gets the six-character message before any match
                // check.
                if (!userName.isEmpty() && !loginId.isEmpty() && !password.isEmpty() && !confirmPassword.isEmpty()) {
                    if (password.length() >= 6) {
                        if (password.equals(confirmPassword))
                            sendUrl();
                        else
                            toastMsg("password not matched");
                    } else
                        toastMsg("Atleast 6 characters");
                } else
                    toastMsg("Please enter all the fields");
            }
        });


    }


    private void sendUrl() {
        String ip = JavaBean.getIpAddress(this);
        // The token from the launching intent goes into the URL unencoded, while the name and
        // login id pass through Uri.encode.
        String token = getIntent().getStringExtra("token");
        String encodedPassword = encodePassword(password);
        String mobileNum = JavaBean.getMobileNumber();

        // The query starts right after ip, so ip must already end with the separator that lets
        // action follow.
        String url = ip + "action=profile_upload&im=user.png&image=%20&name=" + Uri.encode(userName) + "&mail=%20&path=uploads/profile&login_id=" + Uri.encode(loginId) + "&password=" + encodedPassword + "&old=user.png&product=DCON&token=" + token + "&mobile=" + mobileNum;
        makeServiceCall(url);

    }

    void makeServiceCall(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        getResponse(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        toastMsg("Registration failed, please try again");
                    }
                }
        );
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue ends its dispatching when the screen is destroyed, so queued requests
        // are not processed any more.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }


    private void getResponse(String response) {
        // Any reply text containing success counts as success; otherwise the raw reply becomes the
        // toast message.
        if (response.contains("success"))
            toNextPage();
        else
            toastMsg(response);
    }


    void toNextPage() {
        // apply stores the flag asynchronously, and finish removes this screen so that back from
        // Dashboard does not return here.
        loginSP.edit().putBoolean("isLogged", true).apply();
        finish();
        startActivity(new Intent(this, Dashboard.class));

    }


    /**
     * The password is sent as UTF-8 Base64, trimmed of the trailing newline that Base64.DEFAULT
     * adds, then URI-encoded because Base64 text can contain +, / and =; for abc123 the Base64
     * text is YWJjMTIz.
     */
    private String encodePassword(String password) {
        byte[] data = new byte[0];
        try {
            data = password.getBytes("UTF-8");

        } catch (UnsupportedEncodingException unsupEncodeEx) {
            unsupEncodeEx.printStackTrace();
        }
        String encode = Base64.encodeToString(data, Base64.DEFAULT);

        return Uri.encode(encode.trim());
    }

    private void toastMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
