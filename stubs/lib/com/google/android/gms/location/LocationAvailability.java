// Stand-in for Google Play services' location availability (Google Play services are not available here).
package com.google.android.gms.location;

public class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
