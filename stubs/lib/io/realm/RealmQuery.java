// Part of the Realm stand-in (Realm runs only on Android devices): the queries the app runs.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // Field names are checked only when run reads an object, so a query on an empty class
        // never fails, whereas Realm rejects an unknown field at once.
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmQuery<E> isNull(String fieldName) {
        fields.add(fieldName);
        values.add(null);
        return this;
    }

    List<E> run() {
        List<E> matches = new ArrayList<>();
        for (E object : realm.store.all(clazz)) {
            boolean match = true;
            for (int i = 0; i < fields.size() && match; i++) {
                match = Objects.equals(RealmStore.read(object, fields.get(i)), values.get(i));
            }
            if (match) {
                matches.add(object);
            }
        }
        return matches;
    }

    public long count() {
        return run().size();
    }

    public E findFirst() {
        List<E> matches = run();
        return matches.isEmpty() ? null : matches.get(0);
    }

    public RealmResults<E> findAll() {
        // A snapshot that later commits leave unchanged, unlike Realm's live results.
        return new RealmResults<>(realm, clazz, run());
    }

    /** Returns empty results at once; they fill, and the listeners hear it, on this thread's looper. */
    public RealmResults<E> findAllAsync() {
        final RealmResults<E> results = new RealmResults<>(realm, clazz, new ArrayList<E>());
        new Handler(Looper.myLooper()).post(() -> results.deliver(run()));
        return results;
    }

    public Date maximumDate(String fieldName) {
        Date maximum = null;
        for (E object : run()) {
            Date date = (Date) RealmStore.read(object, fieldName);
            if (date != null && (maximum == null || date.after(maximum))) {
                maximum = date;
            }
        }
        return maximum;
    }
}
