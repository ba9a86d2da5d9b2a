/*
 * Screen for the auto-backwash settings: a pressure difference, two filters that each have two
 * valves and a time, and a backwash delay. setData fills the fields from the comma-separated
 * eighth packet, and processValveData builds the valve choices from the JSON valve list. The four
 * valve fields offer those choices through showList. Each enable or delete button builds a command
 * string and passes it to Alert, which publishes it over MQTT only after the user confirms and
 * then closes the screen unless the try-again flag is set.
 */
package syrorel.dconproject.modeSetting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MQTTConnection;
import syrorel.dconproject.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoBackwashMode extends AppCompatActivity {
    EditText pressureTV,time1TV,time2TV,valve1ET,valve2ET,valve3ET,valve4ET,backET;
    Button enablePressure,enableValve1,enableValve3,enableBack;
    String valve1,valve2,valve3,valve4;
    /**
     * Read once, when the activity object is created. setData parses this copy and does not read
     * the packet again.
     */
    String eighthPacket = JavaBean.getEighthPacket();
    private Dialog dialog;
    ImageButton deletePressure,deleteValve1,deleteValve3;
    private NumberPicker numberNP, decimalNP;
    private String valueAndDecimal;
    /**
     * Valve choices as "number-name" strings, sorted by number and followed by "0-No Valve" when
     * parsing succeeds. processValveData builds this list and showList displays it.
     */
    ArrayList<String> allValveListArry;
    String allValves;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_backwash_mode);
        setTitle("Auto Backwash Mode");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pressureTV = (EditText)findViewById(R.id.pressureETID);
        // Default shown when the packet has too few fields. setData overwrites it otherwise.
        pressureTV.setText("0.0");
        time1TV = (EditText)findViewById(R.id.time1ETID);
        time2TV = (EditText)findViewById(R.id.time2ETID);
        valve1ET = (EditText)findViewById(R.id.valve1ETID);
        valve2ET = (EditText)findViewById(R.id.valve2ETID);
        valve3ET = (EditText)findViewById(R.id.valve3ETID);
        valve4ET = (EditText)findViewById(R.id.valve4ETID);
        backET = (EditText)findViewById(R.id.backETID);
        enablePressure = (Button)findViewById(R.id.enablePressureBtnID);
        enableValve1 = (Button)findViewById(R.id.enableValve1BtnID);
        enableValve3 = (Button)findViewById(R.id.enableValve3BtnID);
        enableBack = (Button)findViewById(R.id.delayBtnID);
        deletePressure = (ImageButton)findViewById(R.id.deletePressureBtnID);
        deleteValve1 = (ImageButton)findViewById(R.id.deleteValve1BtnID);
        deleteValve3 = (ImageButton)findViewById(R.id.deleteValve3BtnID);

        allValves = JavaBean.getAllValveResponse();

        // The valve fields take no typed input. Their values come only from the list dialog in
        // showList.
        valve1ET.setInputType(InputType.TYPE_NULL);
        valve2ET.setInputType(InputType.TYPE_NULL);
        valve3ET.setInputType(InputType.TYPE_NULL);
        valve4ET.setInputType(InputType.TYPE_NULL);

        // Runs first so the valve list exists before any valve field can open it.
        processValveData();
        pressureTVClick();
        enablePressureClick();
        deletePressureClick();
        setData();
        valve1ETClick();
        valve2ETClick();
        valve3ETClick();
        valve4ETClick();
        enableValve1Click();
        enableValve3Click();
        deleteValve1Click();
        deleteValve3Click();
        enableBackClick();

    }

    private void enableBackClick() {
        enableBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bTime = backET.getText().toString();
                // Empty input is rejected before parsing, and values above 250 are rejected below,
                // so the command never carries more than 250.
                if(bTime.equals("")){
                    GettingData.showToast(AutoBackwashMode.this,"Please enter delay time");
                }
                else{
                    int delay = Integer.parseInt(bTime);
                    if(delay > 250){
                        GettingData.showToast(AutoBackwashMode.this,"Backwash delay time can't be greater than 250");
                    }
                    else{
                        // For example, an entry of "45" gives "BWNT " followed by
                        // numberFormatThree(45).
                        String bwCmd = "BWNT "+ GettingData.numberFormatThree(Integer.parseInt(bTime));
                        Alert("Do you want to set delay time?",bwCmd);
                    }
                }
            }
        });
    }

    private void deleteValve3Click() {
        deleteValve3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion sends the filter 2 command with zeros where the enable handler puts the
                // two valves and the time.
                Alert("Do you want to delete filter 2?","BWF2 00 00 00");
            }
        });
    }

    private void deleteValve1Click() {
        deleteValve1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same zero-filled form as the filter 2 delete, using the filter 1 command.
                Alert("Do you want to delete filter 1?","BWF1 00 00 00");
            }
        });
    }

    private void enableValve3Click() {
        enableValve3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valve3 = valve3ET.getText().toString();
                valve4 = valve4ET.getText().toString();
                String totalTime2 = time2TV.getText().toString();
                String valve3Cmd;
                // An empty or non-numeric value in any of the three fields throws here. The toast
                // then shows instead of the dialog, and nothing is sent.
                try {
                    // The order is second-filter first valve, second valve, then time, which
                    // matches how setData reads them from field 27.
                    valve3Cmd = "BWF2 "+ GettingData.numberFormatTwo(Integer.parseInt(valve3))+" "+
                            GettingData.numberFormatTwo(Integer.parseInt(valve4))+" "+
                            GettingData.numberFormatTwo(Integer.parseInt(totalTime2));
                } catch (NumberFormatException e) {
                    GettingData.showToast(AutoBackwashMode.this,"Please enter valves and time");
                    return;
                }
                Alert("Do you want to enable filter 2?",valve3Cmd);
            }
        });
    }

    private void valve4ETClick() {
        valve4ET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(valve4ET);
            }
        });
    }

    private void valve3ETClick() {
        valve3ET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(valve3ET);
            }
        });
    }

    private void valve2ETClick() {
        valve2ET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(valve2ET);
            }
        });
    }

    private void valve1ETClick() {
        valve1ET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(valve1ET);
            }
        });
    }

    /**
     * Lists allValveListArry in a dialog and writes the chosen valve's number, the part before
     * '-', into the given field. Picking "0-No Valve" writes "0".
     */
    private void showList(final TextView valveTextView) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AutoBackwashMode.this);
        View mView = getLayoutInflater().inflate(R.layout.bar_list, null);
        ListView mList = (ListView) mView.findViewById(R.id.barList);
        ArrayAdapter adapter = new ArrayAdapter<String>(AutoBackwashMode.this, R.layout.list_item, R.id.list_content, allValveListArry);
        mList.setAdapter(adapter);
        alertDialog.setView(mView);
        final AlertDialog dialog = alertDialog.create();
        // Tapping outside closes the list and leaves the field unchanged.
        dialog.setCanceledOnTouchOutside(true);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // For example, "12-Main" writes "12" into the field.
                valveTextView.setText(allValveListArry.get(position).split("-")[0]);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setData() {
        String[] splitMainStr = eighthPacket.split(",");
        // Fields 26 to 28 are read, so a packet with fewer than 29 fields leaves every field at
        // its default.
        if(splitMainStr.length > 28) {
            String time = splitMainStr[26];
            // Pressure is stored without a decimal point: "35" shows as "3.5", and a single digit
            // such as "7" shows as "7.0". enablePressureClick removes the point again when
            // sending.
            if(time.length()==2){
                time = time.charAt(0)+"."+time.charAt(1);
            }
            else {
                time = time.charAt(0)+".0";
            }
            pressureTV.setText(time);
            // Field 27 holds both filters joined by '-'. Each filter is first valve, second valve
            // and time joined by '!', for example "3!4!10-5!6!12".
            String filter1Time = splitMainStr[27];
            String filter1 = filter1Time.split("-")[0];
            String valveTime = filter1Time.split("-")[1];

            String valveFTime = filter1.split("!")[2];
            time1TV.setText(valveFTime);
            String valveSTime = valveTime.split("!")[2];
            time2TV.setText(valveSTime);

            String backValve1 = filter1.split("!")[0];
            valve1ET.setText(backValve1);
            String backValve2 = filter1.split("!")[1];
            valve2ET.setText(backValve2);
            String backValve3 = valveTime.split("!")[0];
            valve3ET.setText(backValve3);
            String backValve4 = valveTime.split("!")[1];
            valve4ET.setText(backValve4);
            // Field 28 is the backwash delay shown in backET.
            String backTime = splitMainStr[28];
            backET.setText(backTime);
        }
    }

    /**
     * Shows message x and publishes cmd when OK is pressed. The dialog can't be dismissed by Back,
     * so one of the two buttons must be chosen.
     */
    private void Alert(final String x,final String cmd) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(x);
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    MQTTConnection.publishCmdMQTT(cmd, AutoBackwashMode.this, "ON");
                    // The flag is read after publishing. The screen closes unless JavaBean's
                    // try-again flag is true, in which case it stays open.
                    if(!JavaBean.getIsTryAgain()){
                        finish();
                    }
                }
        });
        // Cancel only closes the dialog, and nothing is sent.
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    private void enableValve1Click() {
        enableValve1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valve1 = valve1ET.getText().toString();
                valve2 = valve2ET.getText().toString();
                String totalTime1 = time1TV.getText().toString();
                String valve1Cmd;
                try {
                    valve1Cmd = "BWF1 "+ GettingData.numberFormatTwo(Integer.parseInt(valve1))+" "+
                            GettingData.numberFormatTwo(Integer.parseInt(valve2))+" "+
                            GettingData.numberFormatTwo(Integer.parseInt(totalTime1));
                } catch (NumberFormatException e) {
                    GettingData.showToast(AutoBackwashMode.this,"Please enter valves and time");
                    return;
                }
                Alert("Do you want to enable filter 1?",valve1Cmd);

            }
        });
    }

    private void deletePressureClick() {
        deletePressure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting sends the pressure command with "00" as its value.
                String alarm = "00";
                String lowCmd = "BWPL "+alarm;
                Alert("Do you want to delete pressure difference?",lowCmd);
            }
        });
    }

    private void enablePressureClick() {
        enablePressure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The point is stripped to match the packet form, so "3.5" sends "BWPL 35".
                String diffPressure = pressureTV.getText().toString().replace(".","");
                String diffCmd = "BWPL "+diffPressure;

                Alert("Do you want to enable pressure difference?",diffCmd);
            }
        });
    }

    /**
     * Builds allValveListArry from JSON whose keys are valve numbers, plus the "action" and
     * "state" keys, which are skipped.
     */
    private void processValveData() {
        allValveListArry = new ArrayList<>();
        try {
            ArrayList<Integer> sortingArray = new ArrayList<>();
            JSONObject allValvesObj = new JSONObject(allValves);
            Iterator iterator = allValvesObj.keys();
            while (iterator.hasNext()) {
                String gId = iterator.next().toString();
                if (!gId.equals("action") && !gId.equals("state")) {
                    // Every other top-level key is parsed as an integer valve number.
                    sortingArray.add(Integer.parseInt(gId));
                }
            }
            // Sorting as integers puts 10 after 9, which text order would not.
            Collections.sort(sortingArray);
            for (int valveNo : sortingArray) {
                // Only valves whose valve_type contains "Backwash" are offered.
                String valveType = allValvesObj.getJSONObject("" + valveNo).getString("valve_type");
                String value = valveNo + "-" + allValvesObj.getJSONObject("" + valveNo).getString("valve_name");
                    if (valveType.contains("Backwash"))
                        allValveListArry.add(value);
            }
            // Appended after the sorted valves, so a field can be set back to valve 0.
            allValveListArry.add("0-No Valve");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void pressureTVClick() {
        pressureTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whole part 0 to 9 and one decimal digit 0 to 9, so the result reads like "3.5".
                numberPicker(AutoBackwashMode.this,pressureTV,9,0,9,0);
            }
        });
    }

    /**
     * Opens a picker dialog seeded from editText and writes the chosen value back when update is
     * pressed. Decimal bounds of 0 and 0 hide the second picker and write only the whole number. A
     * maxValue of 99 or 60 writes two formatted parts joined by ':', and any other bounds write
     * "whole.decimal".
     */
    public void numberPicker(final Context context, final EditText editText, final int maxValue, int minValue, final int decimalMax, final int decimalMin) {
        // Kept in a field so the update handler can dismiss it. Each call replaces the previous
        // reference.
        dialog = new Dialog(context);
        String value;
        LayoutInflater factory = LayoutInflater.from(context);
        final View view = factory.inflate(R.layout.number_picker_decimal, null);
        dialog.setContentView(view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;   //style id
        }
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        numberNP = view.findViewById(R.id.numberPickerMSID);
        decimalNP = view.findViewById(R.id.numberPickerDecimalMSID);

        final View decimalDivider = view.findViewById(R.id.viewNumberPickerMSVWId);

        Button update = view.findViewById(R.id.numberPickerSendBtnID);

        // With no decimal range, the second picker and its divider are hidden.
        if(decimalMax == 0 && decimalMin == 0){
            decimalNP.setVisibility(View.GONE);
            decimalDivider.setVisibility(View.GONE);
        }

        // Bounds are set before setValue so the seeded values fall inside the picker ranges.
        numberNP.setMaxValue(maxValue);
        numberNP.setMinValue(minValue);
        decimalNP.setMaxValue(decimalMax);
        decimalNP.setMinValue(decimalMin);

        value = editText.getText().toString();

        int firstV = 0;
        // An empty field is read as 0.
        if (value.isEmpty()) {
            value = "0";
        }
        // Existing text is split at '.' or ':' into the two pickers: "3.5" gives 3 and 5, and
        // "05:30" gives 5 and 30. Text without either mark goes to the first picker only.
        if(value.contains(".")){
            String numberValue = value.split("\\.")[0];
            String decimalV = value.split("\\.")[1];
            firstV = Integer.parseInt(numberValue);
            int secondV = Integer.parseInt(decimalV);
            decimalNP.setValue(secondV);
        } else if (value.contains(":")) {
            String numberValue = value.split(":")[0];
            String decimalV = value.split(":")[1];
            firstV = Integer.parseInt(numberValue);
            int secondV = Integer.parseInt(decimalV);
            decimalNP.setValue(secondV);
        } else {
            firstV = Integer.parseInt(value);
        }

        numberNP.setValue(firstV);
        numberNP.setWrapSelectorWheel(true);
        decimalNP.setWrapSelectorWheel(true);

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared so a number typed into a picker is committed before getValue
                // reads it.
                numberNP.clearFocus();
                if (decimalMax == 0 && decimalMin == 0) {
                    valueAndDecimal = numberNP.getValue() + "";
                } else if (maxValue == 99 || maxValue == 60) {
                    decimalNP.clearFocus();
                    valueAndDecimal = GettingData.numberFormatTwo(numberNP.getValue()) + ":" + GettingData.numberFormatTwo(decimalNP.getValue());
                } else {
                    decimalNP.clearFocus();
                    valueAndDecimal = numberNP.getValue() + "." + decimalNP.getValue();
                }
                // The formatted value replaces the field text. For the pressure field, this text
                // is what enablePressureClick later sends.
                editText.setText(valueAndDecimal);
                dialog.dismiss();
            }
        });
    }
}
