/*
 * Every value here comes from the constructor, whereas the SDK builds its notification from the
 * push payload.
 */
package com.onesignal;

import org.json.JSONObject;

/** Stand-in for OneSignal 4.x's OSNotification: title, body, id and extra data. */
public class OSNotification {
    private final String notificationId;
    private final String title;
    private final String body;
    private final JSONObject additionalData;

    public OSNotification(String notificationId, String title, String body, JSONObject additionalData) {
        this.notificationId = notificationId;
        this.title = title;
        this.body = body;
        this.additionalData = additionalData;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
