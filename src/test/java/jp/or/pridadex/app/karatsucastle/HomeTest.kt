/*
 * Robolectric tests for the home menu: which screen each button opens, the localized pages and
 * titles handed to GeneralWebViewActivity, and the screen views sent to analytics. home seeds the
 * saved preferences before MainActivity is built, and press clicks a button and takes the intent
 * it started. Each test therefore drives the real activity and checks the intents it sends out.
 */
package jp.or.pridadex.app.karatsucastle

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageButton
import java.util.Locale
import jp.or.pridadex.app.karatsucastle.gallery.GalleryActivity
import jp.or.pridadex.app.karatsucastle.general_webview.GeneralWebViewActivity
import jp.or.pridadex.app.karatsucastle.guide.GuideActivity
import jp.or.pridadex.app.karatsucastle.memorial_image.MemorialImageActivity
import jp.or.pridadex.app.karatsucastle.webview.WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun setUp() = startBackend()

    @After
    fun tearDown() = Locale.setDefault(Locale.ENGLISH)

    /** The home menu of a later start: the language was chosen before. */
    private fun home(lang: String): MainActivity {
        RuntimeEnvironment.getApplication().getSharedPreferences("DataSave", Context.MODE_PRIVATE).edit()
                .putString("Locale", lang).putInt("FirstActivity", 2).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun press(activity: Activity, id: Int): Intent {
        activity.findViewById<ImageButton>(id).performClick()
        // Each call takes one intent off the shadow's queue, so press must be called once per
        // click and in click order.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun menuButtonsOpenTheirScreens() {
        val main = home("en")
        assertEquals(MemorialImageActivity::class.java.name, press(main, R.id.button2).component!!.className)
        assertEquals(GuideActivity::class.java.name, press(main, R.id.button3).component!!.className)
        assertEquals(jp.or.pridadex.app.karatsucastle.ar_map.MapsActivity::class.java.name, press(main, R.id.button4).component!!.className)
        assertEquals(GalleryActivity::class.java.name, press(main, R.id.button6).component!!.className)
    }

    @Test
    fun informationPagesOpenLocalizedInTheGeneralWebView() {
        val main = home("en")
        val expected = mapOf(R.id.button11 to Triple("operation", "How to Use", "操作説明"),
                R.id.button12 to Triple("inquiries", "Contact", "お問い合わせ"),
                R.id.button14 to Triple("access", "Access", "交通アクセス"),
                R.id.button15 to Triple("privacy", "Privacy Policy", "プライバシーポリシー"))
        for ((button, page) in expected) {
            val intent = press(main, button)
            // English pages carry the en path segment, while the analytics title is the Japanese
            // screen name even with English selected.
            assertEquals("https://karatsu-castle.jp/app_sp/en/${page.first}/", intent.getStringExtra(GeneralWebViewActivity.ARG_URL))
            assertEquals(page.second, intent.getStringExtra(GeneralWebViewActivity.ARG_TITLE))
            assertEquals(page.third, intent.getStringExtra(GeneralWebViewActivity.ARG_GA_TITLE))
        }

        val controller = Robolectric.buildActivity(GeneralWebViewActivity::class.java, press(main, R.id.button14)).setup()
        // Recreating the activity checks that the title and the loaded URL survive a configuration
        // change.
        controller.recreate()
        val page = controller.get()
        assertEquals("Access", page.title)
        idleUntil { page.findViewById<WebView>(R.id.webView) != null }
        assertEquals("https://karatsu-castle.jp/app_sp/en/access/", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // The last screen view must carry the page name as cd and the saved language as cd1.
        assertTrue(screenViews().last().contains("&cd=交通アクセス") && screenViews().last().contains("&cd1=en"))

        val empty = Robolectric.buildActivity(GeneralWebViewActivity::class.java,
                Intent(main, GeneralWebViewActivity::class.java)).setup().get()
        // Opened without a URL extra, the activity shows no WebView.
        assertEquals(null, empty.findViewById<WebView>(R.id.webView))
    }

    @Test
    fun japaneseShowsJapaneseStringsAndUrlsWithoutALanguage() {
        val main = home("ja")
        assertTrue(visibleTexts(main.window.decorView).contains("展示ガイド"))
        // Japanese URLs have no language path segment.
        assertEquals("https://karatsu-castle.jp/app_sp/access/",
                press(main, R.id.button14).getStringExtra(GeneralWebViewActivity.ARG_URL))
    }

    @Test
    fun screensSendTheirNameWithTheSavedLanguageOnEachResume() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // With no saved language, the first screen view reports cd1 as null.
        assertTrue(screenViews().last(), screenViews().last().contains("&cd=ホーム画面") && screenViews().last().contains("&cd1=null"))
        home("ja")
        // home starts a second activity, so the count is taken after it. The first activity's
        // single resume must then add exactly one view that carries the newly saved language.
        val count = screenViews().size
        controller.pause().resume()
        assertEquals(count + 1, screenViews().size)
        assertTrue(screenViews().last().contains("&cd1=ja"))
    }

    @Test
    fun backingOutOfTheLanguagePickerClosesTheApp() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With no saved language, the home menu starts the language picker for a result.
        val picker = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        assertTrue(main.isFinishing)
    }
}
