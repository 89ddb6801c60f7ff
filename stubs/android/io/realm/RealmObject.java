// Stand-in for Realm's Java library (io.realm): base of the model classes. A managed object knows
// its Realm and its row; the generated proxies read and write the row directly.
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {

    protected Realm realm;
    protected Row row;

    /**
     * True while the object is bound to a row that has not been deleted.
     */
    public boolean isValid() {
        return row != null && row.getIndex() >= 0;
    }
}
