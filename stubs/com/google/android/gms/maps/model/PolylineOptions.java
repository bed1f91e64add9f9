// Stand-in for Google Maps (drawn by the Google Play services app, absent here): the points of a line; its look is not kept.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points)
            this.points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    /**
     * Takes only SquareCap; Google Maps accepts any Cap.
     */
    public PolylineOptions startCap(SquareCap cap) {
        return this;
    }

    public PolylineOptions endCap(SquareCap cap) {
        return this;
    }

    public PolylineOptions jointType(int jointType) {
        return this;
    }
}
