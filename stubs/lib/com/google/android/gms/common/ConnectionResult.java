// Stand-in for Google Play services' connection result (Google Play services are not available here).
package com.google.android.gms.common;

public class ConnectionResult {
}
