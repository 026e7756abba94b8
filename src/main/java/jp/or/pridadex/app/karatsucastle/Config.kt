/*
 * Holds fixed settings: an area constant, a reference location and the base URL of the site.
 */
package jp.or.pridadex.app.karatsucastle

import android.location.Location

object Config {
    const val CASTLE_AREA_METRICS = Int.MAX_VALUE

    val CASTLE_LOCATION: Location
        get() {
            // Each read builds a new Location with an empty provider name, so callers can change
            // it without affecting others.
            val loc = Location("")
            loc.latitude = 33.453543
            loc.longitude = 129.978194
            return loc
        }

    const val API_ENDPOINT_URL = "https://karatsu-castle.jp"
}
