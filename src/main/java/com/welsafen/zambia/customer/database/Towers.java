/*
 * A Realm-persisted record of one tower, holding its centre coordinates, a radius, a live flag and
 * an update stamp as text. It is a plain data holder with paired accessors and no logic.
 */
package com.welsafen.zambia.customer.database;

import io.realm.RealmObject;

/**
 * Realm model of a network tower, queried by id.
 */
public class Towers extends RealmObject {

    private long id;
    private double latitude;
    private double longitude;
    /**
     * A double stored without a unit or a range check, so zero or negative values are kept as
     * given.
     */
    private double radius;
    private boolean live;
    /**
     * Kept as a String, like the other models' update fields.
     */
    private String updated;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }
}
