// Stand-in for Realm's migration interface (Realm runs only on Android devices).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
