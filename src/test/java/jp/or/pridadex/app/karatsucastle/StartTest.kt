package jp.or.pridadex.app.karatsucastle

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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
        assertEquals(LocaleActivity::class.java.name, picker.intent.component!!.className)
        shadowOf(main).clearNextStartedActivities()
        val locale = Robolectric.buildActivity(LocaleActivity::class.java, picker.intent).setup().get()
        visibleButtons(locale).first { it.text == "English" }.performClick()
        assertTrue(locale.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(locale).resultCode)

        shadowOf(main).receiveResult(picker.intent, shadowOf(locale).resultCode, shadowOf(locale).resultIntent)
        assertTrue(main.isFinishing)
        val restart = shadowOf(main).nextStartedActivity
        val home = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()

        assertEquals(null, shadowOf(home).nextStartedActivity)
        val texts = visibleTexts(home.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Exhibit Guide", "Commemorative Photo", "Karatsu Collection")))
        assertFalse(home.supportActionBar!!.isShowing)
        assertFalse(home.getSharedPreferences("DataSave", Context.MODE_PRIVATE).contains("FirstActivity"))
    }

    private fun visibleButtons(activity: Activity): List<Button> =
            (0 until 2).map { (activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup).getChildAt(it) as Button }
}
