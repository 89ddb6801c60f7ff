// Stand-in for Realm's Java library (io.realm): an object store kept in memory and written to its
// file on each commit. A model class with a generated proxy (io.realm.<Class>RealmProxy) makes and
// checks its table through the proxy's initTable and validateTable, and is handed out as that proxy
// bound to a row. Any other model class gets a table with a column per field; its objects are
// plain instances whose fields the Realm copies into their rows before each query and commit.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private final File file;
    private long version;
    private final Map<String, Table> tables = new LinkedHashMap<>();
    final ImplicitTransaction transaction;
    private final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<>();
    private final Map<Class<?>, Constructor<?>> proxies = new HashMap<>();
    private final Map<Row, RealmObject> plainObjects = new HashMap<>();

    private Realm(File file) {
        this.file = file;
        transaction = new ImplicitTransaction(getPath(), tables);
    }

    /**
     * Reads the file when it exists. A file at an older schema version is migrated and written
     * back at once.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        // Realm hands out one cached instance per thread and file; here each call loads its own
        // copy, and whichever commits last overwrites the file.
        Realm realm = new Realm(configuration.file);
        realm.version = configuration.schemaVersion;
        if (configuration.file.exists()) {
            long fileVersion = realm.load();
            // A file at a higher version than configured opens as it is here, where Realm throws;
            // a missing migration fails on null here.
            if (fileVersion < configuration.schemaVersion) {
                configuration.migration.migrate(new DynamicRealm(realm), fileVersion, configuration.schemaVersion);
                realm.save();
            }
        }
        return realm;
    }

    public interface Transaction {

        void execute(Realm realm);

        class Callback {
            public void onSuccess() {
            }
        }
    }

    /**
     * Changes are made in memory as they come; commitTransaction writes them to the file.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        for (RealmObject object : plainObjects.values()) {
            copyFields(object, true);
        }
        save();
    }

    public void executeTransaction(Transaction transaction) {
        // This does nothing, so unlike Realm, changes made outside a transaction are not rejected.
        beginTransaction();
        // Realm cancels the transaction when execute throws; here the changes made so far stay in
        // memory and the next commit writes them.
        transaction.execute(this);
        commitTransaction();
    }

    /**
     * Runs the transaction at once, on this thread, and then calls onSuccess.
     */
    public void executeTransaction(Transaction transaction, Transaction.Callback callback) {
        executeTransaction(transaction);
        callback.onSuccess();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        table(clazz);
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        return object(clazz, table(clazz).addRow());
    }

    /**
     * This stand-in is never closed and serves one thread, so it is always valid.
     */
    public void checkIfValid() {
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    /**
     * The class's rows, after the plain objects of the class have been copied into them.
     */
    List<Row> rows(Class<?> clazz) {
        Table table = table(clazz);
        for (RealmObject object : plainObjects.values()) {
            if (object.getClass() == clazz) {
                copyFields(object, true);
            }
        }
        return table.getRows();
    }

    /**
     * A new proxy for a proxied class; for any other class the one plain object of the row.
     */
    <E extends RealmObject> E object(Class<E> clazz, Row row) {
        if (plainObjects.containsKey(row)) {
            return clazz.cast(plainObjects.get(row));
        }
        try {
            Constructor<?> proxy = proxies.get(clazz);
            E object = clazz.cast(proxy != null ? proxy.newInstance(columnInfos.get(clazz)) : clazz.getDeclaredConstructor().newInstance());
            object.realm = this;
            object.row = row;
            if (proxy == null) {
                copyFields(object, false);
                plainObjects.put(row, object);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    void delete(Row row) {
        row.getTable().getRows().remove(row);
        plainObjects.remove(row);
    }

    /**
     * On first use of a class in this Realm: a proxied class makes its table (when missing) and
     * checks it through its proxy; any other class gets a table from its fields when missing.
     * columnInfos marks the classes done (with null for a class without a proxy).
     */
    private Table table(Class<?> clazz) {
        String name = "class_" + clazz.getSimpleName();
        if (!columnInfos.containsKey(clazz)) {
            try {
                Class<?> proxy = Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
                proxy.getMethod("initTable", ImplicitTransaction.class).invoke(null, transaction);
                ColumnInfo columnInfo = (ColumnInfo) proxy.getMethod("validateTable", ImplicitTransaction.class).invoke(null, transaction);
                Constructor<?> constructor = proxy.getDeclaredConstructor(ColumnInfo.class);
                constructor.setAccessible(true);
                proxies.put(clazz, constructor);
                columnInfos.put(clazz, columnInfo);
            } catch (ClassNotFoundException e) {
                if (!transaction.hasTable(name)) {
                    Table table = transaction.getTable(name);
                    for (Field field : fields(clazz)) {
                        table.addColumn(RealmObjectSchema.columnType(field.getType()), field.getName(), !field.getType().isPrimitive());
                    }
                }
                columnInfos.put(clazz, null);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return transaction.getTable(name);
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Copies a plain object's fields into its row (toRow) or its row into its fields. int and
     * float fields are kept as Long and Double cells.
     */
    private static void copyFields(RealmObject object, boolean toRow) {
        try {
            // A plain object's field changes reach its row only at the next query of its class or
            // commit, while Realm writes them at once.
            for (Field field : fields(object.getClass())) {
                long column = object.row.getTable().getColumnIndex(field.getName());
                if (toRow) {
                    Object value = field.get(object);
                    if (value instanceof Integer) {
                        value = ((Integer) value).longValue();
                    } else if (value instanceof Float) {
                        value = ((Float) value).doubleValue();
                    }
                    object.row.setValue(column, value);
                } else {
                    Object value = object.row.getValue(column);
                    if (field.getType() == int.class) {
                        value = ((Long) value).intValue();
                    } else if (field.getType() == float.class) {
                        value = ((Double) value).floatValue();
                    }
                    field.set(object, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The file holds the schema version, then per table its name, columns and rows; cells are
     * null, String, Long, Double or Boolean.
     */
    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeLong(version);
            out.writeInt(tables.size());
            for (Table table : tables.values()) {
                out.writeUTF(table.getName());
                out.writeInt((int) table.getColumnCount());
                for (long i = 0; i < table.getColumnCount(); i++) {
                    out.writeUTF(table.getColumnName(i));
                    out.writeUTF(table.getColumnType(i).name());
                    out.writeBoolean(table.isColumnNullable(i));
                }
                out.writeInt(table.getRows().size());
                for (Row row : table.getRows()) {
                    for (long i = 0; i < table.getColumnCount(); i++) {
                        out.writeObject(row.getValue(i));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
    }

    /**
     * Returns the schema version the file was written at.
     */
    private long load() {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            long fileVersion = in.readLong();
            int tableCount = in.readInt();
            for (int t = 0; t < tableCount; t++) {
                Table table = transaction.getTable(in.readUTF());
                int columnCount = in.readInt();
                for (int i = 0; i < columnCount; i++) {
                    String name = in.readUTF();
                    table.addColumn(RealmFieldType.valueOf(in.readUTF()), name, in.readBoolean());
                }
                int rowCount = in.readInt();
                for (int r = 0; r < rowCount; r++) {
                    Row row = table.addRow();
                    for (int i = 0; i < columnCount; i++) {
                        row.setValue(i, in.readObject());
                    }
                }
            }
            return fileVersion;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }
}
