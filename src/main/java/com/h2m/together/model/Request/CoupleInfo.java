/*
 * Request that holds only the user's id and key fields and no other parameters.
 */
package com.h2m.together.model.Request;

public class CoupleInfo {
    public long user_id;

    public String random_key;

    public String session_key;
}
