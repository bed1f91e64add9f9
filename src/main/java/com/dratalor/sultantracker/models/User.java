/*
 * Account profile exchanged with the server. It is sent as the login body and returned as the
 * stored profile, and it also appears in the email search results and inside share records. Every
 * field is a string with a getter and a setter. LoginPresenter fills only _id, email, name and,
 * when the account has a photo, image.
 */
package com.dratalor.sultantracker.models;

/**
 * _id is the account's uid. token is the device's push token.
 */
public class User {
    /**
     * image holds a URL string; on login it is set from the sign-in account's photo URL.
     */
    private String _id, name, email, contact, image, address, organization_name, token;

    public String getAddress() {
        return address;
    }

    public String getContact() {
        return contact;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getOrganization_name() {
        return organization_name;
    }

    public String getToken() {
        return token;
    }

    public String get_id() {
        return _id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrganization_name(String organization_name) {
        this.organization_name = organization_name;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
