/*
 * Plays back one device's route between a start and an end time. onCreate reads the
 * StartEndRequest and the device from the intent and shows the date range. onMapLoaded has
 * TripAnimPresenter fetch the locations, which come back to onLocationsLoaded and are drawn with
 * the device.
 */
package com.dratalor.sultantracker.ui.anim.trip_anim;

import android.os.Bundle;

import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.Location;
import com.dratalor.sultantracker.models.StartEndRequest;
import com.dratalor.sultantracker.ui.anim.BaseAnimActivity;

import java.util.List;

public class TripAnimActivity extends BaseAnimActivity implements TripAnimView {

    private TripAnimPresenter presenter;
    private StartEndRequest request;
    private Device device;

    @Override
    public void onLocationsLoaded(List<Location> locations) {
        drawRoute(locations, device);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new TripAnimPresenter(this);

        // The request has to be present, because its start and end are read right below.
        request = (StartEndRequest) getIntent().getSerializableExtra("REQUEST");
        device = (Device) getIntent().getSerializableExtra("DEVICE");

        presenter.showDateRange(request.getStart(), request.getEnd());

    }

    @Override
    protected void onMapLoaded(boolean restored) {
        presenter.fetchTripLocations(request);
    }
}
