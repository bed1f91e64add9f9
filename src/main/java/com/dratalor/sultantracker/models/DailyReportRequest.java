/*
 * Request body for the daily and hourly report and location calls, identifying a device, its
 * vehicle type and a calendar day.
 */
package com.dratalor.sultantracker.models;

/**
 * month is zero-based as Calendar gives it; hour (zero-based) is set only for an hourly request.
 */
public class DailyReportRequest {
    private String device_id;
    private int vehicle_type, year, month, day, hour;

    public DailyReportRequest() {
    }

    public DailyReportRequest(String device_id, int vehicle_type, int year, int month, int day) {
        this.device_id = device_id;
        this.vehicle_type = vehicle_type;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Without this call, hour stays at the int default of 0, and the body still carries that
     * value.
     */
    public void setHour(int hour) {
        this.hour = hour;
    }
}
