package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Auth, which cannot work here. Signing in with the stand-in Google
 * credential ({@code standin:<email>}) makes that e-mail's user current; it is kept in the app's
 * preferences, as Firebase keeps its user across starts.
 */
public class FirebaseAuth {
    private static final String PREFS = "standin_firebase_auth";
    private static final String KEY_EMAIL = "email";
    private static final String TOKEN_PREFIX = "standin:";
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        String email = prefs().getString(KEY_EMAIL, null);
        return email != null ? new FirebaseUser(email) : null;
    }

    /** A completed task; it fails when the credential is not a stand-in sign-in's token. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.idToken;
        if (token == null || !token.startsWith(TOKEN_PREFIX) || token.length() == TOKEN_PREFIX.length()) {
            return Tasks.forException(new IllegalArgumentException("Not a stand-in sign-in token"));
        }
        prefs().edit().putString(KEY_EMAIL, token.substring(TOKEN_PREFIX.length())).apply();
        return Tasks.forResult(new AuthResult());
    }

    /**
     * getInstance() takes no context, so the running application is asked for (the real library
     * gets it when the app starts).
     */
    private static SharedPreferences prefs() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
