/*
 * Serializable pair of an id and a device time, both strings. It can be built empty and filled
 * with setters, or built with both values at once.
 */
package com.dratalor.sultantracker.models;

import java.io.Serializable;

public class RBody implements Serializable{
    private String id, device_time;

    public RBody(){}

    public String getDevice_time() {
        return device_time;
    }

    public String getId() {
        return id;
    }

    public void setDevice_time(String device_time) {
        this.device_time = device_time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public RBody(String id, String device_time){
        this.id = id;
        this.device_time = device_time;
    }
}
