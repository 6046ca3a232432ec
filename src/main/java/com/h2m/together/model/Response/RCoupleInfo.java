/*
 * Gson model of the couple-info reply, mapping "Result" and "Param". Param holds a completion
 * flag, the couple id, name, profile URL and D-day.
 */
package com.h2m.together.model.Response;

import com.google.gson.annotations.SerializedName;

public class RCoupleInfo {

    @SerializedName("Result")
    Result result;

    /**
     * Null when the reply has no Param, so check it before reading couple details.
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
         * Filled only from matching JSON keys: when a key is absent, the ints stay 0 and the
         * strings stay null.
         */
        int couple_id;
        String couple_name;
        String couple_profile_url;
        /**
         * The D-day arrives as a string, the same form SetCoupleDDay sends.
         */
        String couple_dday;

        public int getComplete_flag() {
            return complete_flag;
        }

        public int getCouple_id() {
            return couple_id;
        }

        public String getCouple_name() {
            return couple_name;
        }

        public String getCouple_profile_url() {
            return couple_profile_url;
        }

        public String getCouple_dday() {
            return couple_dday;
        }
    }
}
