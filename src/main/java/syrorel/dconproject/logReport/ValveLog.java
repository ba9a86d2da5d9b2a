/*
 * Shows today's runtime for each valve as a three-column grid. The data comes from the all-valve
 * JSON text held by JavaBean rather than from a new request. onCreate must configure the layout
 * manager, then build the list of valve keys from that JSON, and only then create the adapter. The
 * adapter keeps the same list and JSON object, so they must be complete before it is attached.
 */
package syrorel.dconproject.logReport;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;
import syrorel.dconproject.VerticalSpaceItemDecoration;

import org.json.JSONException;
import org.json.JSONObject;

public class ValveLog extends AppCompatActivity {
    JSONObject allValveObj;
    ArrayList<String> valveNumArray;
    RecyclerView recyclerView;
    ValveLogAdapter valveLogAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valve_log);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        recyclerView = findViewById(R.id.recyclerValveLogID);
        setTitle("Today Valve Log");
        setupLayout();
        addValNum();
        adapter();
    }
    /**
     * Fills valveNumArray with the response's top-level keys. The first key, in parse order, is
     * dropped whatever its name, and so are valves whose valve_type is Fertilizer, Agitator or
     * Booster Pump.
     */
    private void addValNum (){
        String allValveResponse =JavaBean.getAllValveResponse();
        valveNumArray = new ArrayList<>();
        try {
            allValveObj = new JSONObject(allValveResponse);
            Log.d("valveresponse",allValveResponse);
            Iterator iterator = allValveObj.keys();
            while (iterator.hasNext()) {
                String valveNum = (String) iterator.next();
                valveNumArray.add(valveNum);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure the object is replaced with an empty one and the key list stays
            // empty, so the grid shows no cells instead of crashing.
            allValveObj = new JSONObject();
        }
        // Android's JSONObject keeps keys in the order they were parsed, so index 0 is the first
        // key of the response text.
        if (!valveNumArray.isEmpty()) {
            valveNumArray.remove(0);
        }
        for (int valnum = 0; valnum < valveNumArray.size(); valnum++) {
            String valveNum = valveNumArray.get(valnum);
            // A valve without valve_type, or one that is not an object, throws here; the catch
            // below leaves that key in the list, and the adapter meets the same error when it
            // binds it.
            try {
                if (allValveObj.getJSONObject(valveNum).getString("valve_type").equals("Fertilizer")
                        || allValveObj.getJSONObject(valveNum).getString("valve_type").equals("Agitator")
                        || allValveObj.getJSONObject(valveNum).getString("valve_type").equals("Booster Pump")) {
                    valveNumArray.remove(valnum);
                    // Stepping back one index revisits the slot that the next key shifted into.
                    // For example, with ["3","4","5"] and "4" a Fertilizer valve, removing index 1
                    // gives ["3","5"]. valnum goes back to 0, and the loop's ++ then reads "5" at
                    // index 1; without the step back, "5" would be skipped.
                    valnum--;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("valveresponse", String.valueOf(valveNumArray));
    }
    private void setupLayout() {
        // A grid of three cells per row that scrolls vertically.
        GridLayoutManager gridLayoutManager =new GridLayoutManager(this,3);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(30));
        recyclerView.setLayoutManager(gridLayoutManager);
    }
    private void adapter(){
        // The null check creates and attaches the adapter only once, so calling this again keeps
        // the first adapter and its list.
        if(valveLogAdapter ==null){
            valveLogAdapter =new ValveLogAdapter(this,valveNumArray,allValveObj);
            recyclerView.setAdapter(valveLogAdapter);
        }
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu,menu);
        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case R.id.home:
                onBackPressed();
                break;
            case R.id.homeIconID:
                // With CLEAR_TOP, if MotorStatus is already in the back stack, the activities
                // above it are removed. finish() also closes this screen.
                Intent homeIntent=new Intent(this, MotorStatus.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
