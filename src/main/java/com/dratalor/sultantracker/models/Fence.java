/*
 * Serializable record of a device's driver, registration number and position at the moment the
 * record is built. The Device constructor copies these values from the device and stamps the
 * current time. Setters change them afterwards, and new_lat and new_lng can be set to a second
 * position that the constructor leaves at 0.
 */
package com.dratalor.sultantracker.models;

import com.dratalor.sultantracker.utils.MyUtil;

import java.io.Serializable;
import java.util.Date;

public class Fence implements Serializable {
    /**
     * The id field is set only by the Device constructor and has no getter or setter. It is
     * separate from _id.
     */
    private String _id, id, uid, driver_name, driver_photo, model, fence_time, user_token;
    private double lat, lng, new_lat, new_lng;

    /**
     * Leaves every string null and every coordinate 0, for callers or deserializers that fill
     * fields through the setters.
     */
    public Fence() {
    }

    public String getDriver_name() {
        return driver_name;
    }

    public String getDriver_photo() {
        return driver_photo;
    }

    public String getFence_time() {
        return fence_time;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getModel() {
        return model;
    }

    public double getNew_lat() {
        return new_lat;
    }

    public double getNew_lng() {
        return new_lng;
    }

    public String getUid() {
        return uid;
    }

    public String getUser_token() {
        return user_token;
    }

    public String get_id() {
        return _id;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public void setDriver_photo(String driver_photo) {
        this.driver_photo = driver_photo;
    }

    public void setFence_time(String fence_time) {
        this.fence_time = fence_time;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNew_lat(double new_lat) {
        this.new_lat = new_lat;
    }

    public void setNew_lng(double new_lng) {
        this.new_lng = new_lng;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Both device and device.getGeo() must be non-null, or this throws a NullPointerException. The
     * model field receives the registration number, and user_token is set to the fixed text shown.
     */
    public Fence(Device device) {
        this.id = device.getId();
        this.uid = device.getUid();
        this.driver_name = device.getDriver_name();
        this.driver_photo = device.getDriver_photo();
        this.model = device.getRegistration_number();
        this.lat = device.getGeo().getLat();
        this.lng = device.getGeo().getLng();
        // fence_time records when this Fence was built, formatted by MyUtil.getTimestamp.
        this.fence_time = MyUtil.getTimestamp(new Date());
        this.user_token = "Sample Token";
    }
}
