/*
 * Edits one fertigation tank's settings and sends them to the unit as a GET request. The settings
 * are tank capacity, nutrient capacity, a nutrient type (N, P or K) and a list of fertilizers with
 * quantities. Three per-type lists hold entries of the form "name-quantity kg". Whichever radio
 * button is checked decides, through currentNutrientsArrayList, which list the spinner, ListView,
 * add, edit, delete and send steps act on. When opened from InjectorTankDisplay or TankInfo, the
 * form is first filled from the cached fertigation JSON. After a successful insert, the tank list
 * is requested again and cached.
 */
package syrorel.dconproject.tankSettings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Arrays;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the spinner's selection listener, so onItemSelected keeps
 * selectedNutrients in step with the spinner's current choice.
 */
public class TankSettings extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private EditText tankCapacityET, nutrientsCapacityET, nutrientsQuantityET;
    /**
     * tankNum is both the key into the cached tank JSON and the tank_no query value;
     * injectorCapacity is read once from JavaBean and passed unchanged into the save URL.
     */
    private String tankNum, injectorCapacity;
    private RadioGroup radioGroup;
    private RadioButton nRBtn, pRBtn, kRBtn, otherRBtn;
    private Spinner nutrientsTypeSpn;
    private Button addBtn;
    private ListView listView;
    /**
     * Value of the "class" intent extra; it decides whether setResponse preloads saved data and
     * how getResponse closes the screen, and it must not be null since equals is called on it.
     */
    private String fromClass;
    /**
     * Spinner contents per type; spinner positions index straight into these arrays in
     * onItemSelected and itemClick, so each array's order must match what spinnerAdapter shows.
     */
    private String[] nitrogenArray = {"Ammonium nitrate", "Urea", "Calcium nitrate", "Ammonium sulphate", "Ammonia"};
    private String[] phosphorusArray = {"Single Super phosphate", "Triple Super phosphate", "DAP", "MAP", "Ground Rock phosphate"};
    private String[] PotassiumArray = {"MOP", "SOP", "Potassium magnesia"};
    /**
     * Set only by onItemSelected and stays null until the spinner reports its first selection.
     */
    private String selectedNutrients;
    /**
     * One list per nutrient type, so switching the radio button keeps each type's entries until
     * that type is checked again.
     */
    private ArrayList<String> nitrogenArrayList;
    private ArrayList<String> phosphorusArrayList;
    private ArrayList<String> potassiumArrayList;
    private TankSettingsAdapter tankSettingsAdapter;
    private ProgressDialog progressDialog;
    private String ipAddress;
    private String unitID;
    private int injectorNum;
    /**
     * Static so a single Volley queue is created once and shared by every instance of this
     * activity.
     */
    private static RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tank_settings);

        tankCapacityET = findViewById(R.id.tankCapacityTSETID);
        nutrientsCapacityET = findViewById(R.id.nutrientsCapacityTSETID);
        nutrientsQuantityET = findViewById(R.id.nutrientsQuantityTSETID);
        injectorCapacity = JavaBean.getInjectorCapacity();
        radioGroup = findViewById(R.id.radioGroupTSID);
        nRBtn = findViewById(R.id.nRadioBtnID);
        pRBtn = findViewById(R.id.pRadioBtnID);
        kRBtn = findViewById(R.id.kRadioBtnID);
        otherRBtn = findViewById(R.id.otherRadioBtnID);
        nutrientsTypeSpn = findViewById(R.id.nutrientsTypeTSSpnID);
        addBtn = findViewById(R.id.addTSBtnID);
        listView = findViewById(R.id.nutrientsDetailsLVTSID);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        ipAddress = JavaBean.getIpAddress(this);
        unitID = JavaBean.getUnitId();
        progressDialog = new ProgressDialog(this);

        fromClass = getIntent().getStringExtra("class");
        // Defaults to 1 and is used twice in the save URL, as injector_name=Injector<n> and as
        // injector_no.
        injectorNum = getIntent().getIntExtra("injectorNum", 1);
        tankNum = getIntent().getStringExtra("tankNum");
        String valveModeName = GettingData.getValveDetail(tankNum);
        // The title is the text before the first "-" of the valve detail, so "Tank1-A" shows as
        // "Tank1".
        String splitName = valveModeName.split("-")[0];
        setTitle(splitName);

        // Registered before setResponse fills the spinner, so the spinner's initial selection
        // reaches onItemSelected and sets selectedNutrients.
        nutrientsTypeSpn.setOnItemSelectedListener(this);

        nitrogenArrayList = new ArrayList<>();
        phosphorusArrayList = new ArrayList<>();
        potassiumArrayList = new ArrayList<>();

        // With Other hidden, only N, P or K can be checked, and the else branches elsewhere treat
        // "neither N nor P" as K.
        otherRBtn.setVisibility(View.GONE);

        setResponse();          // Getting response for particular tank and setting the data if particular saved function is called
        radioGroupClick();      // N, P, K, Other radio buttons
        addBtnClick();          // nutrients Add Button on click function
        itemClick();            // click item values

        itemLongPress();        // Deleting an item from the ListView
    }

    /**
     * Preloads a saved tank from the JSON keyed by tankNum. A new tank gets N and the nitrogen
     * spinner.
     */
    private void setResponse() {
        if (fromClass.equals("InjectorTankDisplay") || fromClass.equals("TankInfo")) {
            String fertigationResponse = JavaBean.getFertigationTankResponse();
            try {
                JSONObject jsonObject = new JSONObject(fertigationResponse);
                // A missing tankNum key or field throws JSONException, which stops the fill at
                // that point and is only printed.
                JSONObject tankNumJsonObject = jsonObject.getJSONObject(tankNum);
                String tankCapacity = tankNumJsonObject.getString("tank_capacity");
                String nutrientsCapacity = tankNumJsonObject.getString("nutrients_capacity");
                String nutrientsType = tankNumJsonObject.getString("nutrients_type");
                String nutrients = tankNumJsonObject.getString("nutrients");

                // The radio button is checked before the loop because currentNutrientsArrayList
                // picks the target list from it. The group listener is not attached yet, so this
                // does not rebuild the spinner a second time. A type other than N, P or K checks
                // nothing, and the entries then land in the potassium list.
                switch (nutrientsType) {
                    case "N":
                        nRBtn.setChecked(true);
                        spinnerAdapter(nitrogenArray);
                        break;
                    case "P":
                        pRBtn.setChecked(true);
                        spinnerAdapter(phosphorusArray);
                        break;
                    case "K":
                        kRBtn.setChecked(true);
                        spinnerAdapter(PotassiumArray);
                }

                // The saved format is "id-qty,id-qty". For example, "2-50,4-20" becomes "Urea-50
                // kg" and "Ammonium sulphate-20 kg". The ids 1 to 13 are the reverse of
                // formNutrientsDetails, and an unknown id is shown as "Not Found".
                String[] splitNutrients = nutrients.split(",");
                for (String splitNutrient : splitNutrients) {
                    String elementIds = splitNutrient.split("-")[0];

                    String foundNutrient;
                    switch (elementIds) {
                        case "1":
                            foundNutrient = "Ammonium nitrate";
                            break;
                        case "2":
                            foundNutrient = "Urea";
                            break;
                        case "3":
                            foundNutrient = "Calcium nitrate";
                            break;
                        case "4":
                            foundNutrient = "Ammonium sulphate";
                            break;
                        case "5":
                            foundNutrient = "Ammonia";
                            break;
                        case "6":
                            foundNutrient = "Single Super phosphate";
                            break;
                        case "7":
                            foundNutrient = "Triple Super phosphate";
                            break;
                        case "8":
                            foundNutrient = "DAP";
                            break;
                        case "9":
                            foundNutrient = "MAP";
                            break;
                        case "10":
                            foundNutrient = "Ground Rock phosphate";
                            break;
                        case "11":
                            foundNutrient = "MOP";
                            break;
                        case "12":
                            foundNutrient = "SOP";
                            break;
                        case "13":
                            foundNutrient = "Potassium magnesia";
                            break;
                        default:
                            foundNutrient = "Not Found";
                    }
                    // Each comma-separated item must contain a "-". An item without one throws
                    // ArrayIndexOutOfBoundsException, which the JSONException catch does not
                    // handle.
                    String nutrientWithKg = foundNutrient + "-" + splitNutrient.split("-")[1] + " kg";
                    currentNutrientsArrayList().add(nutrientWithKg);
                }

                tankCapacityET.setText(tankCapacity);
                nutrientsCapacityET.setText(nutrientsCapacity);

                adapter();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            nRBtn.setChecked(true);
            spinnerAdapter(nitrogenArray);
        }
    }

    /**
     * A radio change swaps the spinner to that type's array and shows that type's list. Entries of
     * the other types stay stored, but only the checked type's list is sent.
     */
    private void radioGroupClick() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton getButton = radioGroup.findViewById(checkedId);
                int radioButtonId = getButton.getId();

                switch (radioButtonId) {
                    case R.id.nRadioBtnID:
                        spinnerAdapter(nitrogenArray);
                        break;

                    case R.id.pRadioBtnID:
                        spinnerAdapter(phosphorusArray);
                        break;

                    case R.id.kRadioBtnID:
                        spinnerAdapter(PotassiumArray);
                        break;
                }
                adapter();
            }
        });
    }

    /**
     * Tapping an entry moves it back into the edit fields and removes it, so pressing Add
     * re-inserts it with the new quantity. For example, "Urea-50 kg" with N checked puts "50" in
     * the quantity field and moves the spinner to position 1.
     */
    private void itemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String nutrientsAndQuantity = currentNutrientsArrayList().get(position);
                String[] nutrientsSplit = nutrientsAndQuantity.split("-");

                int nutrientsIndexNum = 0;
                if (nRBtn.isChecked()) {
                    // The name's index in the checked type's array equals its spinner position,
                    // because spinnerAdapter built the spinner from that same array.
                    nutrientsIndexNum = Arrays.asList(nitrogenArray).indexOf(nutrientsSplit[0]);
                } else if (pRBtn.isChecked()) {
                    nutrientsIndexNum = Arrays.asList(phosphorusArray).indexOf(nutrientsSplit[0]);
                } else {
                    nutrientsIndexNum = Arrays.asList(PotassiumArray).indexOf(nutrientsSplit[0]);
                }

                String nutrientsQuantitySplit = nutrientsSplit[1].split(" ")[0];

                nutrientsQuantityET.setText(nutrientsQuantitySplit);
                nutrientsTypeSpn.setSelection(nutrientsIndexNum);
                currentNutrientsArrayList().remove(position);
                adapter();
            }
        });
    }

    /**
     * Returning true consumes the long press, so the tap-to-edit listener does not also fire and
     * remove the entry.
     */
    private void itemLongPress() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                deleteAlert(position);
                return true;
            }
        });
    }

    /**
     * A fresh adapter is set on every call, which resets the spinner to its first item and fires
     * onItemSelected again.
     */
    private void spinnerAdapter(String[] nutrientsArrayList) {
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, nutrientsArrayList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nutrientsTypeSpn.setAdapter(arrayAdapter);
    }

    /**
     * The position is read against the array of the checked type. With no button checked,
     * selectedNutrients keeps its previous value.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            if (nRBtn.isChecked()) {
                selectedNutrients = nitrogenArray[position];
            } else if (pRBtn.isChecked()) {
                selectedNutrients = phosphorusArray[position];
            } else if (kRBtn.isChecked()) {
                selectedNutrients = PotassiumArray[position];
            }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Add builds "name-qty kg" from the spinner choice and the quantity field. It rejects an empty
     * quantity and any nutrient already in the current list.
     */
    private void addBtnClick() {
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nutrientsQuantity = nutrientsQuantityET.getText().toString();
                if (!nutrientsQuantity.equals("")) {

                    String nutrientsWithQuantity = selectedNutrients + "-" + nutrientsQuantity + " kg";

                    ArrayList<String> nutrientsArrayList = currentNutrientsArrayList();
                    for (String nutrients : nutrientsArrayList) {
                        String[] nutrientsSplit = nutrients.split("-");
                        String getNutrients = nutrientsSplit[0];

                        // A match is by name only, so an existing fertilizer's quantity can be
                        // changed only through tap-to-edit, which removes the old entry first.
                        if (getNutrients.contains(selectedNutrients)) {
                            GettingData.showToast(TankSettings.this, "Already nutrient added. so kindly update the nutrient value by clicking the nutrient.");
                            return;
                        }
                    }

                    currentNutrientsArrayList().add(nutrientsWithQuantity);  // adding into the arrayList
                    nutrientsQuantityET.setText("");    // setting the empty Edit text field
                    adapter();
                    GettingData.hideKeyboard(TankSettings.this, v);
                } else {
                    GettingData.showToast(TankSettings.this, "Enter Nutrients Quantity");
                }
            }
        });
    }

    /**
     * Returns the live list object, not a copy, so every add, remove and send goes through the
     * list of the checked type; K is the fallback.
     */
    private ArrayList<String> currentNutrientsArrayList() {
        ArrayList<String> nutrientsArrayList;

        if (nRBtn.isChecked()) {
            nutrientsArrayList = nitrogenArrayList;
        } else if (pRBtn.isChecked()) {
            nutrientsArrayList = phosphorusArrayList;
        } else {
            nutrientsArrayList = potassiumArrayList;
        }
        return nutrientsArrayList;
    }

    /**
     * The send path requires both capacities, tank capacity at least equal to nutrient capacity,
     * and at least one nutrient. For example, tank 1000 with nutrients 200 passes, while 100 with
     * 200 is rejected. Integer.parseInt throws NumberFormatException on text that is not a whole
     * number.
     */
    private void sendIconClick() {
        String tankCapacity = tankCapacityET.getText().toString();
        String nutrientsCapacity = nutrientsCapacityET.getText().toString();

        if (!tankCapacity.equals("") && !nutrientsCapacity.equals("")) {

            int tankCapacityInt = Integer.parseInt(tankCapacity);
            int nutrientsCapacityInt = Integer.parseInt(nutrientsCapacity);
            if (tankCapacityInt < nutrientsCapacityInt) {
                GettingData.showToast(TankSettings.this, "Nutrient capacity is more than tank capacity");
                return;
            }

            if (currentNutrientsArrayList().size() != 0) {
                String nutrientsDetailsFormation = formNutrientsDetails();
                // The parameters are appended directly after ipAddress, and only the checked
                // type's list and code are sent.
                String url = ipAddress + "action=ferti&type=tank&serial_no=" + unitID + "&injector_name=Injector"
                        + injectorNum + "&injector_no=" + injectorNum + "&tank_no=" + tankNum + "&nutrients=" + nutrientsDetailsFormation
                        + "&tank_capacity=" + tankCapacity + "&nutrients_capacity=" + nutrientsCapacity
                        + "&nutrients_type=" + selectedNutrientType() + "&injector_capacity=" + injectorCapacity;

                createProgressDialog();
                makeServiceCall(url);
            } else {
                GettingData.showToast(this, "Add nutrients");
            }
        } else {
            GettingData.showToast(TankSettings.this, "Enter Tank and Nutrients Capacity");
        }
    }

    /**
     * Turns the current list back into the saved id form and joins the items with commas. For
     * example, "Urea-50 kg" and "Ammonium sulphate-20 kg" become "2-50,4-20". A name with no case
     * passes through unchanged.
     */
    private String formNutrientsDetails() {
        ArrayList<String> nutrientsArrayList = currentNutrientsArrayList();
        StringBuilder stringBuilder = new StringBuilder();
        for (String nutrients : nutrientsArrayList) {
            String[] nutrientsSplit = nutrients.split("-");
            String nutrientsWithKeyID = nutrientsSplit[0];
            String nutrientsQuantity = nutrients.split("-")[1].split(" ")[0];

            switch (nutrientsWithKeyID) {
                case "Ammonium nitrate":
                    nutrientsWithKeyID = "1";
                    break;
                case "Urea":
                    nutrientsWithKeyID = "2";
                    break;
                case "Calcium nitrate":
                    nutrientsWithKeyID = "3";
                    break;
                case "Ammonium sulphate":
                    nutrientsWithKeyID = "4";
                    break;
                case "Ammonia":
                    nutrientsWithKeyID = "5";
                    break;
                case "Single Super phosphate":
                    nutrientsWithKeyID = "6";
                    break;
                case "Triple Super phosphate":
                    nutrientsWithKeyID = "7";
                    break;
                case "DAP":
                    nutrientsWithKeyID = "8";
                    break;
                case "MAP":
                    nutrientsWithKeyID = "9";
                    break;
                case "Ground Rock phosphate":
                    nutrientsWithKeyID = "10";
                    break;
                case "MOP":
                    nutrientsWithKeyID = "11";
                    break;
                case "SOP":
                    nutrientsWithKeyID = "12";
                    break;
                case "Potassium magnesia":
                    nutrientsWithKeyID = "13";
            }
            stringBuilder.append(nutrientsWithKeyID).append("-").append(nutrientsQuantity).append(",");
        }
        // The list must not be empty: lastIndexOf returns -1 on an empty builder and
        // deleteCharAt(-1) throws. sendIconClick checks the size before calling.
        return stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(",")).toString();
    }

    /**
     * The type code for the checked button, with K as the fallback, matching
     * currentNutrientsArrayList.
     */
    private String selectedNutrientType() {
        String nutrientsType;
        if (nRBtn.isChecked()) {
            nutrientsType = "N";
        } else if (pRBtn.isChecked()) {
            nutrientsType = "P";
        } else {
            nutrientsType = "K";
        }
        return nutrientsType;
    }

    /**
     * Serves both the save request and the later tank-list fetch. On success, getResponse runs
     * before the dialog is dismissed, so a follow-up request can already be queued. On error, the
     * dialog closes and the error text is shown.
     */
    private void makeServiceCall(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        getResponse(response);
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                GettingData.showToast(TankSettings.this, error + "");
            }
        });

        // Created lazily with the application context, so the static queue does not keep a
        // reference to this activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Replies are told apart by substring. An "Inserted successfully" reply triggers a fresh
     * tank_get request, and its "get_tank" reply is cached in JavaBean before the screen finishes.
     * Unless opened from InjectorTankDisplay, the activity returns RESULT_OK with tankNum at once,
     * without waiting for that fetch.
     */
    private void getResponse(String response) {
        if (response.contains("Inserted successfully")) {
            if (fromClass.equals("TankInfo")) {
                finish();
            }

            String tankSettingUrl = ipAddress + "action=ferti&type=tank_get&serial_no=" + unitID;
            makeServiceCall(tankSettingUrl);

            if (!fromClass.equals("InjectorTankDisplay")) {
                Intent intent = new Intent();
                intent.putExtra("tankNum", tankNum);
                setResult(RESULT_OK, intent);
                finish();
            }

        } else if (response.contains("get_tank")) {
            JavaBean.setFertigationTankResponse(response);
            finish();
        }
    }

    /**
     * Creates the adapter once, then reloads it with whichever list is current, so one ListView
     * serves all three types.
     */
    private void adapter() {
        if (tankSettingsAdapter == null) {
            tankSettingsAdapter = new TankSettingsAdapter(this, currentNutrientsArrayList());
            listView.setAdapter(tankSettingsAdapter);
        } else {
            tankSettingsAdapter.reload(currentNutrientsArrayList());
        }
    }

    /**
     * Reuses a shared menu layout and hides three of its items for this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.node_valve_display_menu, menu);
        menu.findItem(R.id.deleteIconID).setVisible(false);
        menu.findItem(R.id.saveItemID).setVisible(false);
        menu.findItem(R.id.plusIconID).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes without saving; the send icon runs the validation and save path.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.sendIconID:
                sendIconClick();     // send icon click for sending the entered data to the back end
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog cannot be dismissed by touching outside it. OK removes the entry at the captured
     * position from the list that is current when OK is pressed.
     */
    private void deleteAlert(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TankSettings.this);
        builder.setMessage("Do you want to delete this nutrient?");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentNutrientsArrayList().remove(position);
                adapter();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

    /**
     * Builds a new non-cancelable dialog for each save, replacing the field, so the user waits
     * until the request finishes.
     */
    void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Debug helper that logs under the "tankSettings" tag.
     */
    private void print(String msg) {
        Log.d("tankSettings", msg);
    }
}
