/*
 * Receives Firebase Cloud Messaging callbacks and stores each new registration token in
 * preferences. Every incoming message becomes one system notification that opens MainActivity,
 * whether it is data-only or carries a notification payload. Both kinds pass through
 * sendNotification, which puts an "AlarmPostID" extra on the intent (-1 when no post is named). On
 * Android O and later the notification goes to the channel whose id is the app_label string, which
 * MApp creates at startup; older versions set the default notification sound on the notification
 * itself.
 */
package com.h2m.together;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.h2m.together.manager.Definition;
import com.h2m.together.view.activity.MainActivity;

public class FCMIntentService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Log.e("FCMIntentService", "FCM:" + token);
        // MApp.getMAppContext throws IllegalStateException if no application instance is set, so
        // these writes depend on MApp.onCreate having run first.
        MApp.getMAppContext().getDataManager().setPrefBoolean("fcm_registration", true);
        MApp.getMAppContext().getDataManager().setPrefString("fcm_value", token);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // With no notification payload the message is data-only, so title and body come from the
        // "title" and "body" keys of the data map; the body may be null and is passed on as is.
        if (remoteMessage.getNotification() == null) {
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("body");

            if (title == null) {
                title = getString(R.string.app_name);
            }
            sendNotification(title, message, true);
        }
        else {
            // A missing title falls back to the app name in both branches, so sendNotification can
            // call startsWith on it without a null check.
            String title = remoteMessage.getNotification().getTitle();
            String message = remoteMessage.getNotification().getBody();

            if (title == null) {
                title = getString(R.string.app_name);
            }
            sendNotification(title, message, false);
        }
    }

    private void sendNotification(String title, String messageBody, boolean isDataMessage) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class );
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A title of the form "#<postId>_<text>" links the notification to a post
        if(title.startsWith("#")){
            // For example "#42_New reply" splits into "#42" and "New reply", the parsed id 42
            // becomes the extra, and the title becomes "New reply". A title of "#42" with no
            // underscore parses to 42 but keeps "#42" as its text, since "#42_" is not found.
            String[] str = title.split("_");
            String postID = str[0];
            try {
                intent.putExtra("AlarmPostID", Integer.parseInt(postID.replace("#","").replace("_","")));
                title = title.replace(postID+"_","");
            } catch (NumberFormatException e) {
                // A title such as "#love_you" names no post, so it is shown whole.
                intent.putExtra("AlarmPostID", -1);
            }
        }
        else{
            intent.putExtra("AlarmPostID", -1);
        }
        // The fixed id, also used in notify, means a newer message replaces the one on
        // screen instead of stacking; FLAG_UPDATE_CURRENT gives it the newer message's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), Definition.NOTIFICATION_ID,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // The large icon is decoded from resources again for each notification.
        Bitmap largIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager mManager = ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE));
        // On O and later the channel id passed here must equal the one MApp registers, or Android
        // does not show the notification; sound then comes from the channel, which is why only the
        // older branch calls setSound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The vibration pattern {0, 0} means no delay and zero milliseconds of vibration.
            Notification mNotification = new Notification.Builder(this, getString(R.string.app_label))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(largIcon)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setVibrate(new long[] {0, 0})
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .build();
            mManager.notify(Definition.NOTIFICATION_ID, mNotification);
        }
        else{
            Notification mNotification = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(largIcon)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setVibrate(new long[] {0, 0})
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(contentIntent)
                    .build();

            mManager.notify(Definition.NOTIFICATION_ID, mNotification);
        }
    }
}
