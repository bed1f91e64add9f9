// Stand-in for Google Maps (drawn by the Google Play services app, absent here): keeps the position it is set to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class StreetViewPanorama {
    private LatLng position;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * Not in Google Maps, whose panorama reports where it is through getLocation instead.
     */
    public LatLng getPosition() {
        return position;
    }
}
