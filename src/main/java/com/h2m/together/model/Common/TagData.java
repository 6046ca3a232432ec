package com.h2m.together.model.Common;

/**
 * Pairs a tag string with an integer score; RTagList returns a list of these.
 */
public class TagData {
    public String tag;

    public int score;
}
