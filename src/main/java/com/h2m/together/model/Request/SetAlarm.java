/*
 * Request to set one alarm type's enable value, both sent as integers.
 */
package com.h2m.together.model.Request;

public class SetAlarm {
    public long user_id;

    public String random_key;

    public String session_key;

    public int alarm_type;

    public int alarm_enable;
}
