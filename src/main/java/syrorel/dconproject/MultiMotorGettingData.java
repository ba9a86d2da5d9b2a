/*
 * Turns a last-sync timestamp into whole days, hours and minutes elapsed up to the server time
 * held in JavaBean. A second method renders those three numbers as a short "ago" label. The
 * dashboard passes the first result straight into the second.
 */
package syrorel.dconproject;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MultiMotorGettingData
{

    static int[] dateTimeDifference(String lastServerSync){

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String serverTime = JavaBean.getServerTime();
        int[] timeDiff = new int[3];

        try
        {
            // Both strings must match "yyyy-MM-dd HH:mm:ss". On a parse failure the array stays
            // {0, 0, 0}, which lastCummTV shows as "few secs ago".
            Date d1 = simpleDateFormat.parse(lastServerSync);
            Date d2 = simpleDateFormat.parse(serverTime);

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();
            Log.d("different : ", diff + "" );
            long diffMinutes = diff / (60 * 1000) % 60;
            // Example: a diff of 95,400,000 ms gives 1 day; 95,400,000 % 86,400,000 = 9,000,000 ms
            // gives 2 hours; 1,590 minutes % 60 gives 30 minutes.
            long diffHours = diff % (1000 * 60 * 60 * 24) / (60 * 60 * 1000);
            long diffInDays = diff / (1000 * 60 * 60 * 24);

            // Each part is made non-negative, so a sync time later than the server time yields the
            // same magnitudes.
            timeDiff[0] = (int) Math.abs(diffInDays);
            timeDiff[1] = (int) Math.abs(diffHours);
            timeDiff[2] = (int) Math.abs(diffMinutes);

        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        return timeDiff;
    }


    //last communication string
    static String lastCummTV(int day,int hour,int min){

        String commString = "few secs ago";

        // The largest non-zero unit wins: {0, 2, 30} gives "2 hours ago". Minutes always use
        // "mins", even for 1.
        if(day != 0 ){
            if(day == 1)
                commString = day + " day ago";
            else
                commString = day + " days ago";

        }

        else if(hour != 0){
            if(hour == 1)
                commString = hour + " hour ago";
            else
                commString = hour + " hours ago";

        }

        else if(min != 0){
            commString = min+" mins ago";

        }

        return commString;
    }

}
