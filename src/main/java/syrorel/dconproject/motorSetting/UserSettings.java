/*
 * Lists up to nine admin phone numbers read from the stored fourth packet and lets the user add,
 * change or delete each one through MQTT commands. Tapping a slot copies its shown text into
 * selectedNumber, which decides whether the editing dialog works in add or modify mode. The send
 * or delete button then opens a confirmation that publishes the command. The isModify flag is set
 * by the editing dialog and cleared by delete, and it tells that confirmation whether an old entry
 * must be removed first. While the screen is in the foreground, a timer rereads the fourth packet
 * every ten seconds so the list follows updates.
 */
package syrorel.dconproject.motorSetting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hbb20.CountryCodePicker;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import syrorel.dconproject.GetPacketInfo;
import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MQTTConnection;
import syrorel.dconproject.MotorStatus;
import syrorel.dconproject.R;

public class UserSettings extends AppCompatActivity implements GetPacketInfo {

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Slot n shows field n+2 of the fourth packet, so admin1 is field 3 and admin9 is field 11.
     */
    TextView admin1Tv, admin2Tv, admin3Tv, admin4Tv, admin5Tv,
            admin6Tv, admin7Tv, admin8Tv, admin9Tv;

    RelativeLayout admin1RL;
    LinearLayout admin2LL, admin3LL, admin4LL, admin5LL, admin6LL, admin7LL, admin8LL, admin9LL;

    EditText mobileNumberET;
    TextView userTv;
    Button sendBtn, deleteBtn;
    CountryCodePicker countryCodePicker;

    /**
     * Shared by every editing dialog; each alertDialog call gives it a new view and creates a
     * fresh dialog from it.
     */
    AlertDialog.Builder builder;
    /**
     * The editing dialog that is currently open, which its own send and delete buttons dismiss.
     */
    Dialog dialog;

    /**
     * True when the open slot already holds a number; the confirmation then deletes the old entry
     * before setting the new one.
     */
    Boolean isModify;

    /**
     * Text of the tapped slot, either a number or "Add User"; setupMobileNumber checks it for
     * "Add".
     */
    String selectedNumber;

    //    Timer
    private Timer startTimer;
    private TimerTask timerTask;
    /**
     * Created with the activity on the main thread, so work posted to it runs there and may touch
     * views.
     */
    final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        swipeRefreshLayout = findViewById(R.id.userRefreshID);

        setTitle("User Details");

        admin1Tv = findViewById(R.id.admin1TvID);
        admin2Tv = findViewById(R.id.admin2TvID);
        admin3Tv = findViewById(R.id.admin3TvID);
        admin4Tv = findViewById(R.id.admin4TvID);
        admin5Tv = findViewById(R.id.admin5TvID);
        admin6Tv = findViewById(R.id.admin6TvID);
        admin7Tv = findViewById(R.id.admin7TvID);
        admin8Tv = findViewById(R.id.admin8TvID);
        admin9Tv = findViewById(R.id.admin9TvID);

        admin1RL = findViewById(R.id.admin1RLID);
        admin2LL = findViewById(R.id.admin2LLID);
        admin3LL = findViewById(R.id.admin3LLID);
        admin4LL = findViewById(R.id.admin4LLID);
        admin5LL = findViewById(R.id.admin5LLID);
        admin6LL = findViewById(R.id.admin6LLID);
        admin7LL = findViewById(R.id.admin7LLID);
        admin8LL = findViewById(R.id.admin8LLID);
        admin9LL = findViewById(R.id.admin9LLID);

        builder = new AlertDialog.Builder(UserSettings.this);

        layoutClick();
        GettingData.swipeToRefresh(swipeRefreshLayout, this);
        // Fills the slots at once instead of waiting five seconds for the first timer run.
        setPacket4Data();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, not only when it is created.
        GettingData.checkMqttConnectionOnStart(UserSettings.this);
    }

    /**
     * A field containing "Not" marks an empty slot, which shows "Add User" and keeps its current
     * text color. Any other value is shown as the number in black.
     */
    void setTextAdmin(TextView textView, String number) {
        if (!number.contains("Not")) {
            textView.setText(number);
            textView.setTextColor(Color.BLACK);
        } else textView.setText("Add User");
    }

    void layoutClick() {

        admin1RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedNumber = admin1Tv.getText().toString();
                alertDialog("1");
            }
        });

        admin2LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedNumber = admin2Tv.getText().toString();
                alertDialog("2");
            }
        });

        admin3LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedNumber = admin3Tv.getText().toString();
                alertDialog("3");
            }
        });

        admin4LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedNumber = admin4Tv.getText().toString();
                alertDialog("4");
            }
        });

        admin5LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedNumber = admin5Tv.getText().toString();
                alertDialog("5");
            }
        });

        admin6LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedNumber = admin6Tv.getText().toString();
                alertDialog("6");
            }
        });

        admin7LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedNumber = admin7Tv.getText().toString();
                alertDialog("7");
            }
        });

        admin8LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedNumber = admin8Tv.getText().toString();
                alertDialog("8");
            }
        });

        admin9LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedNumber = admin9Tv.getText().toString();
                alertDialog("9");
            }
        });
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    void alertDialog(String user) {
        View dialogView = getLayoutInflater().inflate(R.layout.user_setting_alert, null);

        builder.setView(dialogView);
        dialog = builder.create();
        // Window animations are set only from API level 19 on; requireNonNull throws if the dialog
        // has no window.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.Dialog_anim;
        }
        dialog.show();

        // The dialog's views exist only once show() has built its content, so the lookups must
        // come after it.
        userTv = dialog.findViewById(R.id.userTvID);
        mobileNumberET = dialog.findViewById(R.id.mobileNumID);
        sendBtn = dialog.findViewById(R.id.userSendBtnID);
        deleteBtn = dialog.findViewById(R.id.userDeleteBtnID);
        countryCodePicker = dialog.findViewById(R.id.userCountryCodeID);

        String title = "Admin " + user;
        userTv.setText(title);
        setupMobileNumber();

        userSendBtnClick(user);
        userDeleteBtnClick(user);
    }

    private void setupMobileNumber() {

        // An empty slot starts with a blank field and a disabled delete button. A filled slot
        // shows its number only as a hint, so Modify sends what is typed rather than the hint.
        if (selectedNumber.contains("Add")) {
            mobileNumberET.setText("");
            deleteBtn.setEnabled(false);
            isModify = false;
            sendBtn.setText("Add");
        } else {
            mobileNumberET.setHint(selectedNumber);
            deleteBtn.setEnabled(true);
            isModify = true;
            sendBtn.setText("Modify");
        }
    }

    private void userSendBtnClick(final String user) {

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String selectedCountryNum = countryCodePicker.getSelectedCountryCode();
                String userNumber = mobileNumberET.getText().toString();

                if (!userNumber.isEmpty()) {
                    // For slot 3, country code 91 and number 12345, this builds A3+9112345*#.
                    String publishCmd = "A" + user + "+" + selectedCountryNum + userNumber + "*#";
                    String msg = "Set A" + user + "?";
                    alert(msg, publishCmd);

                    // The editing dialog closes right away; only the confirmation decides whether
                    // anything is published.
                    dialog.dismiss();
                } else GettingData.showToast(UserSettings.this, "Field Empty");
            }
        });
    }

    private void userDeleteBtnClick(final String user) {
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String publishCmd = "A" + user + "-";
                String msg = "Delete A" + user + "?";

                // Cleared so that the confirmation publishes only this delete and not the extra
                // delete used for a modify.
                isModify = false;

                alert(msg, publishCmd);

                dialog.dismiss();
            }
        });
    }

    /**
     * Nothing is sent on Cancel; the editing dialog is already closed and must be reopened from
     * the slot.
     */
    private void alert(String msg, final String publishCmd) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UserSettings.this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Modifying an existing user deletes the old entry first
                        if (isModify) {
                            // Taking the text before the first '+' keeps the slot prefix:
                            // A3+9112345*# gives A3, so A3- removes the old number before the new
                            // one is set.
                            String splitCmd = publishCmd.split("\\+")[0];
                            MQTTConnection.publishCmdMQTT(splitCmd + "-", UserSettings.this, "");
                        }

                        MQTTConnection.publishCmdMQTT(publishCmd, UserSettings.this, "");
                    }
                });

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void setPacket1Data() {

    }

    @Override
    public void setPacket4Data() {
        // onCreate and the timer both call this. The fields are read only when the packet text
        // contains no "null" and has at least 12 fields, which covers indices 3 to 11.
        String packet4 = JavaBean.getFourthPacket();

        String[] allData = packet4.split(",");
        if (!packet4.contains("null") && allData.length >= 12) {


            String admin1 = allData[3];
            String admin2 = allData[4];
            String admin3 = allData[5];
            String admin4 = allData[6];
            String admin5 = allData[7];
            String admin6 = allData[8];
            String admin7 = allData[9];
            String admin8 = allData[10];
            String admin9 = allData[11];

            setTextAdmin(admin1Tv, admin1);
            setTextAdmin(admin2Tv, admin2);
            setTextAdmin(admin3Tv, admin3);
            setTextAdmin(admin4Tv, admin4);
            setTextAdmin(admin5Tv, admin5);
            setTextAdmin(admin6Tv, admin6);
            setTextAdmin(admin7Tv, admin7);
            setTextAdmin(admin8Tv, admin8);
            setTextAdmin(admin9Tv, admin9);

        } else GettingData.showToast(this, "Check Fourth Packet" + packet4);
        // Runs on both branches, so the pull-to-refresh spinner always stops.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setPacketLiveData() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
    }


    void startTimer() {
        startTimer = new Timer();
        initializeTimerTask();
        // The first run comes after five seconds, then one every ten seconds until onPause cancels
        // the timer.
        startTimer.schedule(timerTask, 5000, 10000);
    }

    /**
     * A cancelled Timer cannot be reused, so it is dropped here and startTimer builds a new one on
     * each resume.
     */
    void stopTimer() {
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
    }

    //    TimerTask
    void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                // TimerTask.run executes on the Timer's background thread; posting to the handler
                // moves the view updates onto the main thread.
                handler.post(new Runnable() {
                    public void run() {
                        setPacket4Data();
                    }
                });
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home icon is handled here: it brings MotorStatus forward with CLEAR_TOP and
        // finishes this screen. Other items go to the superclass.
        if (item.getItemId() == R.id.homeIconID) {
            Intent homeIntent = new Intent(UserSettings.this, MotorStatus.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
