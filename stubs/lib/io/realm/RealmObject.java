// Stand-in for Realm's model base class (Realm's native library and bytecode enhancer run only on
// devices). The enhancer would make Movie implement MovieRealmProxyInterface; here the base class
// does, reading the stored title field directly.
package io.realm;

import java.lang.reflect.Field;

public abstract class RealmObject implements MovieRealmProxyInterface {
    /** Row of the object in its store, or -1 for an object that no store manages. */
    transient long realmRow = -1;

    public boolean isManaged() {
        return realmRow >= 0;
    }

    @Override
    public String realmGet$title() {
        try {
            Field field = getClass().getDeclaredField("title");
            field.setAccessible(true);
            return (String) field.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
