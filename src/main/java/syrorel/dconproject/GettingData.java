/*
 * Static helpers shared by the app's screens: they trim and count valve lists, zero-pad numbers,
 * format and convert dates and times, add "HH:MM" durations, and check network and MQTT state.
 * Several helpers open Android dialogs (time, date, number and alert). Their listeners write the
 * chosen value straight into the EditText or TextView passed in, so the result reaches the screen
 * later instead of coming back as a return value. Other helpers read JSON held by JavaBean or
 * stored in the "LoginFile" shared preferences to look up valve names, tank keys and injector
 * capacity. The only instance state belongs to numberPicker, which keeps its dialog and pickers in
 * fields between opening and the send click.
 */
package syrorel.dconproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GettingData {
    /**
     * Set by numberPicker and read back inside its send-button listener, so one instance serves
     * one open picker at a time; a second call on the same object replaces these before the first
     * dialog is sent.
     */
    private Dialog dialog;
    private String valueAndDecimal;
    private NumberPicker numberNP,decimalNP;

/* ================================ Getting valves number and its time from valve string ===========================*/
    public static String getValvesNum(String getValveDetails){
        String valveString;
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        // Keeps each entry that is neither "0" nor "000" and puts a "-" after each one, so
        // "3-0-7-000" yields "3-7-" with a trailing dash; if every entry is dropped the result is
        // "".
        String [] valveStringArray = getValveDetails.split("-");

        for (int i=0;i<valveStringArray.length;i++){
            if(!valveStringArray[i].equals("0") && !valveStringArray[i].equals("000")){
                sb.append(valveStringArray[i]);
                sb.append("-");
            }
        }
        valveString = sb.toString();
        return valveString;
    }


    /*   Builds a dash-separated valves string from a comma-separated one,
         skipping "000" entries   */
    public static String backwashModeValve(String getValveDetails){
        String valveString;
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        // Only an exact "000" is dropped, so "1,000,5" gives "1-5-" but "1,0,5" gives "1-0-5-";
        // the output always ends with a dash unless nothing is kept.
        String [] valveStringArray = getValveDetails.split(",");

        for (int i=0;i<valveStringArray.length;i++){
            if(!valveStringArray[i].equals("000")){
                sb.append(valveStringArray[i]);
                sb.append("-");
            }
        }
        valveString = sb.toString();
        return valveString;
    }

    /**
     * Counts entries that are not exactly "0". Unlike getValvesNum, a "000" entry is counted, so
     * "3-0-000" gives 2. An empty string splits into one empty element and counts as 1.
     */
    public static int findValveCount(String getValveDetails){
        int validValveNumber = 0;
        String [] valveStringArray = getValveDetails.split("-");

        for (int i=0;i<valveStringArray.length;i++){
            if(!valveStringArray[i].equals("0")){
                validValveNumber++;
            }
        }

        return validValveNumber;
    }

/*========================================== Number Format ==================================================*/

    public static String numberFormatTwo(int getNum){
        // The pattern sets a minimum width and never truncates: 5 becomes "05", 123 stays "123",
        // and -5 becomes "-05". The three-, four- and six-digit versions below work the same way
        // at their widths, e.g. 7 becomes "007" or "000007".
        DecimalFormat decimalFormat = new DecimalFormat("00");
        return decimalFormat.format(getNum);
    }

    public static String numberFormatThree(int getNum){
        DecimalFormat decimalFormat = new DecimalFormat("000");
        return decimalFormat.format(getNum);
    }

    public static String numberFormatFour(int getNum){
        DecimalFormat decimalFormat = new DecimalFormat("0000");
        return decimalFormat.format(getNum);
    }

    public static String numberFormatSix(int getNum){
        DecimalFormat decimalFormat = new DecimalFormat("000000");
        return decimalFormat.format(getNum);
    }

    /*================================ To get Current Date  ==================================================*/
    public static String getDate(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return simpleDateFormat.format(new Date());
    }


    /*=================== Generate five digit and two digit Random Numbers =======================*/
    static int generateRandomNumber(){
        Random random = new Random();
        // nextInt(90000) returns 0 to 89999, and adding 10000 shifts that to 10000 to 99999, so
        // the value always has exactly five digits.
        return random.nextInt(90000)+ 10000;
    }

    static int generateRandomNumberTwoDigit(){
        Random random = new Random();
        // nextInt(90) plus 10 gives 10 to 99, always two digits.
        return random.nextInt(90)+ 10;
    }


    /*=============================== Used to find the Difference between two times ==============================*/
    public static String dateTimeDifference(Date serverDate,Date currentDate){
        // Milliseconds from serverDate to currentDate; the value is negative when serverDate is
        // the later one.
        long different = currentDate.getTime() - serverDate.getTime();

        // Each step takes the remainder of the previous unit, so 90,061,000 ms gives 1 day, a
        // remainder of 3,661,000, then 1 hour, 1 minute and 1 second; the divisors fit in int
        // because 86,400,000 is below its limit.
        long differenceInDay = different / (1000 * 24 * 60 * 60); // Find difference in days
        long differenceInHours = different % (1000 * 24 * 60 * 60);// Subtract and Find difference in hours
        long differenceInMinutes = differenceInHours % (1000 * 60 * 60);// Subtract and Find difference in minutes
        long differenceInSeconds = differenceInMinutes % (1000 * 60);// Subtract and Find difference in seconds

        differenceInHours = differenceInHours / (1000 * 60 * 60);
        differenceInMinutes = differenceInMinutes / (1000 * 60);
        differenceInSeconds = differenceInSeconds / (1000);

        System.out.printf("%d days, %d hours, %d minutes, %d seconds%n",
                differenceInDay,differenceInHours,differenceInMinutes,differenceInSeconds);

        // Seconds are only printed, not returned, so the trace above returns "1-1-1". Java's %
        // keeps the dividend's sign, so a negative difference makes all parts negative together,
        // and Math.abs gives the same string whichever date is later.
        String d = Math.abs(differenceInDay) + "-" +
                Math.abs(differenceInHours) + "-" +
                Math.abs(differenceInMinutes);
        return d;
    }


    /*==================== Used To Getting Time In HH:MM AM/PM Format and return String ====================*/

    public static void timePicker(Context context,final EditText setTimeET,int mHour,int mMin,final boolean is24HoursEnable){
        // The dialog opens at mHour:mMin in the requested clock mode; the EditText changes only
        // when the user confirms a time.
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
                String setTime;
                String getHourNum;
                String getMinNum = numberFormatTwo(minutes);
                if (is24HoursEnable){
                    getHourNum = numberFormatTwo(hourOfDay);
                    setTime = getHourNum + ":" +getMinNum;
                }else {
                    // The 12-hour branch maps hour 0 to "12:MM AM", 12 to "12:MM PM", 13 to "01:MM
                    // PM" and 9 to "09:MM AM"; every hour except 12 keeps two-digit zero padding.
                    if (hourOfDay >= 12) {
                        getHourNum  = numberFormatTwo(hourOfDay - 12);
                        if (hourOfDay - 12 ==  0 ) {
                            getHourNum = "12";
                        }
                        setTime = getHourNum + ":" + getMinNum + " PM";
                    } else {
                        getHourNum = numberFormatTwo(hourOfDay);
                        if (hourOfDay ==  0 ) {
                            getHourNum = "12";
                        }
                        setTime = getHourNum + ":" + getMinNum + " AM";
                    }
                }
                setTimeET.setText(setTime);
            }
        }, mHour, mMin, is24HoursEnable).show();
    }

    /*============================ Hiding Keyboard ================================*/

    public static void hideKeyboard(Context context, View view){
        try {
            // A null view or missing service throws inside the try and is only logged, so callers
            // never see a failure.
            InputMethodManager inputMethodManager = (InputMethodManager)context
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void hideKeyboardActivity(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /*========================= Show Simple Dialog For Alert ======================================*/

    static void showSimpleAlert(Context context, String title, final String message) {
        // Cancelable, with one "Okay" button whose empty listener still closes the dialog, because
        // AlertDialog dismisses itself on a button click.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(true);

        alertDialog.setNegativeButton("Okay", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /*=============================== Number Picker ============================================*/
    public void numberPicker(final Context context, final EditText editText,
                             final int numberPickerMax, int numberPickerMin, final int decimalMax, final int decimalMin){

        // A new Dialog is built on each call and stored in the field, so the send listener
        // dismisses the dialog from this call.
        dialog = new Dialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogLayout = inflater.inflate(R.layout.number_picker_decimal, null);
        dialog.setContentView(dialogLayout);

        // setting the animations to dialog
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        }

        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        numberNP = dialog.findViewById(R.id.numberPickerMSID);
        decimalNP = dialog.findViewById(R.id.numberPickerDecimalMSID);
        View viewNP = dialog.findViewById(R.id.viewNumberPickerMSVWId);
        Button sendBT = dialog.findViewById(R.id.numberPickerSendBtnID);

        // Both decimal bounds at 0 selects whole-number mode: the decimal picker and its divider
        // are hidden, and the send listener checks the same condition to choose the output format.
        if (decimalMax == 0 && decimalMin == 0){
            decimalNP.setVisibility(View.GONE);
            viewNP.setVisibility(View.GONE);
        }

        numberNP.setMaxValue(numberPickerMax);
        numberNP.setMinValue(numberPickerMin);
        decimalNP.setMaxValue(decimalMax);
        decimalNP.setMinValue(decimalMin);

        int value,decimalValue;
        // Preselects the pickers from the field's current text: "" is read as 0, "12.5" gives 12
        // and 5, "08:30" gives 8 and 30, and any other text is read as one integer. Text that is
        // not digits in one of these shapes makes parseInt throw.
        String getValue = editText.getText().toString();

        if (getValue.isEmpty()) {
            getValue = "0";
        }

        if(getValue.contains(".")){
            // The part after the dot is read as a whole number, so "12.5" and "12.50" preselect
            // decimal values 5 and 50 respectively.
            value = Integer.parseInt(getValue.split("\\.")[0]);
            decimalValue = Integer.parseInt(getValue.split("\\.")[1]);

            decimalNP.setValue(decimalValue);

        }
        else if(getValue.contains(":")){
            value = Integer.parseInt(getValue.split(":")[0]);
            decimalValue = Integer.parseInt(getValue.split(":")[1]);

            decimalNP.setValue(decimalValue);
        }
        else {
            value = Integer.parseInt(getValue);
        }
        numberNP.setValue(value);
        numberNP.setWrapSelectorWheel(true);
        decimalNP.setWrapSelectorWheel(true);

        sendBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus takes up a value typed into the picker's text field before
                // getValue is read.
                numberNP.clearFocus();

                if (decimalMax == 0 && decimalMin == 0){
                    valueAndDecimal =  numberNP.getValue() + "";
                }
                else if (numberPickerMax != 99 && numberPickerMax != 60){
                    decimalNP.clearFocus();
                    valueAndDecimal = numberNP.getValue() + "." + decimalNP.getValue();
                }
                else {
                    // Max of 99 or 60 means the value is shown as a time (HH:MM)
                    decimalNP.clearFocus();
                    valueAndDecimal = numberFormatTwo(numberNP.getValue()) + ":" + numberFormatTwo(decimalNP.getValue());
                }
                // Writes back into the same EditText the dialog read from, so reopening it starts
                // from the last chosen value.
                editText.setText(valueAndDecimal);
                dialog.dismiss();
            }
        });
    }


    // Reload Screen page on swipe Down
    public static void swipeToRefresh(SwipeRefreshLayout swipeRefreshLayout, final Context context){

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The context must be an activity that implements GetPacketInfo, or the cast
                // throws when the user refreshes; the three packet setters run in this order on
                // every swipe.
                GetPacketInfo getPacketInfo = (GetPacketInfo) context;

                getPacketInfo.setPacket1Data();
                getPacketInfo.setPacketLiveData();
                getPacketInfo.setPacket4Data();

                // Only the activity whose simple class name is "UserSettings" also publishes the
                // "ID" command with an empty payload, and only while MQTT reports connected.
                if((context.getClass().getSimpleName()).equals("UserSettings")){
                    MQTTConnection mqttConnection = new MQTTConnection();
                    if (mqttConnection.mqttIsConnected(context)){
                        MQTTConnection.publishCmdMQTT("ID",context,"");
                    }
                }

            }
        });
    }


    //------------------------ This is Used to Show Toast Message Anywhere in the project ------------------/

    public static void showToast(Context context,String message){
        Toast.makeText(context,message,Toast.LENGTH_LONG).show();
    }

    //========================================= This method is used to get valve from valve details===================//
    public static String getValveDetail(String valNum){

        // Reads the cached valve response and expects a JSON object whose "action" is
        // "get_all_valve" and whose other keys are valve numbers mapping to objects with
        // "valve_name" and "valve_type".
        String allValveResponse = JavaBean.getAllValveResponse();
        String valveResult = "";String valveType = "Irrigation";

        try {
            JSONObject jsonObject = new JSONObject(allValveResponse);
            String action = jsonObject.getString("action");

            if (action.equals("get_all_valve")) {

                // A match takes the name and type and stops the loop. Each non-matching key sets
                // "<valNum> Not Found", and that text stays if no key ever matches.
                Iterator i = jsonObject.keys();
                while (i.hasNext()) {
                    String name = i.next().toString();

                    if (name.equals(valNum)) {
                        valveResult = jsonObject.getJSONObject(name).getString("valve_name");
                        valveType = jsonObject.getJSONObject(name).getString("valve_type");
                        break;
                    } else {
                        valveResult = valNum+" Not Found";
                    }
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
        // Returns "name-type". A missing valve 5 gives "5 Not Found-Irrigation". A different
        // action or a JSON error leaves the name empty, giving "-Irrigation".
        return valveResult+"-"+valveType;


    }

    //------------------------ Adding Two Time and return String ------------------//
    public static String bothElectAndMotorTime(String timeOne, String timeTwo){
        String [] time_One = timeOne.split(":");
        String [] time_Two = timeTwo.split(":");

        // Minutes are summed first and carried into hours: "01:45" plus "02:30" is 75 minutes,
        // which gives 1 hour carried and 15 minutes left, so the result is "04:15".
        int totalMin =  Integer.parseInt(time_One[1]) + Integer.parseInt(time_Two[1]);

        int hours = totalMin / 60;
        int minutes = totalMin % 60;

        // Hours are never wrapped at 24, so "20:00" plus "05:00" gives "25:00"; each input must
        // hold "H:M" digits or parseInt throws.
        int totalHours = Integer.parseInt(time_One[0]) + Integer.parseInt(time_Two[0]) + hours;

        return numberFormatTwo(totalHours)+":"+numberFormatTwo(minutes);
    }

    //----------------------- Checking Internet Connection ----------------------

    public static boolean checkInternetConnection(Context context) {
        boolean isConnected;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as not connected, as does a network that is present but not
        // connected.
        isConnected = (activeNetworkInfo != null) && (activeNetworkInfo.isConnected());
        return isConnected;
    }

    /*====================================================== Check Mqtt Connection on Start Activity =======================================*/
    public static void checkMqttConnectionOnStart(final Context context){
        // The MQTT connection is attempted only when the network is up and MQTT is not already
        // connected; any exception is logged and swallowed.
        try {
            if (checkInternetConnection(context)){
                MQTTConnection mqttConnection = new MQTTConnection();
                if (mqttConnection.mqttIsConnected(context)){
                    Log.d("mqtest", "connected");
                }else {
                    MQTTConnection.mqttConnect();
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /*======================================= To Convert Date and time format  ================================*/

    static String dateTimeFormatConversion(String getDateTime){
        //Converting From "yyyy-mm-dd hh:mm:ss" To "dd/mm/yyyy hh:mm:ss"
        DateFormat readFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
        // Both patterns use the default locale. On a ParseException the method returns null, so
        // callers must handle a null result.
        DateFormat writeFormat = new SimpleDateFormat( "dd/MM/yyyy HH:mm:ss");
        String dateConverted = null;
        try {
            Date date = readFormat.parse( getDateTime );
            dateConverted = writeFormat.format( date );
        } catch ( ParseException e ) {
            e.printStackTrace();
        }
        return dateConverted;
    }

    /*======================================= To Convert Twenty four Hours to 12 Hours  ================================*/
    public static String twentyFourTo12Hours(String time){
        int getHour ;
        try {
            // The 24-hour hour chooses AM or PM below. A non-numeric hour falls back to 0 and
            // resets the time to "00:00".
            String hour = time.split(":")[0];
            getHour = Integer.parseInt(hour);
        } catch (NumberFormatException e) {
            String hour = "00";
            getHour = Integer.parseInt(hour);
            time = "00:00";
            e.printStackTrace();
        }

        Date date = null;
        final SimpleDateFormat sdfClock24h = new SimpleDateFormat("H:mm");
        try {
            date = sdfClock24h.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // "K" is the 0 to 11 hour and has no padding, so 13:05 formats as "1:05", 12:10 as "0:10"
        // and 00:30 as "0:30".
        SimpleDateFormat sdfClock12h = new SimpleDateFormat("K:mm");

        String getTime =  sdfClock12h.format(date);

        int getHoursNum = Integer.parseInt(getTime.split(":")[0]);
        String getMinutesNum = getTime.split(":")[1];

        // Adds the suffix and repairs the zero hour: 12:10 becomes "12:10 PM", 00:30 becomes
        // "12:30 AM", 13:05 becomes "1:05 PM" and 09:00 becomes "9:00 AM", unpadded unlike
        // timePicker.
        if (getHour >= 12){
            getTime = getTime + " PM";
            if (getHour == 12){
                getTime = 12 + ":" + getMinutesNum + " PM";
            }
        }else{
            getTime = getTime + " AM";
            if (getHoursNum == 0){
                getTime = 12 + ":" + getMinutesNum + " AM";
            }
        }

        return getTime;

    }

    //Converting from 12 hours to 24 hour format in Java
    public static String twelveTo24Hours(String time) throws Exception {

        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
        // The "a" marker is read as English AM/PM text. "01:30 PM" gives "13:30",
        // and text that does not match throws ParseException.
        SimpleDateFormat parseFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        Date date = parseFormat.parse(time);

        // The output always has a two-digit 24-hour hour: "12:15 AM" gives "00:15" and "12:15 PM"
        // gives "12:15".
        return displayFormat.format(date);
    }
    /*============================================================ To get Current Date and Time ==================================================*/

    public static String getCurrentDateTime(){
        Calendar calendar = Calendar.getInstance();
        // The pattern uses the 24-hour HH and the default locale.
        SimpleDateFormat dateTime = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
        return dateTime.format( calendar.getTime() );
    }

    public static String getCurrentDateTimeFormatted(){ // return HH mm ss dd MM yy
        Calendar calendar = Calendar.getInstance();
        // Six space-separated two-digit fields: time first (hour, minute, second), then day, month
        // and two-digit year.
        SimpleDateFormat dateTime = new SimpleDateFormat( "HH mm ss dd MM yy");
        return dateTime.format( calendar.getTime());
    }
    /*============================================================ Calender Function ===================================================================================*/
    public static void datePick(Context context,final EditText getSetDateET){
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog;
        // Opens on today's date. The picker's month is zero-based, hence the +1, and the chosen
        // date is written as "dd/MM/yyyy".
        datePickerDialog =  new DatePickerDialog(context, R.style.DialogTheme,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                int getMonth = monthOfYear + 1;
                String getMonthForDate = numberFormatTwo(getMonth);
                String date = numberFormatTwo(dayOfMonth) + "/" + getMonthForDate + "/" + year;
                getSetDateET.setText(date);

            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        // With setCancelable(false), back or an outside tap does not close the dialog; only the
        // CANCEL or OK buttons do.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which) {
                datePickerDialog.dismiss();
            }
        } );
        datePickerDialog.setCancelable(false);
        datePickerDialog.show();
        // getButton is called after show() because AlertDialog buttons exist only once the dialog
        // is shown.
        datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.green_color));
        datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.green_color));
    }

    // Time to mins
    public static long hoursToMins(String getTiming){
        String[] getHoursAndMin = getTiming.split(":");
        int hours = Integer.parseInt(getHoursAndMin[0]);
        int min = Integer.parseInt(getHoursAndMin[1]);
        // "02:30" gives 150. The multiplication runs in int before being widened to long.
        long sum = hours * 60 + min;
        return sum;
    }

    ////////////////////////////////////////////// Manual Feature Module //////////////////////////////////////////////

    public static ArrayList<String> addAllTankNum(){
        ArrayList<String> tankNumber = new ArrayList<>();
        String getFertigationData = JavaBean.getFertigationTankResponse();
        try {
            JSONObject jsonObject = new JSONObject(getFertigationData);
            Iterator i = jsonObject.keys();
            while (i.hasNext()){
                // Every key except "action" is treated as a tank name, in the JSONObject's key
                // order. If the response fails to parse, the list comes back empty.
                String getTankName = (String) i.next();

                if (! getTankName.equals("action")){
                    tankNumber.add(getTankName);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tankNumber;
    }


    //=============================== This Section is Used for Report ========================================

    // Getting the from and Date of user Report
    public static void getFromAndToDate(Context context,final TextView setTV){

        final Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog;

        // Same flow as datePick, but writes "dd/MM/yyyy" into a TextView and leaves the button
        // colours unchanged.
        datePickerDialog =  new DatePickerDialog(context, R.style.DialogTheme,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                int getMonth = monthOfYear + 1;
                String getMonthForDate = numberFormatTwo(getMonth);
                String date = numberFormatTwo(dayOfMonth) + "/" + getMonthForDate + "/" + year;
                setTV.setText(date);

            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which) {
                datePickerDialog.dismiss();
            }
        } );
        datePickerDialog.setCancelable(false);
        datePickerDialog.show();

    }


    public static String fromDate(int noOfDays){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date getReadingsUpFromDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(getReadingsUpFromDate);
        // Adding to DAY_OF_YEAR rolls over month and year ends, and a negative noOfDays moves
        // back, so -7 gives the date seven days before today.
        cal.add(Calendar.DAY_OF_YEAR, noOfDays);
        // convert calendar to date
        Date currentDatePlusOne = cal.getTime();

        return dateFormat.format(currentDatePlusOne);
    }

    // Reusable
    public static String dateFormat( String currentPattern, String requiredPattern, String yourDate ) {

        // Both patterns use the default locale. Text that does not match currentPattern makes the
        // method return null.
        DateFormat readFormat = new SimpleDateFormat( currentPattern );
        DateFormat writeFormat = new SimpleDateFormat( requiredPattern );
        String dateConverted = null;
        try {
            Date date = readFormat.parse( yourDate );
            dateConverted = writeFormat.format( date );
        } catch ( ParseException e ) {
            e.printStackTrace();
        }
        return dateConverted;
    }


    //=============================== Check if the current user is admin or MR ===========================================

    public static boolean isAdminOrMR(Context context){
        String currentUser = JavaBean.getCurrentUser();
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginFile",Context.MODE_PRIVATE);
        String userLevel = sharedPreferences.getString("userLevel","1");
        // True when the cached user is "MR" or the stored userLevel is "0"; a missing userLevel
        // defaults to "1", which never grants access by level.
        return currentUser.equals("MR") || userLevel.equals("0");
    }


    // Printing Fast Alternate to Log.d
    void print(String getPrint){
       // An instance method, so it needs a GettingData object; it logs under the tag "print".
       Log.d("print",getPrint);
    }

    public static String fromDateMilli(String currentDate,int addingDays){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Expects "yyyy-MM-dd". The month is decremented because Calendar months are zero-based,
        // and the time of day stays that of the current moment.
        String[] getDate = currentDate.split("-");

        int getYear = Integer.parseInt(getDate[0]);
        int getMonth = Integer.parseInt(getDate[1]);
        --getMonth;
        int getDays = Integer.parseInt(getDate[2]);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR,getYear);
        cal.set(Calendar.MONTH,getMonth);
        cal.set(Calendar.DAY_OF_MONTH,getDays);

        // The deferred Calendar fields are resolved here, so adding 1 to the last day of a month
        // moves to the first of the next month.
        cal.add(Calendar.DAY_OF_YEAR, addingDays);
        // convert calendar to date
        Date currentDatePlusOne = cal.getTime();

        return dateFormat.format(currentDatePlusOne);
    }

    public static double getInjectorCapacity(String tankNumber, Context context ) {
        // The default capacity is 400.0 when no injector details are stored, or when no injector
        // lists the requested tank.
        double entry = 400.0;
        SharedPreferences getData = context.getSharedPreferences("LoginFile",Context.MODE_PRIVATE);
        String injectorDetails = getData.getString("injectorDetails","");

        if (! injectorDetails.equals("")){

            try {
                JSONObject js =new JSONObject(injectorDetails);
                Iterator i = js.keys();

                while (i.hasNext()){
                    String getKey = (String)i.next();
                    // Searches every entry except "action" for a comma-separated "tank_no" list
                    // containing the tank; the comparison is numeric, so "03" matches "3".
                    if (!getKey.equals("action")){
                        JSONObject object = js.getJSONObject(getKey);
                        String getTank = object.getString("tank_no");
                        String[] getTankNo = getTank.split(",");

                        for (int f = 0; f < getTankNo.length; f++){
                            if (Integer.parseInt(getTankNo[f]) == Integer.parseInt(tankNumber)){
                                // A usable capacity is divided by 60, so "400" gives about 6.667.
                                // A matched tank with no capacity, or with the text "null", gives
                                // the fixed 6.67.
                                if (object.has("inj_capacity")){
                                    String getCapacity =object.getString("inj_capacity");
                                    if (!getCapacity.equals("null")){
                                        entry = Double.parseDouble(getCapacity) / 60;
                                        return entry;
                                    }
                                }
                                entry = 6.67;
                                return entry;
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON error gives 6.67. The method returns this value unless an earlier match
                // has already returned.
                entry = 6.67;
            }
        }
        return entry;
    }

}
