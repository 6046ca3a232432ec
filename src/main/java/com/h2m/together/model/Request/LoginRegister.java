/*
 * Registration request that pairs the user's profile choices (nickname, picture URL, language,
 * integer gender) with device, OS, app version, network vendor and internal IP details, sent with
 * the user's id and key fields.
 */
package com.h2m.together.model.Request;

public class LoginRegister {

    public long user_id;

    public String random_key;

    public String session_key;

    public String nickname;

    public String profile_url;

    public String language;

    public int gender;

    public String device_info;

    public String os_version;

    public String app_version;

    public String network_vendor;

    public String ip_internal;
}
