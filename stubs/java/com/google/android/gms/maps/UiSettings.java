/*
 * Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps): the settings of
 * controls that the stand-in map does not draw, taken and not used.
 */
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
