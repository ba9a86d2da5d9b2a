/*
 * Edits one sensor's autonomous settings and saves them to a server. The sensor arrives as a JSON
 * string in the intent, and getDataFromIntent fills the form from it. Listeners attached
 * afterwards drive the pickers, valve selection and temperature/moisture toggles. Saving starts
 * from the send menu item or from switching an active sensor off: the fields are copied into
 * string fields, an update URL is built into the shared url field, the user confirms, and a Volley
 * GET follows whose reply closes the screen on success. Chosen valve numbers live in
 * timerValveNumArray, which is shown on the button, encoded in the request and handed to the valve
 * picker.
 */
package syrorel.dconproject;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AutonomousSensorSetting extends AppCompatActivity {

    private EditText sensorRunTimeET,sensorNameET,tempLowLevelET,tempHighLevelET,
            moistureLowLevelET,moistureHighLevelET,selectedValveET;
    /**
     * Valve numbers as strings without leading zeros, filled from the intent's dash-separated
     * valve_details or from the picker result; its size is what selectValveBtn shows.
     */
    private ArrayList<String> timerValveNumArray;
    /**
     * Sensor name as first loaded; formUrl puts it in the update condition, so a sensor renamed in
     * the form still matches its stored row.
     */
    private String sensorNameFromIntent="";
    private TextView temperaturaTV,moistureTV;
    private CheckBox moisture1RBBtn,moisture2RBBtn,temperatureRBtn,moistureRBtn;
    private Button selectValveBtn;
    private Switch sensorSW;
    private LinearLayout tempLevelTVLL,tempLevelETLL,moistureLevelTVLL,moistureLevelETLL;

    /**
     * Snapshots of the form taken by getValueFromUser; they stay null until that runs, so every
     * path that reads them calls it first. moitype holds the moisture subtype sent as moi_type.
     */
    private String sensorName,runTime,tempLow,tempHigh,moistureLow,moistureHigh,
        moitype="0";
    private GettingData gettingData;
    /**
     * url is written by formUrl and read later by makeServiceCall once the user confirms;
     * sensorStatus is the on/off flag from the intent ("1" means on) and sensorID the id used in
     * the update condition.
     */
    private String url,sensorStatus,sensorID;
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autonomous_sensor_setting);

        sensorSW = findViewById(R.id.sensorASSSWID);
        sensorNameET = findViewById(R.id.sensorNameASSET);
        sensorRunTimeET = findViewById(R.id.sensorRunTimeASSET);
        tempLowLevelET = findViewById(R.id.tempLowLevelASSETID);
        tempHighLevelET = findViewById(R.id.tempHighLevelASSETID);
        moistureLowLevelET = findViewById(R.id.moistureLowLevelASSETID);
        moistureHighLevelET = findViewById(R.id.moistureHighLevelASSETID);
        selectedValveET = findViewById(R.id.selectedValveASSETID);
        tempLevelTVLL=findViewById(R.id.tempLevelASLLID);
        tempLevelETLL=findViewById(R.id.tempLevelETASLLID);
        moistureLevelTVLL=findViewById(R.id.moistureLevelASLLID);
        moistureLevelETLL=findViewById(R.id.moistureLevelETASLLID);
        temperaturaTV=findViewById(R.id.temperatureASTVID);
        moistureTV=findViewById(R.id.moistureASTVID);
        temperatureRBtn=findViewById(R.id.temperatureASRBtnID);
        moistureRBtn=findViewById(R.id.moistureASRBtnID);
        selectValveBtn=findViewById(R.id.selectValveASSBtn);
        moisture1RBBtn=findViewById(R.id.moisture1RBtnID);
        moisture2RBBtn=findViewById(R.id.moisture2RBtnID);
        setTitle("Sensor Settings");


        //enabling back button
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        gettingData=new GettingData();
        // Must exist before getDataFromIntent, which appends the loaded valve numbers to it.
        timerValveNumArray = new ArrayList<>();

        // Runs before any listener is attached, so the setChecked calls made while loading trigger
        // none of the toggle listeners; in particular the exclusive temperature/moisture rule is
        // not applied to the loaded state.
        getDataFromIntent();
        selectValveBtnClick();
        tempEtClick(tempLowLevelET);
        tempEtClick(tempHighLevelET);
        moistureEtClick(moistureLowLevelET);
        moistureEtClick(moistureHighLevelET);
        sensorRunTimeEtClick();
        sensorSwClick();
        tempMoisRBtnClick();
        moistureRDBtnClick();
    }

    /**
     * Makes the two moisture subtype boxes act as a pair: checking one unchecks the other, while
     * unchecking one leaves both clear.
     */
    private void moistureRDBtnClick(){

        moisture1RBBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    moisture2RBBtn.setChecked(false);
                }
            }
        });

        moisture2RBBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    moisture1RBBtn.setChecked(false);
                }
            }
        });

    }

    /**
     * Hands the tapped limit field to GettingData.numberPicker with fixed arguments; both
     * temperature fields share this setup.
     */
    private void tempEtClick(final EditText editText){

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gettingData.numberPicker(AutonomousSensorSetting.this,editText,200,0,9,0);

            }
        });
    }

    /**
     * Same picker call and arguments as tempEtClick, used for both moisture limit fields.
     */
    private void moistureEtClick(final EditText editText){
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gettingData.numberPicker(AutonomousSensorSetting.this,editText,200,0,9,0);

            }
        });
    }

    private void sensorRunTimeEtClick(){
        sensorRunTimeET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field opens the time picker at 0:00; otherwise the text is read as
                // hours and minutes, so "02:30" seeds the picker with 2 and 30.
                String timeHrMin=sensorRunTimeET.getText().toString();
                if(timeHrMin.equals("")){
                    GettingData.timePicker(AutonomousSensorSetting.this, sensorRunTimeET,0,0,true);
                }else {
                    String [] split = timeHrMin.split(":");
                    GettingData.timePicker(AutonomousSensorSetting.this, sensorRunTimeET,
                            Integer.parseInt(split[0]),Integer.parseInt(split[1]),true);
                }

            }
        });
    }

    private void getDataFromIntent(){

        // The extra is one JSON object; every key read below must be present, or the JSONException
        // skips the rest of the loading and the form keeps whatever was set so far.
        String getSensorData=getIntent().getStringExtra("sensorData");

        try {
            JSONObject jObject=new JSONObject(getSensorData);
            String sensorName=jObject.getString("sensor_name");
            sensorStatus=jObject.getString("sensor_ch");
            // Limits are stored as "low-high", so "20-35" splits into 20 for the low field and 35
            // for the high field.
            String [] tempLimitArray=jObject.getString("temp_limit").split("-");
            String [] moiLimitArray=jObject.getString("moi_limit").split("-");
            String valve=jObject.getString("valve_details");
            String timeofRun=jObject.getString("time");
            String sensorTypeCT=jObject.getString("sensor_type");
            String moi_type=jObject.getString("moi_type");
            sensorID=jObject.getString("sensor_id");

            // moi_type "1" or "2" selects the moisture subtype; any other value leaves both boxes
            // unchecked.
            if(moi_type.equals("1")){
                moisture1RBBtn.setChecked(true);
            }else if(moi_type.equals("2")){
                moisture2RBBtn.setChecked(true);
            }

            // The server may send the literal text "null"; only a real dash-separated list such as
            // "3-12" is loaded and shown.
            if((!valve.equals("null")) && !valve.equals("")) {

                String[] valveNumArray = valve.split("-");
                timerValveNumArray.addAll(Arrays.asList(valveNumArray));
                setSelectedValves();
            }

            // Switch label shows name and id together, e.g. name "Pump" and id "4" give "Pump{4}".
            String statusInText = sensorName + "{" + sensorID + "}";

            sensorSW.setText(statusInText);
            sensorNameET.setText(sensorName);
            sensorNameFromIntent=sensorName;

            // A zero or missing run time is only shown as a hint, so the field stays empty and
            // fails the send check until a time is picked.
            if(!timeofRun.equals("00:00") && !timeofRun.equals("null")){
                sensorRunTimeET.setText(timeofRun);
            }else {
                sensorRunTimeET.setHint(timeofRun);
            }

            tempLowLevelET.setText(tempLimitArray[0]);
            tempHighLevelET.setText(tempLimitArray[1]);
            moistureLowLevelET.setText(moiLimitArray[0]);
            moistureHighLevelET.setText(moiLimitArray[1]);

            String valvSelected=timerValveNumArray.size()+" valves selected";
            selectValveBtn.setText(valvSelected);


            if(sensorStatus.equals("1")){
                sensorSW.setChecked(true);
            }else {
                sensorSW.setChecked(false);
            }

            // Applied last so the visibility of the moisture subtype boxes follows moistureRBtn as
            // just set.
            sensorType(sensorTypeCT);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Decodes sensor_type, whose first digit is temperature and second is moisture, into the two
     * boxes and the visibility of each limit section; any value other than the three listed,
     * including "1-1", checks both.
     */
    private void sensorType(String sensorType){

        switch (sensorType){

            case "0-0":

                temperatureRBtn.setChecked(false);
                moistureRBtn.setChecked(false);
                hideAndShowTempMoisture(temperaturaTV, tempLevelTVLL, tempLevelETLL, false);
                hideAndShowTempMoisture(moistureTV, moistureLevelTVLL, moistureLevelETLL, false);

                break;
            case "0-1":

                temperatureRBtn.setChecked(false);
                moistureRBtn.setChecked(true);
                hideAndShowTempMoisture(temperaturaTV, tempLevelTVLL, tempLevelETLL, false);
                hideAndShowTempMoisture(moistureTV, moistureLevelTVLL, moistureLevelETLL, true);

                break;
            case "1-0":

                temperatureRBtn.setChecked(true);
                moistureRBtn.setChecked(false);
                hideAndShowTempMoisture(temperaturaTV, tempLevelTVLL, tempLevelETLL, true);
                hideAndShowTempMoisture(moistureTV, moistureLevelTVLL, moistureLevelETLL, false);

                break;
            default:

                temperatureRBtn.setChecked(true);
                moistureRBtn.setChecked(true);
                hideAndShowTempMoisture(temperaturaTV, tempLevelTVLL, tempLevelETLL, true);
                hideAndShowTempMoisture(moistureTV, moistureLevelTVLL, moistureLevelETLL, true);

                break;
        }
    }

    /*
     *To set selected valves in editText
     * */
    private void setSelectedValves(){

        // Each valve number is looked up with GettingData.getValveDetail and only the text before
        // its first dash is shown, joined by commas; the trailing comma is removed, and an empty
        // list leaves the field empty.
        StringBuilder stringBuilder=new StringBuilder();
        for(String number:timerValveNumArray){

            String valveName=GettingData.getValveDetail(number);
            String [] splitValveName=valveName.split("-");
            stringBuilder.append(splitValveName[0]);
            stringBuilder.append(",");
        }

        if(stringBuilder.length()>0) {
            stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        }
        selectedValveET.setText(stringBuilder);
    }

    private void selectValveBtnClick(){

        selectValveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The current selection is passed so the picker can start from it; request code 1
                // is what onActivityResult checks for.
                Intent intent=new Intent(AutonomousSensorSetting.this,AllValvesDetails.class);
                intent.putStringArrayListExtra("getValveNum",timerValveNumArray);
                intent.putExtra("timerType","autonomousSensor");
                startActivityForResult(intent,1);
            }
        });
    }

    /*
     *when sensor is disabled, sensorSw is clicked
     * -then value is retrieved
     * -url is formed
     * -alert is given
     * -if yes make service call else disable sensor switch
     * */
    private void sensorSwClick(){

        // Only switching off a sensor that was loaded as on triggers anything here; turning the
        // switch on waits for the send icon. Declining the prompt flips the switch back on.
        sensorSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!sensorSW.isChecked()){
                   if(sensorStatus.equals("1")){
                        getValueFromUser();
                        // Type "0-0" for a disabled sensor, the same value formJsonData forces
                        // whenever the switch is off.
                        formUrl("0-0");
                        alert("Do you want to Disable the Sensor?",sensorSW);
                    }
                }
            }
        });
    }

    private void tempMoisRBtnClick(){

        // Each toggle shows or hides its own limit section; when JavaBean.getSensMeth() is "1" the
        // two kinds are exclusive, so checking one unchecks the other, whose listener then hides
        // its section.
        temperatureRBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    hideAndShowTempMoisture(temperaturaTV,tempLevelTVLL,tempLevelETLL,b);
                    if(b && JavaBean.getSensMeth().equals("1")){

                        moistureRBtn.setChecked(false);
                    }

            }
        });

        moistureRBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    hideAndShowTempMoisture(moistureTV,moistureLevelTVLL,moistureLevelETLL,b);
                    if(b && JavaBean.getSensMeth().equals("1")){

                        temperatureRBtn.setChecked(false);
                    }
                }
        });

    }

    /**
     * Besides the given section, the moisture subtype boxes are always synced to moistureRBtn, so
     * calls for the temperature section refresh them too.
     */
    private void hideAndShowTempMoisture(TextView textView, LinearLayout linearLayoutTV,
                                         LinearLayout linearLayoutET,boolean visibility){

        if(visibility){

            textView.setVisibility(View.VISIBLE);
            linearLayoutTV.setVisibility(View.VISIBLE);
            linearLayoutET.setVisibility(View.VISIBLE);
        }else {

            textView.setVisibility(View.GONE);
            linearLayoutTV.setVisibility(View.GONE);
            linearLayoutET.setVisibility(View.GONE);
        }

        if(moistureRBtn.isChecked()){
            moisture1RBBtn.setVisibility(View.VISIBLE);
            moisture2RBBtn.setVisibility(View.VISIBLE);
        }else {
            moisture1RBBtn.setVisibility(View.GONE);
            moisture2RBBtn.setVisibility(View.GONE);
        }

    }

    private void sendIconClick(){

        getValueFromUser();
        // Name, run time and at least one valve are required; limits are compared only for the
        // kinds that are ticked.
        if(sensorName.equals("") || runTime.equals("") || timerValveNumArray.size()==0) {
            GettingData.showToast(this,"Fill all fields");
        }else {

            if(temperatureRBtn.isChecked()) {
                // The high value is the ON level and must be strictly greater, so low 20 with high
                // 20 is rejected.
                if (Float.parseFloat(tempHigh) <= Float.parseFloat(tempLow)) {
                    GettingData.showToast(this,"On value must be greater than OFF value");
                    return;
                }
            }

            if(moistureRBtn.isChecked()) {
                if (Float.parseFloat(moistureHigh) <= Float.parseFloat(moistureLow)) {
                    GettingData.showToast(this,"On value must be greater than OFF value");
                    return;
                }
            }

            // An enabled sensor needs at least one kind; a disabled one may have none and is sent
            // as "0-0".
            if(!temperatureRBtn.isChecked() && !moistureRBtn.isChecked() && sensorSW.isChecked()){
                GettingData.showToast(this,"select Temperature or Moisture.");
                return;
            }

            // Encodes the two boxes as temperature-moisture digits, the same format sensorType
            // decodes.
            String tempOrMoisture="";
            if(temperatureRBtn.isChecked() && moistureRBtn.isChecked()){
                tempOrMoisture="1-1";
            }else if(temperatureRBtn.isChecked() && !moistureRBtn.isChecked()){
                tempOrMoisture="1-0";
            }else if(!temperatureRBtn.isChecked() && moistureRBtn.isChecked()){
                tempOrMoisture="0-1";
            }else {
                tempOrMoisture="0-0";
            }
            formUrl(tempOrMoisture);
            // Passing null means declining this prompt leaves the switch untouched.
            alert("Do you want to save the changes?",null);
        }
    }

    /*
   *form the url by url type and send details appended to the form
   *  & append with
   * -condition: condition for the query request into the server if needed
   *
   * */
    private void formUrl(String temOrMoistureED){

        // Columns carry the new values, while the condition selects the row by serial number and
        // sensor id, plus the originally loaded name when JavaBean.getSensMeth() is "1"; each
        // value is wrapped in %27 quotes and escaped by conditionValue.
        String ipAddress= JavaBean.getIpAddress(this);
        String serialNumber=JavaBean.getUnitId();

        String columnsStr=formJsonData(temOrMoistureED);

        // If no name was loaded, the name currently typed is used for the condition.
        if(sensorNameFromIntent.equals("")){
            sensorNameFromIntent=sensorNameET.getText().toString();
        }

        if(JavaBean.getSensMeth().equals("1")) {
            url = ipAddress + "action=tafe_sen_det&type=update&columns=" + columnsStr +
                    "&condition=serial_no=%27" + conditionValue(serialNumber) + "%27%20and%20sensor_id=%27" + conditionValue(sensorID)+"%27%20and%20sensor_name=%27"+conditionValue(sensorNameFromIntent)+"%27";
        }else {
            url = ipAddress + "action=query_frame&type=update&table=sensor_details&columns=" + columnsStr +
                    "&condition=serial_no=%27" + conditionValue(serialNumber) + "%27%20and%20sensor_id=%27" + conditionValue(sensorID)+"%27";
        }
    }

    /*
     *quote a value for use inside a quoted literal of the condition and url encode it
     * */
    private String conditionValue(String value){

        // Single quotes are doubled before URL encoding, so a'b becomes a''b and then a%27%27b; a
        // null value becomes empty.
        if(value==null){
            return "";
        }
        return encodeJsonData(value.replace("'", "''"));
    }

    private void getValueFromUser(){

        sensorName=sensorNameET.getText().toString();
        runTime=sensorRunTimeET.getText().toString();
        tempLow=tempLowLevelET.getText().toString();
        tempHigh=tempHighLevelET.getText().toString();
        moistureLow=moistureLowLevelET.getText().toString();
        moistureHigh=moistureHighLevelET.getText().toString();
    }

    /*
   *make jsonObject of the sensor settings and return it url encoded
   * */
    private String formJsonData(String temOrMoistureED){

        // A disabled sensor always sends type "0-0" whatever the caller passed. Valves are joined
        // by dashes, e.g. [3, 12] gives "3-12", matching how getDataFromIntent splits them.
        String sensor_status="";
        if(sensorSW.isChecked()) {
            sensor_status="1";
        }else {
            sensor_status="0";
            temOrMoistureED="0-0";
        }

        StringBuilder stringBuilder=new StringBuilder();
        for(String number: timerValveNumArray){

            stringBuilder.append(number);
            stringBuilder.append("-");
        }

        if(stringBuilder.length()>0) {
            stringBuilder.deleteCharAt(stringBuilder.lastIndexOf("-"));
        }

        JSONObject jsonObject=new JSONObject();

        try {
            jsonObject.put("sensor_name",sensorName);
            jsonObject.put("valve_details",stringBuilder);
            jsonObject.put("temp_limit",tempLow+"-"+tempHigh);
            jsonObject.put("moi_limit",moistureLow+"-"+moistureHigh);
            jsonObject.put("time",runTime);
            jsonObject.put("sensor_type",temOrMoistureED);
            jsonObject.put("sensor_ch",sensor_status);

            if(moistureRBtn.isChecked()){
                // With moisture on, subtype 2 is sent whenever box 1 is not checked, even if
                // neither box is.
                if(moisture1RBBtn.isChecked()){
                    moitype="1";
                }else {
                    moitype="2";
                }
            }else {
                moitype="0";
            }
            jsonObject.put("moi_type",moitype);

            String sendJsonData = jsonObject+"";

            // The whole JSON text is URL-encoded because it travels as the columns query
            // parameter; a JSONException yields an empty string instead.
            return encodeJsonData(sendJsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    private String encodeJsonData(String jsonString){

        try {
            // Form encoding turns spaces into + and reserved characters such as quotes and braces
            // into %XX escapes.
            return URLEncoder.encode(jsonString, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    private void makeServiceCall(){

        // Sends a GET to the url last built by formUrl; both callbacks cancel the dialog from
        // createProgressDialog, which must run first because progressDialog is otherwise null.
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.cancel();
                getResponse(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.cancel();
                GettingData.showToast(AutonomousSensorSetting.this,""+error);
            }
        });

        // One request queue is created on first use and reused until the screen is destroyed.
        if(requestQueue==null){
            requestQueue= Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(stringRequest);
    }

    private void getResponse(String response){

        try {
            // Only the exact status "Updated successfully" closes the screen; any other status
            // asks the user to retry, and an unparsable reply is only logged.
            JSONObject jsonObject=new JSONObject(response);
            String resultSta=jsonObject.getString("status");

            if(resultSta.equals("Updated successfully")){

                finish();
            }else {
                GettingData.showToast(this,"Try Again");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    *get data from AllValvesDetails, split the valve numbers by ,
    * then set selected valves into EditText
    * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The picker returns comma-separated numbers; "000" entries are dropped and the rest lose
        // leading zeros, so "007,000,012" becomes 7 and 12. The list is replaced, not merged.
        if(requestCode==1 && resultCode==RESULT_OK){

            String getValveNum=data.getStringExtra("result");

            timerValveNumArray.clear();

            String [] tempArray=getValveNum.split(",");

            for(String num:tempArray){
                if(!num.equals("000")) {
                    num = "" + Integer.parseInt(num);
                    timerValveNumArray.add(num);
                }
            }

            String selectedValves=timerValveNumArray.size()+" valves selected";
            selectValveBtn.setText(selectedValves);

            setSelectedValves();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.node_valve_display_menu, menu);

        // Hides the delete, save and plus items so this screen saves through the send icon.
        menu.findItem(R.id.deleteIconID).setVisible(false);
        menu.findItem(R.id.saveItemID).setVisible(false);
        menu.findItem(R.id.plusIconID).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case R.id.sendIconID:
                sendIconClick();
                break;
            case android.R.id.home: //back navigation in menu
                finish();
                break;
        }

        // Handled items still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * sensor is the switch to restore on No; Yes shows the progress dialog and sends the request
     * with the url already formed by the caller.
     */
    private void alert(String msg, final Switch sensor){

        AlertDialog.Builder alertDialog=new AlertDialog.Builder(AutonomousSensorSetting.this);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                createProgressDialog();
                makeServiceCall();

            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                disableSensorSw(sensor);
            }
        });
        AlertDialog alertDialog1=alertDialog.create();
        alertDialog1.show();
    }

    /**
     * Flips the given switch to the opposite state, undoing the user's change; null does nothing.
     */
    private void disableSensorSw(Switch sensor){

        if(sensor!=null){
            if(sensor.isChecked()){

                sensor.setChecked(false);

            }else {
                sensor.setChecked(true);
            }
        }
    }

    void createProgressDialog(){

        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("please wait..!!");
        // Not cancelable, so the user waits until the response or error callback cancels it.
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    @Override
    protected void onDestroy() {
        // Stopping and clearing the queue ties its lifetime to this screen.
        if(requestQueue!=null){
            requestQueue.stop();
            requestQueue=null;
        }
        super.onDestroy();
    }


}
