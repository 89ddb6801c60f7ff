// Stand-in for Realm's Java library (io.realm): the column types the app's tables use.
package io.realm;

public enum RealmFieldType {
    STRING,
    INTEGER,
    DOUBLE,
    BOOLEAN
}
