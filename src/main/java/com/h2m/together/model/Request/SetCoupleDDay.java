/*
 * Request that sends the couple's D-day as a plain string, not as a date type.
 */
package com.h2m.together.model.Request;

public class SetCoupleDDay {
    public long user_id;

    public String random_key;

    public String session_key;

    public String couple_dday;
}
