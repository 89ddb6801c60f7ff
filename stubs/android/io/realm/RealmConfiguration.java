// Stand-in for Realm's Java library (io.realm): where a Realm is kept, its schema version and the
// migration that brings an older file up to it.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {

    final File file;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        file = builder.file;
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    public static class Builder {

        private final File file;
        private long schemaVersion;
        private RealmMigration migration;

        /**
         * The Realm is the file default.realm in the app's files directory.
         */
        public Builder(Context context) {
            file = new File(context.getFilesDir(), "default.realm");
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
