// Stand-in for Realm's configuration (Realm runs only on Android devices): a store file name under
// the app's files directory, a schema version and the migration that raises older stores to it.
package io.realm;

public class RealmConfiguration {
    final String name;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion = 0;
        private RealmMigration migration;

        public Builder schemaVersion(long version) {
            // Negative versions are accepted here, whereas Realm throws IllegalArgumentException.
            schemaVersion = version;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            // Null is accepted here, whereas Realm throws IllegalArgumentException.
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
