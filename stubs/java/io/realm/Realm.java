// Stand-in for Realm (io.realm.Realm): Realm's native library does not load on the JVM, so this is a
// small in-memory object store. Each configuration path has one store shared by all its instances.
// A table per class keeps objects by reference, in insertion order, keyed by the @PrimaryKey field;
// insertOrUpdate copies a new object's fields into the stored one with the same key, so objects read
// earlier stay live. Each commit bumps the store's version (RealmResults re-run their query when it
// changed) and tells the store's listeners (auto-updating adapters) on the main thread.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Realm {
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static File directory;

    final Store store;
    private boolean closed;
    private boolean inTransaction;

    private Realm(Store store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        directory = context.getFilesDir();
    }

    static synchronized File getDirectory() {
        return directory;
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Store store = STORES.get(configuration.getPath());
        if (store == null) {
            store = new Store();
            STORES.put(configuration.getPath(), store);
        }
        store.openInstances++;
        return new Realm(store);
    }

    /** Nothing to compact in memory; like Realm, refuses (false) while an instance is open. */
    public static synchronized boolean compactRealm(RealmConfiguration configuration) {
        Store store = STORES.get(configuration.getPath());
        return store == null || store.openInstances == 0;
    }

    public void close() {
        if (closed) return;
        closed = true;
        store.removeListenersOf(this);
        synchronized (Realm.class) {
            store.openInstances--;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction");
        inTransaction = true;
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) throw new IllegalStateException("Changes cannot be committed outside a write transaction");
        inTransaction = false;
        store.changed();
    }

    /** Runs the transaction and commits it. A throwing transaction ends it uncommitted (changes made so far stay: there is no undo). */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            // Unlike Realm, which cancels the transaction and drops its writes, here the writes
            // stay and the version is not bumped.
            inTransaction = false;
            throw e;
        }
        commitTransaction();
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        checkInTransaction();
        for (RealmObject object : objects) store.upsert(object);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, () -> store.rows(clazz));
    }

    /**
     * Only closing is checked; unlike Realm, nothing checks that the calling thread opened this
     * instance.
     */
    void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    /** The data of one configuration. */
    static final class Store {
        private final Map<Class<?>, LinkedHashMap<Object, Object>> tables = new HashMap<>();
        private final List<Listener> listeners = new CopyOnWriteArrayList<>();
        int version;
        int openInstances;

        synchronized <E> List<E> rows(Class<E> clazz) {
            LinkedHashMap<Object, Object> table = tables.get(clazz);
            List<E> rows = new ArrayList<>();
            if (table != null) for (Object row : table.values()) rows.add(clazz.cast(row));
            return rows;
        }

        synchronized void upsert(Object object) {
            Class<?> clazz = object.getClass();
            LinkedHashMap<Object, Object> table = tables.get(clazz);
            if (table == null) {
                table = new LinkedHashMap<>();
                tables.put(clazz, table);
            }
            Field key = primaryKey(clazz);
            if (key == null) {
                table.put(new Object(), object);
                return;
            }
            Object id = read(key, object);
            Object stored = table.get(id);
            // The caller's own object is kept, unlike Realm, which copies it; later edits to that
            // object show in queries, even outside a transaction.
            if (stored == null) table.put(id, object);
            else if (stored != object) copyFields(object, stored);
        }

        void changed() {
            synchronized (this) {
                version++;
            }
            Handler main = new Handler(Looper.getMainLooper());
            for (Listener listener : listeners) main.post(listener.action);
        }

        /** Runs action after each commit until removed or until owner closes. */
        void addListener(Realm owner, Runnable action) {
            listeners.add(new Listener(owner, action));
        }

        void removeListener(Runnable action) {
            for (Listener listener : listeners) if (listener.action == action) listeners.remove(listener);
        }

        void removeListenersOf(Realm owner) {
            for (Listener listener : listeners) if (listener.owner == owner) listeners.remove(listener);
        }
    }

    private static final class Listener {
        final Realm owner;
        final Runnable action;

        Listener(Realm owner, Runnable action) {
            this.owner = owner;
            this.action = action;
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    private static void copyFields(Object from, Object to) {
        for (Field field : fields(from.getClass())) {
            try {
                field.set(to, field.get(from));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The instance fields of a model class and its model superclasses, made accessible. */
    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, Realm::declaredFields);
    }

    private static List<Field> declaredFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
