// Stand-in for Realm's listener interface (Realm runs only on Android devices).
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
