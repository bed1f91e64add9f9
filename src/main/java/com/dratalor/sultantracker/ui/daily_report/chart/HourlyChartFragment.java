/*
 * Draws the loaded report's hourly distances as a bar chart of 24 bars. The fragment takes its
 * data from the host activity, cast to ReportListView in onCreate. It builds the chart once when
 * its view is created, so a new report reaches it only because the activity replaces it with a
 * fresh instance.
 */
package com.dratalor.sultantracker.ui.daily_report.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.HourlyReport;
import com.dratalor.sultantracker.ui.daily_report.ReportListView;
import com.github.mikephil.charting.charts.BarChart;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

public class HourlyChartFragment extends Fragment {
    private ReportListView reportView;
    private BarChart chart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement ReportListView, or this cast throws.
        reportView = (ReportListView) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chart,container,false);
        setupChart(view);
        return view;
    }

    // one entry per hour of the day; hours without a report count as zero distance
    private List<BarEntry> createChartEntries() {
        List<BarEntry> entries = new ArrayList<>();
        HourlyReport hourlyReport;
        for (int i=0;i<24;i++) {
            // Any exception, such as an index past the end of a list shorter than 24, falls back
            // to a zero bar. With 10 reports, indices 10 to 23 become zero bars.
            try {
                hourlyReport = reportView.getHourlyReports().get(i);
            }catch (Exception e){
                hourlyReport = new HourlyReport();
                hourlyReport.set_id(i);
                hourlyReport.setDistance(0);
            }

            // Each bar sits at its id plus one, so hour 0 is drawn at x 1 and hour 23 at x 24.
            // Loaded reports use their own id, not the loop index.
            entries.add(new BarEntry(hourlyReport.get_id()+1, (float) hourlyReport.getDistance()));
        }

        return entries;
    }


    private void setupChart(View view) {
        chart = view.findViewById(R.id.bar_chart);

        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        chart.getDescription().setEnabled(false);

        chart.setPinchZoom(true);

        chart.setDrawGridBackground(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps axis steps at whole hours when zoomed.
        xAxis.setGranularity(1f);
        xAxis.setSpaceMax(5f);
        xAxis.setSpaceMin(2f);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // The left axis starts at zero. The right axis and the legend are turned off, so only one
        // distance scale shows.
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);


        chart.getLegend().setEnabled(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        // create a dataset

        BarDataSet set1 = new BarDataSet(createChartEntries(),"Hourly Travel Distance");
        set1.setColors(ColorTemplate.MATERIAL_COLORS);
        set1.setDrawIcons(false);
        set1.setBarBorderWidth(1f);

        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        // A bar width of 0.9 of the one-unit spacing leaves a small gap between neighboring hours.
        data.setBarWidth(0.9f);

        chart.setData(data);
        chart.animateXY(1000, 1000);
        chart.invalidate();
    }
}
