/*
 * Body for reports/monthly/pdf. Unlike MonthlyRequestBody, it carries the whole Device rather than
 * its id and type.
 */
package com.dratalor.sultantracker.models;

/**
 * Asks for a month's report as a PDF; month is zero-based.
 */
public class MonthlyFileRequest {
    private Device device;
    private int month, year;

    public MonthlyFileRequest() {
    }

    public MonthlyFileRequest(Device device, int month, int year) {
        this.device = device;
        this.month = month;
        this.year = year;
    }
}
