// Stand-in for Google Maps (drawn by the Google Play services app, absent here): a plain view whose panorama is handed out once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportStreetViewPanoramaFragment extends Fragment {
    private final StreetViewPanorama panorama = new StreetViewPanorama();
    private final List<OnStreetViewPanoramaReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A blank View stands in for the panorama here, unlike the real fragment, whose view shows
        // Street View imagery drawn through Google Play services.
        return new View(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnStreetViewPanoramaReadyCallback callback : pending)
            deliver(callback);
        pending.clear();
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        if (getView() != null)
            deliver(callback);
        else
            pending.add(callback);
    }

    private void deliver(final OnStreetViewPanoramaReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStreetViewPanoramaReady(panorama);
            }
        });
    }
}
