// Stand-in for Realm's query results (io.realm.RealmResults): a read-only list that re-runs its query
// whenever its store has committed since the last read, so it stays up to date like Realm's results.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    final Realm realm;
    private final Supplier<List<E>> query;
    private List<E> rows;
    private int version;

    RealmResults(Realm realm, Supplier<List<E>> query) {
        this.realm = realm;
        this.query = query;
    }

    private List<E> rows() {
        int current = realm.store.version;
        if (rows == null || version != current) {
            rows = query.get();
            version = current;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        // Reads still work here after the Realm is closed; Realm's results throw.
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** A query over these results. */
    public RealmQuery<E> where() {
        realm.checkOpen();
        return new RealmQuery<>(realm, () -> new ArrayList<>(rows()));
    }
}
