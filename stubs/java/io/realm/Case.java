// Stand-in for Realm's string-matching case option (io.realm.Case).
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
