// Stand-in for Realm's model base class (io.realm.RealmObject). Objects are kept by reference in the
// in-memory store (see Realm), so a stored object is "live": changes made to it are what later
// queries see. It declares no fields, so Gson reads and writes only the subclass's own fields.
package io.realm;

/**
 * Realm's class also has isValid, deleteFromRealm and change listeners; this one has none.
 */
public abstract class RealmObject {
}
