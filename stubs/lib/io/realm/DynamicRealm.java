// Part of the Realm stand-in (Realm runs only on Android devices): the schema view a migration gets.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmStore store) {
        schema = new RealmSchema(store);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
