/*
 * Gson model of the image-upload reply, mapping "Result" and "Param"; Param returns a completion
 * flag and the image URL.
 */
package com.h2m.together.model.Response;

import com.google.gson.annotations.SerializedName;

public class RImageUpload {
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

    public class Param {
        int complete_flag;
        /**
         * The uploaded image's URL string, null when the reply leaves it out.
         */
        String img_url;

        public String getImg_url() {
            return img_url;
        }

        public int getComplete_flag() {
            return complete_flag;
        }
    }
}
