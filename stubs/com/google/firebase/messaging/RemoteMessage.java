// Stand-in for Firebase Cloud Messaging: a received message; from is "/topics/<topic>" for a
// topic message, and a notification is present when body is not null.
package com.google.firebase.messaging;

public class RemoteMessage {
    private final String from;
    private final String to;
    private final Notification notification;

    public RemoteMessage(String from, String to, String body) {
        this.from = from;
        this.to = to;
        this.notification = body == null ? null : new Notification(body);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    public String toString() {
        return "RemoteMessage{from=" + from + ", to=" + to + ", body=" + (notification == null ? null : notification.getBody()) + "}";
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
