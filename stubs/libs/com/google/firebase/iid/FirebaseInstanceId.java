package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id, which cannot work here. The first getToken() makes a
 * random token, keeps it in the app's preferences and tells the app's messaging service of it
 * (onNewToken), as a new token is announced; later calls return the same token.
 */
public class FirebaseInstanceId {
    private static final String PREFS = "standin_firebase_iid";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        Context app = application();
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = "standin-" + UUID.randomUUID();
            prefs.edit().putString(KEY_TOKEN, token).apply();
            app.startService(FirebaseMessagingService.newTokenIntent(app, token));
        }
        return token;
    }

    /**
     * getInstance() takes no context, so the running application is asked for (the real library
     * gets it when the app starts).
     */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
