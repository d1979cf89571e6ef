/*
 * Stand-in for com.onesignal.OSDeviceState (OneSignal 4.x push SDK).
 */
package com.onesignal;

public class OSDeviceState {

    private final String userId;

    OSDeviceState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
