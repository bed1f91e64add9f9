/*
 * Shows the host activity's trip reports in a vertical RecyclerView. onCreate keeps the host as a
 * ReportListView. Each new view copies the host's current trips into its own TripReportAdapter, so
 * the list matches the host's trips as they stood when that view was built.
 */
package com.dratalor.sultantracker.ui.daily_report.trip_report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.TripReport;
import com.dratalor.sultantracker.ui.daily_report.ReportListView;

public class TripReportFragment extends Fragment {
    private ReportListView activity;
    private TripReportAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast once here; the host must implement ReportListView, or this throws a
        // ClassCastException.
        activity= (ReportListView) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip, container, false);
        setupRecyclerView(view);
        return view;
    }

    private void setupRecyclerView(View view) {
        RecyclerView recyclerView=view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each new view gets a fresh adapter, so a recreated view doesn't list the trips twice.
        this.adapter=new TripReportAdapter(activity);
        recyclerView.setAdapter(adapter);
        // Trips are added one at a time in the host's order, and each addTrip call notifies its
        // own inserted row.
        for(TripReport tripReport: activity.getTripReports()){
            adapter.addTrip(tripReport);
        }
    }
}
