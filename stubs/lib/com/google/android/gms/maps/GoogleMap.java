// Stand-in for a Google map (a Google service, not available here): it keeps the camera and the
// markers, and logs each change under the tag "GoogleMap" instead of drawing.
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    static final String TAG = "GoogleMap";
    LatLng target = new LatLng(0, 0);
    float zoom = 2f;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        update.applyTo(this);
        Log.i(TAG, "camera " + target.latitude + "," + target.longitude + " zoom " + zoom);
    }

    /**
     * Moves the camera at once, with no animation, unlike the library's animateCamera.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Log.i(TAG, "marker " + options.getTitle() + " at " + options.getPosition().latitude + ","
                + options.getPosition().longitude);
        return new Marker(options);
    }
}
