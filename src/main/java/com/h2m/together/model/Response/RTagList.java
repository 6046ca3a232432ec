/*
 * Gson model of the tag-list reply; Param wraps a list of TagData read from the tag_list key.
 */
package com.h2m.together.model.Response;

import com.google.gson.annotations.SerializedName;
import com.h2m.together.model.Common.TagData;

import java.util.List;

public class RTagList {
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
        List<TagData> tag_list = null;

        public List<TagData> getTag_list() {
            return tag_list;
        }
    }
}
