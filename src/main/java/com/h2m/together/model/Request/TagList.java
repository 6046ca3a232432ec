/*
 * Tag list request that holds only a user id and an offset, with no key fields.
 */
package com.h2m.together.model.Request;

public class TagList {
    public long user_id;

    public int tag_offset;
}
