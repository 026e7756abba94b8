// Part of the Realm stand-in (Realm runs only on Android devices): the result list of a query.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private List<E> items;
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(Realm realm, Class<E> clazz, List<E> items) {
        this.realm = realm;
        this.clazz = clazz;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        realm.store.delete(clazz, items);
        boolean deleted = !items.isEmpty();
        items = new ArrayList<>();
        return deleted;
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        // Listeners hear only the single delivery from findAllAsync and never later commits,
        // whereas Realm calls them on every change.
        listeners.add(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    void deliver(List<E> loaded) {
        items = loaded;
        for (OrderedRealmCollectionChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this, new OrderedCollectionChangeSet());
        }
    }
}
