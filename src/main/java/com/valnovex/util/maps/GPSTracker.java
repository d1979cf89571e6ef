/*
 * Wraps LocationManager for the map screens. A screen sets its listener, checks or requests the
 * permission, and calls createLocationRequest to choose a provider. onStart then registers for
 * fixes, and onPause or onStop unregisters. Each fix arrives in onLocationChanged and is passed to
 * the screen's listener.
 */
package com.valnovex.util.maps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Device location through Android's LocationManager. The permission request uses request code 0,
 * which the map screens handle in onRequestPermissionsResult. Fixes go to the listener set with
 * setLocationListener.
 */
public class GPSTracker implements LocationListener {

    /**
     * With 10 m, a new fix comes at most every 5 seconds and only after the device has moved.
     */
    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 10;

    public interface UpdateLocationListener {
        void onLocationChanged(Location location);
    }

    private Activity activity;
    private LocationManager locationManager;
    private UpdateLocationListener locationListener;
    /**
     * Null until createLocationRequest finds an enabled provider.
     */
    private String provider;

    public GPSTracker(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(UpdateLocationListener locationListener) {
        this.locationListener = locationListener;
    }

    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestLocationPermission() {
        // Fine and coarse are both requested, but hasLocationPermission counts only fine as
        // granted.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
    }

    /**
     * True if either the GPS or the network provider is switched on.
     */
    public boolean isLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Picks the most accurate provider that is switched on.
     */
    public void createLocationRequest() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // With enabledOnly set to true, the result is null when no provider is on;
        // startLocationUpdates then does nothing.
        provider = locationManager.getBestProvider(criteria, true);
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        // Without createLocationRequest first, or without permission, this silently registers
        // nothing.
        if (provider == null || !hasLocationPermission())
            return;
        // Registers this object, so fixes come to onLocationChanged on the calling thread's
        // looper.
        locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
    }

    /**
     * Both onPause and onStop call this; removing an unregistered listener again does nothing.
     */
    private void stopLocationUpdates() {
        locationManager.removeUpdates(this);
    }

    public void onStart() {
        startLocationUpdates();
    }

    public void onPause() {
        stopLocationUpdates();
    }

    public void onStop() {
        stopLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive before a listener is set are dropped.
        if (locationListener != null)
            locationListener.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
