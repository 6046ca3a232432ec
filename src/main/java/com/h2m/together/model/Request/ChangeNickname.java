/*
 * Request to set a new nickname, sent with the user's id and key fields.
 */
package com.h2m.together.model.Request;

public class ChangeNickname {
    public long user_id;

    public String random_key;

    public String session_key;

    public String new_nickname;
}
