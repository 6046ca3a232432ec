/*
 * Gson model of the alarm-settings reply, mapping "Result" and "Param"; Param holds two integer
 * alarm settings.
 */
package com.h2m.together.model.Response;

import com.google.gson.annotations.SerializedName;

public class RGetAlarm {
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
        /**
         * One integer per alarm kind; each stays 0 when its key is missing.
         */
        int system_alarm;
        int comment_alarm;

        public int getSystem_alarm() {
            return system_alarm;
        }

        public int getComment_alarm() {
            return comment_alarm;
        }
    }
}
