// Stand-in for Google Maps (drawn by the Google Play services app, absent here): a plain view whose map is handed out once the view exists.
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

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A blank View stands in for the map here, unlike the real fragment, whose view shows a
        // map drawn through Google Play services.
        View view = new View(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pending)
            deliver(callback);
        pending.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null)
            deliver(callback);
        else
            pending.add(callback);
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap map = this.map;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
