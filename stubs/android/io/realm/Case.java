// Stand-in for Realm's Java library (io.realm): the one string-matching option the app passes.
package io.realm;

public enum Case {
    INSENSITIVE
}
