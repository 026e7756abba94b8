// Stand-in for Realm's change set (Realm runs only on Android devices). The stand-in delivers whole
// results, so a change set carries nothing more.
package io.realm;

public class OrderedCollectionChangeSet {
    OrderedCollectionChangeSet() {
    }
}
