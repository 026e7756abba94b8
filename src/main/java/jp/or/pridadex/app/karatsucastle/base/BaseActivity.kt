/*
 * Shared base for the app's activities. On create and on every resume it applies the language
 * stored under "Locale" in the "DataSave" preferences. It fixes the orientation to sensor
 * landscape, sets up a toolbar whose home button acts as back, and sends analytics screen views
 * tagged with the stored language.
 */
package jp.or.pridadex.app.karatsucastle.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View

import com.google.android.gms.analytics.HitBuilders

import java.util.Locale

import jp.or.pridadex.app.karatsucastle.Application
import jp.or.pridadex.app.karatsucastle.R

abstract class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val pref = this.getSharedPreferences("DataSave", Context.MODE_PRIVATE)
        // If no language has been saved, the value is null and changeLocale leaves the current
        // locale unchanged.
        val lang = pref.getString("Locale", null)
        changeLocale(lang)
        requestedOrientation = screenOrientation()

    }

    override fun onResume() {
        super.onResume()
        // The saved language is applied again on resume, so a language chosen on another screen
        // affects resources looked up after returning.
        val pref = this.getSharedPreferences("DataSave", Context.MODE_PRIVATE)
        val lang = pref.getString("Locale", null)
        changeLocale(lang)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Layouts without a toolbar2 view keep the theme's action bar, which may be absent, so
        // every supportActionBar call is null-safe.
        val toolbar = findViewById<View>(R.id.toolbar2) as? Toolbar
        if(toolbar != null) {
            setSupportActionBar(toolbar);
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.btn_back)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The home/up arrow is handled as a back press rather than by navigating to a parent
        // activity.
        if(item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }

    }

    override fun onStart() {
        super.onStart()
        supportActionBar?.show()
        supportActionBar?.setDefaultDisplayHomeAsUpEnabled(true)
    }

    protected fun screenOrientation(): Int {
        // Every subclass gets sensor landscape, since onCreate applies this value.
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    fun sendScreenView(screenName: String) {
        val application = application as? Application
        val tracker = application?.defaultTracker
        val pref = this.getSharedPreferences("DataSave", Context.MODE_PRIVATE)
        val lang = pref.getString("Locale", null)
        if (tracker != null) {
            tracker.setScreenName(screenName)
            // Custom dimension 1 carries the saved language code, or null when none has been
            // stored.
            tracker.send(HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(1, lang)
                    .build())
        }
    }

    fun sendScreenView(stringId: Int) {
        sendScreenView(getString(stringId))
    }

    fun changeLocale(lang: String?) {
        if (lang == null) return
        // This changes the process-wide default locale as well as this activity's resource
        // configuration. Views that were already inflated keep their text.
        val locale = Locale(lang)
        Locale.setDefault(locale)
        val config = this.resources.configuration
        config.locale = locale
        this.resources.updateConfiguration(config, null)
    }

}
