package com.welsafen.zambia.customer.dao;

// This class models a single restaurant.
public class Restaurant {
    public String title = ""; // The name of the restaurant.
    /**
     * Boxed fields without an initialiser start as null. Only the strings default to empty.
     */
    public int reviewCount; // The total number of reviews for the restaurant
    public Double averageRating; // The average rating of all the restaurant's reviews.
    public String photo = ""; // A url pointing to an image intended as a photo representing the restaurant.
    public String address = ""; // The address of the restaurant.
    public Double longitude; // Longitude part of the GPS coordinates.
    public Double latitude; // Latitude part of the GPS coordinates.
    public String telephone = ""; // Telephone number of the restaurant.
    public String email = ""; // Email address of the restaurant.
    public String lastUpated = ""; // The date on which the restaurant was last updated.
    /**
     * A null value is possible until the field is set, so unboxing it can throw.
     */
    public Boolean live; // If live == true, the restaurant should be shown on-line, otherwise it should not be shown.
    public int id; // The restaurant ID.
    public String description = ""; // A description of the restaurant.
    public String menu = ""; // The restaurant's menu.
    public String openingHours = ""; // The hours when the restaurant is open.

    public Restaurant() {
    }
}
