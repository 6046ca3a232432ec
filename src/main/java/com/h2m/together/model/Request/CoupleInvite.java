/*
 * Request carrying a couple code and a couple nickname alongside the user's id and key fields.
 */
package com.h2m.together.model.Request;

public class CoupleInvite {
    public long user_id;

    public String random_key;

    public String session_key;

    public String couple_code;

    public String couple_nickname;
}
