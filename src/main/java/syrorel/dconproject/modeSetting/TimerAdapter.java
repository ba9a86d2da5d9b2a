/*
 * Shows a list of timer groups as rows, each row drawn from a JSON object picked out of the server
 * response by the timer id at that position. onBindViewHolder reads the group's fields and loads a
 * stored list of cyclic timer ids from SharedPreferences. It then picks a layout branch by group
 * name and by the global mode type, and colours the weekday cells for mode "3". The row shows
 * "Sending.." or "Failed !" for timers that are not in the cyclic list, based on the age of their
 * "local_storage" timestamp. Click and long-click events are passed on to listeners that the
 * owning screen must set.
 */
package syrorel.dconproject.modeSetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.R;

import org.json.JSONException;
import org.json.JSONObject;

class TimerAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Timer ids in display order; each id, turned into a string, is the key of that row's object
     * in jsonResponse.
     */
    private List<Integer> arrayList;
    private JSONObject jsonResponse;
    /**
     * jsonStoredTime and localStorage are set for each row inside onBindViewHolder and read by
     * localStorageTv and checkStoredTime during that same bind call.
     */
    private String jsonStoredTime;
    private boolean localStorage;

    TimerAdapter(List<Integer> list, Context context, JSONObject jsonResponse) {
        this.arrayList = list;
        this.context = context;
        this.jsonResponse = jsonResponse;
    }

    /**
     * Replaces both the id list and the response together so keys and rows stay in step, then
     * rebinds every visible row.
     */
    void reloadData(List<Integer> list, JSONObject jsonResponse) {
        this.arrayList = list;
        this.jsonResponse = jsonResponse;
        notifyDataSetChanged();
    }

    /**
     * The row currently being bound; daysDisplayBg and localStorageTv write to it, so they are
     * only valid when called from onBindViewHolder after this field is set.
     */
    private TimerViewHolder timerViewHolder;
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;
    /**
     * The row just created; the listener wiring methods read this field, so it must be assigned
     * before they run.
     */
    private RecyclerView.ViewHolder holder;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.timer_group_activity, viewGroup, false);
        holder = new TimerViewHolder(view);
        onClickRecyclerView();
        longPress();
        return holder;
    }

    private void onClickRecyclerView() {
        // click event
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setClickListener must have been called before any row is clicked, since the
                // listener is called without a check; v is the row's item view.
                onClickListener.onClick(v);
            }
        });
    }

    void setClickListener(View.OnClickListener clickListener) {
        this.onClickListener = clickListener;
    }

    private void longPress() {
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickListener.onLongClick(v);
                // Returning true consumes the long press, so a normal click does not also fire
                // when the finger lifts.
                return true;
            }
        });
    }

    void setLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // display data
        timerViewHolder = (TimerViewHolder) viewHolder;
        timerViewHolder.sendingTv.setVisibility(View.GONE);
        SharedPreferences llongPressSharedPreferences = context.getApplicationContext().getSharedPreferences("llongpresstimerListLocal", 0);
        SharedPreferences sharedPreferencesFor20AndNotWifiTimer = context.getApplicationContext().getSharedPreferences("cyclicTimerArraylist", 0);
        List<Integer> intervalTimersArrayList;
        Gson gsonIntervalTimers = new Gson();
        // The cyclic timer ids are stored as a JSON array of integers; a missing key yields null,
        // which becomes an empty list so the contains check below still works.
        String jsonIntervalTimers = sharedPreferencesFor20AndNotWifiTimer.getString("cyclicTimerlist", null);
        Type typeIntervalTimers = new TypeToken<ArrayList<Integer>>() {
        }.getType();
        intervalTimersArrayList = gsonIntervalTimers.fromJson(jsonIntervalTimers, typeIntervalTimers);
        if (intervalTimersArrayList == null) {
            intervalTimersArrayList = new ArrayList<>();
        }
        String valveDetails = "";
        String onTimeStr = "";
        String offTimeStr = "";
        String groupNameStr = "";
        String onDaysStr = "";
        String jsonStatusDict = "1";
        try {
            // The lookup key is the id as a string, e.g. id 12 reads jsonResponse["12"].
            JSONObject jsonObject = jsonResponse.getJSONObject("" + arrayList.get(i));
            valveDetails = jsonObject.getString("valve_details");
            onTimeStr = jsonObject.getString("on_time");
            offTimeStr = jsonObject.getString("off_time");
            groupNameStr = jsonObject.getString("group_name");
            onDaysStr = jsonObject.getString("on_days");
            // Timers not in the cyclic list must carry a "local_storage" timestamp and get the
            // Sending/Failed label; timers in the list have the label hidden.
            if (!intervalTimersArrayList.contains(Integer.parseInt("" + arrayList.get(i)))) {
                localStorage = true;
                jsonStoredTime = jsonObject.getString("local_storage");
            } else {
                localStorage = false;
            }
            jsonStatusDict = jsonObject.getString("timer_status");
        } catch (JSONException e) {
            onDaysStr = "";
            e.printStackTrace();
        }
        String modeTypeStr = JavaBean.getModeType();
        String offTimeText = "OFF Time: " + offTimeStr;

        int valveCount = 0;
        // set group name
        timerViewHolder.groupNameTV.setText(groupNameStr);
        // Rows are recycled, so every bind must set the visibility of the off time and days views
        // again; modes 8 and 9 show offTimeTV again further down.
        if (modeTypeStr.equals("3")) { // for real timer
            daysDisplayBg(onDaysStr);
        } else {
            timerViewHolder.offTimeTV.setVisibility(View.GONE);
            timerViewHolder.daysLL.setVisibility(View.GONE);
        }
        // run time
        if (groupNameStr.contains("Backwash")) { // for backwash timer
            if (modeTypeStr.equals("3")) {
                if (!JavaBean.isTwentyFourHoursEnable()) {
                    // Converts to 12-hour form only when 24-hour display is off; the off-time text
                    // is rebuilt from the raw value.
                    onTimeStr = GettingData.twentyFourTo12Hours(onTimeStr);
                    offTimeText = "OFF Time: " + GettingData.twentyFourTo12Hours(offTimeStr);
                }
                timerViewHolder.offTimeTV.setText(offTimeText);
                onTimeStr = "ON Time: " + onTimeStr;
            }
            if (modeTypeStr.equals("2")) {
                onTimeStr = "Run Time: " + onTimeStr;
            }
            valveCount = GettingData.findValveCount(valveDetails);
            timerViewHolder.valveCountTV.setVisibility(View.VISIBLE);
            timerViewHolder.valveCountTV.setText(String.valueOf(valveCount));
            timerViewHolder.runTimeTV.setText(onTimeStr);
            timerViewHolder.timerGroupImg.setImageResource(R.drawable.backwash_group);
            localStorageTv();

        } else if (groupNameStr.contains("OFFTimer")) { // for OFF timer
            onTimeStr = "OFF Time: " + onTimeStr;
            timerViewHolder.runTimeTV.setText(onTimeStr);
            // INVISIBLE rather than GONE keeps the count's space, so the other views in the row do
            // not shift.
            timerViewHolder.valveCountTV.setVisibility(View.INVISIBLE);
            timerViewHolder.timerGroupImg.setImageResource(R.drawable.group_valve_off);
            localStorageTv();

        } else if (modeTypeStr.equals("8")) {
            valveCount = GettingData.findValveCount(valveDetails);
            timerViewHolder.valveCountTV.setVisibility(View.VISIBLE);
            timerViewHolder.valveCountTV.setText(String.valueOf(valveCount));
            timerViewHolder.runTimeTV.setText("Low:" + onTimeStr);
            timerViewHolder.offTimeTV.setVisibility(View.VISIBLE);
            // An off time of "000" means the row shows the on_days value as a run time instead of
            // a High value.
            if (offTimeStr.equals("000")) {
                timerViewHolder.offTimeTV.setText("Run Time:" + onDaysStr);
            } else {
                timerViewHolder.offTimeTV.setText("High:" + offTimeStr);
            }
            timerViewHolder.timerGroupImg.setImageResource(R.drawable.group_valves);
            localStorageTv();

        } else if (modeTypeStr.equals("9")) {
            valveCount = GettingData.findValveCount(valveDetails);
            timerViewHolder.valveCountTV.setVisibility(View.VISIBLE);
            timerViewHolder.valveCountTV.setText(String.valueOf(valveCount));
            timerViewHolder.runTimeTV.setText("Low:" + onTimeStr);
            timerViewHolder.offTimeTV.setVisibility(View.VISIBLE);
            if (offTimeStr.equals("000")) {
                timerViewHolder.offTimeTV.setText("Run Flow:" + onDaysStr);
            } else {
                timerViewHolder.offTimeTV.setText("High:" + offTimeStr);
            }
            timerViewHolder.timerGroupImg.setImageResource(R.drawable.group_valves);
            localStorageTv();

        } else {
            if (modeTypeStr.equals("3")) {
                if (!JavaBean.isTwentyFourHoursEnable()) {
                    onTimeStr = GettingData.twentyFourTo12Hours(onTimeStr);
                    offTimeText = "OFF Time: " + GettingData.twentyFourTo12Hours(offTimeStr);
                }
                timerViewHolder.offTimeTV.setText(offTimeText);
                onTimeStr = "ON Time: " + onTimeStr;
            }
            // A value without ":" is taken as a flow amount; parseInt drops leading zeros, e.g.
            // "050" becomes "Run Flow: 50 Ltr.".
            if (modeTypeStr.equals("2") && !onTimeStr.contains(":")) {
                onTimeStr = "" + Integer.parseInt(onTimeStr);
                onTimeStr = "Run Flow: " + onTimeStr + " Ltr.";
            }
            if (modeTypeStr.equals("1")) {
                onTimeStr = "Run Time: " + onTimeStr;
            }
            valveCount = GettingData.findValveCount(valveDetails);
            timerViewHolder.valveCountTV.setVisibility(View.VISIBLE);
            timerViewHolder.valveCountTV.setText(String.valueOf(valveCount));
            timerViewHolder.runTimeTV.setText(onTimeStr);
            timerViewHolder.timerGroupImg.setImageResource(R.drawable.group_valves);
            localStorageTv();
        }

        // The status is checked after the branches so it can replace their image: "0" shows the
        // disabled icon, "2" the fertigation icon, and any other value keeps the branch image.
        if (jsonStatusDict.equals("0")) {
            timerViewHolder.timerGroupImg.setImageResource(R.drawable.timer_disable);
        }
        if (jsonStatusDict.equals("2")) {
            timerViewHolder.timerGroupImg.setImageResource(R.drawable.fertigation_group_valves);
        }
    }

    private void print(String st) {
        Log.d("timerGroupDisplay", st);
    }

    /**
     * Digits 1 to 6 light Monday to Saturday and 7 lights Sunday. The contains checks ignore order
     * and separators, so "135" highlights Mon, Wed and Fri. Each cell is set either way because
     * rows are recycled.
     */
    private void daysDisplayBg(String daysNumbers) {
        timerViewHolder.offTimeTV.setVisibility(View.VISIBLE);
        timerViewHolder.daysLL.setVisibility(View.VISIBLE);
        if (daysNumbers.contains("7")) {
            timerViewHolder.sunTv.setBackgroundResource(R.color.green_color);
        } else {
            timerViewHolder.sunTv.setBackgroundResource(R.drawable.background_edit_text);
        }
        if (daysNumbers.contains("1")) {
            timerViewHolder.monTv.setBackgroundResource(R.color.green_color);
        } else {
            timerViewHolder.monTv.setBackgroundResource(R.drawable.background_edit_text);
        }
        if (daysNumbers.contains("2")) {
            timerViewHolder.tuesTv.setBackgroundResource(R.color.green_color);
        } else {
            timerViewHolder.tuesTv.setBackgroundResource(R.drawable.background_edit_text);
        }
        if (daysNumbers.contains("3")) {
            timerViewHolder.wedTv.setBackgroundResource(R.color.green_color);
        } else {
            timerViewHolder.wedTv.setBackgroundResource(R.drawable.background_edit_text);
        }
        if (daysNumbers.contains("4")) {
            timerViewHolder.thursTV.setBackgroundResource(R.color.green_color);
        } else {
            timerViewHolder.thursTV.setBackgroundResource(R.drawable.background_edit_text);
        }
        if (daysNumbers.contains("5")) {
            timerViewHolder.friTv.setBackgroundResource(R.color.green_color);
        } else {
            timerViewHolder.friTv.setBackgroundResource(R.drawable.background_edit_text);
        }
        if (daysNumbers.contains("6")) {
            timerViewHolder.satTv.setBackgroundResource(R.color.green_color);
        } else {
            timerViewHolder.satTv.setBackgroundResource(R.drawable.background_edit_text);
        }
    }

    /**
     * Shows the label only for rows flagged localStorage during this bind. A recent timestamp
     * gives the amber "Sending.." and an older one gives the red "Failed !".
     */
    private void localStorageTv() {
        if (localStorage) {
            timerViewHolder.sendingTv.setVisibility(View.VISIBLE);
            if (checkStoredTime()) {
                timerViewHolder.sendingTv.setText("Sending..");
                timerViewHolder.sendingTv.setTextColor(Color.parseColor("#f7b933"));
            } else {
                timerViewHolder.sendingTv.setText("Failed !");
                timerViewHolder.sendingTv.setTextColor(Color.parseColor("#DE1738"));
            }
        } else {
            timerViewHolder.sendingTv.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the row's stored timestamp with the current date-time, both parsed as "yyyy-MM-dd
     * HH:mm:ss". The difference string is split on "-" and read as hours, minutes and days, in
     * that order.
     */
    private boolean checkStoredTime() {
        boolean localTimeStore = true;
        String currentTime = GettingData.getCurrentDateTime();
        int days = 0, hours = 0, min = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date1 = sdf.parse(jsonStoredTime);
            Date date2 = sdf.parse(currentTime);
            String difference = GettingData.dateTimeDifference(date1, date2);
            String[] differenceCols = difference.split("-");
            hours = Integer.parseInt(differenceCols[0]);
            min = Integer.parseInt(differenceCols[1]);
            days = Integer.parseInt(differenceCols[2]);
        } catch (ParseException pe) {
            hours = 0;
            min = 0;
        } catch (NumberFormatException nfe) {
            hours = 0;
            min = 0;
        }
        // The timer counts as recent only if hours and minutes are both zero and days is below 2.
        // For example, "0-0-1" gives true, while "0-5-0" or "1-0-0" gives false.
        if (hours != 0 || min != 0 || days >= 2) {
            localTimeStore = false;
        }
        return localTimeStore;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
