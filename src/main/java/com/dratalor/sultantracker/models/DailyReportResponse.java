/*
 * Holds one day's report: congestion time and running time as ints, total distance as a double,
 * and lists of hourly and trip entries. The code does not fix the units. Fields missing from the
 * source stay at 0 or null.
 */
package com.dratalor.sultantracker.models;

import java.util.List;

public class DailyReportResponse {
    private int congestion_time, running_time;
    private double total_distance;
    /**
     * Both lists are stored and returned by reference without copying, so a change made through a
     * getter's result also changes this report.
     */
    private List<HourlyReport> hourly_report;
    private List<TripReport> trip_report;

    public int getCongestion_time() {
        return congestion_time;
    }

    public List<HourlyReport> getHourly_report() {
        return hourly_report;
    }

    public int getRunning_time() {
        return running_time;
    }

    public double getTotal_distance() {
        return total_distance;
    }

    public List<TripReport> getTrip_report() {
        return trip_report;
    }

    public void setCongestion_time(int congestion_time) {
        this.congestion_time = congestion_time;
    }

    public void setHourly_report(List<HourlyReport> hourly_report) {
        this.hourly_report = hourly_report;
    }

    public void setRunning_time(int running_time) {
        this.running_time = running_time;
    }

    public void setTotal_distance(double total_distance) {
        this.total_distance = total_distance;
    }

    public void setTrip_report(List<TripReport> trip_report) {
        this.trip_report = trip_report;
    }
}
