/*
 * Body for the locations/range call, asking for a device's history between start and end. Only the
 * dates can be read back; device_id and device_type are write-only.
 */
package com.dratalor.sultantracker.models;

import java.io.Serializable;
import java.util.Date;

/**
 * Travels in the "REQUEST" Intent extra.
 */
public class StartEndRequest implements Serializable {
    private Date start, end;
    private String device_id;
    private int device_type;

    public Date getEnd() {
        return end;
    }

    public Date getStart() {
        return start;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public void setStart(Date start) {
        this.start = start;
    }
}
