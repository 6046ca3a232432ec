/*
 * Request to set a star on an item named by value_id, with star_type as a second integer.
 */
package com.h2m.together.model.Request;

public class SetStar {
    public long user_id;

    public String random_key;

    public String session_key;

    public int value_id;

    public int star_type;
}
