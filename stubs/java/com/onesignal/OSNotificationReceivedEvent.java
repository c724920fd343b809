package com.onesignal;

/** Stand-in for OneSignal 4.x's OSNotificationReceivedEvent: the notification received. */
public class OSNotificationReceivedEvent {
    private final OSNotification notification;

    public OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
