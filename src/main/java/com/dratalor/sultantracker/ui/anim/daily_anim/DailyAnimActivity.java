/*
 * Plays back one device's locations for a whole day, or for a single hour of it, on the map that
 * BaseAnimActivity provides. onCreate reads the device, date and hour from the intent and has
 * DailyAnimPresenter show the header. Once onMapLoaded fires, the presenter fetches the locations
 * and hands them back through onLocationsLoaded. passLocationsToView then returns them to
 * drawLocations, which draws them with the device.
 */
package com.dratalor.sultantracker.ui.anim.daily_anim;

import android.os.Bundle;

import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.Location;
import com.dratalor.sultantracker.ui.anim.BaseAnimActivity;

import java.util.Date;
import java.util.List;

public class DailyAnimActivity extends BaseAnimActivity implements DailyAnimView{

    private DailyAnimPresenter presenter;
    private Device device;
    private Date date;
    /**
     * -1 marks a whole-day request, and it is also the default when the intent carries no HOUR
     * extra.
     */
    private int hour;

    @Override
    public void drawLocations(List<Location> locations) {
        drawRoute(locations,device);
    }

    @Override
    public void onLocationsLoaded(List<Location> locations) {
        presenter.passLocationsToView(locations);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter =new DailyAnimPresenter(this);

        device = (Device) getIntent().getSerializableExtra("DEVICE");
        date = (Date) getIntent().getSerializableExtra("DATE");
        hour = getIntent().getIntExtra("HOUR",-1);

        presenter.showReportHeader(hour,date);
    }

    @Override
    protected void onMapLoaded(boolean restored) {
        // Any hour other than -1 selects the hourly request and endpoint.
        if (hour == -1){
            presenter.fetchDailyLocations(buildDailyRequest(device,date));
        }else {
            presenter.fetchHourlyLocations(buildHourlyRequest(device,date,hour));
        }
    }

}
