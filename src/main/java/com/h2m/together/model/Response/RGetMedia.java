/*
 * Gson model of the media reply; Param wraps a list of MediaData read from the media_list key.
 */
package com.h2m.together.model.Response;

import com.google.gson.annotations.SerializedName;
import com.h2m.together.model.Common.MediaData;

import java.util.List;

public class RGetMedia {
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
         * Null, not empty, when the key is absent, so check it before iterating.
         */
        List<MediaData> media_list = null;

        public List<MediaData> getMedia_list() {
            return media_list;
        }
    }
}
