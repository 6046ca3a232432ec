/*
 * Request that holds only the user's id and key fields; RGetAlarm models the reply.
 */
package com.h2m.together.model.Request;

public class GetAlarm {

    public long user_id;

    public String random_key;

    public String session_key;

}
