// Stand-in for Google Analytics of Google Play services (a Google service, not available here):
// trackers log each hit they would send under the tag "GoogleAnalytics".
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /**
     * Ignores configResId, which the real call reads tracker settings from.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
