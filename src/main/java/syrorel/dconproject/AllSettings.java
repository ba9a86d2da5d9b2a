/*
 * Settings menu screen whose rows each open another settings or report screen; which rows show
 * depends on the logged-in user, the stored user level and unit flags read from JavaBean. onCreate
 * binds every row, opens the MQTT connection, decides visibility in hideLayouts and only then
 * attaches click handlers. Each time the screen starts, it fetches the unit's valve list and
 * fertigation settings over HTTP through one shared Volley queue. getResponse stores each reply in
 * JavaBean for the screens opened from here. The time sync row publishes the phone's current time
 * as an MQTT command.
 */
package syrorel.dconproject;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import syrorel.dconproject.logReport.LogReport;
import syrorel.dconproject.logReport.NodeLog;
import syrorel.dconproject.modeSetting.FertigationSettings;
import syrorel.dconproject.modeSetting.ModeSetting;
import syrorel.dconproject.motorSetting.MotorSettings;
import syrorel.dconproject.tankSettings.InjectorDashboard;

import org.json.JSONException;
import org.json.JSONObject;

public class AllSettings extends AppCompatActivity {

    /**
     * Clickable rows; most are paired with a View field below and toggled together with it.
     */
    private LinearLayout nodeValveSettingLL, modeSettingLL, motorSettingLL, logReportLL, tensiometerLL, sensorsLL,
            tankSettingLL, fertSettingASLL, commandLL, debugLL, tesiometerSensorLL, weatherLL, sensorTafeLL,timeSyncLL,LconsettingsLLID;
    /**
     * Server base address and unit serial, read once in onCreate and used to build every request
     * URL.
     */
    private String getIpAddress, getUnitId;
    private View nodeValveSettingVw, modeSettingVw, motorSettingVw, logReportVw, tensiometerVw, sensorsVw,
            tankSettingVw, fertSettingView, commandVw, tensiometerSensorVw, debugVw, weatherVW, sensorTafeVW,timeSyncVw,Lconsettings;
    /**
     * The instance is kept only for mqttIsConnected checks; connect and publish are called
     * statically.
     */
    MQTTConnection mqttConnection;
    /**
     * Last command text sent; only the time sync dialog writes it.
     */
    String commandMqtt = "";
    /**
     * Static, so one queue is shared by every instance of this screen; it is built from the
     * application context, so it does not hold on to an activity.
     */
    private static RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_settings);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        nodeValveSettingLL = findViewById(R.id.nodeValveSettingASLLID);
        modeSettingLL = findViewById(R.id.modeSettingsASLLID);
        motorSettingLL = findViewById(R.id.motorSettingASLLID);
        logReportLL = findViewById(R.id.logReportASLLID);
        tensiometerLL = findViewById(R.id.TensiometerASLLID);
        sensorsLL = findViewById(R.id.sensorsASLLID);
        tankSettingLL = findViewById(R.id.tankSettingASLLID);
        fertSettingASLL = findViewById(R.id.fertSettingASLLID);
        commandLL = findViewById(R.id.commandASLLID);
        commandVw = findViewById(R.id.commandASVWID);
        debugLL = findViewById(R.id.debugLLID);
        tesiometerSensorLL = findViewById(R.id.TensiometerSensorsASLLID);
        weatherLL = findViewById(R.id.WeatherLLID);
        sensorTafeLL = findViewById(R.id.sensorTafeLLID);
        timeSyncLL = findViewById(R.id.timeSyncLLID);
        LconsettingsLLID = findViewById(R.id.LconsettingsLLID);

        tensiometerSensorVw = findViewById(R.id.TrnsiometerSensorsASVWID);
        nodeValveSettingVw = findViewById(R.id.nodeValveSettingASVWID);
        modeSettingVw = findViewById(R.id.modeSettingsASVWID);
        motorSettingVw = findViewById(R.id.motorSettingASVWID);
        logReportVw = findViewById(R.id.logReportASVWID);
        tensiometerVw = findViewById(R.id.TensiometerASVWID);
        sensorsVw = findViewById(R.id.sensorsASVWID);
        tankSettingVw = findViewById(R.id.tankSettingASVWID);
        fertSettingView = findViewById(R.id.fertSettingViewID);
        debugVw = findViewById(R.id.debugSVWID);
        sensorTafeVW = findViewById(R.id.sensorTafeVWID);
        timeSyncVw = findViewById(R.id.timeSyncSVWID);
        Lconsettings = findViewById(R.id.Lconsettings);
        weatherVW = findViewById(R.id.weatherVWID);
        // Request URLs append "action=..." directly to this value, so it must already end ready
        // for a query string.
        getIpAddress = JavaBean.getIpAddress(AllSettings.this);
        getUnitId = JavaBean.getUnitId();
        // for disabling some layouts
        setTitle(JavaBean.getFieldName());
        // These rows start hidden; hideLayouts may reveal them for privileged users, so this must
        // run before it.
        nodeValveSettingLL.setVisibility(View.GONE);
        nodeValveSettingVw.setVisibility(View.GONE);
        commandLL.setVisibility(View.GONE);
        commandVw.setVisibility(View.GONE);
        debugLL.setVisibility(View.GONE);
        debugVw.setVisibility(View.GONE);
        mqttConnection = new MQTTConnection();
        mqttSetupConnection();
        // Listeners are attached to every row afterwards whether or not it is shown; a GONE row
        // receives no clicks.
        hideLayouts();
        nodeValveSettingLlClick();
        modeSettingLlClick();
        LconsettingsLLID();
        motorSettingLlClick();
        logReportLl();
        tensiometerLlClick();
        tesiometerSensorLLClick();
        weatherLLClick();
        sensorsLlClick();
        tankSettingLlClick();
        commandWindowLLClick();
        fertigationSettingLlClick();
        debugSettingsClick();
        timeSyncLLClick();

        // Shows the up arrow, which onOptionsItemSelected treats as back.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    private void mqttSetupConnection() {
        // Connects only when the device reports a network; otherwise the user sees a toast and
        // this screen makes no retry.
        if (GettingData.checkInternetConnection(this)) {
            MQTTConnection.mqttConnect();
        } else {
            GettingData.showToast(this, "No Internet Connection");
        }
    }

    private void timeSyncLLClick() {
        timeSyncLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeSyncDialog();
            }
        });
    }

    private void showTimeSyncDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(AllSettings.this);
        View mView = getLayoutInflater().inflate(R.layout.time_sync_layout, null);
        TextView timeTextView = mView.findViewById(R.id.timeTVID);
        TextView dateTextView = mView.findViewById(R.id.dateTVID);
        String currentDateTime = GettingData.getCurrentDateTime();
        // getCurrentDateTime is split on spaces: part 0 is shown as the date and part 1 as the
        // time, so it must hold a space-separated date and time.
        timeTextView.setText(currentDateTime.split(" ")[1]);
        dateTextView.setText(currentDateTime.split(" ")[0]);
        Button cancelButton = (Button) mView.findViewById(R.id.btn_cancel_time);
        Button okayButton = (Button) mView.findViewById(R.id.btn_okay_time);
        mBuilder.setView(mView);
        final AlertDialog alertDialog = mBuilder.create();
        // Touches outside do not close the dialog; the two buttons do.
        alertDialog.setCanceledOnTouchOutside(false);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time sent is read again when OK is tapped, in a separately formatted form,
                // so it can differ from the time shown when the dialog opened.
                String currentDateTime = GettingData.getCurrentDateTimeFormatted();
                if (mqttConnection.mqttIsConnected(AllSettings.this)) {
                    // Command text is "TS " followed by that timestamp; the third argument to
                    // publishCmdMQTT is left empty.
                    commandMqtt = "TS " + currentDateTime;
                    MQTTConnection.publishCmdMQTT(commandMqtt, AllSettings.this, "");
                } else {
                    GettingData.showToast(AllSettings.this, "Try again");
                }
                // The dialog closes whether or not the command was sent.
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void weatherLLClick() {
        weatherLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toNextActivityIntent(WeatherDisplay.class);
            }
        });
    }

    private void tesiometerSensorLLClick() {
        tesiometerSensorLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toNextActivityIntent(TensiometerSensor.class);
            }
        });
    }

    private void debugSettingsClick() {
        debugLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toNextActivityIntent(DebugWindow.class);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible, including on return from a sub-screen, so
        // both stored responses are refreshed each time; the valve query uses today's date for
        // both from and to.
        String getDate = GettingData.getDate();
        String allValveUrl = getIpAddress + "action=dcon_node&method=get_all_valve" +
                "&from=" + getDate + "&to=" + getDate + "&serial_no=" + getUnitId;
        makeServiceCall(allValveUrl);
        // Two requests go out back to back and their replies may arrive in either order, which
        // getResponse handles by routing on content.
        setPrePostMixTime();
    }

    private void hideLayouts() {
        // Later blocks overwrite visibility set by earlier ones: the watermark block hides the
        // tensiometer row even when the tensiometer flag left it shown, and view-only hides tank
        // settings after the fertilizer check.
        String getCurrentUser = JavaBean.getCurrentUser();
        SharedPreferences sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        // A missing level defaults to "1", which matches neither privileged value "0" nor "21".
        String userLevelValue = sharedPreferences.getString("userLevel", "1");
        // Module 1 -- Node valve layout
        if (getCurrentUser.equals("MR") || userLevelValue.equals("0")) {
            // Reached for user "MR" or level "0"; undoes the GONE set in onCreate for the node
            // valve and command rows.
            nodeValveSettingLL.setVisibility(View.VISIBLE);
            nodeValveSettingVw.setVisibility(View.VISIBLE);
            commandLL.setVisibility(View.VISIBLE);
            commandVw.setVisibility(View.VISIBLE);
        }
        //Module 2 -- Time Sync layout
        if (userLevelValue.equals("0") || userLevelValue.equals("21")) {
            // Levels "0" and "21" also reveal the debug row; for other levels debug stays GONE
            // from onCreate, while time sync is hidden here explicitly.
            debugVw.setVisibility(View.VISIBLE);
            debugLL.setVisibility(View.VISIBLE);
            timeSyncLL.setVisibility(View.VISIBLE);
            timeSyncVw.setVisibility(View.VISIBLE);
        } else {
            timeSyncLL.setVisibility(View.GONE);
            timeSyncVw.setVisibility(View.GONE);
        }
        //Module 3 -- Sensor layout
        String tempSensor = JavaBean.getTempSensor();
        // Neither sensor row is touched unless the temperature sensor flag is "1"; then sensing
        // method "1" picks the SensorTafe row and any other value picks the autonomous sensor row.
        if (tempSensor.equals("1")) {
            String sensMeth = JavaBean.getSensMeth();
            if (sensMeth.equals("1")) {
                sensorTafeLL.setVisibility(View.VISIBLE);
                sensorTafeVW.setVisibility(View.VISIBLE);
            } else {
                sensorsLL.setVisibility(View.VISIBLE);
                sensorsVw.setVisibility(View.VISIBLE);
            }
        }
        //Module 4 -- Tensiometer layout
        boolean enableTensiometer = JavaBean.isEnableTensometer();
        // Only hides; when enabled, these rows keep their layout visibility until the watermark
        // block below decides them.
        if (!enableTensiometer) {
            tensiometerLL.setVisibility(View.GONE);
            tensiometerVw.setVisibility(View.GONE);
            tesiometerSensorLL.setVisibility(View.GONE);
            tensiometerSensorVw.setVisibility(View.GONE);
        }
        //Module 5 -- Tensiometer Sensors layout
        String isWatermarkEnabled = JavaBean.getIsWatermarkEnabled();

        // With watermark on, the tensiometer sensor row replaces the tensiometer log row and
        // weather shows only for levels "0" and "21"; with it off, both the sensor and weather
        // rows are hidden.
        if (isWatermarkEnabled.equals("1")) {
            if(userLevelValue.equals("0") || userLevelValue.equals("21")) {
                weatherVW.setVisibility(View.VISIBLE);
                weatherLL.setVisibility(View.VISIBLE);
            }else{
                weatherVW.setVisibility(View.GONE);
                weatherLL.setVisibility(View.GONE);
            }
            tesiometerSensorLL.setVisibility(View.VISIBLE);
            tensiometerSensorVw.setVisibility(View.VISIBLE);
            tensiometerLL.setVisibility(View.GONE);
            tensiometerVw.setVisibility(View.GONE);
        } else {
            tesiometerSensorLL.setVisibility(View.GONE);
            tensiometerSensorVw.setVisibility(View.GONE);
            weatherVW.setVisibility(View.GONE);
            weatherLL.setVisibility(View.GONE);
        }
        //Module 7 -- Tank settings layout
        String fertilizerED = JavaBean.getFertilizerED();
        // Tank and fertigation rows are hidden unless the fertilizer flag is "1" and the unit is
        // not multi-motor.
        if (!fertilizerED.equals("1") || JavaBeanMultiMotor.isMultiMotor()) {
            tankSettingLL.setVisibility(View.GONE);
            tankSettingVw.setVisibility(View.GONE);
            fertSettingView.setVisibility(View.GONE);
            fertSettingASLL.setVisibility(View.GONE);
        }
        //Module 8 -- If ViewOnly is enabled then the tank settings layout is hidden
        int isViewOnly = JavaBean.getIsViewOnly();
        // View-only hides tank settings but leaves the fertigation row as set above.
        if (isViewOnly == 1) {
            tankSettingLL.setVisibility(View.GONE);
            tankSettingVw.setVisibility(View.GONE);
        }

        //Module 9 -- LcON settigns Layout
        String packet5Data = JavaBean.getFifthPacket();

        print("--------------packet5Data-----------------------");
        print(packet5Data);
        print("--------------packet5Data-----------------------");

        // Compared with the literal text "null"; a stored "null" string hides the Lcon settings
        // row.
        if(!packet5Data.equals("null")){
            // Takes the fifth comma field, turns "(" into a comma and drops ")", then keeps what
            // was inside the parentheses; e.g. field "T(123456)" becomes "T,123456" and yields
            // "123456". There must be at least five fields and a parenthesised part, or indexing
            // fails.
            String timeStamp =packet5Data.split(",")[4].replace("(",",").replace(")","").split(",")[1];
            // Rewrites the first six characters as "AB-CD-EF". split("") gives a leading empty
            // element on some runtimes and not on others, so the check on element 0 shifts the
            // indices by one; either way "123456" becomes "12-34-56".
            String dateStamp = timeStamp.split("")[0].equals("")? timeStamp.split("")[1]+timeStamp.split("")[2]+"-"+timeStamp.split("")[3]+
                    timeStamp.split("")[4]+"-"+timeStamp.split("")[5]+timeStamp.split("")[6]: timeStamp.split("")[0]+timeStamp.split("")[1]+
                    "-"+timeStamp.split("")[2]+timeStamp.split("")[3]+"-"+timeStamp.split("")[4]+timeStamp.split("")[5];

            // Parsed as day-month-year and compared with a fixed cutoff date; only a strictly
            // later date shows the Lcon settings row.
            SimpleDateFormat objSDF = new SimpleDateFormat("dd-MM-yyyy");
            try{
                Date firstDate = objSDF.parse(dateStamp);
                Date secondfirstDate = objSDF.parse("21-07-21");
                if (firstDate.after(secondfirstDate)) {
                    LconsettingsLLID.setVisibility(View.VISIBLE);
                    print("first date comes after second date"+ firstDate);

                } else {
                    LconsettingsLLID.setVisibility(View.GONE);
                    print("yesterday comes before today"+ firstDate);
                }
            }catch(ParseException e){
                // An unparseable stamp leaves the row's visibility unchanged.
                e.printStackTrace();
            }

        }else{
            LconsettingsLLID.setVisibility(View.GONE);
        }
    }

    private void nodeValveSettingLlClick() {
        nodeValveSettingLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toNextActivityIntent(NodeDashboard.class);
            }
        });
    }

    private void modeSettingLlClick() {
        modeSettingLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toNextActivityIntent(ModeSetting.class);
            }
        });
    }
    private void LconsettingsLLID(){
        LconsettingsLLID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toNextActivityIntent(LconsettingsActivity.class);
            }
        });
    }

    private void motorSettingLlClick() {
        motorSettingLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toNextActivityIntent(MotorSettings.class);
            }
        });
    }

    private void fertigationSettingLlClick() {
        fertSettingASLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toNextActivityIntent(FertigationSettings.class);
            }
        });
    }

    private void logReportLl() {
        logReportLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toNextActivityIntent(LogReport.class);
            }
        });
    }

    private void tensiometerLlClick() {
        tensiometerLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toNextActivityIntent(NodeLog.class);
            }
        });
    }

    private void tankSettingLlClick() {
        tankSettingLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toNextActivityIntent(InjectorDashboard.class);
            }
        });
    }

    private void sensorsLlClick() {
        sensorsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AutonomousSensor is told it was opened from here through the "fromClass" extra.
                Intent intent = new Intent(AllSettings.this, AutonomousSensor.class);
                intent.putExtra("fromClass", "AllSetting");
                startActivity(intent);
            }
        });
        // The alternate SensorTafe row is wired here too, since hideLayouts shows at most one of
        // the two.
        sensorTafeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toNextActivityIntent(SensorTafe.class);
            }
        });

    }

    private void commandWindowLLClick() {
        commandLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AllSettings.this, CommandWindowPage.class);
                startActivity(intent);
            }
        });
    }

    private void toNextActivityIntent(Class toClass) {
        // Plain navigation with no extras; the sensor row builds its own Intent to add one.
        Intent intent = new Intent(AllSettings.this, toClass);
        startActivity(intent);
    }

    private void setPrePostMixTime() {
        JSONObject parametersJsonObj1 = new JSONObject();
        String queryUrl;
        try {
            // The columns parameter is this object's JSON text, {"col":"*"}, put into the URL as
            // is.
            parametersJsonObj1.put("col", "*");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // %27 is an encoded single quote, so the condition reads serial_no='<unit>'.
        queryUrl = getIpAddress + "action=query_frame&type=select&table=ferti_settings&columns="
                + parametersJsonObj1 + "&condition=serial_no=%27" + getUnitId + "%27";
        makeServiceCall(queryUrl);
    }

    private void makeServiceCall(String url) {
        // Both onStart queries go through here and share getResponse; a failed request leaves
        // JavaBean as it was.
        StringRequest stringReq1 = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        getResponse(response);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Created on first use and reused afterwards.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(stringReq1);
    }

    private void getResponse(String response) {
        // Replies are told apart by content: one containing "get_all_valve" is the valve list, and
        // anything else, including an empty reply, is stored as the fertigation settings.
        if (response.contains("get_all_valve")) {
            JavaBean.setAllValveResponse(response);
        } else {
            JavaBean.setPrePostMixResponse(response);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves exactly like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void print(String msg) {
        Log.d("allSettings", msg);
    }

}
