/*
 * Lets the user pick up to five fertilizer tanks, grouped under their injectors, and set an amount
 * for each. It also sets the simultaneous or sequential mode, the bulk or spread mode, and the
 * pre-mix and post-mix minutes on a range seekbar. It then turns the choice into one
 * dash-separated string for the caller or for TimerValveDisplay. onCreate first loads the tank
 * interval, the minimum mix times and the injector-to-tank map, and only then restores any saved
 * settings, because the restore and every run-time calculation read those values. Two parallel
 * lists, enabled tank numbers and their run minutes, are the shared state that the grid, the
 * dialog and the seekbar maths all read and change.
 */
package syrorel.dconproject.modeSetting.fertilizer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.linyuzai.expandablegridview.ExpandableGridView;
import com.linyuzai.expandablegridview.OnGridItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.R;
import syrorel.dconproject.modeSetting.TimerValveDisplay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//activity_fertigation_tank_data
public class FertigationTankData extends AppCompatActivity {

    private RadioGroup simulSeqRDGroupBtn, bulkSpreadRDGroupBtn;
    private RadioButton simultaneousRDBtn, sequentialRDBtn, bulkRDBtn, spreadRDBtn;
    private TextView preMixTV, postMixTV, runMinTv;
    private CrystalRangeSeekbar crystalRangeSeekbar;
    private Button submitBtn;
    /**
     * preMixMins and postMixMins are written only by the seekbar listener and are what gets
     * submitted; the response values hold the pre and post mix restored from the saved JSON.
     */
    private long preMixMins, postMixMins, runMins, responsePreMixMins, responsePostMixMins;
    /**
     * The minimum mix times come from the stored pre/post-mix response and default to 2.
     * tankIntervalMins is the gap added between consecutive tanks in sequential mode.
     */
    private int minPreMixTime, minPostMixTime, tankIntervalMins;
    private ExpandableGridView expandableGridView;
    private ArrayList<String> injecNameArray;
    /**
     * Set on each grid click and read later by the dialog and both dialog buttons to find which
     * tank is being edited.
     */
    private int clickedChildPosition, clickedGroupPosition;
    private Dialog dialog;
    private EditText litresET;
    private Button enableBtn, disableBtn;
    /**
     * Computed in tankDialog for the clicked tank and compared against the typed litres when
     * Enable is pressed.
     */
    private long maxLiters;
    /**
     * bulkSpread uses "0" for bulk and "1" for spread. cyclicinfo is replaced by the "reference"
     * intent extra in dataProcess.
     */
    private String cyclicinfo = "0", bulkSpread = "0";
    /**
     * Maps each injector name to its tank numbers, kept as strings such as "01", which are parsed
     * with Integer.valueOf when compared.
     */
    private HashMap<String, List<String>> tank = new HashMap<>();
    /**
     * Kept in step by index: tankCapacityArrayList.get(i) is the run minutes (litres divided by
     * injector capacity) for the tank at enableTankArrayList.get(i), so every add or remove must
     * hit both lists.
     */
    private ArrayList<Integer> enableTankArrayList, tankCapacityArrayList;
    private FertigationTankDataAdapter fertigationTankDataAdapter;
    /**
     * Raw JSON text read from shared preferences and parsed in injectorDataProcess.
     */
    String injectorData;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fertigation_tank_data);


        simulSeqRDGroupBtn = (RadioGroup) findViewById(R.id.simultaneousSeqRadioGroupFTDID);
        bulkSpreadRDGroupBtn = (RadioGroup) findViewById(R.id.bulkSpreadRadioGroupFTDID);
        simultaneousRDBtn = (RadioButton) findViewById(R.id.simultaneousFTDRBTnID);
        sequentialRDBtn = (RadioButton) findViewById(R.id.sequentialFTDRBTnID);
        bulkRDBtn = (RadioButton) findViewById(R.id.bulkFTDRBTnID);
        spreadRDBtn = (RadioButton) findViewById(R.id.spreadFTDRBTnID);
        preMixTV = (TextView) findViewById(R.id.preMixFTDTVID);
        postMixTV = (TextView) findViewById(R.id.postMixFTDTVID);
        runMinTv = (TextView) findViewById(R.id.runMinsFTDTVID);
        crystalRangeSeekbar = (CrystalRangeSeekbar) findViewById(R.id.crystalRangeFTDID);
        submitBtn = (Button) findViewById(R.id.submitFTDBtnID);

        // expandable grid view;
        expandableGridView = (ExpandableGridView) findViewById(R.id.egv);


        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        expandableGridView.setGroupIndicator(null);

        setTitle("Tank Data");

        // The lists must exist before injectorDataProcess hands them to the grid adapter. The
        // later loaders must keep their order: packet 8 and the mix response set tankIntervalMins
        // and the minimum times that dataProcess and calculatingTankRunTime use.
        enableTankArrayList = new ArrayList<>();
        tankCapacityArrayList = new ArrayList<>();
        injecNameArray = new ArrayList<>();

        // obtain packet 8 details
        PacketEightDetails();

        // discover pre post mix data
        prePostMixResponse();

        // injector data
        injectorDataProcess();

        // data process
        dataProcess();


        //cystal range seekbar
        crystalRangeSeekbarClick();

        // simultaneousRDBtn Click
        simulSeqRDBtnClick();

        // bulkRBtnClick
        bulkRBtnClick();
        // Spread gets its own listener beside bulk; both only recalculate the run time and record
        // bulkSpread.
        spreadRBtnClick();

        // submit btn click
        submitBtnClick();

        // grid item click
        gridItemClick();


    }

    /**
     * Expects a JSON object with "action" equal to "get_inj". Every other key holds an object with
     * "inj_name" and a comma list "tank_no". Injector order follows JSONObject key iteration. An
     * empty stored string fails to parse, the exception is caught, and no grid is built.
     */
    private void injectorDataProcess() {
        SharedPreferences sp = getSharedPreferences("LoginFile", 0);
        injectorData = sp.getString("injectorDetails", "");

        try {
            JSONObject jsonObject = new JSONObject(injectorData);

            if (jsonObject.has("action")) {
                String action = jsonObject.getString("action");

                if (action.equals("get_inj")) {
                    Iterator<String> iteratorObj = jsonObject.keys();

                    while (iteratorObj.hasNext()) {
                        String key1 = iteratorObj.next();
                        JSONObject jsonObject1;
                        if (!key1.equals("action")) {
                            jsonObject1 = jsonObject.getJSONObject(key1);
                            String injectorName = jsonObject1.getString("inj_name");
                            injecNameArray.add(injectorName);

                            String tank_no = jsonObject1.getString("tank_no");
                            // For example, "01,02" becomes ["01","02"], shown as two children of
                            // that injector's group.
                            String tankGroup[] = tank_no.split(",");

                            // A repeated injector name overwrites its map entry but is added to
                            // injecNameArray a second time.
                            tank.put(injectorName, Arrays.asList(tankGroup));
                        }
                    }

                    // grid view settings
                    gridView();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The first call creates the adapter, expands every group and disables group clicks so only
     * tanks react. Later calls just reload the adapter with the current tank and minute lists.
     */
    private void gridView() {
        //grid view settings
        if (expandableGridView.getExpandableGridAdapter() == null) {
            fertigationTankDataAdapter = new FertigationTankDataAdapter(FertigationTankData.this, injecNameArray, tank, enableTankArrayList, tankCapacityArrayList);
            expandableGridView.setExpandableGridAdapter(fertigationTankDataAdapter);
            expandableGridView.expandAll();
            expandableGridView.setGroupClickable(false);
        } else {
            fertigationTankDataAdapter.reload(enableTankArrayList, tankCapacityArrayList);
        }
    }


    /**
     * The "data" extra is "<run time>@<saved JSON or noData>", and the run time is converted to
     * minutes with GettingData.hoursToMins. With saved JSON, the modes, enabled tanks, tank
     * minutes and the run-minute label are restored, and the seekbar is placed. With "noData", the
     * seekbar gets its default window and sequential mode is selected.
     */
    @SuppressLint("SetTextI18n")
    private void dataProcess() {
        String stringValue[] = getIntent().getStringExtra("data").split("@");
        cyclicinfo = getIntent().getStringExtra("reference");
        runMins = GettingData.hoursToMins(stringValue[0]);
        String simulSeqValue;
        if (!stringValue[1].equals("noData")) {
            try {
                String fertDetails = stringValue[1];
                JSONObject jsonObject = new JSONObject(fertDetails);
                simulSeqValue = jsonObject.getString("simul_seq");
                bulkSpread = jsonObject.getString("bulk_sep");

                responsePreMixMins = Long.parseLong(jsonObject.getString("pre_mix"));
                responsePostMixMins = Long.parseLong(jsonObject.getString("post_mix"));

                //tank no
                String tank_no = jsonObject.getString("tank_no");
                String tankGroup[] = tank_no.split(",");

                //tank capacity
                String tankCapacity = jsonObject.getString("tank_capacity");
                String tankCaGroup[] = tankCapacity.split(",");

                // A "simul_seq" of "0" means simultaneous, which also restores bulk or spread from
                // "bulk_sep". Any other value selects sequential and hides the bulk/spread choice.
                if (simulSeqValue.equals("0")) {
                    simultaneousRDBtn.setChecked(true);
                    setBulkSpreadResponse();
                } else {
                    sequentialRDBtn.setChecked(true);
                    bulkSpreadRDGroupBtn.setVisibility(View.GONE);
                }


                // "00" and "0000" are the padding that formTankData writes for unused slots, so
                // they are skipped here to rebuild only the real tanks.
                for (String s : tankGroup) {
                    if (!s.equals("00")) {
                        enableTankArrayList.add(Integer.valueOf(s));
                    }
                }

                for (String s : tankCaGroup) {
                    if (!s.equals("0000")) {
                        int capacity = Integer.parseInt(s);
                        tankCapacityArrayList.add(capacity);
                    }
                }

                String runMinString;
                // Sequential shows the sum of tank minutes plus intervals. Simultaneous bulk shows
                // the run time minus the saved pre/post mix. Spread uses the minimum mix times.
                // Example: runMins 60 with saved pre 5 and post 5 in bulk gives "Mins : 50".
                if (sequentialRDBtn.isChecked()) {
                    int calTankSeq = calculateFertigationRunMins();
                    runMinString = "Mins : " + calTankSeq;
                } else if (bulkRDBtn.isChecked()) {
                    long calTankBulkSim = runMins - (responsePreMixMins + responsePostMixMins);
                    runMinString = "Mins : " + calTankBulkSim;
                } else {
                    long calTankSpreadSim = runMins - (minPreMixTime + minPostMixTime);
                    runMinString = "Mins : " + calTankSpreadSim;
                }

                runMinTv.setText(runMinString);

                //seekbar
                seekbarCalculation();


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //calculation
            calculatingTankRunTime();

            //sequential, bulk & spread set visibility
            sequentialRDBtn.setChecked(true);
            bulkSpreadRDGroupBtn.setVisibility(View.GONE);
        }
    }


    /**
     * Enabling a sixth tank is refused, but a tank already in the list can always be reopened for
     * editing. In simultaneous mode an injector may own one enabled tank. If injector A has tank 1
     * enabled, clicking tank 2 under A is refused, while clicking tank 1 again passes because it
     * is already enabled.
     */
    private void gridItemClick() {
        expandableGridView.setOnGridItemClickListener(new OnGridItemClickListener() {
            @Override
            public void onGridItemClick(View view, int gridGroup, int gridChild) {
                clickedChildPosition = gridChild;
                clickedGroupPosition = gridGroup;
                String selectedTank = tank.get(injecNameArray.get(clickedGroupPosition)).get(clickedChildPosition);
                if (enableTankArrayList.size() >= 5 && !enableTankArrayList.contains(Integer.valueOf(selectedTank))) {
                    GettingData.showToast(FertigationTankData.this, "Maximum Tank Reached");
                } else {
                    if (simultaneousRDBtn.isChecked()) {
                        for (String s : tank.get(injecNameArray.get(clickedGroupPosition))) {
                            if (enableTankArrayList.contains(Integer.valueOf(s)) && !enableTankArrayList.contains(Integer.valueOf(selectedTank))) {
                                String toast = "For " + injecNameArray.get(clickedGroupPosition) + " already tank added. Simultaneous mode supports maximum one tank for each injector.";
                                GettingData.showToast(FertigationTankData.this, toast);
                                return;
                            }
                        }
                    }
                    // tank data
                    tankDialog();
                }
            }
        });
    }

    /**
     * Opens the per-tank dialog and works out the most litres this tank may take in the time left,
     * then wires the Enable/Disable buttons. If the tank is already enabled, the field is
     * prefilled with its current litres.
     */
    private void tankDialog() {
        View view = LayoutInflater.from(FertigationTankData.this).inflate(R.layout.fertilizer_tank_data_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(FertigationTankData.this);
        builder.setView(view);
        dialog = builder.create();
        if (Build.VERSION.SDK_INT >= 19) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        }
        dialog.show();

        TextView tankNameTV = (TextView) dialog.findViewById(R.id.tankNameFTDDTVID);
        TextView capacityTV = (TextView) dialog.findViewById(R.id.maximumLitersTVDialogID);
        litresET = (EditText) dialog.findViewById(R.id.litresFTDDETID);
        enableBtn = (Button) dialog.findViewById(R.id.enableFTDDBtnID);
        disableBtn = (Button) dialog.findViewById(R.id.disableFTDDBtnID);

        String tankNo = tank.get(injecNameArray.get(clickedGroupPosition)).get(clickedChildPosition);
        String valveName = GettingData.getValveDetail(tankNo);
        // Only the part of the valve name before the first "-" is shown as the tank name.
        String tankNameFinal[] = valveName.split("-");
        tankNameTV.setText(tankNameFinal[0]);

        double capacity = GettingData.getInjectorCapacity(tankNo, this);

        //Maximum Liters value
        if (!simultaneousRDBtn.isChecked()) {
            long runMinsValue = 0;
            for (int k = 0; k < enableTankArrayList.size(); k++)
            {
                runMinsValue = runMinsValue + Math.round(tankCapacityArrayList.get(k));
            }
            int interval = 0;
            if(enableTankArrayList.size() > 0){
                if (enableTankArrayList.contains(Integer.valueOf(tankNo))) {
                    interval = tankIntervalMins * (enableTankArrayList.size() - 1);
                } else {
                    interval = tankIntervalMins * (enableTankArrayList.size());
                }

            }


            long sathiyamvalue = minPreMixTime + minPostMixTime + interval;
            long maxLitersValue = (runMins - sathiyamvalue) - runMinsValue;
            maxLiters = Math.round(maxLitersValue * capacity);

            // When editing an enabled tank, its own minutes were subtracted above, so its litres
            // are added back to let it keep or resize its share.
            if (enableTankArrayList.contains(Integer.valueOf(tankNo))) {
                int position = enableTankArrayList.indexOf(Integer.valueOf(tankNo));
                long Values = Math.round(tankCapacityArrayList.get(position) * capacity);
                maxLiters = maxLiters + Values;
            }
        } else {
            // In simultaneous mode each tank runs across the same window, so only the minimum mix
            // times are taken from the run time before converting to litres.
            long maxLitersValue = (runMins - (minPreMixTime + minPostMixTime));
            maxLiters = Math.round(maxLitersValue * capacity);
        }

        // A negative value is shown as 0, but maxLiters itself stays negative, so Enable then
        // rejects any amount.
        String maximumLiters = maxLiters > 0 ? "Maximum Liters : " + maxLiters : "Maximum Liters : " + 0;
        capacityTV.setText(maximumLiters);

        //enable button click
        enableBtnClick();

        //disables btn click
        disableBtnClick();


        if (enableTankArrayList.contains(Integer.valueOf(tankNo))) {
            int position = enableTankArrayList.indexOf(Integer.valueOf(tankNo));

            // Litres are rebuilt from stored minutes, so they can differ from what was typed: 23
            // litres at capacity 5 was stored as round(4.6) = 5 minutes and shows as 25.
            litresET.setText(String.valueOf(Math.round(tankCapacityArrayList.get(position) * capacity)));
        }

    }

    /**
     * An empty entry or exactly "0" is ignored without a message. A valid amount is checked in
     * litres against maxLiters, then stored as minutes. A new tank is appended to both lists; an
     * enabled one has its minutes replaced at the same index, keeping the lists aligned. The
     * seekbar and label are recalculated before the grid reloads.
     */
    private void enableBtnClick() {

        enableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enteredLiters = litresET.getText().toString();

                if (!enteredLiters.equals("") && !enteredLiters.equals("0")) {

                    int litersValue = Integer.parseInt(enteredLiters);
                    if (maxLiters >= litersValue) {
                        String getTankValueString = tank.get(injecNameArray.get(clickedGroupPosition)).get(clickedChildPosition);
                        int getTankValueInt = Integer.parseInt(getTankValueString);

                        double capacity = litersValue;
                        double injectorCapacity = GettingData.getInjectorCapacity(String.valueOf(getTankValueInt), FertigationTankData.this);
                        // Litres divided by the injector capacity gives run minutes; for example,
                        // 50 litres at capacity 4 gives round(12.5) = 13.
                        int runningCapacity = (int) Math.round(capacity / injectorCapacity);


                        if (!enableTankArrayList.contains(getTankValueInt)) {
                            enableTankArrayList.add(getTankValueInt);
                            tankCapacityArrayList.add(runningCapacity);
                        } else {
                            int getIndex = enableTankArrayList.indexOf(getTankValueInt);
                            tankCapacityArrayList.set(getIndex, runningCapacity);
                        }
                        //tank run mins calculation
                        calculatingTankRunTime();

                        dialog.cancel();
                        gridView();
                    } else {
                        GettingData.showToast(FertigationTankData.this, "Maximum Liters exceed");
                    }
                }
            }
        });
    }

    /**
     * getIndex is a primitive int, so remove works by position on both lists and keeps them
     * aligned. Disabling a tank that is not enabled just recalculates and closes the dialog.
     */
    private void disableBtnClick() {
        disableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String getTankValueString = tank.get(injecNameArray.get(clickedGroupPosition)).get(clickedChildPosition);
                int getTankValueInt = Integer.parseInt(getTankValueString);

                if (enableTankArrayList.contains(getTankValueInt)) {
                    int getIndex = enableTankArrayList.indexOf(getTankValueInt);
                    enableTankArrayList.remove(getIndex);
                    tankCapacityArrayList.remove(getIndex);
                }
                //tank run mins calculation
                calculatingTankRunTime();

                gridView();
                dialog.cancel();
            }
        });
    }


    /**
     * Called only when restoring saved data. Spread places the window with the minimum mix times,
     * while bulk and sequential use the saved pre and post mix.
     */
    private void seekbarCalculation() {
        if (simultaneousRDBtn.isChecked()) {

            if (spreadRDBtn.isChecked()) {
                mimMaxGapCalculation(runMins, minPreMixTime, minPostMixTime);
            } else {
                mimMaxGapCalculation(runMins, responsePreMixMins, responsePostMixMins);
            }
        } else {
            mimMaxGapCalculation(runMins, responsePreMixMins, responsePostMixMins);
        }
    }

    /**
     * The working window starts after the pre-mix and is as wide as the run time minus both mixes.
     * Example: 60, 5, 5 gives a width of 50 and thumbs at 5 and 55, which the listener reads back
     * as pre 5 and post 60 - 55 = 5.
     */
    private void mimMaxGapCalculation(long runMin, long preMixMin, long postMixMin) {
        long runMinMxW = runMin - (postMixMin + preMixMin); //working mins

        // min & max range
        long minRange = preMixMin;
        long maxRange = minRange + runMinMxW;

        setRangeSeekbar(minRange, maxRange, runMinMxW);
    }

    /**
     * Reads a JSON array whose first object gives "pre_mix" and "post_mix". A null, "null" or
     * empty response, or a parse failure, falls back to 2 minutes each.
     */
    private void prePostMixResponse() {
        String prePostMixResponse = "";

        if (JavaBean.getPrePostMixResponse() != null) {
            prePostMixResponse = JavaBean.getPrePostMixResponse();
        }

        if (prePostMixResponse.equals("null") || prePostMixResponse.equals("")) {
            minPreMixTime = 2;
            minPostMixTime = 2;
        } else {
            try {
                JSONArray jsonArray = new JSONArray(prePostMixResponse);
                JSONObject jsonObject = jsonArray.getJSONObject(0);

                minPreMixTime = jsonObject.getInt("pre_mix");
                minPostMixTime = jsonObject.getInt("post_mix");
            } catch (JSONException e2) {
                e2.printStackTrace();

                minPreMixTime = 2;
                minPostMixTime = 2;
            }

        }
    }

    /**
     * The eighth packet is comma-separated, and its field at index 17 is the tank interval in
     * minutes. A non-numeric value is caught and leaves the interval at 0.
     */
    private void PacketEightDetails() {
        String fertigationDetails = JavaBean.getEighthPacket();
        String fertigationGroup[] = fertigationDetails.split(",");

        try {
            //fertilizer tank interval
            tankIntervalMins = Integer.parseInt(fertigationGroup[17]);
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
        }

    }

    /**
     * Places the seekbar window and run-minute label from the current tanks and modes.
     * Simultaneous bulk uses the largest tank's minutes, centred in the run time. Simultaneous
     * spread fills everything between the minimum mixes. Sequential uses the summed minutes plus
     * intervals, centred. With no tanks, the default window between the minimum mixes is used and
     * the label shows "-".
     */
    @SuppressLint("SetTextI18n")
    private void calculatingTankRunTime() {
        int calTankRunMins;
        if (enableTankArrayList.size() != 0) {
            if (simultaneousRDBtn.isChecked()) {
                if (bulkRDBtn.isChecked()) {
                    //calculate mins
                    calTankRunMins = Collections.max(tankCapacityArrayList); //tank capacity highest value

                    long runMin = runMins;
                    long runMinMxW = calTankRunMins; //working mins

                    // min & max range
                    long minRange = (runMin - runMinMxW) / 2;
                    long maxRange = minRange + runMinMxW;

                    setRangeSeekbar(minRange, maxRange, runMinMxW);

                } else {
                    calTankRunMins = (int) runMins - (minPreMixTime + minPostMixTime);
                    long runMinMxW = calTankRunMins; //working mins

                    // min & max range
                    long minRange = (long) minPreMixTime;
                    long maxRange = minRange + runMinMxW;

                    setRangeSeekbar(minRange, maxRange, runMinMxW);
                }

            } else {
                calTankRunMins = calculateFertigationRunMins();

                long runMin = runMins;
                long runMinMxW = calTankRunMins; //working mins

                // min & max range
                long minRange = (runMin - runMinMxW) / 2;
                long maxRange = minRange + runMinMxW;

                setRangeSeekbar(minRange, maxRange, runMinMxW);

            }

            String runMinString = "Mins : " + calTankRunMins;
            runMinTv.setText(runMinString);
        } else {
            // min & max range
            int minRange = minPreMixTime;
            long maxRange = minRange + (runMins - (minPreMixTime + minPostMixTime));
            long runMinMxW = (runMins - (minPreMixTime + minPostMixTime));

            setRangeSeekbar(minRange, maxRange, runMinMxW);


            runMinTv.setText("Mins : " + "-");
        }

    }

    /**
     * Adds every tank's minutes plus one interval per gap between tanks: 10 + 15 with interval 2
     * gives 25 + 2 = 27. With no tanks the result is 0.
     */
    private int calculateFertigationRunMins() {
        int capacityRunMins = 0;
        int interval = 0;

        for (int value : tankCapacityArrayList) {
            capacityRunMins = capacityRunMins + value;
        }

        if (enableTankArrayList.size() > 0) {
            interval = tankIntervalMins * (enableTankArrayList.size() - 1);
        }
        return capacityRunMins + interval;
    }

    @SuppressLint("NewApi")
    private void crystalRangeSeekbarClick() {
        // Pre-mix is the left thumb position. Post-mix is the distance from the right thumb to the
        // end of the run time, because the seekbar spans 0 to runMins.
        crystalRangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                preMixMins = Long.parseLong("" + minValue);
                postMixMins = runMins - Long.parseLong("" + maxValue);

                String preMixString = "Pre Mix : " + preMixMins;
                String postMixString = "Post Mix : " + postMixMins;

                preMixTV.setText(preMixString);
                postMixTV.setText(postMixString);
            }
        });
    }

    //simulSeqRDBtnClick
    @SuppressLint("NewApi")
    private void simulSeqRDBtnClick() {
        // Switching to simultaneous first counts enabled tanks per injector. If any injector has
        // two or more, the selection is put back to sequential and nothing else changes. Otherwise
        // the last bulk/spread choice is restored and shown, and the window is recalculated.
        simultaneousRDBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < injecNameArray.size(); i++) {
                    int moreThanOneTank = 0;

                    for (String s : tank.get(injecNameArray.get(i))) {
                        if (enableTankArrayList.contains(Integer.valueOf(s))) {
                            moreThanOneTank++;
                        }

                    }
                    if (moreThanOneTank >= 2) {
                        sequentialRDBtn.setChecked(true);
                        simultaneousRDBtn.setChecked(false);
                        GettingData.showToast(FertigationTankData.this, "Simultaneous mode supports maximum one tank for each injector.");
                        return;
                    }
                }


                setBulkSpreadResponse();
                bulkSpreadRDGroupBtn.setVisibility(View.VISIBLE);
                calculatingTankRunTime();
            }
        });

        // The bulkSpread field is left as it is, so switching back to simultaneous restores the
        // earlier bulk or spread choice.
        sequentialRDBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bulkSpreadRDGroupBtn.setVisibility(View.GONE);

                calculatingTankRunTime();
            }
        });
    }

    /**
     * Turns the stored bulkSpread flag back into the matching checked radio button.
     */
    private void setBulkSpreadResponse() {
        //bulk or spread
        if (bulkSpread.equals("0")) {
            bulkRDBtn.setChecked(true);
        } else {
            spreadRDBtn.setChecked(true);
        }
    }

    private void bulkRBtnClick() {
        bulkRDBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recalculation reads the radio buttons rather than bulkSpread, so updating
                // the field afterwards does not affect it.
                calculatingTankRunTime();

                bulkSpread = "0";
            }
        });
    }

    private void spreadRBtnClick() {
        spreadRDBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculatingTankRunTime();

                bulkSpread = "1";
            }
        });
    }

    //submitBtnClick
    private void submitBtnClick() {
        // Submitting needs pre and post mix at or above their minimums, at least one tank, and
        // both mixes below 99 minutes. The normal path returns the formed string to the caller.
        // When the "reference" extra is "fertiationcyclic", the string and the forwarded "details"
        // extra go to TimerValveDisplay instead, and this screen closes.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (minPostMixTime <= postMixMins && minPreMixTime <= preMixMins) {
                    if (enableTankArrayList.size() == 0) {
                        String selectTank = "Select atleast one tank";
                        GettingData.showToast(FertigationTankData.this, selectTank);
                    } else {
                        if (preMixMins < 99 && postMixMins < 99) {
                            if (!cyclicinfo.equals("fertiationcyclic")) {

                                Intent intent2 = new Intent();
                                intent2.putExtra("result", formTankData());
                                setResult(RESULT_OK, intent2);
                                finish();
                            } else {
                                // if cyclic
                                String cyclicValue = getIntent().getStringExtra("details");

                                Intent intent = new Intent(FertigationTankData.this, TimerValveDisplay.class);
                                intent.putExtra("result", formTankData());
                                intent.putExtra("isSelectedOrAdd", "selected");
                                intent.putExtra("timerType", "onTimer");
                                intent.putExtra("details", cyclicValue);
                                intent.putExtra("timer_status", "2");
                                startActivityForResult(intent, 2);
                                finish();
                            }
                        } else {
                            String prePostMix = "Pre mix and Post mix must be with in 99 mins";
                            GettingData.showToast(FertigationTankData.this, prePostMix);
                        }

                    }
                } else {
                    String prePostMix = "Pre mix value atleast " + minPreMixTime + " mins & Post mix value atleast " + minPostMixTime + " mins";
                    GettingData.showToast(FertigationTankData.this, prePostMix);
                }

            }
        });
    }

    /**
     * Builds "tanks-minutes-pre-post-simulSeq-bulkSpread". Tank numbers go through numberFormatTwo
     * and minutes through numberFormatFour, each comma-joined. Both lists are padded with "00" and
     * "0000" up to five entries, which dataProcess skips when reading them back. The
     * trailing-comma removal relies on submit allowing this only with at least one tank.
     */
    private String formTankData() {
        StringBuilder tankNoValue = new StringBuilder();
        StringBuilder tankCapacityValue = new StringBuilder();

        //tank no
        for (int tankNo : enableTankArrayList) {
            tankNoValue.append(GettingData.numberFormatTwo(tankNo));
            tankNoValue.append(",");
        }

        //tank capacity
        for (int tankCapacity : tankCapacityArrayList) {
            tankCapacityValue.append(GettingData.numberFormatFour(tankCapacity));
            tankCapacityValue.append(",");
        }

        tankNoValue.deleteCharAt(tankNoValue.lastIndexOf(","));
        tankCapacityValue.deleteCharAt(tankCapacityValue.lastIndexOf(","));

        // pad the unused tank slots up to five
        for (int k = 0; k < 5 - enableTankArrayList.size(); k++) {
            tankNoValue.append(",");
            tankNoValue.append("00");

            tankCapacityValue.append(",");
            tankCapacityValue.append("0000");
        }

        // These locals hide the bulkSpread field. Sequential always sends bulk/spread as "0",
        // whatever was chosen before.
        String simulSeq, bulkSpread;
        if (sequentialRDBtn.isChecked()) {
            simulSeq = "1";
            bulkSpread = "0";
        } else {
            simulSeq = "0";
            if (bulkRDBtn.isChecked()) {
                bulkSpread = "0";
            } else {
                bulkSpread = "1";
            }

        }

        String details = simulSeq + "-" + bulkSpread;

        return tankNoValue + "-" + tankCapacityValue + "-" + GettingData.numberFormatTwo(Integer.parseInt("" + preMixMins)) +
                "-" + GettingData.numberFormatTwo(Integer.parseInt("" + postMixMins)) + "-" + details;
    }

    //minmax set range
    private void setRangeSeekbar(long minRange, long maxRange, long minMaxGap) {
        // The seekbar always spans the whole run time. The thumbs start at the given window, the
        // working minutes are passed as the fixed gap, and apply() commits the new settings.
        crystalRangeSeekbar.setMinValue(0);
        crystalRangeSeekbar.setMaxValue(runMins);
        crystalRangeSeekbar.setMinStartValue(minRange);
        crystalRangeSeekbar.setMaxStartValue(maxRange);
        crystalRangeSeekbar.setFixGap(minMaxGap);
        crystalRangeSeekbar.apply();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {


        int id = item.getItemId();

        // The home arrow closes the screen without setting a result.
        if (id == android.R.id.home) {
            finish();
        }


        return super.onOptionsItemSelected(item);
    }
}
