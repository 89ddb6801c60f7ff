// Stand-in for Realm's Java library (io.realm): the hook that upgrades a file from an older schema
// version when it is opened.
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
