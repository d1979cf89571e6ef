/*
 * Shows one fixed location, passed in as latitude and longitude extras, as a marker on a map. It
 * reuses the picker layout but hides the centre image and the save and back bar, then requests the
 * map. onMapReady styles the map, moves the camera to zoom 15 on the point and adds the marker.
 * The device location layer is shown only if location permission is already held, since no
 * permission is requested here.
 */
package com.valnovex.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valnovex.R;
import com.valnovex.common.Dialog;
import com.valnovex.common.MyActivity;
import com.valnovex.common.Toolbar;
import com.valnovex.util.maps.GPSTracker;

public class MapActivityOrderDetails extends MyActivity
        implements OnMapReadyCallback {

    private final String logTag = MapActivityOrderDetails.class.getSimpleName();

    private SupportMapFragment mapFragment;
    private TextView saveButton, backButton;

    private GPSTracker gpsTracker;
    Dialog gpsDialog;

    private Double latitude;
    private Double longitude;

    private void initViews() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_map_mapView);
        gpsTracker = new GPSTracker(this);
        // The layout is shared with the point-picker screen, so its centre image and buttons are
        // hidden to leave a plain map with the marker.
        findViewById(R.id.img).setVisibility(View.GONE);
        saveButton = findViewById(R.id.activity_map_submit_save);
        saveButton.setVisibility(View.GONE);
        backButton = findViewById(R.id.activity_map_submit_back);
        backButton.setVisibility(View.GONE);
    }

    private void setupMap() {
        mapFragment.getMapAsync(this);

        findViewById(R.id.activity_map_submit_shadow).setVisibility(View.GONE);
        findViewById(R.id.activity_map_submit_layout).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Without extras the point is -0.0, -0.0, so the marker sits at latitude and longitude
        // zero.
        latitude = getIntent().getDoubleExtra("latitude", -0.0);
        longitude = getIntent().getDoubleExtra("longitude", -0.0);
        Toolbar toolbar = new Toolbar(this);
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(R.string.map));
        toolbar.setBackVisible(true);

        gpsDialog = new Dialog(this);
        gpsDialog.createBuilder();
        gpsDialog.setTitle(getResources().getString(R.string.map_gps_warning));

        initViews();
        setupMap();
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
        LatLng latLng = new LatLng(latitude, longitude);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        googleMap.addMarker(options);
        // setMyLocationEnabled needs location permission, so it is called only after this check;
        // the annotation silences the lint warning, which cannot see the check inside the tracker.
        if (gpsTracker.hasLocationPermission()) {
            googleMap.setMyLocationEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
