/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps): a new target, with
 * a new zoom or the current one.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition current) {
        return new CameraPosition.Builder().target(target).zoom(zoom == null ? current.zoom : zoom).build();
    }
}
