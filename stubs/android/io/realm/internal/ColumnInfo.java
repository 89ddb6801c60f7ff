// Stand-in for Realm's Java library (io.realm.internal): base of the proxies' column-index holders.
package io.realm.internal;

import io.realm.exceptions.RealmMigrationNeededException;

import java.util.Map;

public class ColumnInfo {

    protected final long getValidColumnIndex(String realmPath, Table table, String className, String columnName) {
        long index = table.getColumnIndex(columnName);
        if (index == -1) {
            throw new RealmMigrationNeededException(realmPath, "Field '" + columnName + "' not found for type " + className);
        }
        return index;
    }

    /**
     * The proxies read their own index fields, so this stand-in does not keep the map.
     */
    protected final void setIndicesMap(Map<String, Long> indicesMap) {
    }
}
