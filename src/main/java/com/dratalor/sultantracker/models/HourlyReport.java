/*
 * Holds the distance for one hourly span whose start and end are "HH:mm" strings, and can also
 * return them as 12-hour times.
 */
package com.dratalor.sultantracker.models;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HourlyReport {
    private double distance;
    private String start, end;
    private int _id;


    /**
     * Splits on ':' and sets the hour and minute on today's Calendar. For example, "14:05" gives
     * hour 14 and minute 5 and is formatted as "02:05 PM", with the AM/PM marker in the default
     * locale. A null value, a missing colon or a non-numeric part throws.
     */
    private String getWithSuffix(String time) {
        int hour = Integer.parseInt(time.split(":")[0]);
        int min = Integer.parseInt(time.split(":")[1]);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);

        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        return dateFormat.format(calendar.getTime());
    }

    public double getDistance() {
        return distance;
    }

    public String getEnd() {
        return end;
    }

    public String getFormatEnd() {
        return getWithSuffix(this.end);
    }

    public String getFormatStart() {
        return getWithSuffix(this.start);
    }

    public String getStart() {
        return start;
    }

    public int get_id() {
        return _id;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
