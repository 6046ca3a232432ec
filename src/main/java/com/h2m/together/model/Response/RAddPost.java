/*
 * Gson model of the add-post reply, mapping "Result" to result and "Param" to param; Param returns
 * a completion flag and a post id.
 */
package com.h2m.together.model.Response;

import com.google.gson.annotations.SerializedName;

public class RAddPost {
    @SerializedName("Result")
    Result result;

    /**
     * Null when the reply leaves out Param, so check it before calling getPost_id.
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
        int complete_flag;
        int post_id;

        public int getComplete_flag() {
            return complete_flag;
        }

        public int getPost_id() {
            return post_id;
        }
    }
}
