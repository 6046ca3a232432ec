/*
 * Gson model of the post-list reply, mapping "Result" and "Param". Param carries a post count, a
 * list of PostData, and banner and ad display values.
 */
package com.h2m.together.model.Response;

import com.google.gson.annotations.SerializedName;
import com.h2m.together.model.Common.PostData;

import java.util.List;

public class RPostList {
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
         * Sent separately from the list; nothing here ties it to post_list's size.
         */
        int post_num;
        /**
         * Null, not empty, when the key is absent, so check it before iterating.
         */
        List<PostData> post_list = null;

        /**
         * Plain ints that stay 0 when their keys are missing.
         */
        int banner_view_flag;
        int ad_view_flag;
        int ad_view_num;

        public int getPost_num() {
            return post_num;
        }

        public List<PostData> getPost_list() {
            return post_list;
        }

        public int getBanner_view_flag() {
            return banner_view_flag;
        }

        public int getAd_view_flag() {
            return ad_view_flag;
        }

        public int getAd_view_num() {
            return ad_view_num;
        }
    }
}
