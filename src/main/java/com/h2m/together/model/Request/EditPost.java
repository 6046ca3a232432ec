/*
 * Request to edit an existing post, sending a new title, tag and media string together with a
 * separate deleted_media_data string.
 */
package com.h2m.together.model.Request;

public class EditPost {

    public long user_id;
    public String random_key;
    public String session_key;
    public int post_id;

    public String title;

    public String post_tag;

    public String media_data;

    public String deleted_media_data;

}
