// Stand-in for Realm's ordered collection type (io.realm.OrderedRealmCollection), the common type of
// RealmResults and RealmList.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
