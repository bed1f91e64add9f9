/*
 * Holds a tracked vehicle's profile and its latest Geo fix. Only some fields have setters: id,
 * uid, driver_photo, device_sim_number, center_number and vehicle_type can be read but not changed
 * from app code once the object is built.
 */
package com.dratalor.sultantracker.models;

import java.io.Serializable;

/**
 * Travels in the "DEVICE" Intent extra, so Geo must be Serializable too. uid is the owner's
 * account uid.
 */
public class Device implements Serializable {
    private String id, uid, driver_name, driver_phone, driver_photo, registration_number,
            device_sim_number, center_number;
    private int vehicle_type;
    /**
     * Both feed ReportAdapter's fuel estimate: distance divided by mileage, plus
     * congestion_consumption per hour of congestion. If either value is zero or negative, that
     * estimate is 0.
     */
    private double mileage, congestion_consumption;
    private Geo geo;

    public String getCenter_number() {
        return center_number;
    }

    public double getCongestion_consumption() {
        return congestion_consumption;
    }

    public String getDevice_sim_number() {
        return device_sim_number;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public String getDriver_phone() {
        return driver_phone;
    }

    public String getDriver_photo() {
        return driver_photo;
    }

    public Geo getGeo() {
        return geo;
    }

    public String getId() {
        return id;
    }

    public double getMileage() {
        return mileage;
    }

    public String getRegistration_number() {
        return registration_number;
    }

    public String getUid() {
        return uid;
    }

    public int getVehicle_type() {
        return vehicle_type;
    }

    public void setCongestion_consumption(double congestion_consumption) {
        this.congestion_consumption = congestion_consumption;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public void setDriver_phone(String driver_phone) {
        this.driver_phone = driver_phone;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public void setRegistration_number(String registration_number) {
        this.registration_number = registration_number;
    }
}
