/*
 * Gson model of the nickname-change reply, mapping "Result" and "Param"; Param returns a
 * completion flag and the changed nickname.
 */
package com.h2m.together.model.Response;

import com.google.gson.annotations.SerializedName;

public class RChangeNickname {
    @SerializedName("Result")
    Result result;

    @SerializedName("Param")
    Param param=null;

    public Result getResult() {
        return result;
    }

    public Param getParam() {
        return param;
    }

    public class Param{
        int complete_flag;
        /**
         * The nickname as read from the reply, not copied from the request.
         */
        String changed_nickname;

        public int getComplete_flag() {
            return complete_flag;
        }

        public String getChanged_nickname() {
            return changed_nickname;
        }
    }
}
