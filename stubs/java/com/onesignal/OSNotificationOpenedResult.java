/*
 * Stand-in for com.onesignal.OSNotificationOpenedResult (OneSignal 4.x push SDK).
 */
package com.onesignal;

public class OSNotificationOpenedResult {

    private final OSNotification notification;

    OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
