// Part of the Realm stand-in (Realm runs only on Android devices): the classes a store holds.
package io.realm;

public class RealmSchema {
    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    /** The schema of a stored class by its simple name, or null when the store has no such class. */
    public RealmObjectSchema get(String className) {
        // Only classes already stored appear, whereas Realm lists every model class.
        return store.schema.get(className);
    }
}
