/*
 * Lists monthly report rows in a RecyclerView and sums them into the month's totals. Each row's
 * fuel comes from the device's mileage and congestion consumption. The same getFuel serves both
 * the rows and getTotalFuel, so the total equals the sum of the row values before rounding.
 * Tapping a row hands its day ID to the view to open that day's report.
 */
package com.dratalor.sultantracker.ui.monthly_report;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.MonthlyData;
import com.dratalor.sultantracker.utils.MyUtil;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * One row per day of the month: date, distance and the fuel worked out from the device's mileage
 * and congestion consumption.
 */
public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {

    private Device device;
    private MonthlyReportView view;
    /**
     * Starts empty, so getItemCount and both totals return 0 before setItems is called.
     */
    private List<MonthlyData> items = new ArrayList<>();

    public ReportAdapter(Device device, MonthlyReportView view) {
        this.device = device;
        this.view = view;
    }

    public void setItems(List<MonthlyData> items) {
        // The list is kept by reference, not copied. notifyDataSetChanged redraws every row
        // because no diff is computed.
        this.items = items;
        notifyDataSetChanged();
    }

    public double getTotalDistance() {
        double total = 0;
        for (MonthlyData data : items) {
            total += data.getDistance();
        }
        return total;
    }

    public double getTotalFuel() {
        double total = 0;
        for (MonthlyData data : items) {
            total += getFuel(data);
        }
        return total;
    }

    /**
     * Same formula as DailyReportActivity.getFuel; 0 until both mileage and congestion
     * consumption are set.
     */
    private double getFuel(MonthlyData data) {
        if (device.getMileage() > 0 && device.getCongestion_consumption() > 0) {
            // Example: distance 150 with mileage 15 gives 10, and congestion consumption 1.2 times
            // 1800 s / 3600 gives 0.6, so the fuel is 10.6.
            return data.getDistance() / device.getMileage()
                    + device.getCongestion_consumption() * data.getCongestion_time() / 3600.0;
        }
        return 0;
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReportViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_monthly_report, parent, false));
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ReportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView dateView;
        private TextView distanceView;
        private TextView fuelView;

        public ReportViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.date);
            distanceView = itemView.findViewById(R.id.distance);
            fuelView = itemView.findViewById(R.id.fuel);
            itemView.setOnClickListener(this);
        }

        public void bind(MonthlyData data) {
            // The ID's month is zero-based, as GregorianCalendar takes it.
            MonthlyData.ID id = data.get_id();
            dateView.setText(MyUtil.getStringDate(new GregorianCalendar(id.getYear(), id.getMonth(), id.getDay()).getTime()));
            // The unit string is looked up from resources on every bind, so it follows the current
            // resource configuration.
            distanceView.setText(MyUtil.getTwoDecimalFormat(data.getDistance()).concat(" ").concat(itemView.getResources().getString(R.string.distance_unit)));
            fuelView.setText(MyUtil.getTwoDecimalFormat(getFuel(data)).concat(" ").concat(itemView.getResources().getString(R.string.fuel_unit)));
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position in items, so the click opens the
            // day this holder is showing now.
            view.openDailyReport(items.get(getAdapterPosition()).get_id());
        }
    }
}
