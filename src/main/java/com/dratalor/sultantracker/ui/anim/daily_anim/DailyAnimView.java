/*
 * Contract the daily playback activity implements for the header text, the loaded list and drawing
 * it; the progress and message dialogs come through BaseView.
 */
package com.dratalor.sultantracker.ui.anim.daily_anim;

import com.dratalor.sultantracker.models.Location;
import com.dratalor.sultantracker.utils.BaseView;

import java.util.List;

public interface DailyAnimView extends BaseView {
    void drawLocations(List<Location> locations);

    void showReportOnHour(String dateStr, int hour);

    void onLocationsLoaded(List<Location> body);

    void showReportOn(String stringDate);
}
