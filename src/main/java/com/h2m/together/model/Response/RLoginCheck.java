/*
 * Gson model of the login-check reply, mapping "Result" and "Param". Param carries a register
 * flag, the user id, a recommend code, the couple D-day, an access key, gender, nickname,
 * thumbnail URL and couple id.
 */
package com.h2m.together.model.Response;

import com.google.gson.annotations.SerializedName;

public class RLoginCheck {
    @SerializedName("Result")
    Result result;

    /**
     * Null when the reply omits Param, so check it before reading any login value.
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
        /**
         * An integer flag that stays 0 when the reply lacks the key.
         */
        int register_flag;
        /**
         * A long, matching the user_id type in the request models.
         */
        long user_id;

        String recommend_code;
        /**
         * A string, in the same form as SetCoupleDDay and RCoupleInfo use.
         */
        String couple_dday;
        String access_key;


        int gender;
        String nickname;
        String thumbnail_url;
        /**
         * An int, as couple_id is in RCoupleInfo and RCoupleInvite.
         */
        int couple_id;


        public int getRegister_flag() {
            return register_flag;
        }

        public long getUser_id() {
            return user_id;
        }

        public String getCouple_dday() {
            return couple_dday;
        }

        public String getAccess_key() {
            return access_key;
        }

        public String getRecommend_code() {
            return recommend_code;
        }

        public String getNickname() {
            return nickname;
        }

        public String getThumbnail_url() {
            return thumbnail_url;
        }

        public int getCouple_id() {
            return couple_id;
        }

        public int getGender() {
            return gender;
        }
    }
}
