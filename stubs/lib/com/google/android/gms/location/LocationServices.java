// Stand-in for Google Play services' location API (Google Play services are not available here):
// the fused provider is replaced by the platform LocationManager.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
