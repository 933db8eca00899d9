// Stand-in for Realm's query builder (see Realm.java): filters and sorts the stored objects.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Collects filters and one sort order, and findAll matches them against the table at call time. It
 * returns a fixed snapshot, unlike Realm, whose results update live as the data changes.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<RealmObject>> filters = new ArrayList<>();
    private Comparator<RealmObject> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        filters.add(o -> same(o.fieldValue(field), value));
        return this;
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        filters.add(o -> {
            Object v = o.fieldValue(field);
            if (v == null) return false;
            return casing == Case.INSENSITIVE ? v.toString().toLowerCase().contains(value.toLowerCase()) : v.toString().contains(value);
        });
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String field, Sort sort) {
        Comparator<RealmObject> comparator = Comparator.comparing(o -> (Comparable) o.fieldValue(field), Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sort == Sort.DESCENDING ? comparator.reversed() : comparator;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (realm) {
            for (RealmObject o : realm.table(clazz)) {
                if (filters.stream().allMatch(f -> f.test(o)))
                    found.add((E) o);
            }
        }
        if (order != null)
            found.sort(order);
        return new RealmResults<>(realm, clazz, found);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return a == null ? b == null : a.equals(b);
    }
}
