/*
 * Builds a LocaleActivity and a WebView, records the WebView's callback calls in two lists, and
 * reads the WebViewClient the view installed from its Robolectric shadow. Tests then feed URLs
 * straight to shouldOverrideUrlLoading or doUpdateVisitedHistory. Each test checks where one kind
 * of URL ends up: loaded in place, held behind a dialog before the browser, sent to MapsActivity
 * or ImageViewerActivity, or passed to the callback.
 */
package jp.or.pridadex.app.karatsucastle.webview

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import jp.or.pridadex.app.karatsucastle.LocaleActivity
import jp.or.pridadex.app.karatsucastle.idleUntil
import jp.or.pridadex.app.karatsucastle.image_viewer.ImageViewerActivity
import jp.or.pridadex.app.karatsucastle.spot_map.MapsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    /**
     * Filled by the callback. JUnit makes a new instance for each test, so both lists start empty.
     */
    private val intercepted = ArrayList<String>()
    private val hashes = ArrayList<String>()
    private lateinit var activity: LocaleActivity
    private lateinit var webView: WebView
    private lateinit var client: android.webkit.WebViewClient

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(LocaleActivity::class.java).setup().get()
        webView = WebView(activity, null)
        webView.callback = object : WebView.Callback {
            override fun onInterceptedRequest(url: String) { intercepted.add(url) }
            override fun onClickHash(url: String) { hashes.add(url) }
        }
        // Read back from the shadow, because the tests call the client directly instead of loading
        // pages.
        client = shadowOf(webView).webViewClient
    }

    /**
     * The client must claim every URL, so anything in lastLoadedUrl was loaded by the client
     * itself.
     */
    private fun click(url: String) = assertTrue(client.shouldOverrideUrlLoading(webView, url))

    @Test
    fun siteLinksLoadInPlace() {
        click("https://karatsu-castle.jp/app_sp/en/exhibits/")
        assertEquals("https://karatsu-castle.jp/app_sp/en/exhibits/", shadowOf(webView).lastLoadedUrl)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun otherLinksAskBeforeTheBrowserOpens() {
        // A YouTube embed loads in the WebView like a site page, and it sets lastLoadedUrl for the
        // next check.
        click("https://www.youtube.com/embed/abc")
        assertEquals("https://www.youtube.com/embed/abc", shadowOf(webView).lastLoadedUrl)

        click("https://example.org/page")
        // An unknown host loads nothing and starts no activity until the dialog's positive button
        // is pressed.
        assertEquals("https://www.youtube.com/embed/abc", shadowOf(webView).lastLoadedUrl)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertNull(shadowOf(activity).nextStartedActivity)
        // Gives the VIEW intent for this URL an activity to resolve to before the button is
        // pressed.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page")),
                android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { !dialog.isShowing }
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.org/page", browser.dataString)
    }

    @Test
    fun mapLinksOpenTheSpotMapWithDecodedTitle() {
        click("kc-exhibit-detail-map://?lat=33.45&lon=129.97&title=Main%20Keep")
        val map = shadowOf(activity).nextStartedActivity
        assertEquals(MapsActivity::class.java.name, map.component!!.className)
        // Coordinates arrive as Double extras, and the title is percent-decoded: Main%20Keep
        // becomes Main Keep.
        assertEquals(33.45, map.getSerializableExtra("lat"))
        assertEquals(129.97, map.getSerializableExtra("lon"))
        assertEquals("Main Keep", map.getStringExtra("title"))
    }

    @Test
    fun mapLinksWithAnEmptyTitleOrNoLatitudeGiveNoTitleAndNoMarker() {
        click("kc-exhibit-detail-map://?lat=33.459&lon=129.98&title=")
        // An empty title= gives no title extra at all, not an empty one.
        assertFalse(shadowOf(activity).nextStartedActivity.hasExtra("title"))

        click("kc-exhibit-detail-map://?lon=129.98&title=Port")
        // Cleared just before the map activity is built, so only that activity's GoogleMap lines
        // are counted.
        ShadowLog.clear()
        Robolectric.buildActivity(MapsActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        idleUntil { ShadowLog.getLogsForTag("GoogleMap").size >= 1 }
        // A single camera line and nothing else means no marker was placed, and its position is
        // not the link's longitude 129.98.
        assertEquals(listOf("camera 33.453543,129.978194 zoom 11.0"), ShadowLog.getLogsForTag("GoogleMap").map { it.msg })
    }

    @Test
    fun siteImagePagesOpenTheImageViewer() {
        click("https://karatsu-castle.jp/app_sp/exhibits/detail_image/a.png")
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(ImageViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals("https://karatsu-castle.jp/app_sp/exhibits/detail_image/a.png", viewer.getStringExtra(ImageViewerActivity.URL))
    }

    @Test
    fun explainLinksAndHashVisitsReachTheCallback() {
        click("kc-exhibit-detail-explain://?id=1&title=x")
        assertEquals(listOf("kc-exhibit-detail-explain://?id=1&title=x"), intercepted)
        // Explain links go only to onInterceptedRequest, and nothing is loaded.
        assertNull(shadowOf(webView).lastLoadedUrl)

        client.doUpdateVisitedHistory(webView, "https://karatsu-castle.jp/app_sp/#top", false)
        client.doUpdateVisitedHistory(webView, "https://karatsu-castle.jp/app_sp/#top", true)
        client.doUpdateVisitedHistory(webView, "https://karatsu-castle.jp/app_sp/", false)
        // Only the non-reload visit to a URL with a fragment reaches onClickHash. The reload and
        // the URL without a fragment are dropped.
        assertEquals(listOf("https://karatsu-castle.jp/app_sp/#top"), hashes)
    }
}
