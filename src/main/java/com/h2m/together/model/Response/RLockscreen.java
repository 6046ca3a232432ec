/*
 * Gson model of the lockscreen reply, mapping "Result" and "Param". Param carries an image URL, a
 * message, and banner and ad display values.
 */
package com.h2m.together.model.Response;

import com.google.gson.annotations.SerializedName;

public class RLockscreen {
    @SerializedName("Result")
    Result result;

    /**
     * Null when the reply has no Param, so check it before reading display values.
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
        String image_url;
        String message;
        /**
         * The display flags and the ad count are plain ints and stay 0 when their keys are
         * missing.
         */
        int banner_view_flag;
        int ad_view_flag;
        int ad_view_num;

        public String getImage_url() {
            return image_url;
        }

        public String getMessage() {
            return message;
        }

        public int getBanner_view_flag() {
            return banner_view_flag;
        }

        public int getAd_view_flag() {
            return ad_view_flag;
        }

        public int getAd_view_num() {
            return ad_view_num;
        }
    }
}
