/*
 * Contract for the trip playback activity: the date range header and the loaded route, with dialog
 * calls coming from BaseView.
 */
package com.dratalor.sultantracker.ui.anim.trip_anim;

import com.dratalor.sultantracker.models.Location;
import com.dratalor.sultantracker.utils.BaseView;

import java.util.Date;
import java.util.List;

public interface TripAnimView extends BaseView{
    void showDateRange(Date start, Date end);

    void onLocationsLoaded(List<Location> locations);
}
