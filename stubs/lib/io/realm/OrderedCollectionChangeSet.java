// Stand-in for Realm's change set (Realm runs only on Android devices). The stand-in delivers whole
// results, so a change set only tells whether this is the first delivery.
package io.realm;

public class OrderedCollectionChangeSet {
    private final boolean initial;

    OrderedCollectionChangeSet(boolean initial) {
        this.initial = initial;
    }

    public boolean isInitial() {
        return initial;
    }
}
