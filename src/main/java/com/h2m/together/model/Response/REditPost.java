/*
 * Gson model of the edit-post reply; Param holds only a completion flag and is null when the reply
 * omits it.
 */
package com.h2m.together.model.Response;

import com.google.gson.annotations.SerializedName;

public class REditPost {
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

        public int getComplete_flag() {
            return complete_flag;
        }
    }
}
