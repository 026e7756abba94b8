// Stand-in for Google Maps camera updates (a Google service, not available here). Fitting bounds
// centres them at the closest zoom (256-pixel tiles) at which they still fit a 1024-pixel square
// map less the padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    private static final int MAP_PIXELS = 1024;

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        int usable = Math.max(1, MAP_PIXELS - 2 * padding);
        // Zoom drops in whole steps from 21 and latitude is taken linearly; the real map projects
        // by Mercator and allows fractional zoom.
        float zoom = 21f;
        while (zoom > 0 && span / 360.0 * 256 * Math.pow(2, zoom) > usable) {
            zoom--;
        }
        return new CameraUpdate(bounds.getCenter(), zoom);
    }
}
