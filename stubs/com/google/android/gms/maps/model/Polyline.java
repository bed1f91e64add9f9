// Stand-in for Google Maps (drawn by the Google Play services app, absent here): a drawn line, holding its own copy of the points.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private List<LatLng> points;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }
}
