// Stand-in for Realm's configuration (see Realm.java): only the file name matters in memory.
package io.realm;

import java.io.File;

/**
 * Keeps only the file path, and schemaVersion, deleteRealmIfMigrationNeeded and
 * allowWritesOnUiThread record nothing here, unlike Realm.
 */
public class RealmConfiguration {
    final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long version) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allow) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.filesDir, name).getPath());
        }
    }
}
