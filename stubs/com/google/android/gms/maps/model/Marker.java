// Stand-in for Google Maps (drawn by the Google Play services app, absent here): a marker's position, title and tag.
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng position;
    private String title;
    private Object tag;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // Icon and anchor only change how the marker is drawn.
    public void setIcon(BitmapDescriptor icon) {
    }

    public void setAnchor(float u, float v) {
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
