// Stand-in for Realm (io.realm), which needs its Gradle bytecode transformer and an Android-only
// native library: an in-memory store with the members this app calls. Objects are kept per
// database file (the context's files dir and the configuration's name), queried by field name.
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Map<String, Map<Class<?>, List<RealmObject>>> files = new HashMap<>();
    static File filesDir;

    private final Map<Class<?>, List<RealmObject>> tables;

    private Realm(Map<Class<?>, List<RealmObject>> tables) {
        this.tables = tables;
    }

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        // every caller here opens its Realm with its configuration
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Map<Class<?>, List<RealmObject>> tables = files.get(configuration.path);
        if (tables == null) {
            tables = new HashMap<>();
            files.put(configuration.path, tables);
        }
        return new Realm(tables);
    }

    public void close() {
        // an instance only refers to its file's tables, which stay in memory: nothing to release
    }

    synchronized List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (tables) {
            // A transaction that throws keeps its partial changes here, while Realm rolls the
            // transaction back.
            transaction.execute(this);
        }
    }

    public void insertOrUpdate(RealmObject object) {
        List<RealmObject> table = table(object.getClass());
        Object key = object.primaryKey();
        if (key != null) {
            for (int i = 0; i < table.size(); i++) {
                if (key.equals(table.get(i).primaryKey())) {
                    table.set(i, object);
                    object.realm = this;
                    return;
                }
            }
        }
        // The caller's own object is stored, so later changes to it show in queries, while Realm
        // leaves the passed object unmanaged.
        table.add(object);
        object.realm = this;
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        for (RealmObject object : objects)
            insertOrUpdate(object);
    }

    public void deleteAll() {
        tables.clear();
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
