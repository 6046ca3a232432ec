package com.leocardz.link.preview.library;

import android.os.Handler;
import android.os.Looper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Stand-in for the link-preview library (not served under this name): fetches a page off the
 * main thread, reads its title, description and images with jsoup, and calls back on the main
 * thread. A newer preview or cancel() drops the answer of the one before.
 */
public class TextCrawler {
    private static final int TIMEOUT_MS = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread thread;
    /** Bumped by each preview and cancel; an answer is delivered only if it is still current. */
    private int generation;

    public void makePreview(final LinkPreviewCallback callback, final String url) {
        cancel();
        final int mine = generation;
        callback.onPre();

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final SourceContent content = new SourceContent();
                final boolean isNull = !read(url, content);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mine == generation) {
                            callback.onPos(content, isNull);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    public void cancel() {
        generation++;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /** Fills content from the page; false when it could not be read or holds nothing. */
    private static boolean read(String url, SourceContent content) {
        String target = url.trim();
        if (!target.matches("(?i)^https?://.*")) {
            target = "http://" + target;
        }
        Document document;
        try {
            document = Jsoup.connect(target).timeout(TIMEOUT_MS).get();
        } catch (Exception e) {
            return false;
        }

        content.title = meta(document, "og:title");
        if (content.title.isEmpty()) {
            content.title = document.title();
        }
        content.description = meta(document, "og:description");
        if (content.description.isEmpty()) {
            content.description = meta(document, "description");
        }
        for (Element element : document.select("meta[property=og:image], meta[name=og:image]")) {
            addImage(content, element.absUrl("content").isEmpty() ? element.attr("content") : element.absUrl("content"));
        }
        for (Element element : document.select("img[src]")) {
            addImage(content, element.absUrl("src").isEmpty() ? element.attr("src") : element.absUrl("src"));
        }
        return !(content.title.isEmpty() && content.description.isEmpty() && content.images.isEmpty());
    }

    private static String meta(Document document, String name) {
        return document.select("meta[property=" + name + "], meta[name=" + name + "]").attr("content").trim();
    }

    private static void addImage(SourceContent content, String url) {
        if (!url.isEmpty() && !content.images.contains(url)) {
            content.images.add(url);
        }
    }
}
