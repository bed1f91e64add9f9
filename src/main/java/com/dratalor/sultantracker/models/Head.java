/*
 * Serializable holder for a name, a customer id and an _id.
 */
package com.dratalor.sultantracker.models;

import java.io.Serializable;

public class Head implements Serializable {
    private String name, customer_id, _id;

    public String getCustomer_id() {
        return customer_id;
    }

    public String getName() {
        return name;
    }

    public String get_id() {
        return _id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public String toString() {
        // Any display that relies on toString shows only the name, and gets null when the name is
        // unset.
        return name;
    }
}
