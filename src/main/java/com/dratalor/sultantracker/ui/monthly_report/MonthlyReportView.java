/*
 * Screen operations for the monthly report, implemented by MonthlyReportActivity: saving and
 * opening the PDF, refreshing title and totals, showing rows, opening a day.
 */
package com.dratalor.sultantracker.ui.monthly_report;

import com.dratalor.sultantracker.models.MonthlyData;
import com.dratalor.sultantracker.utils.BaseView;

import java.util.List;

import okhttp3.ResponseBody;

public interface MonthlyReportView extends BaseView {

    String saveResponseToFile(ResponseBody response);

    void updateTitle();

    void updateTotals();

    void onDataLoaded(List<MonthlyData> dataList);

    void openPdf(String filePath);

    void openDailyReport(MonthlyData.ID id);
}
