// Stand-in for Realm 4 (its native library and bytecode enhancer run only on Android devices): a
// small working store kept in a file under the app's files directory. Queries return copies that
// count as managed; changes reach the store through insert/insertOrUpdate inside a transaction.
// Asynchronous transactions run on a background thread and report on the caller's looper.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class Realm {
    private static Context applicationContext;

    final RealmStore store;
    private final RealmConfiguration configuration;
    private boolean inTransaction;

    private Realm(RealmStore store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        File file = new File(applicationContext.getFilesDir(), configuration.name);
        return new Realm(RealmStore.open(file, configuration), configuration);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Nesting never throws because the lock is reentrant, whereas Realm rejects beginTransaction
     * inside a transaction.
     */
    public void beginTransaction() {
        store.writeLock.lock();
        inTransaction = true;
    }

    /**
     * Saves the file but notifies no results, whereas Realm refreshes live results and calls their
     * listeners.
     */
    public void commitTransaction() {
        checkInTransaction();
        try {
            store.save();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    public void insertOrUpdate(RealmObject object) {
        checkInTransaction();
        store.put(object, true);
    }

    public void insert(RealmObject object) {
        checkInTransaction();
        store.put(object, false);
    }

    /** Releases nothing: the store behind every instance of the file stays open. */
    public void close() {
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        if (!object.isManaged()) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return store.copy(object);
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                       final Transaction.OnError onError) {
        Looper looper = Looper.myLooper();
        // Falls back to the main looper, whereas Realm refuses callbacks on a thread that has no
        // looper.
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        RealmStore.WRITER.execute(() -> {
            Realm realm = new Realm(store, configuration);
            realm.beginTransaction();
            try {
                transaction.execute(realm);
                realm.commitTransaction();
                if (onSuccess != null) {
                    handler.post(onSuccess::onSuccess);
                }
            } catch (final Throwable error) {
                // Objects already put stay in the store and reach the file at the next commit,
                // whereas Realm rolls them back.
                if (realm.inTransaction) {
                    realm.inTransaction = false;
                    store.writeLock.unlock();
                }
                if (onError != null) {
                    handler.post(() -> onError.onError(error));
                }
            }
        });
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
