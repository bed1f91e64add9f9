// Stand-in for Google Maps (drawn by the Google Play services app, absent here): keeps what it is given and lets tests tap it.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(View view) {
        this.view = view;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    // Traffic, indoor and building layers are only drawn; there is nothing to draw here.
    public void setTrafficEnabled(boolean enabled) {
    }

    public void setIndoorEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** The map is ready when it is handed out, so the callback follows on the main thread. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.position != null) {
            camera = update.position;
        } else {
            LatLngBounds b = update.bounds;
            LatLng centre = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                    (b.southwest.longitude + b.northeast.longitude) / 2);
            camera = new CameraPosition(centre, fitZoom(b, update.padding));
        }
    }

    /** Applied at once: there are no frames to animate through. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * The highest zoom at which the bounds fit the view less the padding, in Web Mercator where the
     * world is 256 dp wide at zoom 0. Before the view is laid out the zoom stays as it is.
     */
    private float fitZoom(LatLngBounds b, int padding) {
        float density = view.getResources().getDisplayMetrics().density;
        double width = (view.getWidth() - 2 * padding) / density;
        double height = (view.getHeight() - 2 * padding) / density;
        // Google Maps throws IllegalStateException for a bounds update before layout; here the
        // centre still moves and only the zoom stays.
        if (width <= 0 || height <= 0)
            return camera.zoom;
        double spanX = (b.northeast.longitude - b.southwest.longitude) / 360;
        double spanY = (mercatorY(b.northeast.latitude) - mercatorY(b.southwest.latitude)) / (2 * Math.PI);
        double zoom = Math.min(log2(width / 256 / spanX), log2(height / 256 / spanY));
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    /**
     * getMarkers, getPolylines and getCircles have no counterpart in Google Maps, which gives no
     * way to list what was added; these return the live lists.
     */
    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    /** For tests: a tap on the map at latLng. */
    public void clickMap(LatLng latLng) {
        if (mapClickListener != null)
            mapClickListener.onMapClick(latLng);
    }

    /**
     * For tests: a tap on a marker. Unless the click listener consumes it, the camera centres on
     * the marker and its info window opens: returns the adapter's view for it (null without one).
     */
    public View clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker))
            return null;
        camera = new CameraPosition(marker.getPosition(), camera.zoom);
        if (infoWindowAdapter == null)
            return null;
        View window = infoWindowAdapter.getInfoWindow(marker);
        return window != null ? window : infoWindowAdapter.getInfoContents(marker);
    }
}
