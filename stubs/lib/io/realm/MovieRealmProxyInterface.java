// Stand-in for the interface Realm's annotation processor generates for Movie: it reads the stored
// value of the title field without going through the Kotlin getter.
package io.realm;

public interface MovieRealmProxyInterface {
    String realmGet$title();
}
