package com.google.firebase.auth;

/**
 * Stand-in for a Firebase credential: the ID token of the stand-in Google sign-in,
 * {@code standin:<email>}.
 */
public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
