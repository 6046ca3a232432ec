/*
 * Gson model of the comment-list reply; Param wraps a list of CommentData read from the
 * comment_list key.
 */
package com.h2m.together.model.Response;

import com.google.gson.annotations.SerializedName;
import com.h2m.together.model.Common.CommentData;

import java.util.List;

public class RGetComment {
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
         * Null, not empty, when the reply has no comment_list key, so check it before iterating.
         */
        List<CommentData> comment_list = null;

        public List<CommentData> getComment_list() {
            return comment_list;
        }
    }
}
