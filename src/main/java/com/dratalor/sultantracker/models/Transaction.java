/*
 * Holds one transaction record as a plain serializable bean; every setter stores its argument
 * without checks, so null and zero values pass through unchanged.
 */
package com.dratalor.sultantracker.models;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable means every non-transient field is written, so serializing an instance whose head
 * is non-null throws NotSerializableException unless Head is Serializable too; Date and String
 * already are.
 */
public class Transaction implements Serializable {
    private double amount;
    private String customer_id;
    private Date date;
    private String device_id;
    private Head head;
    private String purpose;
    private String _id;

    public double getAmount() {
        return amount;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public Date getDate() {
        return date;
    }

    public String getDevice_id() {
        return device_id;
    }

    public Head getHead() {
        return head;
    }

    public String getPurpose() {
        return purpose;
    }

    public String get_id() {
        return _id;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setHead(Head head) {
        this.head = head;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
