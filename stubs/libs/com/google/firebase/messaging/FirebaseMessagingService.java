package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's push service, which cannot work here. The app's subclass is a real
 * Service (declared with the {@link #ACTION_MESSAGING_EVENT} filter); a push or a new token
 * reaches it as an Intent made by {@link #newMessageIntent} or {@link #newTokenIntent}, and
 * onStartCommand hands it to {@link #onMessageReceived} or {@link #onNewToken}.
 */
public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String EXTRA_TOKEN = "standin_token";
    private static final String EXTRA_DATA = "standin_data";
    private static final String EXTRA_NOTIFICATION = "standin_notification";
    private static final String EXTRA_TITLE = "standin_title";
    private static final String EXTRA_BODY = "standin_body";

    /** An intent that delivers the message to this app's messaging service. */
    public static Intent newMessageIntent(Context context, RemoteMessage message) {
        Bundle data = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_DATA, data);
        if (message.getNotification() != null) {
            intent.putExtra(EXTRA_NOTIFICATION, true);
            intent.putExtra(EXTRA_TITLE, message.getNotification().getTitle());
            intent.putExtra(EXTRA_BODY, message.getNotification().getBody());
        }
        return intent;
    }

    /** An intent that tells this app's messaging service of a new token. */
    public static Intent newTokenIntent(Context context, String token) {
        return new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName()).putExtra(EXTRA_TOKEN, token);
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            if (intent.hasExtra(EXTRA_TOKEN)) {
                onNewToken(intent.getStringExtra(EXTRA_TOKEN));
            } else {
                Map<String, String> data = new HashMap<>();
                Bundle extras = intent.getBundleExtra(EXTRA_DATA);
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        data.put(key, extras.getString(key));
                    }
                }
                RemoteMessage.Notification notification = null;
                if (intent.getBooleanExtra(EXTRA_NOTIFICATION, false)) {
                    notification = new RemoteMessage.Notification(intent.getStringExtra(EXTRA_TITLE),
                            intent.getStringExtra(EXTRA_BODY));
                }
                onMessageReceived(new RemoteMessage(data, notification));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
