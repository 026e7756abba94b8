// Stand-in for Google Maps coordinates (a Google service, not available here).
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Keeps both values as given, whereas the library clamps latitude to -90..90 and wraps
     * longitude into -180..180.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
