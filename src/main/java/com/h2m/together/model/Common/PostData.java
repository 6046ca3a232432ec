/*
 * Holds one post as public fields: its ids, author nickname and picture URL, title, text, image
 * details, date and tag, plus star, comment and view counts. It is the element type of RPostList's
 * list and is nested in CommentData.
 */
package com.h2m.together.model.Common;

public class PostData {
    public int post_id;

    public int score;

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
}
