/*
 * Holds one media item's fields as public values, linked to a post by post_id and placed by an
 * integer order.
 */
package com.h2m.together.model.Common;

public class MediaData {
    public int media_id;

    public int order;

    public int post_id;

    public int type;

    public String contents;

    public String options;
}
