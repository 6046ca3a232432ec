/*
 * Gson model of the registration reply, mapping "Result" and "Param"; Param returns a completion
 * flag, a thumbnail URL and a recommend code.
 */
package com.h2m.together.model.Response;

import com.google.gson.annotations.SerializedName;

public class RLoginRegister {
    @SerializedName("Result")
    Result result;

    /**
     * Null when the reply omits Param.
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
        /**
         * The two strings stay null when their keys are absent.
         */
        String thumbnail_url;
        String recommend_code;


        public int getComplete_flag() {
            return complete_flag;
        }

        public String getThumbnail_url() {
            return thumbnail_url;
        }

        public String getRecommend_code() {
            return recommend_code;
        }
    }
}
