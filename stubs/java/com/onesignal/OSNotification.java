/*
 * Stand-in for com.onesignal.OSNotification (OneSignal 4.x push SDK): a push's additional data
 * (its title and body are shown by the push service, not read by the app).
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {

    private final JSONObject additionalData;

    public OSNotification(String title, String body, JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
