package com.welsafen.zambia.customer.dao;

import android.database.Cursor;

import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.DatabaseHelper;
import com.welsafen.zambia.customer.MyApplication;

import java.util.Date;

import org.json.JSONObject;

// This class holds the contents of a record in the Products table (JSON and database).
public class Product {

    public long id = 0; // The ID of the product.
    public String title = ""; // The title of the product.
    public String subtitle = "";
    public String description = ""; // The description of the product.
    public String photo = ""; // A url pointing to an image that represents the product.
    public String telephone = ""; // The telephone number listed for the product.
    public String email = ""; // The email address listed for the product.
    public String price = ""; // The price of the product, formatted as a string.
    public long sort_order = 0; // The order in which products are listed.
    public String service_category = "";
    /**
     * Read from JSON only. It is neither loaded by setProperties nor saved, so database-loaded
     * products keep true.
     */
    public Boolean live = true; // Should product be available to users?
    /**
     * This is set only from JSON and is never written to the database.
     */
    public Date _updated;


    // Meant to be used mainly for converting the contents of a JSON object to a local object.
    public Product(JSONObject o) {

        if (o != null) {
            id = o.optLong("id");
            title = o.optString("title");
            subtitle = o.optString("subtitle");
            description = o.optString("description");
            service_category = o.optString("service_category");
            photo = o.optString("photo");
            telephone = o.optString("telephone");
            email = o.optString("email");
            price = o.optString("price");
            sort_order = o.optLong("sort_order");
            _updated = Utils.formatStringAsDate(o.optString("updated"));
            live = o.optBoolean("live");
        }
    }

    // Loads the object from a Cursor pointing to a record in the Products table.
    public Product(Cursor c) {
        setProperties(c);
    }

    public Product() {
    }

    public Product(long id) {

        // The cursor is closed after copying, so the returned object holds no open resources.
        Cursor c = MyApplication.getOpenDatabase().findProductById(id);

        // When no cursor comes back, the object keeps its defaults with id 0.
        if (c == null) return;

        // With no rows the defaults stay, and id 0 marks that nothing was found.
        if (c.getCount() > 0) {
            setProperties(c);
        }

        c.close();
    }

    private void setProperties(Cursor c) {

        // This throws if _id or sort_order is null or non-numeric. The cursor must already be on a
        // row.
        this.id = Long.parseLong(DatabaseHelper.GetColumnValue(c, "_id"));
        this.title = DatabaseHelper.GetColumnValue(c, "title");
        this.subtitle = DatabaseHelper.GetColumnValue(c, "subtitle");
        this.service_category = DatabaseHelper.GetColumnValue(c, "service_category");
        this.description = DatabaseHelper.GetColumnValue(c, "description");
        this.photo = DatabaseHelper.GetColumnValue(c, "photo");
        this.telephone = DatabaseHelper.GetColumnValue(c, "telephone");
        this.email = DatabaseHelper.GetColumnValue(c, "email");
        this.price = DatabaseHelper.GetColumnValue(c, "price");
        this.sort_order = Long.parseLong(DatabaseHelper.GetColumnValue(c, "sort_order"));
    }

    // Saves the data in the object to a record in the database.
    public void Save() {
        MyApplication.getOpenDatabase().insertOrUpdateProduct(id, title, subtitle, description, service_category, photo, telephone, email, price, sort_order);
    }

    // Returns a Cursor containing all of the records in the Product table in the database.
    public static Cursor ListAll() {
        return MyApplication.getOpenDatabase().findAllProducts();
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public static Cursor getProductById(Long id) {
        return MyApplication.getOpenDatabase().findProductById(id);
    }

    // Deletes all of the records in the Product table in the database.
    public static void DeleteAll() {
        MyApplication.getOpenDatabase().deleteAllProducts();
    }

    // Deletes the database record that matches the table ID.
    public void Delete() {
        // This deletes by the current id. With id 0 it targets whatever row has id 0.
        MyApplication.getOpenDatabase().deleteProduct(this.id);
    }
}
