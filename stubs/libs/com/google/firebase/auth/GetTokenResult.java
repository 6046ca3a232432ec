package com.google.firebase.auth;

/**
 * Stand-in for a Firebase ID token result. The token is {@code standin:<email>}, from which the
 * backend stand-in tells the account.
 */
public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
