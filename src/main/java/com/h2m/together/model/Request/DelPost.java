/*
 * Request to delete a post by post_id, with two separate user id fields plus the key fields.
 */
package com.h2m.together.model.Request;

public class DelPost {
    
    public long user_id;

    public long a_user_id;

    public String random_key;

    public String session_key;

    public int post_id;
}
