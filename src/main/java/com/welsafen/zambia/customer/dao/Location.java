package com.welsafen.zambia.customer.dao;

import android.database.Cursor;

import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.DatabaseHelper;
import com.welsafen.zambia.customer.MyApplication;

import java.util.Date;

import org.json.JSONObject;

// This class holds the contents of a record in the Locations table (JSON and database).
public class Location {
    /**
     * Zero means unset. A record loaded from a cursor always has the table's _id here.
     */
    public long id = 0; // Location id (database and JSON)
    public String title = ""; // The location name (JSON)
    public String description = ""; // The description of the location (JSON)
    public String address = ""; // Address of the location (JSON)
    public String suburb = ""; // The suburb in which the location is situated (JSON)
    public String city = ""; // The city in which the location is situated (JSON)
    /**
     * Boxed Double. The JSON constructor stores NaN here when the key is missing, because
     * optDouble returns NaN for absent keys.
     */
    public Double longitude = 0.0; // Longitude part of the GPS coordinates (JSON, database)
    public Double latitude = 0.0; // Latitude part of the GPS coordinates (JSON, database)
    public String telephone = ""; // Telephone number of the location (JSON)
    public String email = ""; // Email address of the location (JSON)
    public String website = ""; // Website of the location (JSON)
    /**
     * This is not in the JSON. It is read from and saved to the database only, and
     * getFriendlyDistance treats 0 as unknown.
     */
    public float distance = 0; // Distance between current coordinates and the location coordinates (client)
    /**
     * This is filled only by the JSON constructor. Neither setProperties nor Save touch it, so it
     * is never stored.
     */
    public java.util.Date _updated;

    // Meant to be used mainly for converting the contents of a JSON object to a local object.
    public Location(JSONObject o) {
        // A null object leaves every field at its default, with id 0 and empty strings.
        if (o != null) {
            id = o.optLong("id");
            title = o.optString("title");
            description = o.optString("description");
            address = o.optString("address");
            suburb = o.optString("suburb");
            city = o.optString("city");
            longitude = o.optDouble("longitude");
            latitude = o.optDouble("latitude");
            telephone = o.optString("telephone");
            email = o.optString("email");
            website = o.optString("website");
            // This is parsed by Utils.formatStringAsDate, including when "updated" is missing and
            // optString gives an empty string.
            _updated = Utils.formatStringAsDate(o.optString("updated"));
        }
    }

    // Loads the object from a Cursor pointing to a record in the Locations table.
    public Location(Cursor c) {
        // The cursor must already be positioned on a row. This constructor does not move it.
        setProperties(c);
    }

    public Location() {
    }

    public Location(long id) {
        // The lookup cursor is closed here once the fields are copied, so callers get a detached
        // object.
        Cursor c = MyApplication.getOpenDatabase().findLocationById(id);

        // When no cursor comes back, the object keeps its defaults and id stays 0.
        if (c == null) return;

        // An empty result leaves the defaults in place, so id 0 signals that nothing was found.
        if (c.getCount() > 0) {
            setProperties(c);
        }

        c.close();
    }

    private void setProperties(Cursor c) {
        // Long.parseLong, Double.parseDouble and Float.parseFloat throw if a numeric column comes
        // back null or non-numeric.
        this.id = Long.parseLong(DatabaseHelper.GetColumnValue(c, "_id"));
        this.title = DatabaseHelper.GetColumnValue(c, "title");
        this.description = DatabaseHelper.GetColumnValue(c, "description");
        this.address = DatabaseHelper.GetColumnValue(c, "address");
        this.suburb = DatabaseHelper.GetColumnValue(c, "suburb");
        this.city = DatabaseHelper.GetColumnValue(c, "city");
        this.longitude = Double.parseDouble(DatabaseHelper.GetColumnValue(c, "longitude"));
        this.latitude = Double.parseDouble(DatabaseHelper.GetColumnValue(c, "latitude"));
        this.telephone = DatabaseHelper.GetColumnValue(c, "telephone");
        this.email = DatabaseHelper.GetColumnValue(c, "email");
        this.website = DatabaseHelper.GetColumnValue(c, "website");
        this.distance = Float.parseFloat(DatabaseHelper.GetColumnValue(c, "distance"));
    }

    // Saves the data in the object to a record in the database.
    public void Save() {
        // Distance is saved with the record so ZeroAll can reset it in bulk.
        MyApplication.getOpenDatabase().insertOrUpdateLocation(id, title, description, address, suburb, city, longitude, latitude, telephone, email, website, distance);
    }

    // Returns a Cursor containing all of the records in the Locations table in the database.
    public static Cursor ListAll() {
        return MyApplication.getOpenDatabase().findAllLocations();
    }

    public static Cursor ListAll(String q) {
        return MyApplication.getOpenDatabase().findAllLocations(q);
    }

    public static void DeleteAll() {
        MyApplication.getOpenDatabase().deleteAllLocations();
    }

    /**
     * Sets the distance column to zero for every row, which makes getFriendlyDistance return an
     * empty string.
     */
    public static void ZeroAll() {
        MyApplication.getOpenDatabase().zeroLocationDistances();
    }

    /**
     * Formats the distance for display. For example, 850.4 becomes "850M", 999.6 becomes "1000M"
     * and 1500 becomes "2KM", since the kilometre value is rounded.
     */
    public String getFriendlyDistance() {
        // An exact zero is treated as no distance known, not as being at the location.
        if (distance == 0) return "";

        return distance < 1000 ? Math.round(distance) + "M" : Math.round(distance / 1000) + "KM";
    }
}
