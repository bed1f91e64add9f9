// Stand-in for Google Maps (drawn by the Google Play services app, absent here): a drawn circle, removable from its map.
package com.google.android.gms.maps.model;

import java.util.List;

public class Circle {
    private final LatLng center;
    private final double radius;
    private final List<Circle> map;

    /** map: the map's list of circles, which remove() takes this circle out of */
    public Circle(CircleOptions options, List<Circle> map) {
        center = options.center;
        radius = options.radius;
        this.map = map;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void remove() {
        map.remove(this);
    }
}
