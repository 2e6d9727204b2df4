// Stand-in for Realm's list field type (io.realm.RealmList): a plain list of objects or values that
// Gson can fill; queries follow it in link paths such as "attrs.sattrs.id".
package io.realm;

import java.util.ArrayList;

/**
 * Edits need no write transaction here; a managed Realm list throws outside one.
 */
public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {
}
