/*
 * Request to delete a comment, naming both post_id and comment_id and carrying two separate user
 * id fields.
 */
package com.h2m.together.model.Request;

public class DelComment {

    public long user_id;

    public long a_user_id;

    public String random_key;

    public String session_key;

    public int post_id;

    public int comment_id;
}
