/*
 * Holds one trip's distance, duration, status and its start and end times as "HH:mm" strings, and
 * turns those strings into 12-hour display text or into a Date on a day the caller gives. The
 * value "-" stands for a missing time: the formatted getters return it unchanged, but getStartDate
 * and getEndDate parse it and throw NumberFormatException, so callers check for it first.
 */
package com.dratalor.sultantracker.models;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TripReport {

    private double distance;
    private int duration;
    private String end;
    private String start;
    private String status;

    /**
     * Parses a 24-hour "HH:mm" string and prints it in 12-hour form, so "14:05" becomes "02:05
     * PM". The calendar keeps today's date and the current seconds, which the pattern does not
     * print, and the AM/PM text follows the default locale. Input without a colon throws
     * ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    private String formattedTime(String time) {
        String[] splites = time.split(":");
        int hr = Integer.parseInt(splites[0]);
        int min = Integer.parseInt(splites[1]);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hr);
        calendar.set(Calendar.MINUTE, min);
        Date date = calendar.getTime();
        String outPatten = "hh:mm a";
        SimpleDateFormat format = new SimpleDateFormat(outPatten);
        return format.format(date);
    }

    public double getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public String getEnd() {
        return end;
    }

    /**
     * Keeps the day of the given date and replaces its hour and minute with end and its seconds
     * with zero, so a date at 09:30:45 with end "17:20" gives 17:20:00 on that day; milliseconds
     * carry over from the input.
     */
    public Date getEndDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        String[] times = end.split(":");
        int hr = Integer.parseInt(times[0]);
        int min = Integer.parseInt(times[1]);

        calendar.set(Calendar.HOUR_OF_DAY, hr);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTime();
    }

    public String getFormattedEnd() {
        if (end.equals("-"))
            return end;
        return formattedTime(end);
    }

    public String getFormattedStart() {
        if (start.equals("-"))
            return start;
        return formattedTime(start);
    }

    public String getStart() {
        return start;
    }

    /**
     * Works like getEndDate but reads start.
     */
    public Date getStartDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        String[] times = start.split(":");
        int hr = Integer.parseInt(times[0]);
        int min = Integer.parseInt(times[1]);

        calendar.set(Calendar.HOUR_OF_DAY, hr);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTime();
    }

    public String getStatus() {
        return status;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
