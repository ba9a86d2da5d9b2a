package syrorel.dconproject.modeSetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import syrorel.dconproject.AutonomousSensor;
import syrorel.dconproject.GetPacketInfo;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.JavaBeanMultiMotor;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;
import syrorel.dconproject.modeSetting.fertilizer.FertilizerMode;
import syrorel.dconproject.modeSetting.fertilizer.FertilizerValveDisplay;

/**
 * Lists the controller's irrigation modes, hides those the device or its sensors do not support,
 * and marks the running mode from the live packet. Tapping a cyclic or sensor mode stores its
 * number under "modeType" in "LoginFile" before opening the timer group screen.
 */
public class ModeSetting extends AppCompatActivity implements GetPacketInfo {


    // Declare widgets and variables

    private LinearLayout manualModeLL, realTimeLL, autonomousSensorLL, fertilizerModeLL;
    private LinearLayout backwashModeLL, autobackwashModeLL, cyclicModeLL, cyclicFlowLL, autonomousSensorForSensorLL, autonomousSensorFlowLL;
    private ImageView cyclicTimerImage, flowImage, realTimeImage, manualImage, backwashImage, autobackwashImage, fertigationTimerTimeImage, sensorImage,
            autonomousSensorForSensorImage, autonomousSensorlowSensorImage;
    private View sensorVw, fertilizerModeVw, autonomousSensorForSensorVw, autonomousSensorFlowSensorVw, autoBackwashView;

    private SharedPreferences sharedPreferences;

    /**
     * "0" lets the manual tile offer fertigation and "1" blocks it. Only setPacketLiveData changes
     * it, so it stays "0" until a live packet has been read.
     */
    String noFertManual = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_setting);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set Title of Activity
        setTitle(JavaBean.getFieldName());

        // Initialize SharedPreferences
        sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);

        // Assign ID to Layout and View
        manualModeLL = findViewById(R.id.manualModeLLId);
        backwashModeLL = findViewById(R.id.backwashModeLLId);
        autobackwashModeLL = findViewById(R.id.autobackwashModeLLId);
        cyclicModeLL = findViewById(R.id.cyclicModeLLId);
        cyclicFlowLL = findViewById(R.id.cyclicFlowLLId);
        realTimeLL = findViewById(R.id.realTimeLLId);
        autonomousSensorLL = findViewById(R.id.autonomousSensorLLId);
        fertilizerModeLL = findViewById(R.id.fertilizerModeLLId);
        autonomousSensorForSensorLL = findViewById(R.id.autonomousSensorForSensorLLId);
        autonomousSensorFlowLL = findViewById(R.id.autonomousSensorFlowSensorLLId);

        cyclicTimerImage = findViewById(R.id.cyclicImageId);
        flowImage = findViewById(R.id.flowImageId);
        realTimeImage = findViewById(R.id.realTimeImageId);
        manualImage = findViewById(R.id.manualModeImageId);
        backwashImage = findViewById(R.id.backwashImageId);
        autobackwashImage = findViewById(R.id.autobackwashImageId);
        fertigationTimerTimeImage = findViewById(R.id.fertilizerModeImageId);
        sensorImage = findViewById(R.id.autonomousSensorImageId);
        autonomousSensorForSensorImage = findViewById(R.id.autonomousSensorForSensorImageId);
        autonomousSensorlowSensorImage = findViewById(R.id.autonomousSensorFlowSensorImageId);

        autonomousSensorFlowSensorVw = findViewById(R.id.autonomousSensorFlowSensorViewID);
        sensorVw = findViewById(R.id.sensorViewID);
        fertilizerModeVw = findViewById(R.id.fertilizerModeViewID);
        autonomousSensorForSensorVw = findViewById(R.id.autonomousSensorForSensorViewID);
        autoBackwashView = findViewById(R.id.autoBackwashView);


        // Method to Hide or Show modes depending on device and sensors
        hideSensor();

        // Method to Show and Click Navigation Arrow Button
        navigationArrow();

        // ClickListener for Manual Mode LinearLayout
        manualModeClick();

        // ClickListener and Setting Intent to Backwash Mode Activity
        backwashClick();

        autobackwashClick();

        // ClickListener and Setting Intent to Cyclic Timer Activity
        cyclicTimerClick();

        // ClickListener and Setting Intent to Cyclic Flow Activity
        flowBasedClick();

        // ClickListener and Setting Intent to Cyclic RealTime Activity
        realTimeBasedClick();

        // ClickListener and Setting Intent to AutonomousSensor Activity to set related setting
        autonomousSensorClick();

        // ClickListener and Setting Intent to FertilizerMode Activity to set related setting
        fertilizerModeLLClick();

        // ClickListener and onClick Setting ModeType Value to AutonomousSensorIrrigation and Sensor
        autonomousSensorForSensorLLClick();

        // ClickListener and onClick Setting ModeType Value to AutonomousSensorIrrigation and FlowSensor
        autonomousSensorFlowSensorLLClick();

    }

    private void autobackwashClick() {
        autobackwashModeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ModeSetting.this , AutoBackwashMode.class);
                startActivity(intent);
            }
        });
    }

    private void print(String msg) {
        Log.d("allSettings", msg);
    }

    private void autonomousSensorForSensorLLClick() {
        autonomousSensorForSensorLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting ModeType 8(TENSOMETER) Value to SharedPreferences
                storeSharedPreference("8");

                // Method to set Intent to TimerGroup Activity
                intent();
            }
        });
    }

    private void autonomousSensorFlowSensorLLClick() {
        autonomousSensorFlowLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting ModeType 9(AUTONOMOUS FLOW SENSOR) Value to SharedPreferences
                storeSharedPreference("9");

                // Method to set Intent to TimerGroup Activity
                intent();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads the live packet on every start, so returning from another mode screen refreshes
        // the running-mode markers.
        setPacketLiveData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the selected motor each time this screen comes back to the front, so a motor
        // picked on a later screen does not carry into the next screen opened from here.
        JavaBeanMultiMotor.setSelectedMotor(null);
    }

    // Method to Show or Hide modes depending on device date and enabled sensors
    private void hideSensor() {
            // The literal text "null" skips the date check. Any other value must have at least
            // five comma fields, and field 4 must contain a "(" before the date digits. A shorter
            // packet throws outside the try below and is not caught.
            String fifthPacket = JavaBean.getFifthPacket();
            if(!fifthPacket.equals("null")) {

                // Example: the field "X(150822)" becomes "X,150822", index 1 gives "150822", and
                // the code below regroups its digits into "15-08-22".
                String deviceDateField = fifthPacket.split(",")[4];

                deviceDateField = deviceDateField.replace("(", ",");
                deviceDateField = deviceDateField.replace(")", "");
                deviceDateField = deviceDateField.split(",")[1];

                String[] dateDigits = deviceDateField.split("");
                String date = "";

                // Older runtimes put an empty first element when splitting on ""
                if(dateDigits[0].equals("")){

                    // Only six digit characters are used. A date part shorter than six characters
                    // throws here.
                    date = dateDigits[1] + dateDigits[2] + "-" + dateDigits[3] + dateDigits[4] + "-" + dateDigits[5] + dateDigits[6];

                }else{

                    date = dateDigits[0] + dateDigits[1] + "-" + dateDigits[2] + dateDigits[3] + "-" + dateDigits[4] + dateDigits[5];
                }

                // The device date and the cut-off date are parsed with this same pattern, so their
                // two-digit years are read the same way and compare consistently.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

                Date fPPDate = null;
                try {
                    fPPDate = sdf.parse(date);
                    Date syrorel ;
                    syrorel = sdf.parse("16-07-21");

                    // Auto backwash is shown only for devices dated after 16-07-21
                    if(fPPDate.after(syrorel)) {
                        autobackwashModeLL.setVisibility(View.VISIBLE);
                        autoBackwashView.setVisibility(View.VISIBLE);

                        print("first date comes after second date" + fPPDate);
                    }
                    else {
                        autobackwashModeLL.setVisibility(View.GONE);
                        autoBackwashView.setVisibility(View.GONE);

                        print("yesterday comes before today" + fPPDate);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            // One try covers all four checks. An exception in an earlier check skips the checks
            // after it.
            try {
                if (!JavaBean.getTempSensor().equals("1")) {
                    autonomousSensorLL.setVisibility(View.GONE);
                    sensorVw.setVisibility(View.GONE);
                }

                // Fertilizer mode is also hidden on multi-motor devices, even when Fertilizer(ED)
                // is "1".
                if (!JavaBean.getFertilizerED().equals("1") || JavaBeanMultiMotor.isMultiMotor()) {
                    fertilizerModeLL.setVisibility(View.GONE);
                    fertilizerModeVw.setVisibility(View.GONE);
                }

                if(JavaBean.getEnableTensometer()){
                    autonomousSensorForSensorLL.setVisibility(View.VISIBLE);
                    autonomousSensorForSensorVw.setVisibility(View.VISIBLE);
                }else{
                    autonomousSensorFlowLL.setVisibility(View.GONE);
                    autonomousSensorFlowSensorVw.setVisibility(View.GONE);
                    autonomousSensorForSensorLL.setVisibility(View.GONE);
                    autonomousSensorForSensorVw.setVisibility(View.GONE);
                }

                // Runs after the tensometer check and overrides it for the sensor tile: with the
                // tensometer enabled but watermark not "1", the tile ends up hidden. Nothing here
                // ever shows the flow sensor tile; it is only hidden.
                if(JavaBean.getIsWatermarkEnabled().equals("1")){
                    autonomousSensorForSensorLL.setVisibility(View.VISIBLE);
                    autonomousSensorForSensorVw.setVisibility(View.VISIBLE);
                }else{
                    autonomousSensorFlowLL.setVisibility(View.GONE);
                    autonomousSensorFlowSensorVw.setVisibility(View.GONE);
                    autonomousSensorForSensorLL.setVisibility(View.GONE);
                    autonomousSensorForSensorVw.setVisibility(View.GONE);
                }

            }catch (Exception e){
                e.printStackTrace();
            }


    }

    // Method to Launch Manual or FertilizerMode
    private void manualModeClick() {
        // Manual mode opens directly unless Fertilizer(ED) is "1" and noFertManual is "0". In that
        // case, version 66 or higher goes straight to manual fertigation and older versions get a
        // choice dialog.
        manualModeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Offer fertigation when Fertilizer(ED) is enabled and no cyclic or sensor mode is running
                if (JavaBean.getFertilizerED().equals("1") && noFertManual.equals("0")) {

                    // Version number 66 and above supports manual fertigation
                    if(JavaBean.getVersionNumber() >= 66) {

                        // Launch manual fertigation valve setup
                        Intent intent = new Intent(ModeSetting.this, FertilizerValveDisplay.class);
                        // Manual fertigation opens as a new entry with an empty timer list, so no
                        // timers are attached to it on the valve screen.
                        intent.putExtra("addOrEdit", "add");
                        intent.putExtra("groupName", "Manual Fertigation");
                        intent.putIntegerArrayListExtra("timerNumArrayList", new ArrayList<Integer>());
                        startActivity(intent);

                    }
                    else {

                        // Used AlertDialog Builder method to choose between ManualMode and Fertigation
                        AlertDialog.Builder builder = new AlertDialog.Builder(ModeSetting.this);
                        builder.setNeutralButton("Irrigation", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the same extra as the direct manual path below, so both
                                // routes open ManualMode the same way.
                                Intent intent = new Intent(ModeSetting.this, ManualMode.class);
                                intent.putExtra("modeType", "ManualMode");
                                startActivity(intent);
                            }
                        });

                        // PositiveButton to Launch Fertigation
                        builder.setPositiveButton("Fertigation", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Version number 66 and above supports manual fertigation
                                if(JavaBean.getVersionNumber() >= 66) {

                                    // Launch manual fertigation valve setup
                                    Intent intent = new Intent(ModeSetting.this, FertilizerValveDisplay.class);
                                    intent.putExtra("addOrEdit", "add");
                                    intent.putExtra("groupName", "Manual Fertigation");
                                    intent.putIntegerArrayListExtra("timerNumArrayList", new ArrayList<Integer>());
                                    startActivity(intent);
                                }
                                else {
                                    // if software version number is less than 66,dialog alert box appear for help to update
                                    // Used AlertDialog Builder method to get Help to update
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ModeSetting.this);
                                    builder.setMessage("Your device software version does not support this feature.Kindly contact the customer service for update");
                                    builder.setPositiveButton("Dial", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Uri uri = Uri.parse("tel:5550100000");
                                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                            startActivity(intent);
                                        }
                                    });

                                    // NegativeButton to Cancel
                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });

                                    AlertDialog helpDialog = builder.create();
                                    helpDialog.show();
                                }
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
                else {
                    // Setting Intent to ManualMode
                    Intent intent = new Intent(ModeSetting.this, ManualMode.class);
                    intent.putExtra("modeType", "ManualMode");
                    startActivity(intent);
                }
            }
        });
    }

    // Method to set Intent to Backwash Mode
    private  void backwashClick(){
        backwashModeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ModeSetting.this, BackwashMode.class);
                startActivity(intent);
            }
        });
    }

    // Method to set Intent to Cyclic Timer Mode
    private  void cyclicTimerClick(){
        cyclicModeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting ModeType 1(CYCLIC TIMER) Value to SharedPreferences
                storeSharedPreference("1");

                // Method to set Intent to TimerGroup Activity
                intent();
            }
        });
    }

    // Method to set Intent to Flow Based Mode
    private void flowBasedClick(){
        cyclicFlowLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting ModeType 2(CYCLIC FLOW) Value to SharedPreferences
                storeSharedPreference("2");

                // Method to set Intent to TimerGroup Activity
                intent();
            }
        });
    }

    // Method to set Intent to RealTime Mode
    private void realTimeBasedClick(){
        realTimeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting ModeType 3(CYCLIC REALTIME) Value to SharedPreferences
                storeSharedPreference("3");

                // Method to set Intent to TimerGroup Activity
                intent();
            }
        });
    }

    // Method to set Intent to AutonomousSensor Mode
    private void autonomousSensorClick() {
        autonomousSensorLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ModeSetting.this , AutonomousSensor.class);
                intent.putExtra("fromClass" , "ModeSetting");
                startActivity(intent);
            }
        });
    }

    // Method to set Intent to FertilizerMode
    private void fertilizerModeLLClick() {
        fertilizerModeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting Intent to FertilizerMode Activity
                Intent intent = new Intent(ModeSetting.this , FertilizerMode.class);
                startActivity(intent);
            }
        });
    }

    // Method to Put Shared Preferences Object Value
    private void storeSharedPreference(String clickedModeType) {

        // Put Value to SharedPreferences on clickedModeType variable
        sharedPreferences.edit().putString("modeType", clickedModeType).apply();
    }

    // Method to Set Intent to TimerGroup Activity
    private void intent() {
        // Every caller stores the mode with storeSharedPreference first. apply() updates the
        // in-memory preferences at once, so the timer group screen can read the new modeType
        // before the disk write finishes.
        Intent intent = new Intent(ModeSetting.this, TimerGroupDisplay.class);
        startActivity(intent);
    }

    // Method to Show and Click Navigation Arrow Button
    private void navigationArrow(){

        // Showing navigation arrow
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Setting button enable to arrow
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    // Navigation arrow default operation
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // If navigation arrow button is selected
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.homeIconID:

                // Setting Intent to MotorStatus Activity
                Intent intent = new Intent(ModeSetting.this, MotorStatus.class);
                // CLEAR_TOP closes the screens above an existing MotorStatus in the task instead
                // of stacking a new copy. finish() also closes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
        // Both handled items still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    // App Back press operation
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    // Using Interface method to Update UI when Live Packet Data is received
    @Override
    public void setPacketLiveData() {

        String livePacket = JavaBean.getLivePacket();

        // TextUtils.isEmpty treats null and "" the same way. Either one shows the Retry toast and
        // leaves the markers unchanged.
        if (!TextUtils.isEmpty(livePacket)) {

            String[] array;
            // Field 9 is matched against mode codes such as "1-2", and field 8 against "SE". A
            // packet with fewer than ten comma fields throws at the first check.
            array = livePacket.split(",");

                // The order matters. The exact "1-x" tests come before the looser contains tests,
                // and "8" and "9" are checked last with no dash, so they match any remaining code
                // that contains that digit. Only this branch hides markers. Every other branch
                // shows just one marker, so a marker stays visible until a "0-" code arrives.
                if (array[9].contains("0-")) {
                    manualImage.setVisibility(View.INVISIBLE);
                    cyclicTimerImage.setVisibility(View.INVISIBLE);
                    flowImage.setVisibility(View.INVISIBLE);
                    realTimeImage.setVisibility(View.INVISIBLE);
                    backwashImage.setVisibility(View.INVISIBLE);
                    fertigationTimerTimeImage.setVisibility(View.INVISIBLE);
                    sensorImage.setVisibility(View.INVISIBLE);
                    autonomousSensorForSensorImage.setVisibility(View.INVISIBLE);
                    autonomousSensorlowSensorImage.setVisibility(View.INVISIBLE);
                    noFertManual = "0";

                } else if (array[9].equals("1-1")) {
                    cyclicTimerImage.setVisibility(View.VISIBLE);
                    noFertManual = "1";

                } else if (array[9].equals("1-2")) {
                    flowImage.setVisibility(View.VISIBLE);
                    noFertManual = "1";

                } else if (array[9].equals("1-3")) {
                    realTimeImage.setVisibility(View.VISIBLE);
                    noFertManual = "1";

                } else if (array[9].equals("1-4")) {
                    // The fertigation timer code "1-4" keeps manual fertigation available, unlike
                    // the other "1-" codes.
                    fertigationTimerTimeImage.setVisibility(View.VISIBLE);
                    noFertManual = "0";

                } else if (array[9].contains("3-")) {
                    // Manual mode changes the icon drawable as well as its visibility.
                    manualImage.setImageResource(R.drawable.green_enabled);
                    manualImage.setVisibility(View.VISIBLE);
                    noFertManual = "0";

                }
                else if(array[9].contains("4-")){
                    backwashImage.setVisibility(View.VISIBLE);
                    noFertManual = "0";
                }
                else if (array[9].contains("8")) {
                    autonomousSensorForSensorImage.setVisibility(View.VISIBLE);
                    noFertManual = "1";

                }  else if (array[9].contains("9")) {
                    autonomousSensorlowSensorImage.setVisibility(View.VISIBLE);
                    noFertManual = "1";

                }

                // This is checked for every code, separately from the mode branches above. Nothing
                // here hides the sensor marker again.
                if(array[8].equals("SE")){
                    sensorImage.setVisibility(View.VISIBLE);
                }
        }
        else{
            Toast.makeText(this, "Retry", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This screen only uses the live packet, so the other packet callbacks do nothing.
     */
    @Override
    public void setPacket1Data() {

    }

    @Override
    public void setPacket4Data() {

    }

    // Inflating HomeMenu Layout to add menus
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu,menu);
        return true;
    }
}
