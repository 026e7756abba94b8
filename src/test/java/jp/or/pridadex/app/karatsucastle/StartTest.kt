/*
 * Runs the app's start-up under Robolectric against the local backend, which setUp resets before
 * each test so edited data does not carry over. The first launch must route through
 * LocaleActivity, then restart MainActivity onto the home menu. The version check must force an
 * update only when the backend's minimum is above the installed build. versionCheck rewrites this
 * package's versioning entry, builds a fresh MainActivity, and waits until a dialog appears or the
 * check logs under Siren.
 */
package jp.or.pridadex.app.karatsucastle

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = startBackend()

    @Test
    fun firstStartAsksForTheLanguageThenShowsTheHomeMenu() {
        val launcher = RuntimeEnvironment.getApplication().packageManager
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().packageName)!!
        val main = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()

        val picker = shadowOf(main).nextStartedActivityForResult
        // The first start launches LocaleActivity for a result; the component's class name
        // identifies it.
        assertEquals(LocaleActivity::class.java.name, picker.intent.component!!.className)
        // Cleared so that nextStartedActivity later returns the restart intent and not the picker,
        // which Robolectric queues in both lists.
        shadowOf(main).clearNextStartedActivities()
        val locale = Robolectric.buildActivity(LocaleActivity::class.java, picker.intent).setup().get()
        visibleButtons(locale).first { it.text == "English" }.performClick()
        assertTrue(locale.isFinishing)
        // Choosing a language finishes the picker with RESULT_OK, which is the result MainActivity
        // acts on.
        assertEquals(Activity.RESULT_OK, shadowOf(locale).resultCode)

        shadowOf(main).receiveResult(picker.intent, shadowOf(locale).resultCode, shadowOf(locale).resultIntent)
        // MainActivity finishes itself on the result and starts a new copy of itself; the home
        // screen checked below is that copy.
        assertTrue(main.isFinishing)
        val restart = shadowOf(main).nextStartedActivity
        val home = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()

        // Nothing started shows that the restarted MainActivity did not ask for the language
        // again.
        assertEquals(null, shadowOf(home).nextStartedActivity)
        val texts = visibleTexts(home.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Exhibit Guide", "Commemorative Photo", "Karatsu Collection")))
        // The home menu runs with the action bar hidden.
        assertFalse(home.supportActionBar!!.isShowing)
        // After the whole first start, the FirstActivity key is absent from the DataSave
        // preferences.
        assertFalse(home.getSharedPreferences("DataSave", Context.MODE_PRIVATE).contains("FirstActivity"))
    }

    private fun versionCheck(minVersionName: String, minVersionCode: Int): android.app.AlertDialog? {
        // Edits the live backend data in place, so each call replaces the previous minimum; setUp
        // restores the data between tests.
        val entry = BackendServer.data.getAsJsonObject("versioning").getAsJsonObject("jp.or.pridadex.app.karatsucastle")
        entry.addProperty("minVersionName", minVersionName)
        entry.addProperty("minVersionCode", minVersionCode)
        // Clearing the log keeps a Siren entry from an earlier call from ending the wait at once.
        ShadowLog.clear()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { ShadowDialog.getLatestDialog() != null || ShadowLog.getLogsForTag("Siren").isNotEmpty() }
        // No dialog, or one that is not an AlertDialog, gives null, which the test reads as the
        // check passing.
        return ShadowDialog.getLatestDialog() as? android.app.AlertDialog
    }

    @Test
    fun newerVersionForcesAnUpdateAndOthersPass() {
        assertNull(versionCheck("1.0.0", 1))
        // Equal or lower minimum names with code 1 raise no dialog, while raising only the code to
        // 2 does.
        assertNull(versionCheck("0.9.9", 1))

        val alert = versionCheck("1.0.0", 2)!!
        assertTrue(alert.isShowing)
        // Not cancelable, so the forced update cannot be dismissed without pressing its button.
        assertFalse(shadowOf(alert).isCancelable)
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The store intent is started through the application, so it is read from the
        // application's shadow and not from an activity's.
        idleUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The intent opens the store page for this package.
        assertEquals("market://details?id=jp.or.pridadex.app.karatsucastle", store.dataString)

        java.util.Locale.setDefault(java.util.Locale.JAPANESE)
        try {
            // Reset so that getLatestDialog returns this call's dialog and not the English one
            // still on record.
            ShadowDialog.reset()
            // A higher minimum name alone, with code 1, also forces the update; the button text
            // follows the default locale.
            val japanese = versionCheck("1.1.0", 1)!!
            assertEquals("アップデート", japanese.getButton(android.content.DialogInterface.BUTTON_POSITIVE).text)
        } finally {
            java.util.Locale.setDefault(java.util.Locale.ENGLISH)
        }
    }

    /**
     * Assumes the content root's first two children are Buttons: a third option is ignored, and a
     * child of another type throws ClassCastException.
     */
    private fun visibleButtons(activity: Activity): List<Button> =
            (0 until 2).map { (activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup).getChildAt(it) as Button }
}
