package syrorel.dconproject.dashboardSettings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.LoginPage;
import syrorel.dconproject.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares some of the user's units with another mobile number. The units come from the last
 * dashboard reply cached by Dashboard in the "DashFile" preferences under "dashData" (an object
 * keyed by serial, whose packets.live field 4 is the field name). Units the user may only view are
 * left out.
 */
public class ShareDevice extends AppCompatActivity {

    private EditText mobileET;
    private LinearLayout deviceLL;
    private Button shareBtn;
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;
    /**
     * serialNumArrayList and fieldNameArrayList are parallel, and row i of deviceLL shows unit i.
     */
    private ArrayList<String> serialNumArrayList, fieldNameArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device);
        mobileET = findViewById(R.id.shareMobileETID);
        deviceLL = findViewById(R.id.shareDeviceLLID);
        shareBtn = findViewById(R.id.shareDeviceBtnID);

        setTitle("Share Device");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        serialNumArrayList = new ArrayList<>();
        fieldNameArrayList = new ArrayList<>();

        getDashData();
        adapter();
        shareBtnClick();
    }

    private void getDashData() {
        String dashData = getSharedPreferences("DashFile", MODE_PRIVATE).getString("dashData", "empty");
        Set<String> viewOnlyDevices = getSharedPreferences("LoginFile", MODE_PRIVATE)
                .getStringSet("viewOnlyDevices", null);

        // "empty" is the default when the dashboard was never loaded.
        if ("empty".equals(dashData)) {
            GettingData.showToast(this, "No Unit Found");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(dashData);
            Iterator<String> serialList = jsonObject.keys();
            while (serialList.hasNext()) {
                String serial = serialList.next();
                if (viewOnlyDevices != null && viewOnlyDevices.contains(serial))
                    continue;
                String liveData = jsonObject.getJSONObject(serial).getJSONObject("packets").getString("live");
                String[] live = liveData.split(",");
                String fieldName = live.length > 4 ? live[4] : "";
                serialNumArrayList.add(serial);
                fieldNameArrayList.add(fieldName + " (" + serial + ")");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (serialNumArrayList.isEmpty())
            GettingData.showToast(this, "No Unit Found");
    }

    /**
     * The adapter builds every row once into deviceLL. Rows are never rebuilt, so the ticks stay
     * in the checkboxes (ShareDeviceAdapter keeps no tick state).
     */
    private void adapter() {
        ShareDeviceAdapter shareDeviceAdapter = new ShareDeviceAdapter(this, fieldNameArrayList);
        deviceLL.removeAllViews();
        for (int i = 0; i < shareDeviceAdapter.getCount(); i++) {
            deviceLL.addView(shareDeviceAdapter.getView(i, null, deviceLL));
        }
    }

    private ArrayList<String> getSelectedSerials() {
        ArrayList<String> selected = new ArrayList<>();
        for (int i = 0; i < deviceLL.getChildCount(); i++) {
            CheckBox checkBox = deviceLL.getChildAt(i).findViewById(R.id.deviceCheckboxID);
            if (checkBox.isChecked())
                selected.add(serialNumArrayList.get(i));
        }
        return selected;
    }

    private void shareBtnClick() {
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GettingData.hideKeyboard(ShareDevice.this, view);
                String mobile = mobileET.getText().toString().trim();
                ArrayList<String> selected = getSelectedSerials();

                if (mobile.isEmpty()) {
                    GettingData.showToast(ShareDevice.this, "Enter Mobile Number");
                } else if (selected.isEmpty()) {
                    GettingData.showToast(ShareDevice.this, "Select Unit");
                } else if (!GettingData.checkInternetConnection(ShareDevice.this)) {
                    GettingData.showToast(ShareDevice.this, "No Internet Connection");
                } else {
                    StringBuilder serials = new StringBuilder();
                    for (String serial : selected) {
                        if (serials.length() > 0)
                            serials.append(",");
                        serials.append(serial);
                    }
                    String token = getSharedPreferences("tokenFile", MODE_PRIVATE).getString("token", null);
                    String url = JavaBean.getIpAddress(ShareDevice.this) + "action=share_device&product=DCON" +
                            "&token_id=" + token + "&mobile=" + Uri.encode(mobile) + "&serial=" + serials;
                    createProgressDialog();
                    makeServiceCall(url);
                }
            }
        });
    }

    void createProgressDialog() {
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
                getResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                GettingData.showToast(ShareDevice.this, "Please try again..");
            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Reply {"state":"ok"} closes the screen. "session_failed" logs the user out. Any other state
     * shows the reply's "msg", or "Sharing Failed" when there is none.
     */
    private void getResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String state = jsonObject.getString("state");
            if (state.equals("ok")) {
                GettingData.showToast(this, "Device Shared");
                finish();
            } else if (state.equals("session_failed")) {
                navigateToLoginPage();
            } else {
                GettingData.showToast(this, jsonObject.optString("msg", "Sharing Failed"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            GettingData.showToast(this, "Sharing Failed");
        }
    }

    private void navigateToLoginPage() {
        SharedPreferences sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        sharedPreferences.edit().remove("isLogged").apply();
        startActivity(new Intent(this, LoginPage.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
