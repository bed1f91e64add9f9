/*
 * Hosts a vertical RecyclerView of hourly reports backed by HourlyReportAdapter. The adapter is
 * built once in onCreate and attached again to each new view. The host activity must implement
 * ReportListView by the time onCreate runs, or the cast throws a ClassCastException.
 */
package com.dratalor.sultantracker.ui.daily_report.hourly_report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.ui.daily_report.ReportListView;

public class HourlyReportFragment extends Fragment {
    private ReportListView activity;
    private HourlyReportAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity= (ReportListView) getActivity();
        // Built here rather than in onCreateView, so every view this fragment creates shares this
        // one adapter.
        this.adapter=new HourlyReportAdapter(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hourly_report_fragment, container, false);
        setupRecyclerView(view);
        return view;
    }

    private void setupRecyclerView(View view) {
        RecyclerView recyclerView=view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

    }
}
