/*
 * Stand-in for com.onesignal.OSNotificationReceivedEvent (OneSignal 4.x push SDK): handed to the
 * foreground handler, which calls complete with the notification to show, or with null to show
 * nothing.
 */
package com.onesignal;

public class OSNotificationReceivedEvent {

    private final OSNotification notification;
    OSNotification shownNotification;

    OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    public void complete(OSNotification notification) {
        shownNotification = notification;
    }
}
