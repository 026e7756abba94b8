/*
 * Robolectric tests that follow GuideResultActivity from a scanned URL to what it shows and what
 * it stores. Each test builds the activity with a "url" extra and then waits with idleUntil for
 * background work to finish before asserting. That work is fetching the exhibit or movie,
 * downloading its image and writing a Realm row, and the assertions cover the title, the URLs
 * loaded into the WebViews, the drawer button and the stored records. The expected titles are the
 * English ones, so the default locale must be English when each test starts.
 */
package jp.or.pridadex.app.karatsucastle.guide

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.view.menu.MenuBuilder
import android.view.View
import io.realm.Realm
import java.io.File
import java.util.Locale
import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.Router
import jp.or.pridadex.app.karatsucastle.idleUntil
import jp.or.pridadex.app.karatsucastle.orm.model.Exhibit
import jp.or.pridadex.app.karatsucastle.orm.model.Migration
import jp.or.pridadex.app.karatsucastle.orm.model.Movie
import jp.or.pridadex.app.karatsucastle.startBackend
import jp.or.pridadex.app.karatsucastle.webview.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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

@RunWith(RobolectricTestRunner::class)
class GuideResultTest {
    /**
     * Runs before every test. startBackend must come first, and the locale is reset here because
     * the movie test switches it to Japanese and would otherwise leak that into later tests.
     */
    @Before
    fun setUp() {
        startBackend()
        Locale.setDefault(Locale.ENGLISH)
    }

    /**
     * setup() takes the activity through create, start and resume, then returns it at once.
     * Asynchronous fetches may still be pending, so callers wait with idleUntil before checking
     * fetched data.
     */
    private fun open(url: String): GuideResultActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), GuideResultActivity::class.java).putExtra("url", url)
        return Robolectric.buildActivity(GuideResultActivity::class.java, intent).setup().get()
    }

    /**
     * Reads the URL last loaded into the side drawer's WebView. The tests compare it with the
     * explanation page URLs built by Router.
     */
    private fun drawerUrl(activity: GuideResultActivity) = shadowOf(activity.mDrawerWebView).lastLoadedUrl

    @Test
    fun scannedExhibitIsFetchedTitledCachedAndItsImageDownloaded() {
        // A full URL with a path works here, and later tests pass only the query, so the exhibit
        // id is taken from the exhibit parameter alone.
        val activity = open("https://karatsu-castle.jp/app_sp/exhibits/?exhibit=11")
        val grid = activity.supportFragmentManager.findFragmentByTag("GuideResultGridFragment") as GuideResultGridFragment
        // The grid WebView is loaded during setup, before the exhibit fetch finishes, so this
        // needs no wait.
        assertEquals(Router.webViewExhibitListUrl("11"), shadowOf(grid.view as WebView).lastLoadedUrl)

        // The title only changes once the fetched exhibit arrives, which is why this waits on it.
        idleUntil { activity.title == "Armor" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.drawer_open_button).visibility)
        assertEquals(Router.webViewExhibitExplain("11"), drawerUrl(activity))

        val image = File(ContextCompat.getDataDir(activity), "exhibit_armor.png")
        // The image download and the Realm insert finish separately, so both the non-empty file
        // and exactly one Exhibit row are awaited.
        idleUntil { image.length() > 0 && Realm.getInstance(Migration.config).where(Exhibit::class.java).count() == 1L }
        val stored = Realm.getInstance(Migration.config).where(Exhibit::class.java).equalTo("id", "11").findFirst()!!
        assertEquals(image.path, stored.path)
    }

    @Test
    fun rotatableExhibitOffersTheRollViewAndOthersDoNot() {
        val activity = open("?exhibit=11")
        // The roll menu item is chosen only once the exhibit is known, so mExhibit must be loaded
        // before the click.
        idleUntil { activity.mExhibit != null }
        shadowOf(activity).clickMenuItem(R.id.menu_roll)
        val roll = shadowOf(activity).nextStartedActivity
        assertEquals(GuideRollViewActivity::class.java.name, roll.component!!.className)
        // Builds the roll screen from the captured intent, so the extras the result screen put
        // into it are what the roll screen reads.
        val rollView = Robolectric.buildActivity(GuideRollViewActivity::class.java, roll).setup().get()
        assertEquals(Router.webViewExhibitReel("11"), shadowOf(rollView.mWebView).lastLoadedUrl)
        assertEquals("Armor", rollView.title)

        val plain = open("?exhibit=12")
        idleUntil { plain.mExhibit != null }
        // A fresh MenuBuilder filled by onCreateOptionsMenu shows that exhibit 12 gets no roll
        // item.
        val menu = MenuBuilder(plain)
        plain.onCreateOptionsMenu(menu)
        assertNull(menu.findItem(R.id.menu_roll))
    }

    @Test
    fun explainLinksOpenTheCarouselWhoseLinksRetitleAndMoveTheDrawer() {
        val activity = open("?exhibit=11")
        idleUntil { activity.title == "Armor" }
        val grid = activity.supportFragmentManager.findFragmentByTag("GuideResultGridFragment") as GuideResultGridFragment
        (grid.view as WebView).callback!!.onInterceptedRequest("kc-exhibit-detail-explain://?id=5&title=Helmet")
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.main_content) is GuideResultCarouselFragment }
        val carousel = activity.supportFragmentManager.findFragmentById(R.id.main_content) as GuideResultCarouselFragment
        // The carousel URL joins the linked detail id 5 with the master exhibit id 11 from the
        // scanned URL.
        assertEquals(Router.webViewLocaleUrl("exhibits") + "detail/5/master_exhibit_id:11", shadowOf(carousel.mWebView).lastLoadedUrl)

        // A link inside the carousel retitles the activity with the decoded title ("Left%20Sleeve"
        // becomes "Left Sleeve") and moves the drawer to the anchor explain_7.
        carousel.mWebView!!.callback!!.onInterceptedRequest("kc-exhibit-detail-explain://?id=7&title=Left%20Sleeve")
        assertEquals("Left Sleeve", activity.title)
        assertEquals(Router.webViewExhibitExplain("11") + "#explain_7", drawerUrl(activity))

        // Going back pops the carousel and must restore the exhibit's own title.
        activity.onBackPressed()
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.main_content) is GuideResultGridFragment }
        assertEquals("Armor", activity.title)
    }

    @Test
    fun recreatedExhibitResultKeepsItsTitleAndDrawer() {
        val intent = Intent(RuntimeEnvironment.getApplication(), GuideResultActivity::class.java).putExtra("url", "?exhibit=11")
        val controller = Robolectric.buildActivity(GuideResultActivity::class.java, intent).setup()
        idleUntil { controller.get().title == "Armor" }
        // recreate destroys and rebuilds the activity, so the title and the drawer state must
        // survive that.
        controller.recreate()
        val activity = controller.get()
        // After recreation the drawer URL is loaded again asynchronously, hence the wait.
        idleUntil { drawerUrl(activity) == Router.webViewExhibitExplain("11") }
        assertEquals("Armor", activity.title)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.drawer_open_button).visibility)
    }

    @Test
    fun unknownExhibitHidesTheDrawerButton() {
        // No exhibit 999 exists, so mExhibit stays null, the title stays empty and the drawer
        // button is GONE.
        val activity = open("?exhibit=999")
        idleUntil { activity.findViewById<View>(R.id.drawer_open_button).visibility == View.GONE }
        assertNull(activity.mExhibit)
        assertEquals("", activity.title)
    }

    @Test
    fun urlWithoutAnIdShowsTheErrorWhoseOkGoesBack() {
        // This URL has neither an exhibit nor an exhibit_movie parameter. The error dialog is
        // already showing once setup returns, so no wait comes before getLatestDialog.
        val activity = open("https://karatsu-castle.jp/app_sp/?other=1")
        val dialog = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { activity.isFinishing }
    }

    @Test
    fun scannedMovieIsShownFetchedTitledAndCached() {
        // The exhibit_movie parameter selects the movie fragment instead of the grid.
        val activity = open("?exhibit_movie=21")
        val fragment = activity.supportFragmentManager.findFragmentByTag("GuideResultMovieFragment") as GuideResultMovieFragment
        assertEquals(Router.webViewExhibitMovieUrl("21"), shadowOf(fragment.mWebView).lastLoadedUrl)

        idleUntil { activity.title == "History of the Castle" }
        assertEquals(Router.webViewMovieExplain("21"), drawerUrl(activity))
        val image = File(ContextCompat.getDataDir(activity), "movie_history.png")
        idleUntil { image.length() > 0 && Realm.getInstance(Migration.config).where(Movie::class.java).count() == 1L }
        val stored = Realm.getInstance(Migration.config).where(Movie::class.java).findFirst()!!
        assertEquals(image.path, stored.path)
        assertEquals("History of the Castle", stored.title)
        // The same stored row returns the Japanese title after the locale switch, so the title
        // getter picks a language when it is read, not when the row is stored.
        Locale.setDefault(Locale.JAPANESE)
        assertEquals("唐津城の歴史", stored.title)
    }
}
