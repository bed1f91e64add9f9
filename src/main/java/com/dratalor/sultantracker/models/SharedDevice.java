/*
 * Serializable link between a user, held as a string, and a Device, with its own _id. The Device
 * is stored and returned by reference, as given.
 */
package com.dratalor.sultantracker.models;

import java.io.Serializable;

public class SharedDevice implements Serializable {
    private String user, _id;
    private Device device;

    public Device getDevice() {
        return device;
    }

    public String getUser() {
        return user;
    }

    public String get_id() {
        return _id;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
