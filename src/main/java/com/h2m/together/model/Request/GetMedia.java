/*
 * Request for one post's media that also sends the client's app version.
 */
package com.h2m.together.model.Request;

public class GetMedia {
    public long user_id;

    public String random_key;

    public String session_key;

    public int post_id;

    public String app_version;
}
