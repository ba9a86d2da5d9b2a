/*
 * Shows a three-column grid of tanks built from the valve response JavaBean already holds, with no
 * network call. onCreate sets up the grid, collects the tank keys from that response, then
 * attaches a TankLogAdapter given both the key list and the full JSON object.
 */
package syrorel.dconproject.logReport;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;
import syrorel.dconproject.VerticalSpaceItemDecoration;

import org.json.JSONException;
import org.json.JSONObject;

public class TankLog extends AppCompatActivity {

    RecyclerView recyclerView;
    TankLogAdapter tankLogAdapter;
    /**
     * Parsed form of the stored response; it stays null if parsing fails and is passed to the
     * adapter either way.
     */
    JSONObject allTankObj;
    ArrayList<String> tankNumArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tank_log);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        recyclerView = (RecyclerView) findViewById(R.id.tankrecyclerTankLogID);
        setTitle("Today Tank Log");
        setupLayout();
        addTankNum();
        adapter();

    }

    /**
     * Collects every top-level key of the stored response in the iterator's order. On a parse
     * error the list stays empty, so the guarded remove is skipped and the grid shows no items.
     */
    private void addTankNum() {
        String allResponse = JavaBean.getAllValveResponse();
        tankNumArray = new ArrayList<>();
        try {
            allTankObj = new JSONObject(allResponse);

            Iterator<String> iterator = allTankObj.keys();
            while (iterator.hasNext()){
                String temp = iterator.next();
                tankNumArray.add(temp);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // the first key is not a tank
        if (!tankNumArray.isEmpty()) {
            tankNumArray.remove(0);
        }
    }

    private void setupLayout(){
        GridLayoutManager layoutManager = new GridLayoutManager(this,3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(30));
        recyclerView.setLayoutManager(layoutManager);
    }

    private void adapter(){
        // The null check keeps a single adapter if this runs again; the adapter takes tankNumArray
        // and allTankObj, so addTankNum must run first.
        if (tankLogAdapter==null){
            tankLogAdapter = new TankLogAdapter(this,tankNumArray,allTankObj);
            recyclerView.setAdapter(tankLogAdapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home acts like the back button; homeIconID returns to MotorStatus with
        // FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
        switch (item.getItemId()){
            case R.id.home:
                onBackPressed();
                break;
            case R.id.homeIconID:
                Intent intentTemp = new Intent(this, MotorStatus.class);
                intentTemp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentTemp);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);

    }
}
