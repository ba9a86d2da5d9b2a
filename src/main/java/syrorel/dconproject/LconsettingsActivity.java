/*
 * Shows a level controller's settings screen and sends changed settings back as short text
 * commands. At startup it splits a comma-separated settings packet from JavaBean into fields. It
 * fills the height, level, mode and display views from those fields. Each public handler that
 * takes a View (tankheight, automode, Semiautomode, modesend, displaysend) checks and zero-pads
 * what the user typed into a command such as "TH 085" or "WLIONFL 085.5 020.0". It then passes the
 * command to commendsend, which publishes over MQTT only after the user confirms. get2ndpack and
 * setvalue share the parsed arrays and spinner positions through fields, and spinner listeners
 * keep the mode and display codes current for the send handlers.
 */
package syrorel.dconproject;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class LconsettingsActivity extends AppCompatActivity {

    /**
     * secondpack holds the packet split on commas, and the code reads its indices 1 to 7. Index 1
     * is split on "-" into deviceid, index 2 on "!" into lsync, and index 3 on "-" into
     * displayset. Index 4 is the mode number, index 5 the height in tenths, index 6 the off level
     * and index 7 the on level.
     */
    String[] secondpack,deviceid,spliter,lsync,spliter1;
    RequestQueue createVolleyObj;
    /**
     * groupCmd holds the last command built by the height, semi-auto, mode and display handlers;
     * groupCmd1 holds the last one built by automode.
     */
    String packetSecond,groupCmd,groupCmd1,heightdataset;
    EditText heighttv,autoonlevel,autoofflevel,semiofflevel;
    SharedPreferences tokenSP;
    LinearLayout automode,Semiautomode;
    /**
     * The order matters: index n corresponds to mode number n+1 in the packet, and the spinner
     * listener maps these entries to MODESTATE "1", "2" and "3".
     */
    String[] modesetting = {"Manual mode","Semi auto mode","Auto mode"};
    ArrayAdapter modeAdapter;
    /**
     * Set only by the two spinner listeners and read by modesend and displaysend, which place them
     * after the command word.
     */
    String  MODESTATE,DISPLAYSTATE;
    int spinnerPosition,spinnerPositiondisplay;
    Spinner spin,displayspin;
    /**
     * onlvl and offlvl are scratch values that automode and Semiautomode overwrite with the
     * whole-number part of the typed levels before comparing or padding them.
     */
    float heightdata,onlvl,offlvl;
    TextView lastsynclcon;

    /**
     * displaymodes is ordered so that display number n from the packet selects index n-1, and the
     * listener maps it back to DISPLAYSTATE "1", "2" or "3".
     */
    String[] displayset,displaymodes = {"Precentage","Meter","Feet"};
    ArrayAdapter displayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("LCON settings");

        // The queue is used only by makeServiceCall.
        createVolleyObj = Volley.newRequestQueue(this);

        // The layout must be inflated before any of the findViewById calls below, or they return
        // null.
        setContentView(R.layout.activity_lconsettings);
        automode = (LinearLayout) findViewById(R.id.lconautomode);
        Semiautomode = (LinearLayout) findViewById(R.id.Semiautomode);

        heighttv = (EditText) findViewById(R.id.ohttankheight);
        autoonlevel = (EditText) findViewById(R.id.ohtonlevel);
        autoofflevel = (EditText) findViewById(R.id.ohtofflevel);
        semiofflevel = (EditText) findViewById(R.id.semiautoofflevel);
        lastsynclcon = (TextView) findViewById(R.id.lastsynclcon);

        // Read by makeServiceCall for the "token" value that goes into its request URL.
        tokenSP = getSharedPreferences("tokenFile",MODE_PRIVATE);

        // Limits the height field to two digits before the point and one after. temp is the whole
        // current text with the new input appended, wherever the cursor is. Example: with "12" in
        // the field, typing "3" gives temp "123", which is longer than 2, so ".3" is inserted and
        // the field reads "12.3".
        heighttv.setFilters(new InputFilter[]{new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
            int beforeDecimal = 2, afterDecimal = 1;
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String temp = heighttv.getText() + source.toString();

                // A lone point typed into an empty field becomes "0.", so a whole part always
                // exists for the handlers that later split on the point.
                if (temp.equals(".")) {
                    return "0.";
                } else if (temp.toString().indexOf(".") == -1) {
                    // no decimal point placed yet
                    if (temp.length() > beforeDecimal) {
                        // Instead of rejecting an extra whole digit, the filter inserts a decimal
                        // point in front of it.
                        return "." + source;
                    }
                } else {
                    // Only the text after the first point is counted against afterDecimal.
                    temp = temp.substring(temp.indexOf(".") + 1);
                    if (temp.length() > afterDecimal) {
                        // Returning an empty string rejects the keystroke, so "12.3" cannot grow
                        // to "12.34".
                        return "";
                    }
                }
                // Input that passes the length checks still goes through DigitsKeyListener, which
                // (unsigned, decimal allowed) drops anything other than digits and a point.
                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});

        // Same filter as the height field, but it allows three whole digits. With "123" in the
        // field, typing "4" gives "123.4".
        autoonlevel.setFilters(new InputFilter[]{new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
            int beforeDecimal = 3, afterDecimal = 1;
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String temp = autoonlevel.getText() + source.toString();

                if (temp.equals(".")) {
                    return "0.";
                } else if (temp.toString().indexOf(".") == -1) {
                    // no decimal point placed yet
                    if (temp.length() > beforeDecimal) {
                        return "." + source;
                    }
                } else {
                    temp = temp.substring(temp.indexOf(".") + 1);
                    if (temp.length() > afterDecimal) {
                        return "";
                    }
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});

        // Same three-digit, one-decimal filter, applied to the auto-mode off level.
        autoofflevel.setFilters(new InputFilter[]{new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
            int beforeDecimal = 3, afterDecimal = 1;
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String temp = autoofflevel.getText() + source.toString();

                if (temp.equals(".")) {
                    return "0.";
                } else if (temp.toString().indexOf(".") == -1) {
                    // no decimal point placed yet
                    if (temp.length() > beforeDecimal) {
                        return "." + source;
                    }
                } else {
                    temp = temp.substring(temp.indexOf(".") + 1);
                    if (temp.length() > afterDecimal) {
                        return "";
                    }
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});

        // Same three-digit, one-decimal filter, applied to the semi-auto off level.
        semiofflevel.setFilters(new InputFilter[]{new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
            int beforeDecimal = 3, afterDecimal = 1;
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String temp = semiofflevel.getText() + source.toString();

                if (temp.equals(".")) {
                    return "0.";
                } else if (temp.toString().indexOf(".") == -1) {
                    // no decimal point placed yet
                    if (temp.length() > beforeDecimal) {
                        return "." + source;
                    }
                } else {
                    temp = temp.substring(temp.indexOf(".") + 1);
                    if (temp.length() > afterDecimal) {
                        return "";
                    }
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});

        spin = (Spinner) findViewById(R.id.tankModespinner);
        displayspin = (Spinner) findViewById(R.id.tanklevelindicator);

        // Adapter positions match the array order, so getPosition in get2ndpack returns the array
        // index of the chosen string.
        modeAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,modesetting);
        modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(modeAdapter);

        displayAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,displaymodes);
        displayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        displayspin.setAdapter(displayAdapter);

        // get2ndpack must run after both adapters exist, because it looks up spinner positions
        // through them and then calls setvalue, which selects those positions.
        packetSecond = JavaBean.getSecondPacket();

        get2ndpack(packetSecond);

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "Semi auto mode" is tested first. Each branch sets the mode code and shows at
                // most one of the two level layouts; Manual mode hides both.
                if (modesetting[position].contains("Semi auto mode")){
                    MODESTATE = "2";
                    Semiautomode.setVisibility(View.VISIBLE);
                    automode.setVisibility(automode.GONE);
                } else if (modesetting[position].contains("Auto mode")){
                    MODESTATE = "3";
                    automode.setVisibility(View.VISIBLE);
                    Semiautomode.setVisibility(Semiautomode.GONE);
                }else {
                    MODESTATE = "1";
                    automode.setVisibility(automode.GONE);
                    Semiautomode.setVisibility(Semiautomode.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        displayspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Maps the selected display entry to code "1", "2" or "3" by matching its text.
                if (displaymodes[position].contains("Precentage")){
                    DISPLAYSTATE = "1";

                } else if (displaymodes[position].contains("Meter")){
                    DISPLAYSTATE = "2";
                }else {
                    DISPLAYSTATE = "3";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void get2ndpack(String packetSecond) {
        if (packetSecond != "null"){
            print("####################################");
            print(packetSecond);

            // The indexed accesses below expect at least eight comma-separated fields; a shorter
            // packet throws ArrayIndexOutOfBoundsException.
            secondpack =packetSecond.split(",");
            deviceid =secondpack[1].split("-");
            lsync = secondpack[2].split("!");

            // Field 5 is the height in tenths. "7" becomes "0.7", "85" becomes 85/10.0 = "8.5",
            // and an empty field shows "0".
            if (!secondpack[5].isEmpty()) {
                heightdata = Integer.parseInt(secondpack[5]);
                if(heightdata<10){
                    heightdataset = "0."+secondpack[5];
                    print("heightdataset"+heightdataset);
                }else{
                    heightdataset = String.valueOf(Integer.parseInt(secondpack[5])/10.0);
                    print("heightdataset:else : " + heightdataset);
                }
            }else {
                heightdataset = "0";
            }

            // Mode number n selects modesetting[n-1], so "3" selects "Auto mode" at position 2. A
            // value of 0 selects index 0, the same as 1 ("Manual mode"). Numbers above 3 would
            // index past the array.
            int modeval = Integer.parseInt(String.valueOf(secondpack[4]));
            if (modeval!=0){
                spinnerPosition = modeAdapter.getPosition(modesetting[modeval-1]);
            }else {
                spinnerPosition = modeAdapter.getPosition(modesetting[modeval]);
            }

            print(String.valueOf(modeval-1));

            print("-------------------------");
            print(secondpack[3]);

            // The part after "-" is the display number, mapped the same way as the mode: a field
            // ending in "-2" selects "Meter", and 0 falls back to the first entry.
            displayset = secondpack[3].split("-");

            print(displayset[1]);
            int displaymode = Integer.parseInt(displayset[1]);
            if (displaymode!=0){
                spinnerPositiondisplay = displayAdapter.getPosition(displaymodes[displaymode-1]);
            }else {
                spinnerPositiondisplay = displayAdapter.getPosition(displaymodes[displaymode]);
            }

            print(String.valueOf(displaymode-1));

            print("####################################");
            // Called last, once lsync, heightdataset and both spinner positions are set, because
            // setvalue reads all of them.
            setvalue();
        }
    }

    /**
     * Copies the parsed packet into the views; secondpack, lsync and heightdataset must already be
     * filled by get2ndpack.
     */
    void setvalue(){
        print("setText");
        // Shows the part of field 2 after "!".
        lastsynclcon.setText("Last Sync @"+lsync[1]);
        heighttv.setText(String.valueOf(heightdataset));

        // Field 6 fills both the auto-mode off level and the semi-auto off level; field 7 fills
        // the auto-mode on level.
        autoofflevel.setText(secondpack[6]);
        autoonlevel.setText(secondpack[7]);

        semiofflevel.setText(secondpack[6]);
        spin.setSelection(spinnerPosition);
        displayspin.setSelection(spinnerPositiondisplay);
        print("setText completed");
    }

    /**
     * Sends "TH " followed by the height in tenths, with at least three digits. Input must be
     * non-empty and at most 100, otherwise a toast is shown. "12.5" sends "TH 125", "8.5" sends
     * "TH 085", "7" sends "TH 070" and "45" sends "TH 450". A whole "100" passes the check but
     * matches neither inner branch, so nothing is sent.
     */
    public void tankheight(View v){

        String fheight = heighttv.getText().toString();

        if (!fheight.isEmpty() && Float.parseFloat(fheight) <= 100) {
            if (fheight.contains(".")) {
                // The point is swapped for a comma so wholeAndDecimal can split the text with a
                // plain comma split, since String.split takes a regex. A trailing point as in "8."
                // gives decimal "0", so it is sent as "080".
                String addsnull = fheight.replace(".", ",");
                String[] totlemp = wholeAndDecimal(addsnull);
                if (Integer.parseInt(totlemp[0]) > 10){
                    String s = totlemp[0] + totlemp[1];
                    groupCmd = "TH " + s;
                    print("groupCmd"+groupCmd);
                    commendsend(groupCmd);
                }else {
                    int i = Integer.parseInt(totlemp[0]);
                    // Whole parts up to 10 are padded to two digits, so "0.5" sends "005" and
                    // "10.5" sends "105".
                    DecimalFormat zenoandzeroone = new DecimalFormat("00");
                    String s1 = zenoandzeroone.format(i);
                    String s = s1 + totlemp[1];
                    groupCmd = "TH " + s;
                    print("groupCmd"+groupCmd);
                    commendsend(groupCmd);
                }
            } else {
                // Without a point, a trailing "0" adds the tenths digit, and numbers below 10 also
                // get a leading "0".
                if (Integer.parseInt(fheight) <10) {
                    String s = "0"+fheight+"0";
                    groupCmd = "TH " + s;
                    print("groupCmd"+groupCmd);
                    commendsend(groupCmd);
                }else if(Integer.parseInt(fheight)>=10 && Integer.parseInt(fheight)<100){
                    String s = fheight+"0";
                    groupCmd = "TH " + s;
                    print("groupCmd"+groupCmd);
                    commendsend(groupCmd);
                }
            }
        } else {
            toastMsg("Enter valid high");
        }
    }

    /**
     * Builds "WLIONFL <on> <off>" from the two auto-mode levels. Both fields must be non-empty,
     * and the on level must be above the off level. The branch taken depends on which of the two
     * values contain a decimal point.
     */
    public void automode(View v){
        String onlvlstr = autoonlevel.getText().toString();
        String offlvlstr = autoofflevel.getText().toString();
        if(!onlvlstr.isEmpty() && !offlvlstr.isEmpty()) {
            // Neither value has a point. Equal values are rejected here, but the branches for
            // values with a point reject only a strictly lower on level.
            if ((!onlvlstr.contains(".") && !offlvlstr.contains("."))) { //to check whether result contains "."
                if (Integer.parseInt(onlvlstr) <= Integer.parseInt(offlvlstr)) {
                    toastMsg("Enter valid values");
                } else {
                    // Both values are in 100..999: Float.parseFloat adds ".0", so "500" and "200"
                    // send "WLIONFL 500.0 200.0".
                    if (Integer.parseInt(onlvlstr) >= 100 && Integer.parseInt(onlvlstr) <= 999 && Integer.parseInt(offlvlstr) >= 100 && Integer.parseInt(offlvlstr) <= 999) {
                        groupCmd1 = "WLIONFL " + Float.parseFloat(onlvlstr) + " " + Float.parseFloat(offlvlstr);
                        commendsend(groupCmd1);
                        print("groupCmd1" + groupCmd1);
                    } else if ((Integer.parseInt(onlvlstr) > 1000 && Integer.parseInt(onlvlstr) <= 9999) && (Integer.parseInt(offlvlstr) > 1000 && Integer.parseInt(offlvlstr) <= 9999)) {//if user enter 1000=100.0
                        int onlevel = Integer.parseInt(onlvlstr);
                        int offlevel = Integer.parseInt(offlvlstr);

                        String formatedonlvl = String.format("%04d", onlevel); //converting 500 to 0500 or 50 to 0050
                        String formatedofflvl = String.format("%04d", offlevel);

                        double onlvlval = Double.parseDouble(formatedonlvl);
                        double offlvlval = Double.parseDouble(formatedofflvl);
                        double finalonlvl = (onlvlval / 10);
                        double finalofflvl = (offlvlval / 10);
                        onlvl = (float) finalonlvl;
                        offlvl = (float) finalofflvl;

                        groupCmd1 = "WLIONFL " + onlvl + " " + offlvl;
                        commendsend(groupCmd1);
                        print("groupCmd2" + groupCmd1);
                    } else if (Integer.parseInt(onlvlstr) <= 100 && Integer.parseInt(offlvlstr) <= 100) {

                        DecimalFormat zeroonlyandoneraw = new DecimalFormat("000");
                        String s3 = zeroonlyandoneraw.format(Integer.parseInt(onlvlstr)) + ".0";
                        String s5 = zeroonlyandoneraw.format(Integer.parseInt(offlvlstr)) + ".0";

                        groupCmd1 = "WLIONFL " + s3 + " " + s5;
                        commendsend(groupCmd1);
                        print("groupCmd3" + groupCmd1);
                    }else {
                        // Mixed ranges, for example on 150 and off 50: each value is padded
                        // separately to three whole digits, giving "WLIONFL 150.0 050.0".
                        String finalonlvl,finalofflvl;

                        onlvl = Integer.parseInt(onlvlstr);//values below 10 get "00" in front, below 100 "0", all get ".0" appended
                        if(onlvl <10){
                            finalonlvl = "00"+onlvlstr+".0";
                        }else{
                            if(onlvl >= 10 && onlvl < 100){
                                finalonlvl = "0"+onlvlstr+".0";
                            }else{
                                finalonlvl = onlvlstr+".0";
                            }
                        }

                        offlvl = Integer.parseInt(offlvlstr);
                        if(offlvl <10){
                            finalofflvl = "00"+offlvlstr+".0";
                        }else{
                            if(offlvl >= 10 && offlvl < 100){
                                finalofflvl = "0"+offlvlstr+".0";
                            }else{
                                finalofflvl = offlvlstr+".0";
                            }
                        }
                        groupCmd1 = "WLIONFL " + finalonlvl + " " + finalofflvl;
                        commendsend(groupCmd1);
                        print("groupCmd5" + groupCmd1);
                    }
                }
            }else if ((onlvlstr.contains(".") && offlvlstr.contains("."))) {

                // Both values have a point: only the whole parts are compared, so "85.5" against
                // "85.2" is accepted even though its decimal is lower.
                String onlvltst = onlvlstr.replace(".", ",");//Scenario:if user enter 100.0 or 999.0 with "."
                spliter = onlvltst.split(",");
                if (spliter[0]!="0"){
                    onlvl = Integer.parseInt(spliter[0]);
                }else {
                    onlvl = 0;
                }

                String offlvltst = offlvlstr.replace(".", ",");//Scenario:if user enter 100.0 for off level with "."
                spliter1 = offlvltst.split(",");
                if (spliter1[0]!="0"){
                    offlvl = Integer.parseInt(spliter1[0]);
                }else {
                    offlvl = 0;
                }

                if (onlvl < offlvl &&  onlvl != 0 && offlvl != 0) {
                    toastMsg("Enter valid values");
                } else {
                    onlvltst = onlvltst.replace(".", ",");
                    // wholeAndDecimal fills in "0" after a trailing point, so "20." still yields a
                    // decimal part for the padding below.
                    spliter = wholeAndDecimal(onlvltst);
                    if (spliter[0]!="0"){
                        onlvl = Integer.parseInt(spliter[0]);
                    }else{
                        onlvl = 0;
                    }

                    offlvltst = offlvltst.replace(".",",");
                    spliter1 = wholeAndDecimal(offlvltst);
                    if (spliter1[0]!="0"){
                        offlvl = Integer.parseInt(spliter1[0]);
                    }else{
                        offlvl = 0;
                    }

                    String finalonlvl,finalofflvl;
                    // Whole parts are padded to three digits and the typed decimal digit is kept:
                    // "5.5" becomes "005.5" and "85.5" becomes "085.5".
                    if(onlvl < 10){
                        finalonlvl = "00"+spliter[0]+"."+spliter[1];
                    }else{
                        if(onlvl >= 10 && onlvl < 100){
                            finalonlvl = "0"+spliter[0]+"."+spliter[1];
                        }else{
                            finalonlvl = spliter[0]+"."+spliter[1];
                        }
                    }

                    if (offlvl < 10){
                        finalofflvl = "00"+spliter1[0]+"."+spliter1[1];
                    }else{
                        if(offlvl >= 10 && offlvl < 100){
                            finalofflvl = "0"+spliter1[0]+"."+spliter1[1];
                        }else{
                            finalofflvl = spliter1[0]+"."+spliter1[1];
                        }
                    }
                    groupCmd1 = "WLIONFL "+ finalonlvl +" "+ finalofflvl;
                    commendsend(groupCmd1);
                    print("groupCmd44:" + groupCmd1);
                }
            }else if((onlvlstr.contains(".") && !offlvlstr.contains("."))){
                // Only the on level has a point. Its whole part is compared with the off level,
                // and the off level is padded with ".0": "85.5" and "20" send "WLIONFL 085.5
                // 020.0".
                String onlvltst = onlvlstr.replace(".", ",");//Scenario:if user enter 100.0 or 999.0 with "."
                spliter = onlvltst.split(",");
                onlvl = Integer.parseInt(spliter[0]);

                offlvl = Integer.parseInt(offlvlstr);

                if (onlvl < offlvl ){
                    toastMsg("Enter valid values");
                }else{
                    onlvltst = onlvltst.replace(".", ",");//Scenario:if user enter 100.0 or 999.0 with "."
                    spliter = wholeAndDecimal(onlvltst);
                    onlvl = Integer.parseInt(spliter[0]);
                    String finalonlvl,finalofflvl;
                    if(onlvl < 10){
                        finalonlvl = "00"+spliter[0]+"."+spliter[1];
                    }else{
                        if(onlvl >= 10 && onlvl < 100){
                            finalonlvl = "0"+spliter[0]+"."+spliter[1];
                        }else{
                            finalonlvl = spliter[0]+"."+spliter[1];
                        }
                    }


                    offlvl = Integer.parseInt(offlvlstr);
                    if (offlvl < 10){
                        finalofflvl = "00"+ offlvlstr +".0";
                    }else{
                        if(offlvl >= 10 && offlvl < 100){
                            finalofflvl = "0"+ offlvlstr +".0";
                        }else{
                            finalofflvl = offlvlstr + ".0";
                        }
                    }
                    groupCmd1 = "WLIONFL "+finalonlvl+" "+finalofflvl;
                    commendsend(groupCmd1);
                    print("groupCmd5"+groupCmd1);
                }
            }else if((!onlvlstr.contains(".")  && offlvlstr.contains("."))){
                // Only the off level has a point. It is handled the mirror way: "85" and "20.5"
                // send "WLIONFL 085.0 020.5".
                onlvl = Integer.parseInt(onlvlstr);

                String offlvltst = offlvlstr.replace(".",",");
                spliter1 = offlvltst.split(",");
                offlvl = Integer.parseInt(spliter1[0]);

                if (onlvl < offlvl){
                    toastMsg("Enter valid values");
                }else{
                    String finalonlvl,finalofflvl;

                    offlvltst = offlvltst.replace(".",",");
                    spliter1 = wholeAndDecimal(offlvltst);
                    offlvl = Integer.parseInt(spliter1[0]);
                    if (offlvl<10){
                        finalofflvl = "00"+spliter1[0]+"."+spliter1[1];
                    }else{
                        if(offlvl >= 10 && offlvl < 100){
                            finalofflvl = "0"+spliter1[0]+"."+spliter1[1];
                        }else{
                            finalofflvl = spliter1[0]+"."+spliter1[1];
                        }
                    }


                    onlvl = Integer.parseInt(onlvlstr);
                    if(onlvl < 10){
                        finalonlvl = "00"+ onlvlstr +".0";
                    }else{
                        if(onlvl >= 10 && onlvl < 100){
                            finalonlvl = "0"+ onlvlstr +".0";
                        }else{
                            finalonlvl = onlvlstr + ".0";
                        }
                    }
                    groupCmd1 = "WLIONFL "+finalonlvl+" "+finalofflvl;
                    commendsend(groupCmd1);
                    print("groupCmd6" + groupCmd1);
                }
            }else if (!onlvlstr.contains(".") && !offlvlstr.contains(".")){
                String finalonlvl,finalofflvl;

                onlvl = Integer.parseInt(onlvlstr);
                if(onlvl <10){
                    finalonlvl = "00"+onlvlstr+".0";
                }else{
                    if(onlvl >= 10 && onlvl < 100){
                        finalonlvl = "0"+onlvlstr+".0";
                    }else{
                        finalonlvl = onlvlstr+".0";
                    }
                }

                offlvl = Integer.parseInt(offlvlstr);
                if(offlvl <10){
                    finalofflvl = "00"+offlvlstr+".0";
                }else{
                    if(offlvl >= 10 && offlvl < 100){
                        finalofflvl = "0"+offlvlstr+".0";
                    }else{
                        finalofflvl = offlvlstr+".0";
                    }
                }
                groupCmd1 = "WLIONFL " + finalonlvl + " " + finalofflvl;
                commendsend(groupCmd1);
                print("groupCmd5" + groupCmd1);
            }else {
                toastMsg("Enter valid values");
            }
        }else {
            toastMsg("Enter valid values");
        }
    }

    /**
     * Sends "WLIOFFL <level>" for the semi-auto off level. Without a point, 101..999 sends
     * "500.0", 1001..9999 is read as tenths so "5005" sends "500.5", and below 100 the value is
     * padded, so "50" sends "050.0". Values of exactly 100, 1000, or above 9999 show "Enter valid
     * Level" instead.
     */
    public void Semiautomode(View v) {
        String lvl = semiofflevel.getText().toString();
        if (!lvl.isEmpty()) {
            if (!lvl.contains(".")) {
                int semioff = Integer.parseInt(lvl);
                if (semioff > 100 && semioff <= 999) {
                    float l = Float.parseFloat(lvl);
                    groupCmd = "WLIOFFL " + l;
                    commendsend(groupCmd);
                }else if (semioff > 1000 && semioff <= 9999) {
                    String formatedlvl = String.format("%04d", Integer.parseInt(lvl));
                    double lvlval = Double.parseDouble(formatedlvl);
                    double finallvl = (lvlval / 10);
                    groupCmd = "WLIOFFL " + finallvl;
                    commendsend(groupCmd);
                }else {
                    if (semioff >=100 ) {
                        toastMsg("Enter valid Level");
                    } else {
                        DecimalFormat zeroonlyandoneraw = new DecimalFormat("000");
                        String s3 = zeroonlyandoneraw.format(semioff) + ".0";
                        groupCmd = "WLIOFFL " + s3;
                        commendsend(groupCmd);
                    }
                }
            } else {
                if(lvl.contains(".") ) {

                    // With a point, the whole part is padded to three digits and the typed decimal
                    // is kept: "7.5" sends "WLIOFFL 007.5" and "85." sends "WLIOFFL 085.0".
                    String offlvltst = lvl.replace(".", ",");//Scenario:if user enter 100.0 or 999.0 with "."
                    spliter1 = wholeAndDecimal(offlvltst);
                    offlvl = Integer.parseInt(spliter1[0]);

                    if (offlvl < 10){
                        lvl = "00"+spliter1[0]+"."+spliter1[1];
                    }else{
                        if(offlvl >= 10 && offlvl < 100){
                            lvl = "0"+spliter1[0]+"."+spliter1[1];
                        }else{
                            lvl =spliter1[0]+"."+spliter1[1];
                        }
                    }
                }
                groupCmd = "WLIOFFL " + lvl;
                print("groupCmd3" + groupCmd);
                commendsend(groupCmd);
            }
        } else {
            toastMsg("Enter valid values");
        }
    }

    /**
     * Sends the mode code last set by the mode spinner, for example "WLIM 3" for "Auto mode".
     */
    public void modesend(View view2) {
        groupCmd = "WLIM "+MODESTATE;
        commendsend(groupCmd);
    }
    /**
     * Sends the display code last set by the display spinner, for example "WDISP 2" for "Meter".
     */
    public void displaysend(View v){
        groupCmd = "WDISP "+DISPLAYSTATE;
        commendsend(groupCmd);
    }

    /**
     * Every command built on this screen reaches MQTT only through this confirmation. The dialog
     * cannot be dismissed by touching outside it or pressing back, so the user must pick Yes or
     * No. The parameter hides the field of the same name and is final so the listener can capture
     * it.
     */
    private void commendsend(final String groupCmd) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LconsettingsActivity.this);
        alertDialogBuilder.setMessage("Do you want to set this value");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Each confirmed command creates a new MQTTConnection, and this activity is passed
                // as its context.
                MQTTConnection mqttConnection = new MQTTConnection();
                mqttConnection.publishCmdMQTT(groupCmd,LconsettingsActivity.this,"");
                dialog.cancel();
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //  Action for 'No' Button
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Closes the screen when MQTTConnection reports a connection.
     */
    private void isMQTTConnect() {
        MQTTConnection mqttConn = new MQTTConnection();
        if (mqttConn.mqttIsConnected(this)) {
            finish();

        }
    }

    /** Splits "85,5" into its whole and decimal parts; a value typed with nothing after its point, "85,", gets decimal "0". */
    private static String[] wholeAndDecimal(String commaValue){
        // Without the appended "0", "85," would split into one element, because String.split drops
        // trailing empty strings, and reading index 1 would throw. With it, the result is ["85",
        // "0"].
        return (commaValue.endsWith(",") ? commaValue + "0" : commaValue).split(",");
    }

    private void toastMsg(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * All debug output from this screen is logged at debug level under the tag "Lcon settings".
     */
    private void print(String msg){
        Log.d("Lcon settings",msg);
    }

    /**
     * Requests the device's current settings over HTTP and reparses them. It reads deviceid[1] as
     * the serial, so get2ndpack must already have parsed a packet, and it reads the saved token
     * from tokenSP.
     */
    private void makeServiceCall() {
        // url to make request

        String URL_1 = JavaBean.outside("http://api.example/http.php?action=dashboard")
                + "&type=" + "otp"
                + "&p=" + "app"
                + "&token_id=" + tokenSP.getString("token", null)
                + "&product=" + "DCON"
                + "&level=" + "0"
                + "&serial=" + deviceid[1];

        // Volley delivers both callbacks on the main thread, so the response handler can update
        // views through get2ndpack.
        StringRequest req = new StringRequest(Request.Method.GET, URL_1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A response that contains a "state" key is ignored without any
                            // message.
                            if (!jsonObject.has("state")) {

                                // The device data sits under a key equal to the serial; packet "2"
                                // is reparsed only when timers.current is not the text "null".
                                JSONObject jobj = jsonObject.getJSONObject(deviceid[1]);
                                JSONObject deviceinfo = jobj.getJSONObject("timers");
                                String timercount = deviceinfo.getString("current");

                                if (!timercount.equals("null")) {
                                    JSONObject packets = jobj.getJSONObject("packets");
                                    String packet2 = packets.getString("2");

                                    print("++++++++++++++++response++++++++++++++++++++++");
                                    print(packet2);
                                    get2ndpack(packet2);

                                    get2ndpack(packet2);
                                    print("++++++++++++++++response++++++++++++++++++++++");
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON only prints a stack trace; the views keep their
                            // previous values.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or server error shows the same retry toast.
                toastMsg("please try again later");
            }
        });
        // Adding request to request queue
        createVolleyObj.add(req);
    }
}
