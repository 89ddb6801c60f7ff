/*
 * Maps the Services model onto a Realm table named class_Services, so each getter and setter reads
 * or writes a column of the backing row instead of a Java field. initTable creates the
 * eight-column table when it is absent, and validateTable checks an existing one and returns a
 * ServicesColumnInfo whose column indices every accessor then uses. The proxy constructor must
 * receive that info before any accessor runs. Static helpers build managed objects from a
 * JSONObject, a streaming JsonReader or an unmanaged instance, and createDetachedCopy goes the
 * other way. equals and hashCode identify an object by realm path, table name and row index, not
 * by field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welsafen.zambia.customer.database.Services;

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
 * Extends the model class so it can stand in wherever a Services is expected, overriding every
 * accessor to go through the row inherited from the base chain rather than plain fields.
 */
public class ServicesRealmProxy extends Services
        implements RealmObjectProxy {

    /**
     * Holds the column index of each of the eight fields, resolved once per table, so accessors
     * can use a long index instead of looking up a column name on every call.
     */
    static final class ServicesColumnInfo extends ColumnInfo {

        /**
         * Each index below is the position of the named column inside the class_Services table,
         * and is only meaningful for the table it was resolved against.
         */
        public final long serviceIdIndex;
        public final long MSISDNIndex;
        public final long TitleIndex;
        public final long SpeedIndex;
        public final long totalDaysIndex;
        public final long daysRemainingIndex;
        public final long totalDataIndex;
        public final long dataRemainingIndex;

        /**
         * Resolves each column by name through getValidColumnIndex, keeps it in a final field for
         * direct use, and also records it under the same name in a map that setIndicesMap hands to
         * the ColumnInfo base.
         */
        ServicesColumnInfo(String path, Table table) {
            // Initial capacity 8 matches the number of columns registered below.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(8);
            this.serviceIdIndex = getValidColumnIndex(path, table, "Services", "serviceId");
            indicesMap.put("serviceId", this.serviceIdIndex);
            this.MSISDNIndex = getValidColumnIndex(path, table, "Services", "MSISDN");
            indicesMap.put("MSISDN", this.MSISDNIndex);
            this.TitleIndex = getValidColumnIndex(path, table, "Services", "Title");
            indicesMap.put("Title", this.TitleIndex);
            this.SpeedIndex = getValidColumnIndex(path, table, "Services", "Speed");
            indicesMap.put("Speed", this.SpeedIndex);
            this.totalDaysIndex = getValidColumnIndex(path, table, "Services", "totalDays");
            indicesMap.put("totalDays", this.totalDaysIndex);
            this.daysRemainingIndex = getValidColumnIndex(path, table, "Services", "daysRemaining");
            indicesMap.put("daysRemaining", this.daysRemainingIndex);
            this.totalDataIndex = getValidColumnIndex(path, table, "Services", "totalData");
            indicesMap.put("totalData", this.totalDataIndex);
            this.dataRemainingIndex = getValidColumnIndex(path, table, "Services", "dataRemaining");
            indicesMap.put("dataRemaining", this.dataRemainingIndex);

            // Registered last, after all eight entries are in the map, so the base sees the
            // complete name-to-index mapping.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Set once in the constructor and shared by every accessor; it must come from validateTable
     * for the same table, or the indices would point at the wrong columns.
     */
    private final ServicesColumnInfo columnInfo;


    /**
     * Field names in the same order as the columns created by initTable, exposed read-only through
     * getFieldNames.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("serviceId");
        fieldNames.add("MSISDN");
        fieldNames.add("Title");
        fieldNames.add("Speed");
        fieldNames.add("totalDays");
        fieldNames.add("daysRemaining");
        fieldNames.add("totalData");
        fieldNames.add("dataRemaining");
        // Wrapped as unmodifiable so callers of getFieldNames cannot alter the shared static list.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast requires the caller to pass the ServicesColumnInfo built for this class; any other
     * ColumnInfo subtype fails here with a ClassCastException.
     */
    ServicesRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (ServicesColumnInfo) columnInfo;
    }

    @Override
    public String getServiceId() {
        // Every accessor checks the realm first, so reading or writing through a closed or
        // wrong-thread realm fails before the row is touched.
        realm.checkIfValid();
        return row.getString(columnInfo.serviceIdIndex);
    }

    @Override
    public void setServiceId(String value) {
        realm.checkIfValid();
        // String columns are created nullable, so null is stored as a real null cell rather than
        // being rejected or turned into text.
        if (value == null) {
            row.setNull(columnInfo.serviceIdIndex);
            return;
        }
        row.setString(columnInfo.serviceIdIndex, value);
    }

    @Override
    public String getMSISDN() {
        realm.checkIfValid();
        return row.getString(columnInfo.MSISDNIndex);
    }

    @Override
    public void setMSISDN(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.MSISDNIndex);
            return;
        }
        row.setString(columnInfo.MSISDNIndex, value);
    }

    @Override
    public String getTitle() {
        realm.checkIfValid();
        return row.getString(columnInfo.TitleIndex);
    }

    @Override
    public void setTitle(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.TitleIndex);
            return;
        }
        row.setString(columnInfo.TitleIndex, value);
    }

    @Override
    public double getSpeed() {
        realm.checkIfValid();
        return row.getDouble(columnInfo.SpeedIndex);
    }

    @Override
    public void setSpeed(double value) {
        realm.checkIfValid();
        row.setDouble(columnInfo.SpeedIndex, value);
    }

    /**
     * Integer columns are stored as long; the cast back to int keeps only the low 32 bits, so a
     * value written as long elsewhere, such as 4294967297, would read back as 1.
     */
    @Override
    public int getTotalDays() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.totalDaysIndex);
    }

    @Override
    public void setTotalDays(int value) {
        realm.checkIfValid();
        // Widening an int to long is lossless, so any value set through this method reads back
        // unchanged.
        row.setLong(columnInfo.totalDaysIndex, (long) value);
    }

    @Override
    public int getDaysRemaining() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.daysRemainingIndex);
    }

    @Override
    public void setDaysRemaining(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.daysRemainingIndex, (long) value);
    }

    @Override
    public double getTotalData() {
        realm.checkIfValid();
        return row.getDouble(columnInfo.totalDataIndex);
    }

    @Override
    public void setTotalData(double value) {
        realm.checkIfValid();
        row.setDouble(columnInfo.totalDataIndex, value);
    }

    @Override
    public double getDataRemaining() {
        realm.checkIfValid();
        return row.getDouble(columnInfo.dataRemainingIndex);
    }

    @Override
    public void setDataRemaining(double value) {
        realm.checkIfValid();
        row.setDouble(columnInfo.dataRemainingIndex, value);
    }

    /**
     * Creates the table with its schema only when it does not exist yet; an existing table is
     * returned as is, with its columns left for validateTable to check.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Services")) {
            Table table = transaction.getTable("class_Services");
            // The third argument marks nullability: the three string columns accept null, while
            // the five numeric columns backing primitives do not.
            table.addColumn(RealmFieldType.STRING, "serviceId", true);
            table.addColumn(RealmFieldType.STRING, "MSISDN", true);
            table.addColumn(RealmFieldType.STRING, "Title", true);
            table.addColumn(RealmFieldType.DOUBLE, "Speed", false);
            table.addColumn(RealmFieldType.INTEGER, "totalDays", false);
            table.addColumn(RealmFieldType.INTEGER, "daysRemaining", false);
            table.addColumn(RealmFieldType.DOUBLE, "totalData", false);
            table.addColumn(RealmFieldType.DOUBLE, "dataRemaining", false);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_Services");
    }

    /**
     * Checks the stored table against this model in a fixed order, total column count, then for
     * each field presence, type and nullability, and throws RealmMigrationNeededException at the
     * first mismatch so the realm is not opened with a schema the accessors would misread.
     */
    public static ServicesColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Services")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Services class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Services");
        // Checking the count first also guards the loop below, which reads exactly eight columns
        // by position.
        if (table.getColumnCount() != 8) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 8 but was " + table.getColumnCount());
        }
        // Column name to type, so each field can be checked by name regardless of the column's
        // position in the stored table.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < 8; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks because the nullability checks need the resolved
        // column indices.
        final ServicesColumnInfo columnInfo = new ServicesColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("serviceId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'serviceId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("serviceId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'serviceId' in existing Realm file.");
        }
        // String fields map to nullable columns, so a stored column that is not nullable is
        // rejected here.
        if (!table.isColumnNullable(columnInfo.serviceIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'serviceId' is required. Either set @Required to field 'serviceId' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("MSISDN")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'MSISDN' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("MSISDN") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'MSISDN' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.MSISDNIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'MSISDN' is required. Either set @Required to field 'MSISDN' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("Title")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'Title' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("Title") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'Title' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.TitleIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'Title' is required. Either set @Required to field 'Title' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("Speed")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'Speed' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("Speed") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'Speed' in existing Realm file.");
        }
        // The check is inverted for primitive fields: a double or int cannot hold null, so the
        // stored column must be not nullable.
        if (table.isColumnNullable(columnInfo.SpeedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'Speed' does support null values in the existing Realm file. Use corresponding boxed type for field 'Speed' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("totalDays")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'totalDays' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("totalDays") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'totalDays' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.totalDaysIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'totalDays' does support null values in the existing Realm file. Use corresponding boxed type for field 'totalDays' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("daysRemaining")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'daysRemaining' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("daysRemaining") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'daysRemaining' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.daysRemainingIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'daysRemaining' does support null values in the existing Realm file. Use corresponding boxed type for field 'daysRemaining' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("totalData")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'totalData' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("totalData") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'totalData' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.totalDataIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'totalData' does support null values in the existing Realm file. Use corresponding boxed type for field 'totalData' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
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
        // Reaching this point means all eight fields exist with the expected type and nullability,
        // so the returned indices are fit for the proxy constructor.
        return columnInfo;
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates a new managed row first and then copies in only the keys that are present in the
     * JSON; absent keys leave the new row's default values untouched.
     */
    public static Services createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Services obj = realm.createObject(Services.class);
        // has separates a missing key, which is skipped, from an explicit JSON null, which is
        // stored as null for the string fields.
        if (json.has("serviceId")) {
            if (json.isNull("serviceId")) {
                obj.setServiceId(null);
            } else {
                obj.setServiceId(json.getString("serviceId"));
            }
        }
        if (json.has("MSISDN")) {
            if (json.isNull("MSISDN")) {
                obj.setMSISDN(null);
            } else {
                obj.setMSISDN(json.getString("MSISDN"));
            }
        }
        if (json.has("Title")) {
            if (json.isNull("Title")) {
                obj.setTitle(null);
            } else {
                obj.setTitle(json.getString("Title"));
            }
        }
        // An explicit null for a numeric field throws instead of storing, since these columns are
        // not nullable.
        if (json.has("Speed")) {
            if (json.isNull("Speed")) {
                throw new IllegalArgumentException("Trying to set non-nullable field Speed to null.");
            } else {
                obj.setSpeed(json.getDouble("Speed"));
            }
        }
        if (json.has("totalDays")) {
            if (json.isNull("totalDays")) {
                throw new IllegalArgumentException("Trying to set non-nullable field totalDays to null.");
            } else {
                // getInt coerces numbers, so a JSON value of 3.7 is stored as 3.
                obj.setTotalDays(json.getInt("totalDays"));
            }
        }
        if (json.has("daysRemaining")) {
            if (json.isNull("daysRemaining")) {
                throw new IllegalArgumentException("Trying to set non-nullable field daysRemaining to null.");
            } else {
                obj.setDaysRemaining(json.getInt("daysRemaining"));
            }
        }
        if (json.has("totalData")) {
            if (json.isNull("totalData")) {
                throw new IllegalArgumentException("Trying to set non-nullable field totalData to null.");
            } else {
                obj.setTotalData(json.getDouble("totalData"));
            }
        }
        if (json.has("dataRemaining")) {
            if (json.isNull("dataRemaining")) {
                throw new IllegalArgumentException("Trying to set non-nullable field dataRemaining to null.");
            } else {
                obj.setDataRemaining(json.getDouble("dataRemaining"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object token by token, setting fields in whatever order their names appear; a
     * later duplicate name overwrites the earlier value.
     */
    public static Services createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Services obj = realm.createObject(Services.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("serviceId")) {
                // Peeking lets a JSON null be told apart from a string before any value is
                // consumed.
                if (reader.peek() == JsonToken.NULL) {
                    // The null token must be consumed with skipValue, since the reader does not
                    // advance on peek.
                    reader.skipValue();
                    obj.setServiceId(null);
                } else {
                    obj.setServiceId(reader.nextString());
                }
            } else if (name.equals("MSISDN")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setMSISDN(null);
                } else {
                    obj.setMSISDN(reader.nextString());
                }
            } else if (name.equals("Title")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setTitle(null);
                } else {
                    obj.setTitle(reader.nextString());
                }
            } else if (name.equals("Speed")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null is consumed before throwing, which leaves the reader positioned
                    // after the value.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field Speed to null.");
                } else {
                    obj.setSpeed(reader.nextDouble());
                }
            } else if (name.equals("totalDays")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field totalDays to null.");
                } else {
                    // nextInt throws NumberFormatException for a non-integral number such as 3.7,
                    // unlike the JSONObject path above.
                    obj.setTotalDays(reader.nextInt());
                }
            } else if (name.equals("daysRemaining")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field daysRemaining to null.");
                } else {
                    obj.setDaysRemaining(reader.nextInt());
                }
            } else if (name.equals("totalData")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field totalData to null.");
                } else {
                    obj.setTotalData(reader.nextDouble());
                }
            } else if (name.equals("dataRemaining")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field dataRemaining to null.");
                } else {
                    obj.setDataRemaining(reader.nextDouble());
                }
            } else {
                // Unknown names have their value skipped, including nested objects or arrays, so
                // extra keys in the input do not break parsing.
                reader.skipValue();
            }
        }
        // Consumes the closing brace, leaving the reader after this object for a caller reading an
        // enclosing array or object.
        reader.endObject();
        return obj;
    }

    /**
     * Returns the object itself when it is already managed by a realm at the same path; otherwise
     * a managed copy is made in the given realm.
     */
    public static Services copyOrUpdate(Realm realm, Services object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // An unmanaged object has a null realm, which sends it to copy.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new managed row and copies all eight values across through the accessors.
     */
    public static Services copy(Realm realm, Services newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        Services realmObject = realm.createObject(Services.class);
        // Records the source-to-copy mapping in the caller's cache before the fields are set.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setServiceId(newObject.getServiceId());
        realmObject.setMSISDN(newObject.getMSISDN());
        realmObject.setTitle(newObject.getTitle());
        realmObject.setSpeed(newObject.getSpeed());
        realmObject.setTotalDays(newObject.getTotalDays());
        realmObject.setDaysRemaining(newObject.getDaysRemaining());
        realmObject.setTotalData(newObject.getTotalData());
        realmObject.setDataRemaining(newObject.getDataRemaining());
        return realmObject;
    }

    /**
     * Builds an unmanaged Services holding the current values of a managed one, with cache entries
     * keyed by source object that record the shallowest depth at which each was copied.
     */
    public static Services createDetachedCopy(Services realmObject, int currentDepth, int maxDepth, Map<RealmObject, RealmObjectProxy.CacheData<RealmObject>> cache) {
        // Past the depth limit, or for a null source, there is nothing to copy; for example with
        // maxDepth 2 a call at currentDepth 3 returns null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        Services unmanagedObject;
        CacheData<RealmObject> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (Services) cachedObject.object;
            } else {
                unmanagedObject = (Services) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            unmanagedObject = new Services();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, unmanagedObject));
        }
        // The fields are copied in both the new and the refilled case, so a reused unmanaged
        // object gets the source's current values.
        unmanagedObject.setServiceId(realmObject.getServiceId());
        unmanagedObject.setMSISDN(realmObject.getMSISDN());
        unmanagedObject.setTitle(realmObject.getTitle());
        unmanagedObject.setSpeed(realmObject.getSpeed());
        unmanagedObject.setTotalDays(realmObject.getTotalDays());
        unmanagedObject.setDaysRemaining(realmObject.getDaysRemaining());
        unmanagedObject.setTotalData(realmObject.getTotalData());
        unmanagedObject.setDataRemaining(realmObject.getDataRemaining());
        return unmanagedObject;
    }

    /**
     * Produces a form such as Services =
     * [{serviceId:abc},{MSISDN:null},{Title:x},{Speed:1.5},...], with each field wrapped in braces
     * and separated by commas.
     */
    @Override
    public String toString() {
        // An invalid object's row cannot be read, so a fixed text is returned instead of calling
        // the accessors, which would fail their realm check.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Services = [");
        stringBuilder.append("{serviceId:");
        // Null strings are written as the text null.
        stringBuilder.append(getServiceId() != null ? getServiceId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{MSISDN:");
        stringBuilder.append(getMSISDN() != null ? getMSISDN() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{Title:");
        stringBuilder.append(getTitle() != null ? getTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{Speed:");
        stringBuilder.append(getSpeed());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{totalDays:");
        stringBuilder.append(getTotalDays());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{daysRemaining:");
        stringBuilder.append(getDaysRemaining());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{totalData:");
        stringBuilder.append(getTotalData());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dataRemaining:");
        stringBuilder.append(getDataRemaining());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines the same three values equals compares, realm path, table name and row index, so two
     * proxies equal under equals get the same hash.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        // Null path or table name contributes 0 instead of throwing.
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits by XOR of its halves; index 5 gives 5, and index
        // 4294967299 (high half 1, low half 3) gives 3 XOR 1 = 2.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row of the same table in the same realm
     * file, whatever their field values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than instanceof means an unmanaged Services never equals a
        // proxy, even with identical values.
        if (o == null || getClass() != o.getClass()) return false;

        ServicesRealmProxy aServices = (ServicesRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aServices.realm.getPath();
        // Null-safe comparison: both paths null counts as a match, exactly one null as a mismatch.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aServices.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row index is compared last, after path and table name have matched.
        if (row.getIndex() != aServices.row.getIndex()) return false;

        return true;
    }

    /**
     * The same name that initTable and validateTable use for this class's table.
     */
    public static String getTableName() {
        return "class_Services";
    }

}
