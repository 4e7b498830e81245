/*
 * Builds a OneSignal received event from a title, a body and additional data, then exposes
 * whatever the extension passes to complete through the public field completed, which stays null
 * until complete is called.
 */
package com.onesignal;

import org.json.JSONObject;

/**
 * Test helper: a OneSignal 4 received-notification event as OneSignal hands it to the app's
 * NotificationServiceExtension. Its constructors are package-private, hence this package. It
 * keeps the notification the extension completes with instead of passing it on for display.
 */
public class ReceivedEvent extends OSNotificationReceivedEvent {
    public OSNotification completed;

    /** A push titled title with body, carrying additionalData as OneSignal's "a" field. */
    public ReceivedEvent(String title, String body, JSONObject additionalData) throws Exception {
        // custom is passed as a JSON string holding i and a, the form OneSignal's payload uses,
        // not as a nested object.
        super(null, new OSNotification(new JSONObject().put("title", title).put("alert", body)
                .put("custom", new JSONObject().put("i", "os-1").put("a", additionalData).toString())));
    }

    @Override
    public synchronized void complete(OSNotification notification) {
        completed = notification;
    }
}
