// Stand-in for io.realm.Realm: Realm has no build that runs on a plain JVM, so this
// in-memory replacement stands in for the Realm library's database. Objects are kept for the
// life of the process (static), not on disk.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<Class<?>, List<RealmModel>> STORE = new HashMap<>();
    private static Realm defaultInstance;

    private boolean inTransaction;

    private Realm() {
    }

    public static synchronized void init(Context context) {
        if (defaultInstance == null) {
            defaultInstance = new Realm();
        }
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return defaultInstance;
    }

    public synchronized void beginTransaction() {
        inTransaction = true;
    }

    public synchronized void commitTransaction() {
        inTransaction = false;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        synchronized (STORE) {
            STORE.remove(clazz);
        }
    }

    /**
     * Realm matches by primary key and returns a managed copy; this keeps the passed object
     * itself, added unless an equal one is stored.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        synchronized (STORE) {
            List<RealmModel> rows = STORE.get(object.getClass());
            if (rows == null) {
                rows = new ArrayList<>();
                STORE.put(object.getClass(), rows);
            }
            if (!rows.contains(object)) {
                rows.add(object);
            }
        }
        return object;
    }

    /**
     * Rows are copied now, whereas a Realm query reads them when run.
     */
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        List<E> results = new ArrayList<>();
        synchronized (STORE) {
            List<RealmModel> rows = STORE.get(clazz);
            if (rows != null) {
                for (RealmModel row : rows) {
                    results.add(clazz.cast(row));
                }
            }
        }
        return new RealmQuery<>(results);
    }

    private synchronized void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

}
