/*
 * Presents a menu of log categories for the selected unit and opens the matching log screen when a
 * row is tapped. onCreate binds the views, titles the screen with the field name from JavaBean,
 * gives each row a click listener that starts its own activity, and then hides the rows this unit
 * does not support. The flow row depends on a per-unit flag in the "LoginFile" preferences, and
 * the tank row depends on the fertilizer value from JavaBean. The options menu offers a back
 * action and a home action that returns to MotorStatus.
 */
package syrorel.dconproject.logReport;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;

public class LogReport extends AppCompatActivity {

    TextView motorLogTV, flowLogTV,valveLogTV, timelineReportTV, nodeLogTv,valveLogTableTV,tankLogTV;
    /**
     * Each row is a tap target that opens one log screen; setupLayoutVisibility can hide the flow
     * and tank rows.
     */
    LinearLayout motorLogLL, flowLogLL, valveLogLL, valveLogReportLL, timerLogLL, nodeLogLL,tankLogLL;
    /**
     * Separators paired with the flow, node and tank rows; the flow and tank separators are hidden
     * along with their rows, so no stray line is left behind.
     */
    View flowLogView,nodeStatusView,tankLogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_report);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        motorLogTV = findViewById(R.id.motorLogTVID);
        flowLogTV = findViewById(R.id.flowLogTVID);
        valveLogTV = findViewById(R.id.valveLogTVID);
        timelineReportTV = findViewById(R.id.timelineReportTVID);
        nodeLogTv = findViewById(R.id.nodeLogTVID);
        valveLogTableTV = findViewById(R.id.valveLogWebViewTVID);
        tankLogTV = findViewById(R.id.tankLogTVID);

        motorLogLL = findViewById(R.id.motorLogLLId);
        flowLogLL = findViewById(R.id.flowLogLLId);
        valveLogLL = findViewById(R.id.valveLogLLId);
        valveLogReportLL = findViewById(R.id.valveLogWebViewLLId);
        timerLogLL = findViewById(R.id.timeLineLogLLId);
        nodeLogLL = findViewById(R.id.nodeLogLLId);
        tankLogLL = findViewById(R.id.tankLogLLId);

        flowLogView = findViewById(R.id.flowLogViewId);
        nodeStatusView = findViewById(R.id.nodeStatusViewId);
        tankLogView = findViewById(R.id.tankLogViewId);

        // The title is the field name held by JavaBean, so it names the unit chosen before this
        // screen opened.
        setTitle(JavaBean.getFieldName());
        motorLogClick();
        valveLogClick();
        timelineLogClick();
        nodeLogClick();
        flowLogClick();
        valveLogReportLlClick();
        // Listeners are attached before rows are hidden; a GONE row cannot be tapped, so its
        // listener simply never fires.
        setupLayoutVisibility();
        tankLogLLClick();
    }

    /**
     * Hides optional rows and their separators based on per-unit settings; rows not hidden here
     * keep the visibility set in the layout.
     */
    private void setupLayoutVisibility() {
        String unitID = JavaBean.getUnitId();
        SharedPreferences loginSF = getSharedPreferences("LoginFile", MODE_PRIVATE);
        // A missing key falls back to "Disabled", so a unit with no stored flow meter flag hides
        // the flow row; any other stored value keeps it shown.
        String getFlowResponse = loginSF.getString(unitID + "FlowMeter", "Disabled");
        if (getFlowResponse.equals("Disabled")){
            flowLogLL.setVisibility(View.GONE);
            flowLogView.setVisibility(View.GONE);
        }
        String fertilizerED = JavaBean.getFertilizerED();
        // Only the exact string "1" keeps the tank row; any other value hides both the row and its
        // separator.
        if (!fertilizerED.equals("1")){
           tankLogLL.setVisibility(View.GONE);
           tankLogView.setVisibility(View.GONE);
        }


    }

    /**
     * Every *Click method follows the same pattern: tapping its row starts the named log activity
     * on top of this one, so this screen stays on the back stack to return to.
     */
    private void motorLogClick(){
        motorLogLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent motorLogIntent = new Intent(LogReport.this, MotorLog.class);
                startActivity(motorLogIntent);
            }
        });
    }

    private void valveLogClick(){
        valveLogLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent valveLogIntent = new Intent(LogReport.this, ValveLog.class);
                startActivity(valveLogIntent);
            }
        });
    }

    private void timelineLogClick(){
        timerLogLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent timerLogIntent = new Intent(LogReport.this, TimerLog.class);
                startActivity(timerLogIntent);
            }
        });
    }

    private void flowLogClick(){
        flowLogLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent flowLogIntent = new Intent(LogReport.this, FlowLog.class);
                startActivity(flowLogIntent);
            }
        });
    }

    private void nodeLogClick(){
        nodeLogLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent timerLogIntent = new Intent(LogReport.this, NodeLog.class);
                startActivity(timerLogIntent);
            }
        });
    }

    private void valveLogReportLlClick(){
        valveLogReportLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent valveLogTableIntent = new Intent(LogReport.this, ValveLogTable.class);
                startActivity(valveLogTableIntent);
            }
        });
    }

    private void tankLogLLClick(){
        tankLogLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tankLogTableIntent = new Intent(LogReport.this, TankLogTable.class);
                startActivity(tankLogTableIntent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home case calls onBackPressed, which finishes this screen. The home icon opens
        // MotorStatus with FLAG_ACTIVITY_CLEAR_TOP, which clears any activities above an existing
        // MotorStatus in the task, and then finishes this one.
        switch (item.getItemId()){
            case R.id.home: onBackPressed();
                break;
            case R.id.homeIconID:
                Intent homeIntent = new Intent(this, MotorStatus.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
                break;
        }
        // Both handled cases still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish is called after super.onBackPressed so the activity is ended explicitly.
        super.onBackPressed();
        finish();
    }
}
