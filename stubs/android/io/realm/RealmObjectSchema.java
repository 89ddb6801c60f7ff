// Stand-in for Realm's Java library (io.realm): one class of a Realm, whose fields a migration adds.
package io.realm;

import io.realm.internal.Table;

public class RealmObjectSchema {

    private final Table table;

    RealmObjectSchema(Table table) {
        this.table = table;
    }

    /**
     * A String field makes a nullable column; a primitive field makes one that is not.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        // A field name already present is added again here, while Realm throws.
        table.addColumn(columnType(fieldType), fieldName, !fieldType.isPrimitive());
        return this;
    }

    static RealmFieldType columnType(Class<?> type) {
        if (type == String.class) {
            return RealmFieldType.STRING;
        } else if (type == int.class || type == long.class) {
            return RealmFieldType.INTEGER;
        } else if (type == double.class || type == float.class) {
            return RealmFieldType.DOUBLE;
        } else if (type == boolean.class) {
            return RealmFieldType.BOOLEAN;
        }
        throw new IllegalArgumentException("Unsupported field type " + type.getName());
    }
}
