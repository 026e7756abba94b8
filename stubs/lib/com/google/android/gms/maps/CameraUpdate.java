// Stand-in for a Google Maps camera change (a Google service, not available here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    void applyTo(GoogleMap map) {
        if (target != null) {
            map.target = target;
        }
        if (zoom != null) {
            map.zoom = zoom;
        }
    }
}
