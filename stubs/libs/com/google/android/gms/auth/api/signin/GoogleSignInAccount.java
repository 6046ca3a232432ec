package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for a signed-in Google account: an e-mail address typed on
 * {@link StandInSignInActivity}. Its ID token is {@code standin:<email>}, which the Firebase Auth
 * stand-in and the backend stand-in read the e-mail from.
 */
public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    /** A stable id made from the e-mail address. */
    public String getId() {
        return UUID.nameUUIDFromBytes(("google:" + email.toLowerCase()).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public String getIdToken() {
        return "standin:" + email;
    }
}
