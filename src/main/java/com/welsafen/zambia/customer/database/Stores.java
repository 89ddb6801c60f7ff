/*
 * A Realm-persisted record of one store location, holding its address split into street, suburb
 * and city, its contact details and website, an update stamp, coordinates, a live flag and a
 * distance value. Every member is a plain field accessor with no validation, so Realm stores
 * exactly what the setters receive.
 */
package com.welsafen.zambia.customer.database;

import io.realm.RealmObject;

/**
 * Realm model of a store location, queried by id and searched by its text fields.
 */
public class Stores extends RealmObject {

    /**
     * A long id, unlike the int id of the restaurant model.
     */
    private long id;
    private String title;
    private String description;
    private String address;
    /**
     * Suburb and city sit in their own fields apart from address, so a search or display that
     * wants the full location has to combine all three.
     */
    private String suburb;
    private String city;
    private String telephone;
    private String email;
    private String website;
    /**
     * Text, not a date type, so any comparison between update stamps is done on the string as
     * stored.
     */
    private String updated;
    private double latitude;
    private double longitude;
    private boolean live;
    /**
     * A float, whereas the coordinates are doubles; its value comes only from setDistance and is
     * never computed from latitude and longitude here.
     */
    private float distance;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSuburb() {
        return suburb;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Uses an is-prefixed name, where the restaurant model exposes the same flag as getLive.
     */
    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
