/*
 * A Realm-persisted record of one restaurant, holding its contact details, free-text menu and
 * opening hours, map position, rating summary and a live flag. It has no logic, so each field is
 * read and written only through its paired getter and setter, and Realm stores and loads the
 * values.
 */
package com.welsafen.zambia.customer.database;

import io.realm.RealmObject;

/**
 * Realm model of a Restaurant Week restaurant, queried by id.
 */
public class Restaurants extends RealmObject {

    /**
     * Declared as int here, whereas the store and tower models use long ids, so code that shares
     * lookups across these models has to convert between the two.
     */
    private int id;
    private String title;
    private String description;
    private String photo;
    private String address;
    private String telephone;
    private String email;
    /**
     * Kept as a String, so Realm neither parses it nor checks it as a date; readers have to
     * interpret the text themselves.
     */
    private String lastUpated;
    private String menu;
    private String openingHours;
    /**
     * Latitude and longitude default to 0.0 when unset, and nothing in this class tells an unset
     * position from a real one at 0,0.
     */
    private double latitude;
    private double longitude;
    /**
     * Stored beside reviewCount as a ready-made value; this class does not recompute the average
     * from the individual reviews.
     */
    private double averageRating;
    private int reviewCount;
    /**
     * A flag with no default in this class, so Java's false applies until setLive is called.
     */
    private boolean live;

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getLastUpated() {
        return lastUpated;
    }

    public void setLastUpated(String lastUpated) {
        this.lastUpated = lastUpated;
    }

    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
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

    public double getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    /**
     * Reads the live flag through a get-prefixed name, not the is-prefixed one that the store and
     * tower models use, so callers have to use getLive here.
     */
    public boolean getLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }
}
