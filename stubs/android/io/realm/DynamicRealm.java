// Stand-in for Realm's Java library (io.realm): the view of a Realm by table name that a
// RealmMigration receives.
package io.realm;

public class DynamicRealm {

    private final Realm realm;

    public DynamicRealm(Realm realm) {
        this.realm = realm;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(realm.transaction);
    }
}
