// Stand-in for a Firebase Cloud Messaging message, read from the extras of the delivering intent:
// "gcm.notification.title"/"gcm.notification.body" form the notification, other keys not starting
// with "google." or "gcm." (and not "from", "collapse_key", "message_type") are the data.
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    public static final class Notification {
        private final String body;

        private Notification(String body) { this.body = body; }

        public String getBody() { return body; }
    }

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
                data.put(key, (String) value);
            }
        }
        boolean hasNotification = bundle.containsKey("gcm.notification.body") || bundle.containsKey("gcm.notification.title");
        // Keeps only the body: the title key only marks that a notification exists, and there is
        // no getTitle, unlike Firebase.
        notification = hasNotification ? new Notification(bundle.getString("gcm.notification.body")) : null;
    }

    public Map<String, String> getData() { return Collections.unmodifiableMap(data); }

    public Notification getNotification() { return notification; }
}
