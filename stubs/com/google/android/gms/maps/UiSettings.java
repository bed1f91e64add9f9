// Stand-in for Google Maps (drawn by the Google Play services app, absent here): the map draws no controls, so the settings change nothing.
package com.google.android.gms.maps;

public class UiSettings {
    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
