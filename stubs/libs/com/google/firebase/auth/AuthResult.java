package com.google.firebase.auth;

/**
 * Stand-in for the result of a Firebase sign-in. The app reads nothing from it: the signed-in
 * user comes from {@link FirebaseAuth#getCurrentUser()}.
 */
public class AuthResult {

    AuthResult() {
    }
}
