/*
 * Checks GalleryActivity's four segments: exhibits, movies, commemorative photos and AR spots.
 * Each segment is a pager fragment in placeholder_fragment_host, with a ViewPagerIndicator and
 * arrow buttons. store writes records to Realm before open builds the activity, and item finds a
 * page entry by its file-name tag after the pages load. tap sends real touch events through the
 * window, so the arrows behave as under a finger. The last test checks ViewPagerIndicator on its
 * own.
 */
package jp.or.pridadex.app.karatsucastle.gallery

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import io.realm.Realm
import io.realm.RealmObject
import java.util.GregorianCalendar
import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.ar.ArResultActivity
import jp.or.pridadex.app.karatsucastle.gallery.segment.ArSpotPagerFragment
import jp.or.pridadex.app.karatsucastle.gallery.segment.MemorialImagePagerFragment
import jp.or.pridadex.app.karatsucastle.gallery.segment.MoviePagerFragment
import jp.or.pridadex.app.karatsucastle.guide.GuideResultActivity
import jp.or.pridadex.app.karatsucastle.idleUntil
import jp.or.pridadex.app.karatsucastle.memorial_image.MemorialImageResultActivity
import jp.or.pridadex.app.karatsucastle.orm.model.ArSpot
import jp.or.pridadex.app.karatsucastle.orm.model.Exhibit
import jp.or.pridadex.app.karatsucastle.orm.model.MemorialImage
import jp.or.pridadex.app.karatsucastle.orm.model.Migration
import jp.or.pridadex.app.karatsucastle.orm.model.Movie
import jp.or.pridadex.app.karatsucastle.ui.ViewPagerIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    /**
     * Each call commits its objects in one transaction, so a screen opened afterwards reads them.
     */
    private fun store(vararg objects: RealmObject) {
        val realm = Realm.getInstance(Migration.config)
        realm.beginTransaction()
        objects.forEach { realm.insertOrUpdate(it) }
        realm.commitTransaction()
    }

    private fun open(): ActivityController<GalleryActivity> {
        val controller = Robolectric.buildActivity(GalleryActivity::class.java).setup()
        // The pager exists only once the default segment's fragment has created its view.
        idleUntil { pager(controller.get()) != null }
        return controller
    }

    private fun pagerFragment(activity: GalleryActivity): Fragment? =
            activity.supportFragmentManager.findFragmentById(R.id.placeholder_fragment_host)

    /**
     * Null while no fragment or view exists yet, which the waits rely on.
     */
    private fun pager(activity: GalleryActivity): ViewPager? = pagerFragment(activity)?.view?.findViewById(R.id.viewpager)

    private fun indicator(activity: GalleryActivity) = activity.findViewById<ViewPagerIndicator>(R.id.viewpager_indicator)

    /** The item of the current page whose container carries this tag. */
    private fun item(activity: GalleryActivity, tag: String): View {
        // Items appear only after the adapter binds its pages, so the lookup waits first.
        idleUntil { pager(activity)!!.findViewWithTag<View>(tag) != null }
        return pager(activity)!!.findViewWithTag(tag)
    }

    /** A finger's tap at the centre of the view, through the window as a touch arrives. */
    private fun tap(activity: GalleryActivity, id: Int) {
        val view = activity.findViewById<View>(id)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        // Window coordinates of the centre: a view 100 wide at window x 20 gives x 70.
        val y = at[1] + view.height / 2f
        val time = SystemClock.uptimeMillis()
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // DOWN and UP at one point 50 ms apart make a tap. Both carry the down time, as
        // MotionEvent expects.
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    private fun segment(activity: GalleryActivity, id: Int) {
        activity.findViewById<RadioButton>(id).performClick()
        // Done when the new pager has pages or the fragment has a view, since an empty segment
        // never gets pages.
        idleUntil { pager(activity)?.adapter?.count ?: 0 > 0 || pagerFragment(activity)?.view != null }
    }

    @Test
    fun exhibitsShowThreePerPageWithIndicatorAndArrows() {
        // Seven exhibits at three per page give three pages: 1-3, 4-6 and 7.
        store(*(1..7).map { n -> Exhibit().apply { id = "$n"; title = "展示$n"; title_en = "Exhibit $n"; filename = "e$n.png" } }.toTypedArray())
        // A finger on the arrows puts the screen in touch mode, where the arrows move whole pages.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val activity = open().get()
        idleUntil { pager(activity)!!.adapter!!.count == 3 }
        assertEquals(3, indicator(activity).childCount)
        // The first dot starts out checked.
        assertTrue((indicator(activity).getChildAt(0) as RadioButton).isChecked)
        assertEquals("Exhibit 1", visibleText(item(activity, "e1.png")))

        tap(activity, R.id.btn_next)
        idleUntil { pager(activity)!!.currentItem == 1 }
        tap(activity, R.id.btn_next)
        idleUntil { pager(activity)!!.currentItem == 2 }
        // The third page holds exhibit 7 alone.
        item(activity, "e7.png")
        tap(activity, R.id.btn_prev)
        idleUntil { pager(activity)!!.currentItem == 1 }

        // Back on the second page, exhibit 4 is the first item.
        item(activity, "e4.png").performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(GuideResultActivity::class.java.name, intent.component!!.className)
        // The guide screen receives only the query string as its URL, along with the Exhibit
        // itself.
        assertEquals("?exhibit=4", intent.getStringExtra(GuideResultActivity.ARG_URL))
        assertEquals("4", (intent.getSerializableExtra(GuideResultActivity.ARG_EXHIBIT) as Exhibit).id)
    }

    private fun visibleText(view: View): String = jp.or.pridadex.app.karatsucastle.visibleTexts(view).joinToString()

    @Test
    fun otherSegmentsListTheirRecordsAndOpenTheirScreens() {
        store(Movie().apply { id = "21"; title = "動画"; title_en = "Movie"; filename = "m.png" },
                MemorialImage().apply { url = "https://karatsu-castle.jp/files/CommemorativePhoto/p.png"; filename = "p.png"; created = GregorianCalendar(2018, 9, 1, 15, 5).time },
                ArSpot().apply { id = "1"; title = "本丸"; title_en = "Honmaru"; filename = "s1.png"; isRegistered = true },
                ArSpot().apply { id = "2"; title = "天守閣"; title_en = "Castle Tower"; filename = "s2.png" })
        val activity = open().get()
        assertEquals(0, pager(activity)!!.adapter!!.count)
        // With no exhibits stored, the default segment has no pages and no dots.
        assertEquals(0, indicator(activity).childCount)

        segment(activity, R.id.gallery_segment_button2)
        assertTrue(pagerFragment(activity) is MoviePagerFragment)
        assertEquals("Movie", visibleText(item(activity, "m.png")))
        item(activity, "m.png").performClick()
        val movie = shadowOf(activity).nextStartedActivity
        assertEquals("?exhibit_movie=21", movie.getStringExtra(GuideResultActivity.ARG_URL))
        assertEquals("21", (movie.getSerializableExtra(GuideResultActivity.ARG_MOVIE) as Movie).id)

        segment(activity, R.id.gallery_segment_button3)
        assertTrue(pagerFragment(activity) is MemorialImagePagerFragment)
        // GregorianCalendar months start at 0, so month 9 shows as 10 in the caption.
        assertEquals("Taken 10/01/2018 at 15:05", visibleText(item(activity, "p.png")))
        item(activity, "p.png").performClick()
        val photo = shadowOf(activity).nextStartedActivity
        assertEquals(MemorialImageResultActivity::class.java.name, photo.component!!.className)
        assertEquals("https://karatsu-castle.jp/files/CommemorativePhoto/p.png", photo.getStringExtra(MemorialImageResultActivity.ARG_PARAM1))
        assertEquals("p.png", (photo.getSerializableExtra(MemorialImageResultActivity.ARG_PARAM2) as MemorialImage).filename)

        segment(activity, R.id.gallery_segment_button4)
        assertTrue(pagerFragment(activity) is ArSpotPagerFragment)
        idleUntil { pager(activity)!!.adapter!!.count == 1 }
        // Only registered spots are listed: s1 is registered and s2 is not, so there is one page
        // and no s2 item.
        assertEquals(null, pager(activity)!!.findViewWithTag<View>("s2.png"))
        item(activity, "s1.png").performClick()
        val spot = shadowOf(activity).nextStartedActivity
        assertEquals(ArResultActivity::class.java.name, spot.component!!.className)
        // The spot screen receives only the spot id, not the object.
        assertEquals("1", spot.getStringExtra(ArResultActivity.ARG_SPOT))
    }

    @Test
    fun chosenSegmentSurvivesRecreation() {
        val controller = open()
        segment(controller.get(), R.id.gallery_segment_button3)
        // Recreation has to bring back the third segment rather than the default one.
        controller.recreate()
        idleUntil { pagerFragment(controller.get())?.view != null }
        assertTrue(pagerFragment(controller.get()) is MemorialImagePagerFragment)
        // Exactly one placeholder fragment after recreation, so restoring did not add a second
        // alongside it.
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is GalleryFragment.PlaceholderFragment })
    }

    @Test
    fun eachVisitListsWhatIsStoredNow() {
        store(Exhibit().apply { id = "1"; title = "展示1"; title_en = "Exhibit 1"; filename = "e1.png" })
        item(open().get(), "e1.png")
        store(Exhibit().apply { id = "2"; title = "展示2"; title_en = "Exhibit 2"; filename = "e2.png" })
        // The second visit lists a record stored after the first, so the list is read on every
        // open.
        item(open().get(), "e2.png")
    }

    @Test
    fun indicatorClampsItsPositionAndResetsOnANewCount() {
        val indicator = ViewPagerIndicator(RuntimeEnvironment.getApplication())
        fun checked() = (0 until indicator.childCount).filter { (indicator.getChildAt(it) as RadioButton).isChecked }
        indicator.setCurrentPosition(2)
        // Before any count, a position is ignored and mPosition stays -1.
        assertEquals(-1, indicator.mPosition)
        indicator.setCount(5)
        // setCount checks the first button.
        assertEquals(listOf(0), checked())
        indicator.setCurrentPosition(7)
        assertEquals(listOf(4), checked())
        // A position past the end clamps to the last, so 7 becomes 4 with five buttons, and a
        // negative one clamps to 0.
        assertEquals(4, indicator.mPosition)
        indicator.setCurrentPosition(-3)
        assertEquals(listOf(0), checked())
        indicator.setCurrentPosition(3)
        indicator.setCount(2)
        assertEquals(2, indicator.childCount)
        // A new count rebuilds the buttons and resets the selection to 0, even though 3 was chosen
        // before.
        assertEquals(listOf(0), checked())
    }
}
