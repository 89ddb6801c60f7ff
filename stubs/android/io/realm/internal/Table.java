// Stand-in for Realm's Java library (io.realm.internal): a table of typed columns and its rows,
// held in memory.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.List;

public class Table {

    private final String name;
    private final List<String> columnNames = new ArrayList<>();
    private final List<RealmFieldType> columnTypes = new ArrayList<>();
    private final List<Boolean> columnNullable = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();

    Table(String name) {
        this.name = name;
    }

    /**
     * Existing rows get the column's default: null when nullable, else 0, 0.0, false or "".
     */
    public void addColumn(RealmFieldType type, String name, boolean nullable) {
        columnNames.add(name);
        columnTypes.add(type);
        columnNullable.add(nullable);
        for (Row row : rows) {
            row.values.add(defaultValue(columnNames.size() - 1));
        }
    }

    /**
     * The proxies pass "" (no primary key); this stand-in keeps no keys.
     */
    public void setPrimaryKey(String columnName) {
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public boolean isColumnNullable(long columnIndex) {
        return columnNullable.get((int) columnIndex);
    }

    /**
     * Returns -1 when the table has no such column.
     */
    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public String getName() {
        return name;
    }

    public Row addRow() {
        Row row = new Row(this);
        for (int i = 0; i < columnNames.size(); i++) {
            row.values.add(defaultValue(i));
        }
        rows.add(row);
        return row;
    }

    /**
     * The table's own list: removing a row from it deletes the row.
     */
    public List<Row> getRows() {
        return rows;
    }

    private Object defaultValue(int columnIndex) {
        if (columnNullable.get(columnIndex)) {
            return null;
        }
        switch (columnTypes.get(columnIndex)) {
            case INTEGER:
                return 0L;
            case DOUBLE:
                return 0.0;
            case BOOLEAN:
                return false;
            default:
                return "";
        }
    }
}
