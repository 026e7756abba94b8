// Stand-in for the Google Analytics tracker (a Google service, not available here): it logs each
// hit it would send, with the current screen name, under the tag "GoogleAnalytics".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<>(params);
        hit.put("&cd", screenName);
        Log.i("GoogleAnalytics", "send " + hit);
    }
}
