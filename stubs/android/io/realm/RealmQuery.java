// Stand-in for Realm's Java library (io.realm): a query over one model class. Conditions join
// left to right: by AND, or by OR after or().
package io.realm;

import io.realm.internal.Row;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();
    private boolean or;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * An int value matches the Long held in an INTEGER cell.
     */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        // A null value throws here, while Realm takes it as a match on null.
        return add(fieldName, value.longValue(), false);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, value, false);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, value, false);
    }

    /**
     * Case has only INSENSITIVE here, so the match always ignores case.
     */
    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return add(fieldName, value.toLowerCase(), true);
    }

    public RealmQuery<E> or() {
        or = true;
        return this;
    }

    /**
     * The results are a snapshot: deleting rows later does not shrink them.
     */
    public RealmResults<E> findAll() {
        List<Row> matches = new ArrayList<>();
        for (Row row : realm.rows(clazz)) {
            if (matches(row)) {
                matches.add(row);
            }
        }
        return new RealmResults<>(realm, clazz, matches);
    }

    /**
     * Returns null when no row matches.
     */
    public E findFirst() {
        for (Row row : realm.rows(clazz)) {
            if (matches(row)) {
                return realm.object(clazz, row);
            }
        }
        return null;
    }

    private RealmQuery<E> add(String fieldName, Object value, boolean contains) {
        conditions.add(new Condition(fieldName, value, contains, or));
        or = false;
        return this;
    }

    private boolean matches(Row row) {
        boolean result = true;
        for (Condition condition : conditions) {
            // An unknown field name fails here on index -1 when the query runs; Realm rejects it
            // when the condition is added.
            Object cell = row.getValue(row.getTable().getColumnIndex(condition.fieldName));
            boolean match = condition.contains
                    ? cell != null && cell.toString().toLowerCase().contains((String) condition.value)
                    : Objects.equals(condition.value, cell);
            result = condition.or ? result || match : result && match;
        }
        return result;
    }

    private static class Condition {
        final String fieldName;
        final Object value;
        final boolean contains;
        final boolean or;

        Condition(String fieldName, Object value, boolean contains, boolean or) {
            this.fieldName = fieldName;
            this.value = value;
            this.contains = contains;
            this.or = or;
        }
    }
}
