package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for a Firebase user, named by the e-mail address typed on the stand-in sign-in
 * screen. The uid is made from the e-mail, so the same address always gives the same user and
 * two addresses give two users. It has no profile photo.
 */
public class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getUid() {
        return UUID.nameUUIDFromBytes(("firebase:" + email.toLowerCase()).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    /** A completed task whose token is {@code standin:<email>}. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("standin:" + email));
    }
}
