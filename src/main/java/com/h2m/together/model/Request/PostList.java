/*
 * Request for a post list, with filter fields (selected_tag, selected_user_id, search_like) and
 * position fields (score, load_flag, post_offset).
 */
package com.h2m.together.model.Request;

public class PostList {
    public long user_id;

    public String random_key;

    public String session_key;

    public int score;

    public int load_flag;

    public String selected_tag;

    public int selected_user_id;

    public int search_like;

    public int post_offset;
}
