/*
 * Request that sends an fcm string alongside the user's id and key fields.
 */
package com.h2m.together.model.Request;

public class FCMRegister {

    public long user_id;

    public String random_key;

    public String session_key;

    public String fcm;
}
