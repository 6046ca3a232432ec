package com.leocardz.link.preview.library;

/**
 * Stand-in for the link-preview library's callback: onPre before the page is fetched, onPos on
 * the main thread with what was found (isNull when nothing was).
 */
public interface LinkPreviewCallback {

    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
