/*
 * Request for a single post by post_id, sent with the user's id and key fields.
 */
package com.h2m.together.model.Request;

public class GetPost {
    public long user_id;

    public String random_key;

    public String session_key;

    public int post_id;
}
