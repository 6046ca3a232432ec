/*
 * Request for one post's comments, with an integer offset that sets where the returned list
 * starts.
 */
package com.h2m.together.model.Request;

public class GetComment {
    public long user_id;

    public String random_key;

    public String session_key;

    public int post_id;

    public int offset;
}
