/*
 * Shows the host activity's hourly reports as a RecyclerView list and passes taps back to it. The
 * adapter keeps no list of its own. Item count, binding and click lookup all read
 * activity.getHourlyReports() at the moment they are called, so the rows follow that list as it
 * stands whenever the RecyclerView asks. Each row shows the hour number, the distance, and the
 * formatted start and end times.
 */
package com.dratalor.sultantracker.ui.daily_report.hourly_report;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.HourlyReport;
import com.dratalor.sultantracker.ui.daily_report.ReportListView;
import com.dratalor.sultantracker.utils.MyUtil;

public class HourlyReportAdapter extends RecyclerView.Adapter<HourlyReportAdapter.HourlyReportViewHolder> {

    /**
     * Host that supplies the report list and receives click callbacks; it is set once in the
     * constructor.
     */
    private ReportListView activity;

    public HourlyReportAdapter(ReportListView activity) {
        this.activity = activity;
    }

    @Override
    public HourlyReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HourlyReportViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hourly_report,parent,false));
    }

    @Override
    public void onBindViewHolder(HourlyReportViewHolder holder, int position) {
        holder.bind(activity.getHourlyReports().get(position));
    }

    @Override
    public int getItemCount() {
        return activity.getHourlyReports().size();
    }

    class HourlyReportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView hourView;
        private TextView distanceView;
        private TextView startTimeView;
        private TextView endTimeView;
        public HourlyReportViewHolder(View itemView) {
            super(itemView);
            hourView=itemView.findViewById(R.id.hour);
            distanceView=itemView.findViewById(R.id.distance);
            startTimeView=itemView.findViewById(R.id.start_time);
            endTimeView=itemView.findViewById(R.id.end_time);
            itemView.setOnClickListener(this);
        }

        public void bind (HourlyReport hourlyReport){
            // The hour label counts from one. A report whose get_id() is 0 shows as 1, followed by
            // MyUtil.getSuffix(1), a space and the hour_unit string.
            hourView.setText(String.valueOf(hourlyReport.get_id()+1).concat(MyUtil.getSuffix(hourlyReport.get_id()+1)).concat(" ").concat(itemView.getResources().getString(R.string.hour_unit)));
            distanceView.setText(String.valueOf(hourlyReport.getDistance()).concat(" ").concat(itemView.getResources().getString(R.string.distance_unit)));
            startTimeView.setText(hourlyReport.getFormatStart());
            endTimeView.setText(hourlyReport.getFormatEnd());
        }

        @Override
        public void onClick(View v) {
            // The clicked row's adapter position indexes the same activity list that the row was
            // bound from.
            HourlyReport selectedHourlyReport=activity.getHourlyReports().get(getAdapterPosition());
            activity.onHourlyReportClicked(selectedHourlyReport);
        }
    }
}
