/*
 * Login request made from device and account identifiers; unlike the later requests, it has no
 * user id or session key.
 */
package com.h2m.together.model.Request;

public class LoginCheck {
    public String unique_id;

    public String google_token;

    public String device_id;

    public String email;
}
