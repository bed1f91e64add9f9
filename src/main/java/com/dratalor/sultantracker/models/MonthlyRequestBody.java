/*
 * Body for reports/monthly, naming the device by id and vehicle type, plus the month and year to
 * summarise.
 */
package com.dratalor.sultantracker.models;

/**
 * month is zero-based.
 */
public class MonthlyRequestBody {
    private String device_id;
    private int vehicle_type, month, year;

    public MonthlyRequestBody() {
    }

    public MonthlyRequestBody(String device_id, int vehicle_type, int month, int year) {
        this.device_id = device_id;
        this.vehicle_type = vehicle_type;
        this.month = month;
        this.year = year;
    }
}
