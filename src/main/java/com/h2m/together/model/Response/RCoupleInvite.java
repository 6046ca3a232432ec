/*
 * Gson model of the couple-invite reply, mapping "Result" and "Param"; Param returns a completion
 * flag and a couple id.
 */
package com.h2m.together.model.Response;

import com.google.gson.annotations.SerializedName;

public class RCoupleInvite {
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
         * Stays 0 when the reply has no couple_id key.
         */
        int couple_id;

        public int getComplete_flag() {
            return complete_flag;
        }

        public int getCouple_id() {
            return couple_id;
        }
    }
}
