/*
 * One entry of a device's share list, pairing the sharing record with the user it grants.
 */
package com.dratalor.sultantracker.models;

/**
 * _id is the share record's id, not the user's.
 */
public class SharedUser {
    private String _id;
    private User user;

    public User getUser() {
        return user;
    }

    public String get_id() {
        return _id;
    }
}
