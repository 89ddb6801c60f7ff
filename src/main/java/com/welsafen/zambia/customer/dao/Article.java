/*
 * Holds an Article that can be filled from a server JSON object, from a cursor row, or by id from
 * the app's local database. All database access goes through MyApplication.getOpenDatabase(). The
 * JSON path also sets live and _updated, but the cursor path never reads them and Save never
 * writes them.
 */
package com.welsafen.zambia.customer.dao;

import android.database.Cursor;

import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.DatabaseHelper;
import com.welsafen.zambia.customer.MyApplication;

import java.util.Date;

import org.json.JSONObject;

public class Article {

    public long id = 0;
    public long category_id = 0;
    public String title = "";
    public String description = "";
    public Boolean live = true;
    public Date _updated;

    public Article() {

    }

    public Article(JSONObject object) {
        // A null object leaves every field at its default, with id 0.
        if (object != null) {
            this.id = object.optLong("id");
            this.category_id = object.optLong("category_id");
            this.title = object.optString("title");
            this.description = object.optString("description");
            this._updated = Utils.formatStringAsDate(object.optString("updated"));
            this.live = object.optBoolean("live");
        }
    }

    /**
     * Reads the row through DatabaseHelper.GetColumnValue and does not close the cursor, which
     * stays with the caller.
     */
    public Article(Cursor record) {
        setProperties(record);
    }

    /**
     * An empty result leaves the defaults, including id 0. The cursor this constructor opens is
     * always closed here.
     */
    public Article(long id) {
        Cursor record = MyApplication.getOpenDatabase().findArticleById(id);
        if (record != null) {
            if (record.getCount() > 0) {
                setProperties(record);
            }
            record.close();
        }
    }

    private void setProperties(Cursor record) {
        // Long.parseLong throws NumberFormatException if the column value is null or not numeric.
        this.id = Long.parseLong(DatabaseHelper.GetColumnValue(record, "_id"));
        this.category_id = Long.parseLong(DatabaseHelper.GetColumnValue(record, "category_id"));
        this.title = DatabaseHelper.GetColumnValue(record, "title");
        this.description = DatabaseHelper.GetColumnValue(record, "description");
    }

    public void Save() {
        // Writes only id, category_id, title and description.
        MyApplication.getOpenDatabase().insertOrUpdateArticle(id, category_id, title, description);
    }

    /**
     * Returns an open cursor that the caller must close.
     */
    public static Cursor ListByCategory(long category) {
        return MyApplication.getOpenDatabase().findAllArticles(category);
    }

    public static Cursor ListByQuery(String query) {
        return MyApplication.getOpenDatabase().findAllArticles(query);
    }

    public static void DeleteAll() {
        MyApplication.getOpenDatabase().deleteAllArticles();
    }

    public void Delete() {
        MyApplication.getOpenDatabase().deleteArticle(id);
    }
}
