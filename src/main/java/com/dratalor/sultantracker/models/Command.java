/*
 * Plain holder for one command, with a center number, command type, device id, power value and
 * _id, all kept as strings. Field names are in snake_case, so a Gson converter with default
 * settings maps them to JSON keys of the same name.
 */
package com.dratalor.sultantracker.models;

public class Command {
    /**
     * Each field stays null until its setter runs or a deserializer fills it.
     */
    private String center_number, command_type, device_id, power, _id;

    public String getCenter_number() {
        return center_number;
    }

    public String getCommand_type() {
        return command_type;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getPower() {
        return power;
    }

    public String get_id() {
        return _id;
    }

    public void setCenter_number(String center_number) {
        this.center_number = center_number;
    }

    public void setCommand_type(String command_type) {
        this.command_type = command_type;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
