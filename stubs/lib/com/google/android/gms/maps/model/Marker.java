// Stand-in for a Google Maps marker (a Google service, not available here).
package com.google.android.gms.maps.model;

import android.util.Log;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    /**
     * Only logs, whereas the library also takes the marker off the map.
     */
    public void remove() {
        Log.i("GoogleMap", "remove marker " + options.getTitle());
    }
}
