/*
 * One row of the reports/monthly response, which ReportAdapter reads for its date, distance and
 * fuel columns.
 */
package com.dratalor.sultantracker.models;

/**
 * One day of a monthly report: distance in km, congestion_time in seconds.
 */
public class MonthlyData {
    /**
     * Identifies the day of the row; ReportAdapter passes it on unchanged to open that day's
     * report.
     */
    private ID _id;
    private double distance;
    private int congestion_time;

    public int getCongestion_time() {
        return congestion_time;
    }

    public double getDistance() {
        return distance;
    }

    public ID get_id() {
        return _id;
    }

    /**
     * The day the row is for; month is zero-based, as Calendar.set takes it.
     */
    public static class ID {
        private int year, month, day;

        public int getDay() {
            return day;
        }

        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }
    }
}
