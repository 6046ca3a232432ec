/*
 * Gson model of the app-info reply. Param carries the latest version string, an update message and
 * URL, and a notice with its title, message and integer enable flag.
 */
package com.h2m.together.model.Response;

import com.google.gson.annotations.SerializedName;

public class RAppInfo {
    @SerializedName("Result")
    Result result;

    /**
     * Left null when the reply omits Param, so check it before reading any version or notice
     * field.
     */
    @SerializedName("Param")
    Param param=null;

    public Result getResult() {
        return result;
    }

    public Param getParam() {
        return param;
    }

    public class Param{
        /**
         * Kept as a string, so any comparison with the client's version has to work on strings or
         * parse them first.
         */
        String latest_version;
        String update_msg;
        String update_url;
        String notice_title;
        String notice_msg;
        /**
         * An integer, not a boolean; Gson leaves it at 0 when the key is missing.
         */
        int notice_enable;

        public String getLatest_version() {
            return latest_version;
        }

        public String getUpdate_msg() {
            return update_msg;
        }

        public String getUpdate_url() {
            return update_url;
        }

        public String getNotice_title() {
            return notice_title;
        }

        public String getNotice_msg() {
            return notice_msg;
        }

        public int getNotice_enable() {
            return notice_enable;
        }
    }
}
