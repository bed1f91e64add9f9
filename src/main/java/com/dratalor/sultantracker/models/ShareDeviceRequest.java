/*
 * Body for the shares POST, which grants the given user access to the given device.
 */
package com.dratalor.sultantracker.models;

/**
 * device is the device's id, user the user's _id.
 */
public class ShareDeviceRequest {
    private String device, user;

    public ShareDeviceRequest() {
    }

    public ShareDeviceRequest(String device, String user) {
        this.device = device;
        this.user = user;
    }
}
