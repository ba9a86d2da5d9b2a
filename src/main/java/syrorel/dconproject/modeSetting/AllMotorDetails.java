/*
 * Shows the motors from JavaBeanMultiMotor's slave data list in a three-column grid and lets the
 * user pick up to three of them. The picked motor numbers live in checkArray, which starts from
 * the stored selection. Each tap toggles one number and refreshes the adapter with the same two
 * lists. Only the "add" menu action writes checkArray back through
 * JavaBeanMultiMotor.setSelectedMotor, while Up leaves without saving.
 */
package syrorel.dconproject.modeSetting;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import syrorel.dconproject.AllMotorsAdapter;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.JavaBeanMultiMotor;
import syrorel.dconproject.R;
import syrorel.dconproject.VerticalSpaceItemDecoration;

public class AllMotorDetails extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TextView noMotorTV;
    /**
     * Copied into a new list when the activity object is built, before onCreate runs, so later
     * changes to the shared list are not seen here. Each entry must contain a '-' with the motor
     * number after it, because the tap handler reads the part after it.
     */
    private ArrayList<String> allMotorDetails = new ArrayList<>(JavaBeanMultiMotor.getSlaveDataArrayList());
    /**
     * Motor numbers currently picked. The tap handler keeps this list at no more than three
     * entries.
     */
    private ArrayList<String> checkArray;
    AllMotorsAdapter allMotorsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_motor_details);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setTitle(JavaBean.getFieldName());
        recyclerView = (RecyclerView)findViewById(R.id.recyclerAllMotorID);

        // A separate list, so taps change only this copy until savedata hands it back.
        checkArray = new ArrayList<>();
        if(JavaBeanMultiMotor.getSelectedMotor() != null)
            checkArray.addAll(JavaBeanMultiMotor.getSelectedMotor());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupLayout();
        adapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_motor,menu);
        // Only the send item stays visible, and it is relabelled "add".
        menu.findItem(R.id.addMotorIconID).setVisible(false);
        menu.findItem(R.id.addValveIconID).setVisible(false);
        menu.findItem(R.id.sendIconID).setTitle("add");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;

            // Saves the selection before finishing. The home case above finishes without saving,
            // so any taps are discarded.
            case R.id.sendIconID:
                savedata();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void savedata() {
        JavaBeanMultiMotor.setSelectedMotor(checkArray);
    }

    private void setupLayout() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(30));
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void adapter() {
        // The first call creates the adapter and attaches the tap handler once. Later calls, which
        // come from taps, only refill the existing adapter with the updated selection.
        if(allMotorsAdapter == null) {
            allMotorsAdapter = new AllMotorsAdapter(this, allMotorDetails,checkArray);
            recyclerView.setAdapter(allMotorsAdapter);
            onClickGetData();
        }
        else{
            allMotorsAdapter.reFill(allMotorDetails,checkArray);
        }
    }

    private void onClickGetData() {
        allMotorsAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The motor number is the second '-' part of the tapped entry, so "M-4" gives "4".
                // checkArray stores these same numbers.
                int position = recyclerView.getChildLayoutPosition(v);
                String motor2 = allMotorDetails.get(position);
                String motorNo1 = motor2.split("-")[1];

                // Tapping a picked motor removes it. An unpicked one is added only while fewer
                // than three are picked, so a fourth pick shows a toast and changes nothing.
                if(checkArray.contains(motorNo1)){
                    int index = checkArray.indexOf(motorNo1);
                    checkArray.remove(index);
                }
                else if(checkArray.size()<3) {
                    checkArray.add(motorNo1);

                }
                else{
                    Toast.makeText(AllMotorDetails.this, "Reached Maximum", Toast.LENGTH_SHORT).show();
                }
                // Refills the adapter so the grid redraws with the new selection.
                adapter();
            }
        });
    }
}
