// Stand-in for Realm's query results (see Realm.java): a list that can delete its rows.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * Holds a fixed snapshot, unlike Realm's live results, and deleteAllFromRealm also empties it.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public boolean deleteAllFromRealm() {
        boolean deleted = realm.table(clazz).removeAll(rows);
        rows.clear();
        return deleted;
    }
}
