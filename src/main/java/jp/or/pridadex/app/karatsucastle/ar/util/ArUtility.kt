/*
 * Computes the initial great-circle bearing from origin to target, in whole degrees clockwise from
 * north.
 */
package jp.or.pridadex.app.karatsucastle.ar.util

import android.location.Location

class ArUtility {
    companion object {
        fun CalcurateAngle(origin: Location, target: Location): Int {
            val nLat1 = origin.latitude
            val nLon1 = origin.longitude
            val nLat2 = target.latitude
            val nLon2 = target.longitude
            // y2 is the eastward part and x2 the northward part of the direction, so atan2(y2, x2)
            // gives the bearing measured from north.
            val y2 = Math.cos(Math.PI / 180.0 * nLat2) * Math.sin(Math.PI / 180.0 * (nLon2 - nLon1))
            val x2 = Math.cos(Math.PI / 180.0 * nLat1) * Math.sin(Math.PI / 180.0 * nLat2) - Math.sin(Math.PI / 180.0 * nLat1) * Math.cos(Math.PI / 180.0 * nLat2) * Math.cos(Math.PI / 180.0 * (nLon2 - nLon1))
            var res2 = Math.atan2(y2, x2)
            // atan2 returns values from -π to π. Adding 2π turns a westward result such as -π/2
            // into 3π/2, which converts to 270.
            if (res2 < 0) {
                res2 += Math.PI * 2
            }
            return (180 * res2 / Math.PI).toInt()
        }
    }
}
