// Stand-in for Realm's Java library (io.realm): the rows a query found, handed out as model
// objects.
package io.realm;

import io.realm.internal.Row;

import java.util.List;

public class RealmResults<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Row> rows;

    RealmResults(Realm realm, Class<E> clazz, List<Row> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    public int size() {
        return rows.size();
    }

    public E get(int location) {
        return realm.object(clazz, rows.get(location));
    }

    /**
     * Deletes these rows from the Realm.
     */
    public void clear() {
        for (Row row : rows) {
            realm.delete(row);
        }
        rows.clear();
    }
}
