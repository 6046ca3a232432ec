package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Firebase push message: either a data message (a map of strings) or a
 * notification message (a title and a body). {@link FirebaseMessagingService#newMessageIntent}
 * carries it to the app's service.
 */
public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /** A data message. */
    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    /** A notification message. */
    public RemoteMessage(String title, String body) {
        this(new HashMap<String, String>(), new Notification(title, body));
    }

    RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null for a data message. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
