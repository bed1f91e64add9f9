// Stand-in for Google Maps (drawn by the Google Play services app, absent here): a circle's centre and radius; its colours and stroke are not kept.
package com.google.android.gms.maps.model;

public class CircleOptions {
    LatLng center;
    double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** radius in metres */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }
}
