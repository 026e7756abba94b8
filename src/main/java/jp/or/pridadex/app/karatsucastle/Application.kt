/*
 * Sets up process-wide services at startup: Crashlytics through Fabric, Realm, and WebView remote
 * debugging on API 19 and above, but only when the app is debuggable. onCreate stores a
 * GoogleAnalytics instance in companion state, and defaultTracker lazily creates one shared
 * Tracker from it; if it is read before onCreate, it returns null.
 */
package jp.or.pridadex.app.karatsucastle

import android.content.pm.ApplicationInfo
import android.os.Build
import android.webkit.WebView
import com.crashlytics.android.Crashlytics
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import io.fabric.sdk.android.Fabric
import io.realm.Realm
import okhttp3.OkHttpClient

val TAG = "KaratsuCastle"

/**
 * This is a getter, not a stored value, so each read builds a new OkHttpClient.
 */
val client get() = OkHttpClient()

class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics())
        Realm.init(this)

        if (Build.VERSION.SDK_INT >= 19) {
            if (0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        }
        sAnalytics = GoogleAnalytics.getInstance(this)
    }

    val defaultTracker: Tracker?
        get() {
            if (sTracker == null) {
                sTracker = sAnalytics?.newTracker(R.xml.global_tracker)
            }
            return sTracker
        }

    companion object {

        private var sAnalytics: GoogleAnalytics? = null
        private var sTracker: Tracker? = null
    }
}
