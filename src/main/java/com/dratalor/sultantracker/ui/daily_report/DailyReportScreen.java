/*
 * Callbacks the presenter uses to drive the daily report screen, on top of BaseView's progress and
 * message dialogs.
 */
package com.dratalor.sultantracker.ui.daily_report;

import com.dratalor.sultantracker.models.DailyReportResponse;
import com.dratalor.sultantracker.utils.BaseView;

public interface DailyReportScreen extends BaseView {
    void showReport(DailyReportResponse dailyReport);
    void showDatePicker();
    void onDateSelected(Long date);
}
