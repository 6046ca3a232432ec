/*
 * Gson model of the profile-change reply, mapping "Result" and "Param"; Param returns a completion
 * flag and the changed value.
 */
package com.h2m.together.model.Response;

import com.google.gson.annotations.SerializedName;

public class RChangeProfile {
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
         * Holds the new profile value from the reply under the generic name changed_value.
         */
        String changed_value;

        public int getComplete_flag() {
            return complete_flag;
        }

        public String getChanged_value() {
            return changed_value;
        }
    }
}
