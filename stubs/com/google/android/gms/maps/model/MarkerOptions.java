// Stand-in for Google Maps (drawn by the Google Play services app, absent here).
package com.google.android.gms.maps.model;

public class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    // Icon, flatness and anchor only change how the marker is drawn.
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
