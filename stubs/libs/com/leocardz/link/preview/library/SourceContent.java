package com.leocardz.link.preview.library;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the link-preview library's result: a page's title, description and image URLs
 * (empty when the page could not be read).
 */
public class SourceContent {
    String title = "";
    String description = "";
    final List<String> images = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImages() {
        return images;
    }
}
