/*
 * Keeps the app's local copy of server data in one SQLite file whose six tables are built the
 * first time the database is opened. Reads go through query, which returns a cursor already moved
 * to its first row; the caller reads it with GetColumnValue and owns closing it. Products,
 * categories, articles, surveys and locations are written through insertOrUpdate, which replaces a
 * whole row by the id it is given, while users are matched on zol_id instead. Each method opens
 * the database through the helper, which keeps the opened connection for later calls.
 */
package com.welsafen.zambia.customer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welsafen.zambia.c2.android.Utils;

import org.joda.time.DateTime;

/**
 * The app's SQLite database: the signed-in user, products, knowledge-base categories and
 * articles, surveys and the older store locations. Every find method hands back its cursor on the
 * first row.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "customer.db";
    /**
     * The helper compares this with the version stored in the file; raising it runs onUpgrade on
     * existing installs, and onUpgrade as written alters no table, while onCreate runs only when
     * the file does not yet exist.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Users get an autoincremented _id because their rows are found by token and zol_id; every
        // other table takes _id from the id the caller passes.
        db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, first_name TEXT, last_name TEXT, zol_id TEXT, current_balance REAL NOT NULL DEFAULT 0, token TEXT)");
        db.execSQL("CREATE TABLE products (_id INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, description TEXT, service_category TEXT, photo TEXT, telephone TEXT, email TEXT, price TEXT, sort_order INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY, title TEXT, description TEXT, photo TEXT, sort_order INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE articles (_id INTEGER PRIMARY KEY, category_id INTEGER NOT NULL DEFAULT 0, title TEXT, description TEXT)");
        // start and end hold text in the pattern of Utils.JSON_DATE_FORMAT, and synced holds 1 or
        // 0.
        db.execSQL("CREATE TABLE surveys (_id INTEGER PRIMARY KEY, title TEXT, introduction TEXT, complete TEXT, questions TEXT, start TEXT, end TEXT, synced INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE locations (_id INTEGER PRIMARY KEY, title TEXT, description TEXT, address TEXT, suburb TEXT, city TEXT, longitude REAL NOT NULL DEFAULT 0, latitude REAL NOT NULL DEFAULT 0, telephone TEXT, email TEXT, website TEXT, distance REAL NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The column's value as text; numbers come back in their text form. */
    public static String GetColumnValue(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no such
        // column, and getString gives null for a NULL value; the cursor must be on a row.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private Cursor query(String table, String selection, String[] args, String orderBy) {
        Cursor cursor = getReadableDatabase().query(table, null, selection, args, null, null, orderBy);
        // On an empty result moveToFirst returns false and leaves no current row; that return is
        // dropped here, so callers check getCount before reading.
        cursor.moveToFirst();
        return cursor;
    }

    private void insertOrUpdate(String table, long id, ContentValues values) {
        // _id is put after the other values so it overrides any _id already there. With
        // CONFLICT_REPLACE an existing row of that id is deleted and the new one inserted, so a
        // column left out of values goes back to its default, e.g. sort_order to 0, instead of
        // keeping its old value.
        values.put("_id", id);
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void delete(String table, long id) {
        // Matches on the primary key, so at most one row goes; an unknown id deletes nothing and
        // raises no error.
        getWritableDatabase().delete(table, "_id = ?", new String[]{String.valueOf(id)});
    }

    // Users: one row per account, found by its session token.

    public Cursor findUserByToken(String token) {
        return query("users", "token = ?", new String[]{token}, null);
    }

    public void insertOrUpdateUser(String firstName, String lastName, String zolId, Double currentBalance, String token) {
        ContentValues values = new ContentValues();
        values.put("first_name", firstName);
        values.put("last_name", lastName);
        values.put("zol_id", zolId);
        values.put("current_balance", currentBalance);
        values.put("token", token);
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows changed, so the insert runs only when no row has this
        // zol_id; a different account adds a new row, and earlier rows remain until
        // deleteAllUsers.
        if (db.update("users", values, "zol_id = ?", new String[]{zolId}) == 0) {
            db.insert("users", null, values);
        }
    }

    public void deleteAllUsers() {
        getWritableDatabase().delete("users", null, null);
    }

    // Products

    public Cursor findProductById(long id) {
        return query("products", "_id = ?", new String[]{String.valueOf(id)}, null);
    }

    public Cursor findAllProducts() {
        // Orders by sort_order, then by title among equal values: rows (1, B), (1, A), (2, C) come
        // back as A, B, C.
        return query("products", null, null, "sort_order, title");
    }

    public void insertOrUpdateProduct(long id, String title, String subtitle, String description, String service_category,
                                      String photo, String telephone, String email, String price, long sort_order) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("subtitle", subtitle);
        values.put("description", description);
        values.put("service_category", service_category);
        values.put("photo", photo);
        values.put("telephone", telephone);
        values.put("email", email);
        values.put("price", price);
        values.put("sort_order", sort_order);
        insertOrUpdate("products", id, values);
    }

    public void deleteProduct(long id) {
        delete("products", id);
    }

    public void deleteAllProducts() {
        getWritableDatabase().delete("products", null, null);
    }

    // Knowledge-base categories and articles

    public Cursor findCategoryById(long id) {
        return query("categories", "_id = ?", new String[]{String.valueOf(id)}, null);
    }

    public Cursor findAllCategories() {
        return query("categories", null, null, "sort_order, title");
    }

    public void insertOrUpdateCategory(long id, String title, String description, String photo, long sort_order) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("photo", photo);
        values.put("sort_order", sort_order);
        insertOrUpdate("categories", id, values);
    }

    public void deleteCategory(long id) {
        delete("categories", id);
    }

    public void deleteAllCategories() {
        getWritableDatabase().delete("categories", null, null);
    }

    public Cursor findArticleById(long id) {
        return query("articles", "_id = ?", new String[]{String.valueOf(id)}, null);
    }

    public Cursor findAllArticles(long categoryId) {
        // An unknown category gives an empty cursor, not an error.
        return query("articles", "category_id = ?", new String[]{String.valueOf(categoryId)}, "title");
    }

    /** Articles whose title or text contains the query. */
    public Cursor findAllArticles(String query) {
        // The text is bound as an argument, so quotes in it cannot break the SQL, but a % or _ in
        // the query still acts as a LIKE wildcard; SQLite's LIKE ignores case for ASCII letters,
        // so "help" also finds "Help Desk".
        String like = "%" + query + "%";
        return query("articles", "title LIKE ? OR description LIKE ?", new String[]{like, like}, "title");
    }

    public void insertOrUpdateArticle(long id, long category_id, String title, String description) {
        ContentValues values = new ContentValues();
        values.put("category_id", category_id);
        values.put("title", title);
        values.put("description", description);
        insertOrUpdate("articles", id, values);
    }

    public void deleteArticle(long id) {
        delete("articles", id);
    }

    public void deleteAllArticles() {
        getWritableDatabase().delete("articles", null, null);
    }

    // Surveys

    public Cursor findSurveyById(long id) {
        return query("surveys", "_id = ?", new String[]{String.valueOf(id)}, null);
    }

    public void insertOrUpdateSurvey(long id, String title, String introduction, String complete, String questions,
                                     DateTime start, DateTime end, Boolean synced) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("introduction", introduction);
        values.put("complete", complete);
        values.put("questions", questions);
        // start, end and synced must not be null, since toString is called on the dates and synced
        // is unboxed; the stored text follows the same pattern that Utils.isWithinDates parses.
        values.put("start", start.toString(Utils.JSON_DATE_FORMAT));
        values.put("end", end.toString(Utils.JSON_DATE_FORMAT));
        values.put("synced", synced ? 1 : 0);
        insertOrUpdate("surveys", id, values);
    }

    // Store locations (the older store list)

    public Cursor findLocationById(long id) {
        return query("locations", "_id = ?", new String[]{String.valueOf(id)}, null);
    }

    public Cursor findAllLocations() {
        // Nearest first by the stored distance, ties by title; after zeroLocationDistances every
        // distance is 0, so the order falls back to title alone.
        return query("locations", null, null, "distance, title");
    }

    public Cursor findAllLocations(String q) {
        String like = "%" + q + "%";
        // The one pattern is bound five times, so a row matches when any one of the five columns
        // contains q.
        return query("locations", "title LIKE ? OR description LIKE ? OR address LIKE ? OR suburb LIKE ? OR city LIKE ?",
                new String[]{like, like, like, like, like}, "distance, title");
    }

    public void insertOrUpdateLocation(long id, String title, String description, String address, String suburb, String city,
                                       Double longitude, Double latitude, String telephone, String email, String website, float distance) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("address", address);
        values.put("suburb", suburb);
        values.put("city", city);
        values.put("longitude", longitude);
        values.put("latitude", latitude);
        values.put("telephone", telephone);
        values.put("email", email);
        values.put("website", website);
        values.put("distance", distance);
        insertOrUpdate("locations", id, values);
    }

    public void deleteAllLocations() {
        getWritableDatabase().delete("locations", null, null);
    }

    /**
     * Having no selection, this changes every location row, setting only distance and leaving the
     * other columns as they were, unlike insertOrUpdate, which replaces whole rows.
     */
    public void zeroLocationDistances() {
        ContentValues values = new ContentValues();
        values.put("distance", 0);
        getWritableDatabase().update("locations", values, null, null);
    }
}
