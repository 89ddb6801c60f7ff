/*
 * Holds one review of a restaurant, filled from a JSON object whose keys match the field names.
 */
package com.welsafen.zambia.customer.dao;

import org.json.JSONObject;

public class Review {

    public long id = 0;
    public long restaurantId = 0;
    public String name = "";
    public String email = "";
    public Double rating = 0.0;
    public String comments = "";
    public String date = "";
    public String timeAgo = "";

    public Review(){}

    /**
     * A null object leaves the defaults. Missing keys give 0 or "", and a missing rating gives NaN
     * from optDouble.
     */
    public Review(JSONObject jsonObject) {

        if (jsonObject != null) {
            id = jsonObject.optLong("id");
            restaurantId = jsonObject.optLong("restaurantId");
            name = jsonObject.optString("name");
            email = jsonObject.optString("email");
            rating = jsonObject.optDouble("rating");
            comments = jsonObject.optString("comments");
            date = jsonObject.optString("date");
            timeAgo = jsonObject.optString("timeAgo");
        }
    }
}
