/*
 * Request body for a new post; all of its media travels as one media_data string, not as a list.
 */
package com.h2m.together.model.Request;

public class AddPost {

    public long user_id;

    public String random_key;

    public String session_key;

    public String title;

    public String post_tag;

    public String media_data;


}
