/*
 * Drives one launcher start of MainActivity under Robolectric and prints the title and visible
 * texts of each screen, plus any dialog that is showing. It first waits until the start-up check
 * has either logged under the Siren tag or raised a dialog. If MainActivity started an activity
 * for a result, that intent is built as LocaleActivity and the button matching -Dlang is clicked.
 * The result is handed back, and MainActivity is rebuilt from the intent it starts next, so the
 * printout follows the screens in the order a person meets them.
 */
package jp.or.pridadex.app.karatsucastle

import android.app.Activity
import android.widget.Button
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * Starts the app as the launcher does and prints what each screen shows (README: start command).
 * The language picked on the first start comes from -Dlang (en or ja, default en).
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun launch() {
        startBackend()
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Waiting for either outcome lets show() catch an update dialog that would otherwise
        // appear only after printing.
        idleUntil { ShadowLog.getLogsForTag("Siren").isNotEmpty() || ShadowDialog.getLatestDialog() != null }
        show(main)
        // Null when MainActivity started nothing for a result; then the one screen already printed
        // is the whole run.
        val picker = shadowOf(main).nextStartedActivityForResult
        if (picker != null) {
            // Robolectric also queues this intent among the plain started activities, so clearing
            // it makes nextStartedActivity below return the restart instead.
            shadowOf(main).clearNextStartedActivities()
            val locale = Robolectric.buildActivity(LocaleActivity::class.java, picker.intent).setup().get()
            show(locale)
            val label = if (System.getProperty("lang") == "ja") "日本語" else "English"
            val content = locale.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup
            (0 until content.childCount).map { content.getChildAt(it) as Button }.first { it.text == label }.performClick()
            println("-- pressed: $label")
            // Feeding the picker's result code and data back is what makes MainActivity start its
            // successor, which then replaces main.
            shadowOf(main).receiveResult(picker.intent, shadowOf(locale).resultCode, shadowOf(locale).resultIntent)
            intent = shadowOf(main).nextStartedActivity
            main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            // A condition that is already true still idles the main looper once for 20 ms, so
            // posted work has run before the screen is printed.
            idleUntil { true }
            show(main)
        }
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName} (title: ${activity.title})")
        visibleTexts(activity.window.decorView).forEach { println("   $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("   [dialog] " + visibleTexts(it.window!!.decorView).joinToString(" | "))
        }
    }
}
