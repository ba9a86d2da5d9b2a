/*
 * Hub screen that opens four settings screens: alerts, motor parameters, other settings and user
 * settings. The user entry is shown only to the A1 user or to a login level of "0"; each of the
 * other rows opens its screen when tapped. The action bar offers an up arrow and a home icon that
 * returns to the motor status screen.
 */
package syrorel.dconproject.motorSetting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;
import syrorel.dconproject.motorSetting.motorParameter.MotorParameter;

public class MotorSettings extends AppCompatActivity {

    /**
     * Each row is a tappable layout that layoutClick wires to one target screen.
     */
    LinearLayout alertLayout, motorLayout, otherSettingLayout, userLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motor_settings);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        alertLayout = findViewById(R.id.alertLayoutID);
        motorLayout = findViewById(R.id.motorLayoutID);
        otherSettingLayout = findViewById(R.id.otherSettingLayoutID);
        userLayout = findViewById(R.id.userLayoutID);

        // Reads the level saved under LoginFile. With nothing stored it defaults to "1", which
        // hides the user entry unless the current user is A1.
        String getUserLoginLevel = getSharedPreferences("LoginFile", MODE_PRIVATE).getString("userLevel", "1");

        if (JavaBean.getCurrentUser().equals("A1") || getUserLoginLevel.equals("0")) {
            userLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row's space in the layout, so the other rows do
            // not shift.
            userLayout.setVisibility(View.INVISIBLE);
        }
        setTitle("Motor Settings");
        navigationArrow();

        layoutClick();
    }

    /**
     * Each row starts its screen on top of this one without finishing it, so back returns here.
     */
    void layoutClick() {
        alertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent alertIntent = new Intent(MotorSettings.this, AlertSetting.class);
                startActivity(alertIntent);
            }
        });

        motorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent motorIntent = new Intent(MotorSettings.this, MotorParameter.class);
                startActivity(motorIntent);
            }
        });

        otherSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent otherSettingIntent = new Intent(new Intent(MotorSettings.this, OtherSettings.class));
                startActivity(otherSettingIntent);
            }
        });

        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MotorSettings.this, UserSettings.class);
                startActivity(intent);
            }
        });
    }

    private void navigationArrow() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow goes back one screen. The home icon brings MotorStatus forward with
        // CLEAR_TOP, drops the screens above it and finishes this one.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.homeIconID:
                Intent homeIntent = new Intent(MotorSettings.this, MotorStatus.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
