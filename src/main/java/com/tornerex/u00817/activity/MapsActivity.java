package com.tornerex.u00817.activity;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tornerex.u00817.R;
import com.tornerex.u00817.utils.PreferUtil;

/**
 * 매장 위치 지도 (location extra 에 마커 하나)
 */
public class MapsActivity extends BaseActivity implements OnMapReadyCallback {

    private LatLng location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // location must be a LatLng extra, because it is used unchecked for the marker and the
        // camera.
        location = getIntent().getParcelableExtra("location");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The marker is placed in onMapReady, since the map object only arrives asynchronously.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.addMarker(new MarkerOptions().position(location).title(PreferUtil.getPreferences(this, "PREF_APP_NAME")));
        // Zoom 16 centres the camera on the marker at street level.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
    }
}
