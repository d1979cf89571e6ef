/*
 * Stand-in for com.google.android.gms.maps.model.MapStyleOptions (play-services-maps): a map style
 * from a raw resource, which the stand-in map does not draw.
 */
package com.google.android.gms.maps.model;

import android.content.Context;

public final class MapStyleOptions {

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        // The resource is never read, so a missing one does not throw as it does in the real
        // method.
        return new MapStyleOptions();
    }
}
