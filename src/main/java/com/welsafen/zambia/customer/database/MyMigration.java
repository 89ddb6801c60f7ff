/*
 * Upgrades the Realm schema one version at a time, so a database several versions behind runs
 * every later step in order. Each step applies its change and increments oldVersion, which lets
 * the next if-block match in the same call; the chain stops after the version 5 step.
 */
package com.welsafen.zambia.customer.database;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MyMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        Log.d("OLD VERSION",""+oldVersion);
        // Version 0 to 1: the existing Services class gains the Title and Speed columns.
        if (oldVersion == 0) {

            RealmObjectSchema services = schema.get("Services");
            services.addField("Title", String.class);
            services.addField("Speed", double.class);

            oldVersion++;
        }
        // Versions 1 and 2 change nothing in the schema; they only advance the counter so the
        // later steps still run.
        if (oldVersion == 1) {
            oldVersion++;
        }

        if (oldVersion == 2) {
            oldVersion++;
        }

        if (oldVersion == 3) {
            RealmObjectSchema NewUserServices = schema.create("NewUserServices");
            NewUserServices.addField("id", String.class);
            NewUserServices.addField("customer_id", String.class);
            NewUserServices.addField("name", String.class);
            NewUserServices.addField("subscriberUsername", String.class);
            NewUserServices.addField("daysRemaining", int.class);
            NewUserServices.addField("dataRemaining", double.class);
            NewUserServices.addField("data_remaining_raw", double.class);

            oldVersion++;
        }

        if (oldVersion == 4) {
            // Depends on the version 3 step having created NewUserServices, either earlier in this
            // call or in a previous migration.
            RealmObjectSchema NewUserServices = schema.get("NewUserServices");
            NewUserServices.addField("is_unlimited", boolean.class);
            oldVersion++;
        }
        // The last step does not increment oldVersion, because no step follows it.
        if (oldVersion == 5) {
            RealmObjectSchema NewUserServices = schema.get("NewUserServices");
            NewUserServices.addField("alias", String.class);
        }
    }
}
