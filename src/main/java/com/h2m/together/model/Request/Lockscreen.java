/*
 * Request for lockscreen content, picked by couple_id and post_tag, with an integer get_flag.
 */
package com.h2m.together.model.Request;

public class Lockscreen {

    public long user_id;

    public String random_key;

    public String session_key;

    public int couple_id;

    public String post_tag;

    public int get_flag;

}
