/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (play-services-maps; the real map
 * needs the Google Play services app to draw). Its view is empty; its GoogleMap keeps camera,
 * markers, style, UI settings and listeners without drawing anything.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Calls back on the main looper, as the real map does once it is ready. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // There is no main-thread check here. The real method throws IllegalStateException when
        // called off the main thread.
        if (map == null) map = new GoogleMap();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
