/*
 * Loads the app-wide state when the process starts. onCreate reads flags and last-update dates
 * from the "app_prefs" preferences into static fields, converts the spinner paddings to pixels,
 * resets the current user and the services list, and opens the SQLite helper and the Realm
 * instance. Screens read and write these static fields directly, so the fields hold their loaded
 * values only after onCreate has run.
 */
package com.welsafen.zambia.customer;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.dao.Survey;
import com.welsafen.zambia.customer.dao.User;
import com.welsafen.zambia.customer.database.MyMigration;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Holds the session and the app-wide state that the screens share, loaded from the preferences at
 * start, and opens the Realm and SQLite databases.
 */
public class MyApplication extends Application {

    public static final String PREFS_FirstNAME = "first_name";
    public static final String PREFS_LastNAME = "last_name";

    /** The Realm schema version that database.MyMigration migrates to. */
    public static final long SCHEMA_VERSION = 6;

    public static boolean DEBUG_MODE = false;

    public static User CurrentUser = new User();
    public static Survey CurrentSurvey;
    public static List<String> servicesMSISDNList = new ArrayList<>();

    public static SharedPreferences prefs;
    public static Realm realm;
    private static DatabaseHelper database;

    /** The date sent to ask the server for a full list. */
    public static String default_date = "1999-01-01T00:00:00";
    /**
     * Each last-update date starts at default_date and is then replaced in onCreate by the saved
     * preference, falling back to default_date when nothing was saved.
     */
    public static String last_stores_update = default_date;
    public static String last_towers_update = default_date;
    public static String last_faqs_update = default_date;
    public static Boolean show_network_coverage_disclaimer = true;
    public static boolean version2_first_run = true;
    public static boolean reregister_device = true;

    public static int custom_spinner_left_padding;
    public static int custom_spinner_right_padding;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        // The preferences are opened first because every flag and date read below comes from this
        // same store.
        prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        version2_first_run = prefs.getBoolean("version two first run", true);
        reregister_device = prefs.getBoolean("re-register device notifications", true);
        show_network_coverage_disclaimer = prefs.getBoolean("show_network_coverage_disclaimer", true);
        last_stores_update = prefs.getString("last_stores_update", default_date);
        last_towers_update = prefs.getString("last_towers_update", default_date);
        last_faqs_update = prefs.getString("last_faqs_update", default_date);
        // Computed once from dp to this device's pixels. For example, at a density of 2, 16 dp
        // gives 32 px and 32 dp gives 64 px.
        custom_spinner_left_padding = Utils.convertDPtoPx(16, this);
        custom_spinner_right_padding = Utils.convertDPtoPx(32, this);

        // Built again even though the field initializers already made them, so each process start
        // begins with an empty user and an empty services list.
        CurrentUser = new User();
        servicesMSISDNList = new ArrayList<>();
        database = new DatabaseHelper(this);
        // Opening with SCHEMA_VERSION and MyMigration lets an older Realm file be upgraded before
        // the instance is stored in the static realm field.
        RealmConfiguration config = new RealmConfiguration.Builder(this)
                .schemaVersion(SCHEMA_VERSION).migration(new MyMigration()).build();
        realm = Realm.getInstance(config);
    }

    /**
     * Returns the helper made in onCreate, which is null if this is called before the application
     * has been created.
     */
    public static DatabaseHelper getOpenDatabase() {
        return database;
    }
}
