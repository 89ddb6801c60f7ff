// Stand-in for Realm's Java library (io.realm): the classes of a Realm, found and made by name.
package io.realm;

import io.realm.internal.ImplicitTransaction;

public class RealmSchema {

    private final ImplicitTransaction transaction;

    RealmSchema(ImplicitTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Returns null when the Realm has no table for the class.
     */
    public RealmObjectSchema get(String className) {
        if (!transaction.hasTable("class_" + className)) {
            return null;
        }
        return new RealmObjectSchema(transaction.getTable("class_" + className));
    }

    public RealmObjectSchema create(String className) {
        // Realm throws when the class already exists; this returns its table instead.
        return new RealmObjectSchema(transaction.getTable("class_" + className));
    }
}
