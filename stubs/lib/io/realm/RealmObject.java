// Stand-in for Realm's model base class (Realm's native library and bytecode enhancer run only on
// devices).
package io.realm;

public abstract class RealmObject {
    /** Row of the object in its store, or -1 for an object that no store manages. */
    transient long realmRow = -1;

    public boolean isManaged() {
        return realmRow >= 0;
    }
}
