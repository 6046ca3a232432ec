/*
 * Gson model of the single-post reply, mapping "Result" and "Param". Param repeats PostData's
 * fields at the top level of Param, without nesting a PostData, and offers a getter for each one.
 */
package com.h2m.together.model.Response;

import com.google.gson.annotations.SerializedName;

public class RGetPost {
    @SerializedName("Result")
    Result result;

    /**
     * Null when the reply omits Param, so check it before reading any post field.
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
         * Same names and types as PostData but declared separately, so a change made to one class
         * does not carry over to the other.
         */
        public int post_id;
        public int score;
        /**
         * A long, as in PostData and the request models' user_id.
         */
        public long user_id;
        public String nickname;
        public String profile_url;
        public String title;
        public String text;
        public String options;
        public String image_url;
        public int image_num;
        public String date;
        public String tag;
        public int star;
        public int comment;
        public int view_count;

        /**
         * The fields are public too, so a getter and a direct field read return the same value.
         */
        public int getPost_id() {
            return post_id;
        }

        public int getScore() {
            return score;
        }

        public long getUser_id() {
            return user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getProfile_url() {
            return profile_url;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getOptions() {
            return options;
        }

        public String getImage_url() {
            return image_url;
        }

        public int getImage_num() {
            return image_num;
        }

        public String getDate() {
            return date;
        }

        public String getTag() {
            return tag;
        }

        public int getStar() {
            return star;
        }

        public int getComment() {
            return comment;
        }

        public int getView_count() {
            return view_count;
        }
    }
}
