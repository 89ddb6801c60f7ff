// Stand-in for Realm's Java library (io.realm.internal): the mark of a generated proxy class, with
// the cache entry its createDetachedCopy uses.
package io.realm.internal;

import io.realm.RealmObject;

public interface RealmObjectProxy {

    class CacheData<E extends RealmObject> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
