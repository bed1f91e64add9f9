/*
 * Read-only snapshot of a device's last reported position and sensor states, held inside Device
 * and Location. It has no setters or constructor, so whatever deserializes it fills its fields.
 */
package com.dratalor.sultantracker.models;

import java.io.Serializable;

/**
 * A device's last GPS fix. speed is in km/h; acc, charging and fuel_line are "ON" or "OFF";
 * update_time is UTC text in "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" form.
 */
public class Geo implements Serializable {
    private double lat, lng;
    private int speed, number_of_satellite;
    /**
     * These states are text, so they must be compared as strings, for example
     * "ON".equals(getAcc()).
     */
    private String acc, charging, fuel_line, voltage_level, update_time;

    public String getAcc() {
        return acc;
    }

    public String getCharging() {
        return charging;
    }

    public String getFuel_line() {
        return fuel_line;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getNumber_of_satellite() {
        return number_of_satellite;
    }

    public int getSpeed() {
        return speed;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getVoltage_level() {
        return voltage_level;
    }
}
