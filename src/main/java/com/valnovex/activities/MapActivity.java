/*
 * Lets the user pick a point by panning a map. When the camera comes to rest, the coordinate under
 * its centre becomes the chosen location. onCreate reads the starting coordinates and the flow
 * flag, then requests the map asynchronously. onMapReady asks for location permission if needed
 * and configures the map, while onResume checks that location services are on and starts GPS
 * updates through the tracker. The first location fix after the map is ready centres the camera,
 * either on the passed coordinates or on the device position. Save either forwards the picked
 * point to the address details screen or returns it as the activity result, depending on the flow
 * flag.
 */
package com.valnovex.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.valnovex.R;
import com.valnovex.common.Dialog;
import com.valnovex.common.MyActivity;
import com.valnovex.common.Toolbar;
import com.valnovex.interfaces.DialogOnClickListener;
import com.valnovex.util.maps.GPSTracker;

public class MapActivity extends MyActivity
        implements OnMapReadyCallback, LocationListener, GPSTracker.UpdateLocationListener, View.OnClickListener {

    private final String logTag = MapActivity.class.getSimpleName();

    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    private TextView saveButton, backButton;
    /**
     * Stays true until the first location update arrives while the map is ready, so later fixes
     * never pull the camera away from where the user has panned.
     */
    private boolean locationPending = true;

    private GPSTracker gpsTracker;
    /**
     * One dialog is shared by the services-off warning and the permission-denied warning; each
     * path sets its content and buttons just before showing it.
     */
    Dialog gpsDialog;

    /**
     * True forwards the picked point to AddressDetailsActivity, false returns it to the caller as
     * a result; read from the "type" extra, which defaults to true when absent.
     */
    private boolean useAddressFlow;
    /**
     * Start coordinates from the intent, overwritten with the camera centre each time the camera
     * stops moving; these are the values Save sends.
     */
    private Double latitude;
    private Double longitude;

    private void initViews() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_map_mapView);
        gpsTracker = new GPSTracker(this);
        saveButton = findViewById(R.id.activity_map_submit_save);
        backButton = findViewById(R.id.activity_map_submit_back);
    }

    private void setupMap() {
        // With permission the map shows the device location layer and the first fix will centre
        // it; without permission the camera is sent to a fixed fallback point at zoom 10.
        if (gpsTracker.hasLocationPermission()) {
            googleMap.setMyLocationEnabled(true);
        } else {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(15.3694, 44.1910)).zoom(10f)
                    .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);

        // Each time panning or zooming settles, the camera target becomes the chosen point and the
        // map is cleared of overlays.
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (googleMap.getCameraPosition().target != null) {
                    googleMap.clear();
                    String latitude = String.valueOf(googleMap.getCameraPosition().target.latitude);
                    String longitude = String.valueOf(googleMap.getCameraPosition().target.longitude);
                    MapActivity.this.latitude = googleMap.getCameraPosition().target.latitude;
                    MapActivity.this.longitude = googleMap.getCameraPosition().target.longitude;
                }
            }
        });
    }

    private void startMapLoading() {
        // The listener is registered before the map exists, so onLocationChanged ignores fixes
        // until onMapReady has set googleMap.
        gpsTracker.setLocationListener(this);
        mapFragment.getMapAsync(this);

        // The save bar is shown at once, so Save can be pressed before the camera has ever gone
        // idle; it then sends the coordinates that came with the intent.
        findViewById(R.id.activity_map_submit_shadow).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_map_submit_layout).setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Runs from onResume and again after permission is granted, so coming back from the system
     * location settings repeats the check and starts updates if services were turned on.
     */
    private void checkLocationSettings() {
        if (gpsTracker != null) {
            if (gpsTracker.isLocationEnabled()) {
                gpsTracker.createLocationRequest();
                gpsTracker.startLocationUpdates();
            } else {
                gpsDialog.setContent(getResources().getString(R.string.map_gps_warning_text));
                gpsDialog.setPositiveButton(new DialogOnClickListener.DialogOnPositiveClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                }, getResources().getString(R.string.map_gps_warning_settings));
                gpsDialog.setNegativeButton(new DialogOnClickListener.DialogOnNegativeClickListener() {
                    @Override
                    public void onNegativeClick() {
                        // Declining to open the location settings closes the map screen.
                        finish();
                    }
                }, getResources().getString(R.string.close));
                gpsDialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            if (useAddressFlow) {
                Intent intent = new Intent(this, AddressDetailsActivity.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                // A result is set only in the non-address flow; the caller receives RESULT_OK with
                // both coordinates as extras.
                setResult(RESULT_OK, intent);
            }
            finish();
        } else if (v == backButton) {
            if (useAddressFlow) {
                // In the address flow, Back opens the address details screen with no coordinates
                // attached.
                startActivity(new Intent(this, AddressDetailsActivity.class));
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Missing extras yield -0.0, which compares equal to 0 in onLocationChanged, so the device
        // position is used instead.
        useAddressFlow = getIntent().getBooleanExtra("type", true);
        latitude = getIntent().getDoubleExtra("latitude", -0.0);
        longitude = getIntent().getDoubleExtra("longitude", -0.0);
        Toolbar toolbar = new Toolbar(this);
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(R.string.map));
        toolbar.setBackVisible(true);

        // Built once with its title here; content and buttons are filled in by whichever warning
        // path shows it.
        gpsDialog = new Dialog(this);
        gpsDialog.createBuilder();
        gpsDialog.setTitle(getResources().getString(R.string.map_gps_warning));

        initViews();
        startMapLoading();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null && googleMap != null) {
            // Center the camera only on the first location update once the map is ready
            if (locationPending) {
                locationPending = false;
                double lat, lng;
                // Passed coordinates win only when both are nonzero; for example, latitude 24.7
                // with longitude 0 falls back to the device fix, and the -0.0 defaults also fall
                // back because -0.0 != 0 is false.
                if (latitude != 0 && longitude != 0) {
                    lat = latitude;
                    lng = longitude;
                } else {
                    lat = location.getLatitude();
                    lng = location.getLongitude();
                }
                LatLng latLngPosition = new LatLng(lat, lng);
                // Jumps straight to the point, then animates the zoom to level 15 around it.
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLngPosition));
                CameraPosition cameraPosition = new CameraPosition.Builder().target(latLngPosition).zoom(15f).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Runtime permission requests apply only from Android M; on older versions nothing is
        // requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!gpsTracker.hasLocationPermission()) {
                gpsTracker.requestLocationPermission();
            }
        }
        // setupMap runs even without permission, using the fallback camera; after a grant,
        // onRequestPermissionsResult calls it again to turn on the location layer.
        setupMap();
    }

    @Override
    public void onPause() {
        super.onPause();
        gpsTracker.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            // Only request code 0 is handled; any other code falls through without action.
            case 0:
                if (gpsTracker.hasLocationPermission()) {
                    setupMap();
                    checkLocationSettings();
                } else {
                    // On denial the dialog offers to ask again, while its negative button is given
                    // only the cancel text and no listener.
                    gpsDialog.setContent(getResources().getString(R.string.map_gps_permission_warning_text));
                    gpsDialog.setPositiveButton(new DialogOnClickListener.DialogOnPositiveClickListener() {
                        @Override
                        public void onPositiveClick() {
                            gpsTracker.requestLocationPermission();
                        }
                    }, getResources().getString(R.string.map_gps_permission_warning_grant));
                    gpsDialog.setNegativeText(getResources().getString(R.string.cancel));
                    gpsDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLocationSettings();
    }

    @Override
    public void onStart() {
        super.onStart();
        gpsTracker.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gpsTracker.onStop();
    }
}
