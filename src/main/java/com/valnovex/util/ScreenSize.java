package com.valnovex.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen width in dp and the display density, read by measure.
 */
public class ScreenSize {

    public int width;
    public float density;

    public void measure(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        density = metrics.density;
        // Truncated: 1080 px at density 2.75 gives 392 dp.
        width = (int) (metrics.widthPixels / density);
    }
}
