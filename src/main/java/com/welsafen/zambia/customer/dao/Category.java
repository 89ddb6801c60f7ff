/*
 * Holds a Category loaded from JSON, from a cursor row, or by id from the local database, plus
 * static helpers to list and delete rows. The cursor path and Save cover id, title, description,
 * photo and sort_order only. live and _updated come from JSON alone.
 */
package com.welsafen.zambia.customer.dao;

import android.database.Cursor;

import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.DatabaseHelper;
import com.welsafen.zambia.customer.MyApplication;

import java.util.Date;

import org.json.JSONObject;

public class Category {

    public long id = 0;
    public String title = "";
    public String description = "";
    public String photo = "";
    public long sort_order = 0;
    public Boolean live = true;
    public Date _updated;

    public Category() {

    }

    public Category(JSONObject object) {
        if (object != null) {
            this.id = object.optLong("id");
            this.title = object.optString("title");
            this.description = object.optString("description");
            // isNull is true for a missing key or a JSON null. Either case becomes an empty string
            // instead of whatever optString returns for a null.
            this.photo = object.isNull("photo") ? "" : object.optString("photo");
            this.sort_order = object.optLong("sort_order");
            this._updated = Utils.formatStringAsDate(object.optString("updated"));
            this.live = object.optBoolean("live");
        }
    }

    public Category(Cursor record) {
        // Reads through DatabaseHelper.GetColumnValue and leaves the cursor open for the caller to
        // close.
        setProperties(record);
    }

    /**
     * If no row matches, the defaults stay, including id 0. The cursor is closed in both cases.
     */
    public Category(long id) {
        Cursor record = MyApplication.getOpenDatabase().findCategoryById(id);
        if (record != null) {
            if (record.getCount() > 0) {
                setProperties(record);
            }
            record.close();
        }
    }

    private void setProperties(Cursor record) {
        this.id = Long.parseLong(DatabaseHelper.GetColumnValue(record, "_id"));
        this.title = DatabaseHelper.GetColumnValue(record, "title");
        this.description = DatabaseHelper.GetColumnValue(record, "description");
        this.photo = DatabaseHelper.GetColumnValue(record, "photo");
        // Throws NumberFormatException if sort_order is null or not numeric in the row.
        this.sort_order = Long.parseLong(DatabaseHelper.GetColumnValue(record, "sort_order"));
    }

    public void Save() {
        MyApplication.getOpenDatabase().insertOrUpdateCategory(id, title, description, photo, sort_order);
    }

    /**
     * Returns an open cursor that the caller must close.
     */
    public static Cursor ListAll() {
        return MyApplication.getOpenDatabase().findAllCategories();
    }

    public static void DeleteAll() {
        MyApplication.getOpenDatabase().deleteAllCategories();
    }

    public void Delete() {
        MyApplication.getOpenDatabase().deleteCategory(id);
    }
}
