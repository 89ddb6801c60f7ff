/*
 * Stores NewUserServices values in the Realm table "class_NewUserServices", where each accessor
 * reads or writes one column of the bound row at an index cached in NewUserServicesColumnInfo.
 * initTable creates the nine-column table when it is absent, and validateTable checks an existing
 * table's column count, names, types and nullability before returning the column info that the
 * constructor takes. The JSON-object, JSON-stream and copy paths each create a managed object with
 * realm.createObject and then fill it through the setters. createDetachedCopy goes the other way
 * and builds an unmanaged NewUserServices. Equality and hashing depend on where the row lives, not
 * on the values it holds.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welsafen.zambia.customer.database.NewUserServices;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides every accessor of NewUserServices so values go to the database row instead of the
 * superclass's own state. It uses the inherited realm and row fields, which must be bound before
 * any accessor runs.
 */
public class NewUserServicesRealmProxy extends NewUserServices
    implements RealmObjectProxy{

    /**
     * Resolves each field's column position once, by name, so accessors index the row directly
     * instead of looking names up on every call.
     */
    static final class NewUserServicesColumnInfo extends ColumnInfo {

        /**
         * Column position of "id"; every getId and setId call reads this value, so it must match
         * the table this proxy's row belongs to.
         */
        public final long idIndex;
        public final long customer_idIndex;
        public final long nameIndex;
        public final long subscriberUsernameIndex;
        public final long daysRemainingIndex;
        public final long dataRemainingIndex;
        public final long data_remaining_rawIndex;
        public final long is_unlimitedIndex;
        public final long aliasIndex;

        NewUserServicesColumnInfo(String path, Table table) {
            // Capacity 9 matches the nine fields resolved below; the map keys are the same names
            // used in FIELD_NAMES and initTable.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(9);
            this.idIndex = getValidColumnIndex(path, table, "NewUserServices", "id");
            indicesMap.put("id", this.idIndex);

            this.customer_idIndex = getValidColumnIndex(path, table, "NewUserServices", "customer_id");
            indicesMap.put("customer_id", this.customer_idIndex);

            this.nameIndex = getValidColumnIndex(path, table, "NewUserServices", "name");
            indicesMap.put("name", this.nameIndex);

            this.subscriberUsernameIndex = getValidColumnIndex(path, table, "NewUserServices", "subscriberUsername");
            indicesMap.put("subscriberUsername", this.subscriberUsernameIndex);

            this.daysRemainingIndex = getValidColumnIndex(path, table, "NewUserServices", "daysRemaining");
            indicesMap.put("daysRemaining", this.daysRemainingIndex);

            this.dataRemainingIndex = getValidColumnIndex(path, table, "NewUserServices", "dataRemaining");
            indicesMap.put("dataRemaining", this.dataRemainingIndex);

            this.data_remaining_rawIndex = getValidColumnIndex(path, table, "NewUserServices", "data_remaining_raw");
            indicesMap.put("data_remaining_raw", this.data_remaining_rawIndex);

            this.is_unlimitedIndex = getValidColumnIndex(path, table, "NewUserServices", "is_unlimited");
            indicesMap.put("is_unlimited", this.is_unlimitedIndex);

            this.aliasIndex = getValidColumnIndex(path, table, "NewUserServices", "alias");
            indicesMap.put("alias", this.aliasIndex);

            // Hands the name-to-index map to the ColumnInfo base, so the positions can also be
            // reached by field name rather than only through the typed fields above.
            setIndicesMap(indicesMap);
        }

    }  
    /**
     * Set once in the constructor and shared by all accessors; it is the only link between this
     * object and the column layout.
     */
    private final NewUserServicesColumnInfo columnInfo;

    /**
     * Field names in the same order that initTable adds the columns. The list is unmodifiable, so
     * callers of getFieldNames cannot change the order or contents.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("customer_id");
        fieldNames.add("name");
        fieldNames.add("subscriberUsername");
        fieldNames.add("daysRemaining");
        fieldNames.add("dataRemaining");
        fieldNames.add("data_remaining_raw");
        fieldNames.add("is_unlimited");
        fieldNames.add("alias");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast requires a NewUserServicesColumnInfo, such as the one validateTable returns; any
     * other ColumnInfo subclass makes this constructor throw ClassCastException.
     */
    NewUserServicesRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (NewUserServicesColumnInfo) columnInfo;
    }

    @Override
    public String getId() {
        // Every accessor calls realm.checkIfValid before it touches row, so a failed Realm check
        // stops the call before any column is read or written.
        realm.checkIfValid();
        return row.getString(columnInfo.idIndex);
    }

    @Override
    public void setId(String value) {
        realm.checkIfValid();
        // String columns are created nullable, so a null argument becomes setNull rather than
        // going through setString.
        if (value == null) {
            row.setNull(columnInfo.idIndex);
        } else {
            row.setString(columnInfo.idIndex, value);
        }
    }

    @Override
    public String getCustomer_id() {
        realm.checkIfValid();
        return row.getString(columnInfo.customer_idIndex);
    }

    @Override
    public void setCustomer_id(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.customer_idIndex);
        } else {
            row.setString(columnInfo.customer_idIndex, value);
        }
    }

    @Override
    public String getName() {
        realm.checkIfValid();
        return row.getString(columnInfo.nameIndex);
    }

    @Override
    public void setName(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.nameIndex);
        } else {
            row.setString(columnInfo.nameIndex, value);
        }
    }

    @Override
    public String getSubscriberUsername() {
        realm.checkIfValid();
        return row.getString(columnInfo.subscriberUsernameIndex);
    }

    @Override
    public void setSubscriberUsername(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.subscriberUsernameIndex);
        } else {
            row.setString(columnInfo.subscriberUsernameIndex, value);
        }
    }

    @Override
    public int getDaysRemaining() {
        realm.checkIfValid();
        // The INTEGER column holds a long and the cast keeps only the low 32 bits; a stored
        // 4294967301 (2^32 + 5), for example, reads back as 5.
        return (int) row.getLong(columnInfo.daysRemainingIndex);
    }

    @Override
    public void setDaysRemaining(int value) {
        realm.checkIfValid();
        // The int widens to long without loss, so every value written here reads back unchanged
        // through getDaysRemaining.
        row.setLong(columnInfo.daysRemainingIndex, value);
    }

    @Override
    public double getDataRemaining() {
        realm.checkIfValid();
        // The double and boolean columns are created non-nullable, so their accessors have no null
        // branch and always return a primitive.
        return row.getDouble(columnInfo.dataRemainingIndex);
    }

    @Override
    public void setDataRemaining(double value) {
        realm.checkIfValid();
        row.setDouble(columnInfo.dataRemainingIndex, value);
    }

    @Override
    public double getData_remaining_raw() {
        realm.checkIfValid();
        return row.getDouble(columnInfo.data_remaining_rawIndex);
    }

    @Override
    public void setData_remaining_raw(double value) {
        realm.checkIfValid();
        row.setDouble(columnInfo.data_remaining_rawIndex, value);
    }

    @Override
    public boolean getIs_unlimited() {
        realm.checkIfValid();
        return row.getBoolean(columnInfo.is_unlimitedIndex);
    }

    @Override
    public void setIs_unlimited(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.is_unlimitedIndex, value);
    }

    @Override
    public String getAlias() {
        realm.checkIfValid();
        return row.getString(columnInfo.aliasIndex);
    }

    @Override
    public void setAlias(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.aliasIndex);
        } else {
            row.setString(columnInfo.aliasIndex, value);
        }
    }

    /**
     * Adds columns only when the table does not exist yet; when it does exist, the table is
     * returned untouched and its layout is left for validateTable to check. The order of the
     * addColumn calls fixes the column positions, and the third argument sets nullability: true
     * for the five String fields, false for the int, double and boolean fields.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_NewUserServices")) {
            Table table = transaction.getTable("class_NewUserServices");
            table.addColumn(RealmFieldType.STRING, "id", true);
            table.addColumn(RealmFieldType.STRING, "customer_id", true);
            table.addColumn(RealmFieldType.STRING, "name", true);
            table.addColumn(RealmFieldType.STRING, "subscriberUsername", true);
            table.addColumn(RealmFieldType.INTEGER, "daysRemaining", false);
            table.addColumn(RealmFieldType.DOUBLE, "dataRemaining", false);
            table.addColumn(RealmFieldType.DOUBLE, "data_remaining_raw", false);
            table.addColumn(RealmFieldType.BOOLEAN, "is_unlimited", false);
            table.addColumn(RealmFieldType.STRING, "alias", true);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_NewUserServices");
    }

    /**
     * Checks run in a fixed order: table present, then exactly nine columns, then for each field
     * its presence, type and nullability. The first mismatch throws RealmMigrationNeededException
     * carrying the file path. A table with 10 columns, for example, fails early with "expected 9
     * but was 10", before any per-field check runs.
     */
    public static NewUserServicesColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_NewUserServices")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The NewUserServices class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_NewUserServices");
        if (table.getColumnCount() != 9) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 9 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Reading columns 0 to 8 is within range only because the count check above has already
        // passed.
        for (long i = 0; i < 9; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks because the isColumnNullable calls below need its
        // resolved indices.
        final NewUserServicesColumnInfo columnInfo = new NewUserServicesColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("id") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id' in existing Realm file.");
        }
        // String fields must be stored in nullable columns; a non-nullable "id" column is rejected
        // even when its type is STRING.
        if (!table.isColumnNullable(columnInfo.idIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'id' is required. Either set @Required to field 'id' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        if (!columnTypes.containsKey("customer_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'customer_id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("customer_id") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'customer_id' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.customer_idIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'customer_id' is required. Either set @Required to field 'customer_id' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.nameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'name' is required. Either set @Required to field 'name' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        if (!columnTypes.containsKey("subscriberUsername")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'subscriberUsername' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("subscriberUsername") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'subscriberUsername' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.subscriberUsernameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'subscriberUsername' is required. Either set @Required to field 'subscriberUsername' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        if (!columnTypes.containsKey("daysRemaining")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'daysRemaining' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("daysRemaining") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'daysRemaining' in existing Realm file.");
        }
        // This is the reverse of the String rule: primitive fields must be stored in non-nullable
        // columns, so a nullable INTEGER "daysRemaining" column is rejected.
        if (table.isColumnNullable(columnInfo.daysRemainingIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'daysRemaining' does support null values in the existing Realm file. Use corresponding boxed type for field 'daysRemaining' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("dataRemaining")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'dataRemaining' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("dataRemaining") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'dataRemaining' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.dataRemainingIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'dataRemaining' does support null values in the existing Realm file. Use corresponding boxed type for field 'dataRemaining' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("data_remaining_raw")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'data_remaining_raw' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("data_remaining_raw") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'data_remaining_raw' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.data_remaining_rawIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'data_remaining_raw' does support null values in the existing Realm file. Use corresponding boxed type for field 'data_remaining_raw' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("is_unlimited")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'is_unlimited' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("is_unlimited") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'is_unlimited' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.is_unlimitedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'is_unlimited' does support null values in the existing Realm file. Use corresponding boxed type for field 'is_unlimited' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("alias")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'alias' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("alias") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'alias' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.aliasIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'alias' is required. Either set @Required to field 'alias' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        return columnInfo;
    }

    /**
     * Matches the name that initTable and validateTable look up.
     */
    public static String getTableName() {
        return "class_NewUserServices";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always starts by creating a new managed object, and then sets only the keys present in the
     * JSON; absent keys keep the new row's defaults and unknown keys are never read. A JSON null
     * on a String key stores null, while a JSON null on a primitive key throws
     * IllegalArgumentException after the row has already been created. For example,
     * {"name":null,"daysRemaining":3} stores a null name and 3 days, and leaves every other field
     * unset.
     */
    public static NewUserServices createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final NewUserServices obj = realm.createObject(NewUserServices.class);
        if (json.has("id")) {
            if (json.isNull("id")) {
                obj.setId(null);
            } else {
                obj.setId(json.getString("id"));
            }
        }
        if (json.has("customer_id")) {
            if (json.isNull("customer_id")) {
                obj.setCustomer_id(null);
            } else {
                obj.setCustomer_id(json.getString("customer_id"));
            }
        }
        if (json.has("name")) {
            if (json.isNull("name")) {
                obj.setName(null);
            } else {
                obj.setName(json.getString("name"));
            }
        }
        if (json.has("subscriberUsername")) {
            if (json.isNull("subscriberUsername")) {
                obj.setSubscriberUsername(null);
            } else {
                obj.setSubscriberUsername(json.getString("subscriberUsername"));
            }
        }
        // Primitive columns cannot hold null, so a present-but-null key is turned into an
        // exception instead of a silent default.
        if (json.has("daysRemaining")) {
            if (json.isNull("daysRemaining")) {
                throw new IllegalArgumentException("Trying to set non-nullable field daysRemaining to null.");
            } else {
                obj.setDaysRemaining(json.getInt("daysRemaining"));
            }
        }
        if (json.has("dataRemaining")) {
            if (json.isNull("dataRemaining")) {
                throw new IllegalArgumentException("Trying to set non-nullable field dataRemaining to null.");
            } else {
                obj.setDataRemaining(json.getDouble("dataRemaining"));
            }
        }
        if (json.has("data_remaining_raw")) {
            if (json.isNull("data_remaining_raw")) {
                throw new IllegalArgumentException("Trying to set non-nullable field data_remaining_raw to null.");
            } else {
                obj.setData_remaining_raw(json.getDouble("data_remaining_raw"));
            }
        }
        if (json.has("is_unlimited")) {
            if (json.isNull("is_unlimited")) {
                throw new IllegalArgumentException("Trying to set non-nullable field is_unlimited to null.");
            } else {
                obj.setIs_unlimited(json.getBoolean("is_unlimited"));
            }
        }
        if (json.has("alias")) {
            if (json.isNull("alias")) {
                obj.setAlias(null);
            } else {
                obj.setAlias(json.getString("alias"));
            }
        }
        return obj;
    }

    /**
     * The reader must be positioned at the start of a JSON object; this method consumes exactly
     * that one object, up to and including its end. Each name is matched against the nine fields,
     * and any other name has its value skipped.
     */
    public static NewUserServices createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        final NewUserServices obj = realm.createObject(NewUserServices.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                // Peeking first separates a JSON null from a string value, because nextString does
                // not accept a null token.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setId(null);
                } else {
                    obj.setId(reader.nextString());
                }
            } else if (name.equals("customer_id")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setCustomer_id(null);
                } else {
                    obj.setCustomer_id(reader.nextString());
                }
            } else if (name.equals("name")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setName(null);
                } else {
                    obj.setName(reader.nextString());
                }
            } else if (name.equals("subscriberUsername")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setSubscriberUsername(null);
                } else {
                    obj.setSubscriberUsername(reader.nextString());
                }
            } else if (name.equals("daysRemaining")) {
                // skipValue consumes the null before the exception is thrown, so the reader is
                // left inside the object, past this value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field daysRemaining to null.");
                } else {
                    obj.setDaysRemaining(reader.nextInt());
                }
            } else if (name.equals("dataRemaining")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field dataRemaining to null.");
                } else {
                    obj.setDataRemaining(reader.nextDouble());
                }
            } else if (name.equals("data_remaining_raw")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field data_remaining_raw to null.");
                } else {
                    obj.setData_remaining_raw(reader.nextDouble());
                }
            } else if (name.equals("is_unlimited")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field is_unlimited to null.");
                } else {
                    obj.setIs_unlimited(reader.nextBoolean());
                }
            } else if (name.equals("alias")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setAlias(null);
                } else {
                    obj.setAlias(reader.nextString());
                }
            } else {
                // skipValue consumes the whole value, including any nested object or array, so an
                // unknown key cannot throw off the parse of the keys after it.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * object.realm is null for an unmanaged object, which therefore always goes to copy. The cache
     * is passed through unchanged.
     */
    public static NewUserServices copyOrUpdate(Realm realm, NewUserServices object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // Objects already managed by this Realm are returned as they are
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new managed row and records the source-to-new mapping in cache before copying any
     * field. The fields are then copied one by one, using the source's getters and the new
     * object's setters.
     */
    public static NewUserServices copy(Realm realm, NewUserServices newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        NewUserServices realmObject = realm.createObject(NewUserServices.class);
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setId(newObject.getId());
        realmObject.setCustomer_id(newObject.getCustomer_id());
        realmObject.setName(newObject.getName());
        realmObject.setSubscriberUsername(newObject.getSubscriberUsername());
        realmObject.setDaysRemaining(newObject.getDaysRemaining());
        realmObject.setDataRemaining(newObject.getDataRemaining());
        realmObject.setData_remaining_raw(newObject.getData_remaining_raw());
        realmObject.setIs_unlimited(newObject.getIs_unlimited());
        realmObject.setAlias(newObject.getAlias());
        return realmObject;
    }

    /**
     * Returns null once currentDepth exceeds maxDepth, or for a null input. With maxDepth 0, a
     * call at depth 0 copies the object and a call at depth 1 returns null. The cache keeps one
     * unmanaged instance per managed object, together with the smallest depth at which that object
     * was seen.
     */
    public static NewUserServices createDetachedCopy(NewUserServices realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmObject> cachedObject = cache.get(realmObject);
        NewUserServices unmanagedObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (NewUserServices)cachedObject.object;
            } else {
                unmanagedObject = (NewUserServices)cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            unmanagedObject = new NewUserServices();
            // Cached before its fields are filled, so a later visit to the same managed object
            // gets this instance back instead of a new one.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, unmanagedObject));
        }
        unmanagedObject.setId(realmObject.getId());
        unmanagedObject.setCustomer_id(realmObject.getCustomer_id());
        unmanagedObject.setName(realmObject.getName());
        unmanagedObject.setSubscriberUsername(realmObject.getSubscriberUsername());
        unmanagedObject.setDaysRemaining(realmObject.getDaysRemaining());
        unmanagedObject.setDataRemaining(realmObject.getDataRemaining());
        unmanagedObject.setData_remaining_raw(realmObject.getData_remaining_raw());
        unmanagedObject.setIs_unlimited(realmObject.getIs_unlimited());
        unmanagedObject.setAlias(realmObject.getAlias());
        return unmanagedObject;
    }

    @Override
    public String toString() {
        // An invalid object is reported without reading any column, so toString does not reach the
        // row through the accessors' validity check.
        if (!isValid()) { return "Invalid object"; }
        // Produces text such as NewUserServices =
        // [{id:a1},{customer_id:null},...,{is_unlimited:true},{alias:null}], with a null String
        // printed as the word null.
        StringBuilder stringBuilder = new StringBuilder("NewUserServices = [");
        stringBuilder.append("{id:");
        stringBuilder.append(getId() != null ? getId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{customer_id:");
        stringBuilder.append(getCustomer_id() != null ? getCustomer_id() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(getName() != null ? getName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{subscriberUsername:");
        stringBuilder.append(getSubscriberUsername() != null ? getSubscriberUsername() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{daysRemaining:");
        stringBuilder.append(getDaysRemaining());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dataRemaining:");
        stringBuilder.append(getDataRemaining());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{data_remaining_raw:");
        stringBuilder.append(getData_remaining_raw());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{is_unlimited:");
        stringBuilder.append(getIs_unlimited());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{alias:");
        stringBuilder.append(getAlias() != null ? getAlias() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines the Realm path, the table name and the row index, the same three values that equals
     * compares, so two proxies that are equal always hash alike. Field values play no part, so the
     * hash stays the same when a setter changes the row.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int; for row 5, for example, the high bits are zero
        // and the term added is 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they share the proxy class, Realm path, table name and row index,
     * even if they are separate instances. Because of the getClass check, an unmanaged
     * NewUserServices never equals a proxy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewUserServicesRealmProxy aNewUserServices = (NewUserServicesRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aNewUserServices.realm.getPath();
        // Handles a null path on either side: equal only when both paths are null or both are
        // equal strings.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aNewUserServices.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null)
            return false;

        // The row index is compared last, after path and table have already matched, because on
        // its own it does not identify a row across tables or files.
        if (row.getIndex() != aNewUserServices.row.getIndex()) return false;

        return true;
    }
}
