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

import i.b.a.a.c.h_2;
import i.b.a.a.c.i_2;
import i.b.a.a.d.b;
import i.b.a.a.d.c;

import java.util.ArrayList;
import java.util.List;

public class HourlyChartFragment extends Fragment {
    private ReportListView reportView;
    private BarChart chart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement ReportListView, or this cast fails.
        reportView = (ReportListView) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chart,container,false);
        setupChart(view);
        return view;
    }

    // one entry per hour of the day; hours without a report count as zero distance
    private List<c> createChartEntries() {
        List<c> entries = new ArrayList<>();
        HourlyReport hourlyReport;
        // Always produces 24 entries. The catch fills any index the list lacks, and any failure to
        // read it, with a zero-distance hour of that index.
        for (int i=0;i<24;i++) {
            try {
                hourlyReport = reportView.getHourlyReports().get(i);
            }catch (Exception e){
                hourlyReport = new HourlyReport();
                hourlyReport.set_id(i);
                hourlyReport.setDistance(0);
            }

            // The x value is the report id plus one, so hour 0 is plotted at 1 and hour 23 at 24.
            entries.add(new c(hourlyReport.get_id()+1, (float) hourlyReport.getDistance()));
        }

        return entries;
    }


    private void setupChart(View view) {
        chart = view.findViewById(R.id.bar_chart);

        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        chart.getDescription().g(false);

        chart.setPinchZoom(true);

        chart.setDrawGridBackground(false);

        h_2 xAxis = chart.getXAxis();
        xAxis.N(h_2.a.BOTTOM);
        xAxis.E(true);
        xAxis.D(false);
        xAxis.F(1f);
        xAxis.I(5f);
        xAxis.J(2f);

        i_2 custom = chart.getAxisLeft();
        custom.H(8, false);
        custom.Z(i_2.b.OUTSIDE_CHART);
        custom.a0(15f);
        custom.C(0f);

        i_2 rightAxis = chart.getAxisRight();
        rightAxis.g(false);


        chart.getLegend().g(false);

        ArrayList<i.b.a.a.g.b.a> dataSets = new ArrayList<>();

        // create a dataset

        b set1 = new b(createChartEntries(),"Hourly Travel Distance");
        set1.R(i.b.a.a.k.a.a);
        set1.S(false);
        set1.c0(1f);

        dataSets.add(set1);

        i.b.a.a.d.a data = new i.b.a.a.d.a(dataSets);
        data.r(10f);
        data.t(0.9f);

        chart.setData(data);
        chart.f(1000, 1000);
        chart.invalidate();
    }
}
