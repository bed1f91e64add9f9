/*
 * Lists trip reports in a RecyclerView and sends taps on them back to the host activity. Unlike
 * the hourly adapter, it keeps its own list, which starts empty and grows only through addTrip;
 * the host's list is not read again afterwards. The activity formats each row's duration. A tap
 * opens the trip only when both its start and its end hold something other than "-"; otherwise a
 * toast shows the no_locations_found string.
 */
package com.dratalor.sultantracker.ui.daily_report.trip_report;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.TripReport;
import com.dratalor.sultantracker.ui.daily_report.ReportListView;

import java.util.ArrayList;
import java.util.List;

public class TripReportAdapter extends RecyclerView.Adapter<TripReportAdapter.TripReportViewHolder> {
    private ReportListView activity;
    /**
     * Rows in display order; the position given to bind and to click handling indexes this list.
     */
    private List<TripReport> trips;

    public TripReportAdapter(ReportListView activity) {
        this.activity = activity;
        trips=new ArrayList<>();
    }

    public void addTrip(TripReport tripReport){
        trips.add(tripReport);
        // Announces only the new row, so the RecyclerView binds it without redrawing the rows
        // already shown. For a new trip added after three others, index 3 is notified.
        notifyItemInserted(trips.indexOf(tripReport));
    }

    @Override
    public TripReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TripReportViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip_report,parent,false));
    }

    @Override
    public void onBindViewHolder(TripReportViewHolder holder, int position) {
        holder.bind(trips.get(position));
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    class TripReportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView startTimeView;
        TextView endTimeView;
        TextView durationView;
        TextView distanceView;
        TextView statusView;
        public TripReportViewHolder(View itemView) {
            super(itemView);
            startTimeView=itemView.findViewById(R.id.start_time);
            endTimeView=itemView.findViewById(R.id.end_time);
            durationView=itemView.findViewById(R.id.duration);
            distanceView=itemView.findViewById(R.id.distance);
            statusView=itemView.findViewById(R.id.acc);
            itemView.setOnClickListener(this);
        }

        public void bind(TripReport tripReport) {
            startTimeView.setText(tripReport.getFormattedStart());
            endTimeView.setText(tripReport.getFormattedEnd());
            durationView.setText(activity.formatDuration(tripReport.getDuration()));
            distanceView.setText(String.valueOf(tripReport.getDistance()).concat(" ").concat(itemView.getResources().getString(R.string.distance_unit)));
            statusView.setText(tripReport.getStatus());
        }

        @Override
        public void onClick(View v) {
            TripReport tripReport=trips.get(getAdapterPosition());
            // A start or end of "-" marks a trip with no location, so such a trip shows a toast
            // instead of opening.
            if(!tripReport.getStart().equals("-") && !tripReport.getEnd().equals("-"))
            activity.onTripReportClicked(trips.get(getAdapterPosition()));
            else activity.showToast(itemView.getResources().getString(R.string.no_locations_found));
        }
    }
}
