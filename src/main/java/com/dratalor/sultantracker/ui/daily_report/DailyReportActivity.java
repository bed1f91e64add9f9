/*
 * Shows one device's daily report for a chosen day, with totals in text views and one of three tab
 * fragments that pull their data back through ReportListView. DailyReportPresenter fetches the
 * report and delivers it to showReport. showReport stores it, fills the totals and rebuilds the
 * fragment for the current tab. Picking a date goes to the presenter and returns through
 * onDateSelected, which rewrites the shared date and reloads. Tapping an hour row, a trip row or
 * the distance card opens an animation screen with the device and that same date.
 */
package com.dratalor.sultantracker.ui.daily_report;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.DailyReportRequest;
import com.dratalor.sultantracker.models.DailyReportResponse;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.HourlyReport;
import com.dratalor.sultantracker.models.StartEndRequest;
import com.dratalor.sultantracker.models.TripReport;
import com.dratalor.sultantracker.ui.daily_report.chart.HourlyChartFragment;
import com.dratalor.sultantracker.ui.daily_report.hourly_report.HourlyReportFragment;
import com.dratalor.sultantracker.ui.daily_report.trip_report.TripReportFragment;
import com.dratalor.sultantracker.utils.BaseActivity;
import com.dratalor.sultantracker.utils.MyUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DailyReportActivity extends BaseActivity implements DailyReportScreen, ReportListView, View.OnClickListener {
    private Date date;
    private Device device;
    private TextView title, distanceText, fuelText, runningText;
    /**
     * Bottom-navigation tab index: 0 is hourly, 1 is trip and 2 is chart. It starts at 0, so the
     * first loaded report shows the hourly list.
     */
    private int selectedTab;
    private ImageView calendarButton;
    private DailyReportPresenter presenter;
    /**
     * Holds the last report from the presenter. It is null until the first one arrives, and the
     * list getters handle that case.
     */
    private DailyReportResponse dailyReport;
    CardView distanceCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_report);
        // The launching Intent must carry a Device under "DEVICE", because every request reads its
        // id and vehicle type.
        device = (Device) getIntent().getSerializableExtra("DEVICE");
        presenter = new DailyReportPresenter(this);

        Date dateExtra = (Date) getIntent().getSerializableExtra("DATE");

        if(dateExtra!=null){
            date = dateExtra;
        }else {
            date = new Date();
        }

        initViews();
    }

    private void initViews() {
        title = findViewById(R.id.sub_title);
        distanceText = findViewById(R.id.distance);
        fuelText = findViewById(R.id.fuel);
        runningText = findViewById(R.id.running);
        distanceCard = findViewById(R.id.dist_card);
        calendarButton = findViewById(R.id.calendar);
        calendarButton.setOnClickListener(this);
        distanceCard.setOnClickListener(this);

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Selecting a tab only swaps the fragment, which reads the report already loaded, so no
        // request is sent.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.hourly_report) {
                    selectedTab = 0;
                    showFragment(new HourlyReportFragment());
                    return true;
                } else if (itemId == R.id.trip_report) {
                    selectedTab = 1;
                    showFragment(new TripReportFragment());
                    return true;
                } else if (itemId == R.id.chart) {
                    selectedTab = 2;
                    showFragment(new HourlyChartFragment());
                    return true;
                }
                return false;
            }
        });
        // The first load is sent only after the views are found, because showReport writes to
        // them.
        presenter.loadReport(buildReportRequest());
    }

    private DailyReportRequest buildReportRequest() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, so a day in March is sent with month 2. Year and day of
        // month are sent as read.
        return new DailyReportRequest(
                device.getId(), device.getVehicle_type(),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)
        );

    }

    /**
     * Adds distance divided by mileage to congestion consumption times congestionTime over 3600,
     * which treats that time as seconds. For example, distance 120, mileage 12, consumption 2 and
     * 5400 seconds give 10 + 3 = 13.00, followed by the fuel unit. Callers must keep mileage above
     * zero, as showReport does.
     */
    private String getFuel(double distance, int congestionTime) {
        double mielageFuel = distance / device.getMileage();
        double congestionConsumption = device.getCongestion_consumption();

        double congestionConsumptionPerHour = congestionConsumption * congestionTime / 3600.0;

        double totalConsumptionPerDay = mielageFuel + congestionConsumptionPerHour;

        return MyUtil.getTwoDecimalFormat(totalConsumptionPerDay).concat(" ").concat(getString(R.string.fuel_unit));

    }

    /**
     * TripReport is given the selected day to produce the trip's start and end Dates. These are
     * paired with the device id and type for the trip animation screen.
     */
    private StartEndRequest buildTripRequest(TripReport tripReport) {
        Date start, end;
        start = tripReport.getStartDate(date);
        end = tripReport.getEndDate(date);

        StartEndRequest endRequest = new StartEndRequest();
        endRequest.setStart(start);
        endRequest.setEnd(end);
        endRequest.setDevice_id(device.getId());
        endRequest.setDevice_type(device.getVehicle_type());

        return endRequest;
    }

    @Override
    public void onDateSelected(Long selection) {
        // Overwrites the shared Date in place. Later requests and the animation screens therefore
        // all use the picked day. The picker gives the day's UTC midnight, set here as local
        // midnight.
        date.setTime(selection - TimeZone.getDefault().getOffset(selection));
        presenter.loadReport(buildReportRequest());
    }

    @Override
    public void showReport(DailyReportResponse response) {
        dailyReport = response;
        title.setText(getString(R.string.report_on).concat(" Date ").concat(MyUtil.getStringDate(date)));

        distanceText.setText(String.valueOf(response.getTotal_distance()).concat(" ").concat(getString(R.string.distance_unit)));

        runningText.setText(formatDuration(response.getRunning_time()));

        // Fuel is computed only when both device settings are positive, which also keeps getFuel
        // from dividing by a zero mileage. Otherwise a prompt to set the mileage is shown.
        if (device.getMileage() > 0 && device.getCongestion_consumption() > 0) {
            fuelText.setText(getFuel(response.getTotal_distance(), response.getCongestion_time()));
        } else {
            fuelText.setText(R.string.set_mileage);
        }

        // A fresh fragment for the current tab replaces the old one, so it reads the new report's
        // lists.
        if (selectedTab == 0) {
            showFragment(new HourlyReportFragment());
        } else if (selectedTab == 1) {
            showFragment(new TripReportFragment());
        } else if (selectedTab == 2) {
            showFragment(new HourlyChartFragment());
        }

    }

    @Override
    public String formatDuration(int secs) {
        if (secs >= 3600) {
            int hour = secs / (60 * 60);
            int minute = (secs % 3600) / 60;
            return String.valueOf(hour).concat(" ").concat(getString(R.string.hour_unit))
                    .concat(" ").concat(String.valueOf(minute)).concat(" ").concat(getString(R.string.minute_unit));
        } else {
            int minute = secs / 60;
            int second = secs % 60;
            return String.valueOf(minute).concat(" ").concat(getString(R.string.minute_unit))
                    .concat(" ").concat(String.valueOf(second)).concat(" ").concat(getString(R.string.second_unit));
        }
    }

    @Override
    public void onHourlyReportClicked(HourlyReport hourlyReport) {
        // The report's id, not its list position, is passed on with the device and the shared
        // date.
        startDailyAnimActivity(device,date,hourlyReport.get_id());
    }

    @Override
    public void onTripReportClicked(TripReport tripReport) {
        StartEndRequest request = buildTripRequest(tripReport);
        startTripAnimActivity(request,device);
    }

    @Override
    public void showDatePicker() {
        // A positive click does not set the date here. It goes through the presenter, which calls
        // back onDateSelected to update the date and reload.
        MaterialDatePicker.Builder<Long> mdpbuilder = MaterialDatePicker.Builder.datePicker();
        mdpbuilder.setTitleText(R.string.daily_report_date);
        MaterialDatePicker<Long> datePicker = mdpbuilder.build();
        datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
            @Override
            public void onPositiveButtonClick(Long selection) {
                presenter.onDateChanged(selection);
            }
        });
        datePicker.show(getSupportFragmentManager(), "HHHH");
    }

    @Override
    public List<HourlyReport> getHourlyReports() {
        // Returns the list from the last report passed to showReport, or an empty one before any.
        return dailyReport == null ? new ArrayList<>() : dailyReport.getHourly_report();
    }

    @Override
    public List<TripReport> getTripReports() {
        return dailyReport == null ? new ArrayList<>() : dailyReport.getTrip_report();
    }

    /**
     * Each call replaces whatever fragment is in the container. With no back stack entry, Back
     * does not return to the previous tab.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the two stored references. The distance card opens
        // the whole-day animation, which is given no hour id.
        if (view == calendarButton) {
            presenter.onPickDateRequested();
        } else if (view == distanceCard) {
            startDailyAnimActivity(device, date);
        }
    }
}
