// Stand-in for Realm's Java library (io.realm.internal): one row of a table, read and written by
// column index. INTEGER cells hold Long, DOUBLE cells Double, BOOLEAN cells Boolean.
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

public class Row {

    private final Table table;
    final List<Object> values = new ArrayList<>();

    Row(Table table) {
        this.table = table;
    }

    public Object getValue(long columnIndex) {
        return values.get((int) columnIndex);
    }

    public void setValue(long columnIndex, Object value) {
        values.set((int) columnIndex, value);
    }

    public String getString(long columnIndex) {
        return (String) getValue(columnIndex);
    }

    public void setString(long columnIndex, String value) {
        setValue(columnIndex, value);
    }

    public void setNull(long columnIndex) {
        // A column that is not nullable takes null here too, where Realm throws.
        setValue(columnIndex, null);
    }

    public double getDouble(long columnIndex) {
        return (Double) getValue(columnIndex);
    }

    public void setDouble(long columnIndex, double value) {
        setValue(columnIndex, value);
    }

    public long getLong(long columnIndex) {
        return (Long) getValue(columnIndex);
    }

    public void setLong(long columnIndex, long value) {
        setValue(columnIndex, value);
    }

    public boolean getBoolean(long columnIndex) {
        return (Boolean) getValue(columnIndex);
    }

    public void setBoolean(long columnIndex, boolean value) {
        setValue(columnIndex, value);
    }

    public Table getTable() {
        return table;
    }

    /**
     * The row's position in its table, or -1 once it has been deleted.
     */
    public long getIndex() {
        return table.getRows().indexOf(this);
    }
}
