/*
 * Holds one comment's fields as public values; post_data can carry a whole PostData, so a comment
 * can travel with its post.
 */
package com.h2m.together.model.Common;

public class CommentData {
    public int comment_id;

    public int post_id;

    public int user_id;

    public int star;

    public int report;

    public String date;

    public String comment;

    public String nickname;

    public PostData post_data;
}
