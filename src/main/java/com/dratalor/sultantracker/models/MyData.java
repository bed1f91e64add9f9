/*
 * Serializable result with a success flag, a count and a list of RData locations. The count is
 * stored separately from the list, so it may not match the list's size.
 */
package com.dratalor.sultantracker.models;

import java.io.Serializable;
import java.util.List;

public class MyData implements Serializable{
    private int count;
    private boolean success;
    private List<RData> locations;

    public int getCount() {
        return count;
    }

    public List<RData> getLocations() {
        return locations;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLocations(List<RData> locations) {
        this.locations = locations;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
