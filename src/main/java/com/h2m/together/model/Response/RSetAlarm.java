/*
 * Gson model of the alarm-setting reply, mapping "Result" and "Param"; Param returns a completion
 * flag with an alarm type and enable value.
 */
package com.h2m.together.model.Response;

import com.google.gson.annotations.SerializedName;

public class RSetAlarm {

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
         * Returned together with complete_flag, in the same integer form SetAlarm sends.
         */
        int alarm_type;
        int alarm_enable;

        public int getComplete_flag() {
            return complete_flag;
        }

        public int getAlarm_type() {
            return alarm_type;
        }

        public int getAlarm_enable() {
            return alarm_enable;
        }
    }
}
