// Stand-in for Realm's Java library (io.realm.exceptions): thrown when a table in the file does not
// match the model class that reads it.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String path, String message) {
        super(message + " (" + path + ")");
    }
}
