/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed registration token is saved, with a
 * suffix, to private preferences for later use. An incoming message that carries a notification
 * payload is posted as a system notification whose tap opens Dashboard.
 */
package syrorel.dconproject;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{

    SharedPreferences sharedPreferences;

    @Override
    public void onNewToken(String s)
    {
        // The token is stored under "token" in the "tokenFile" preferences with "%40android"
        // appended, while the log shows the raw token. apply writes asynchronously.
        sharedPreferences = getSharedPreferences("tokenFile",MODE_PRIVATE);


        String token = s;
        token = token + "%40android";

        sharedPreferences.edit().putString("token", token).apply();
        Log.d("token", "Refreshed token: -> " + s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        RemoteMessage.Notification notification;

        int size = remoteMessage.getData().size();
        notification = remoteMessage.getNotification();

        super.onMessageReceived(remoteMessage);
        Log.d("msg", "onMessageReceived: " + remoteMessage.getData().get("message"));
        // A message without a notification payload is only logged, and its data map posts nothing.
        if (notification == null) {
            return;
        }

        Intent intent = new Intent(this, Dashboard.class);
        // CLEAR_TOP closes activities stacked above an existing Dashboard instead of adding
        // another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be fired only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);


        // The "Default" channel id must match the channel created below on Android O and later.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "Default")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getBody())
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Default",
                    "Default channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel that already exists has no further effect, so doing this for each
            // message is fine.
            notificationManager.createNotificationChannel(channel);
        }


        // The fixed id 0 makes each new notification replace the previous one instead of adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
