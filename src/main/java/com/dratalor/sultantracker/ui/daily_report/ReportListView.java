/*
 * Lets report fragments read the host activity's loaded hourly and trip lists, format durations
 * and pass row taps back to it.
 */
package com.dratalor.sultantracker.ui.daily_report;

import com.dratalor.sultantracker.models.HourlyReport;
import com.dratalor.sultantracker.models.TripReport;

import java.util.List;

public interface ReportListView {
    List<HourlyReport> getHourlyReports();
    List<TripReport> getTripReports();
    String formatDuration(int secs);
    void onHourlyReportClicked(HourlyReport hourlyReport);
    void  onTripReportClicked(TripReport tripReport);
    void showToast(String msg);
}
