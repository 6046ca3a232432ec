/*
 * Request body for adding a comment's text to a post, sent with the user's id and key fields.
 */
package com.h2m.together.model.Request;

public class AddComment {
    public int post_id;

    public long user_id;

    public String random_key;

    public String session_key;

    public String comment;

}
