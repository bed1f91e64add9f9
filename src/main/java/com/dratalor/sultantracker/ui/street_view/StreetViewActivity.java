/*
 * Shows a Street View panorama at the position of the device passed in the "DEVICE" intent extra.
 * onCreate reads the device and asks the layout's panorama fragment for its panorama
 * asynchronously. When the panorama is ready, onStreetViewPanoramaReady moves it to the device's
 * latitude and longitude, so device must already be set by then.
 */
package com.dratalor.sultantracker.ui.street_view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.Device;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

public class StreetViewActivity extends AppCompatActivity implements OnStreetViewPanoramaReadyCallback {
    private Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view);
        device = (Device) getIntent().getSerializableExtra("DEVICE");
        SupportStreetViewPanoramaFragment streetViewPanoramaFragment = (SupportStreetViewPanoramaFragment)
                getSupportFragmentManager().findFragmentById(R.id.streetviewpanorama);
        streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        // getGeo() is dereferenced with no check, so a device without geo throws a
        // NullPointerException here.
        panorama.setPosition(new LatLng(device.getGeo().getLat(), device.getGeo().getLng()));
    }
}
