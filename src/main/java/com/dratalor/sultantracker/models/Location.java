/*
 * Pairs a Geo fix with the date it was taken. It has no setters, so its values come only from the
 * deserialized response.
 */
package com.dratalor.sultantracker.models;

import java.util.Date;

/**
 * One point of a device's GPS history.
 */
public class Location {
    private Geo geo;
    private Date date;

    public Date getDate() {
        return date;
    }

    public Geo getGeo() {
        return geo;
    }
}
