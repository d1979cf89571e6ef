/*
 * Stand-in for the OneSignal 4.x push SDK (com.onesignal:OneSignal): no push service is reached.
 * initWithContext gives the device a new random user id, and a run or a test delivers a push with
 * notificationReceived (the app in the foreground) or notificationOpened (the user taps it).
 */
package com.onesignal;

import android.content.Context;

import java.util.UUID;

public class OneSignal {

    public enum LOG_LEVEL {
        NONE, VERBOSE
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public interface OSNotificationWillShowInForegroundHandler {
        void notificationWillShowInForeground(OSNotificationReceivedEvent notificationReceivedEvent);
    }

    private static OSDeviceState deviceState;
    private static OSNotificationOpenedHandler notificationOpenedHandler;
    private static OSNotificationWillShowInForegroundHandler notificationWillShowInForegroundHandler;

    /** The stand-in writes no log of its own. */
    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
    }

    public static void initWithContext(Context context) {
        if (deviceState == null) deviceState = new OSDeviceState(UUID.randomUUID().toString());
    }

    /** There is no OneSignal server to register the app id with. */
    public static void setAppId(String newAppId) {
    }

    /** Null before initWithContext. */
    public static OSDeviceState getDeviceState() {
        return deviceState;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        notificationOpenedHandler = handler;
    }

    public static void setNotificationWillShowInForegroundHandler(OSNotificationWillShowInForegroundHandler handler) {
        notificationWillShowInForegroundHandler = handler;
    }

    /**
     * A push arriving while the app is in the foreground. Returns whether it is shown: with a
     * foreground handler set, only when the handler calls event.complete with a notification.
     */
    public static boolean notificationReceived(OSNotification notification) {
        if (notificationWillShowInForegroundHandler == null) return true;
        OSNotificationReceivedEvent event = new OSNotificationReceivedEvent(notification);
        notificationWillShowInForegroundHandler.notificationWillShowInForeground(event);
        // A handler that never calls complete shows nothing in this stub, while the real SDK shows
        // the push after a timeout.
        return event.shownNotification != null;
    }

    /** The user opens a push. */
    public static void notificationOpened(OSNotification notification) {
        if (notificationOpenedHandler != null) {
            notificationOpenedHandler.notificationOpened(new OSNotificationOpenedResult(notification));
        }
    }
}
