/*
 * Exercises the AR feature under Robolectric. It covers the permission flow from the home screen's
 * AR button, ArActivity's camera, location and sensor handling, the spot result screen, the spot
 * map, and ArSpotsLoader's caching into Realm. Before each test, setUp resets the backend, sets
 * English as the default locale, and stores FirstActivity as 2 in DataSave. castleFix supplies a
 * GPS fix at Config.CASTLE_LOCATION. face feeds ArFragment sensor readings found by sensorsFor, so
 * the fragment reaches a chosen heading.
 */
package jp.or.pridadex.app.karatsucastle.ar

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageButton
import io.realm.Realm
import java.io.File
import java.util.Locale
import jp.or.pridadex.app.karatsucastle.Config
import jp.or.pridadex.app.karatsucastle.MainActivity
import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.Router
import jp.or.pridadex.app.karatsucastle.TopFragment
import jp.or.pridadex.app.karatsucastle.api.loader.ArSpotsLoader
import jp.or.pridadex.app.karatsucastle.ar.util.ArUtility
import jp.or.pridadex.app.karatsucastle.idleUntil
import jp.or.pridadex.app.karatsucastle.orm.model.ArSpot
import jp.or.pridadex.app.karatsucastle.orm.model.Migration
import jp.or.pridadex.app.karatsucastle.startBackend
import jp.or.pridadex.app.karatsucastle.webview.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import backend.BackendServer
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder

@RunWith(RobolectricTestRunner::class)
class ArTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Both permissions are always requested together and in this order, and the tests compare
     * whole lists.
     */
    private val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)

    @Before
    fun setUp() {
        startBackend()
        Locale.setDefault(Locale.ENGLISH)
        // commit rather than apply, so the value is on disk before any activity reads it.
        app.getSharedPreferences("DataSave", Context.MODE_PRIVATE).edit().putInt("FirstActivity", 2).commit()
    }

    private fun castleFix() {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = Config.CASTLE_LOCATION.latitude; longitude = Config.CASTLE_LOCATION.longitude; time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
    }

    private fun pressAr(main: MainActivity) {
        main.findViewById<ImageButton>(R.id.button5).performClick()
        // Idles once so the work posted by the click, such as a permission request or a dialog,
        // has run.
        idleUntil { true }
    }

    @Test
    fun arButtonAsksForPermissionsThenOpensArOnAFix() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        pressAr(main)
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(TopFragment.TOPFRAGMENT_REQUEST_LOCATION_PERMISSION, request.requestCode)
        assertEquals(permissions.toList(), request.requestedPermissions.toList())

        // The fix is simulated before the grant, so a location is already available when the
        // result arrives.
        castleFix()
        shadowOf(app).grantPermissions(*permissions)
        // Robolectric does not call onRequestPermissionsResult by itself, so the test delivers
        // both grants directly.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(ArActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun deniedPermissionsAreNotAskedForAgain() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        pressAr(main)
        val request = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        idleUntil { true }
        // assertSame shows that no second request was made after the denial.
        assertSame(request, shadowOf(main).lastRequestedPermission)

        val controller = Robolectric.buildActivity(ArActivity::class.java).setup()
        val asked = shadowOf(controller.get()).lastRequestedPermission
        // ArActivity started directly requests the same pair itself.
        assertEquals(permissions.toList(), asked.requestedPermissions.toList())
        controller.pause().resume()
        // A pause and resume after that request does not ask again.
        assertSame(asked, shadowOf(controller.get()).lastRequestedPermission)
    }

    @Test
    fun dueRationaleIsExplainedBeforeAsking() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With a rationale due for CAMERA, pressing AR shows an explanation dialog first and
        // requests nothing.
        shadowOf(main.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        pressAr(main)
        assertNull(shadowOf(main).lastRequestedPermission)
        val dialog = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The request is made only after the positive button is pressed.
        idleUntil { shadowOf(main).lastRequestedPermission != null }
        assertEquals(permissions.toList(), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun noLocationShowsTheError() {
        shadowOf(app).grantPermissions(*permissions)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        // With both providers off no fix can arrive, so pressing AR must end in the error dialog
        // with no activity started.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        pressAr(main)
        val dialog = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        assertTrue(jp.or.pridadex.app.karatsucastle.visibleTexts(dialog.window!!.decorView).contains("Your location could not be determined."))
        assertNull(shadowOf(main).nextStartedActivity)
    }

    /** Sensor values that make ArFragment's heading (screen at rotation 0) this many degrees east of north. */
    private fun sensorsFor(heading: Int): Pair<FloatArray, FloatArray> {
        // Gravity is tried flat, then tipped about 45 degrees toward y and toward x; a heading
        // that one pose cannot produce may come from another.
        for (gravity in listOf(floatArrayOf(0f, 0f, 9.8f), floatArrayOf(0f, 6.9f, 6.9f), floatArrayOf(6.9f, 0f, 6.9f))) {
            // The magnetic vector is swept in half-degree steps, so 720 steps make a full turn.
            // The first step whose azimuth matches the requested heading wins.
            for (step in 0 until 720) {
                val angle = Math.toRadians(step / 2.0)
                val magnetic = floatArrayOf((30 * Math.sin(angle)).toFloat(), (30 * Math.cos(angle)).toFloat(), -20f)
                val inR = FloatArray(9)
                val outR = FloatArray(9)
                val attitude = FloatArray(3)
                SensorManager.getRotationMatrix(inR, null, gravity, magnetic)
                SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_Z, SensorManager.AXIS_Y, outR)
                // attitude[0] is the azimuth in radians within -π..π, so headings match in
                // -180..180. toInt truncates toward zero, so 7.9 degrees matches 7.
                SensorManager.getOrientation(outR, attitude)
                if (Math.toDegrees(attitude[0].toDouble()).toInt() == heading) return Pair(gravity, magnetic)
            }
        }
        throw AssertionError("no sensor values for $heading")
    }

    private fun sense(fragment: ArFragment, type: Int, values: FloatArray) {
        val event = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(values)
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(System.nanoTime()).build()
        // Spaces the readings 60 ms apart in real time, as a sensor would deliver them one after
        // another.
        Thread.sleep(60)
        fragment.onSensorChanged(event)
    }

    private fun face(fragment: ArFragment, heading: Int) {
        val (gravity, magnetic) = sensorsFor(heading)
        // The fragment drops the first reading of each sensor and smooths the magnetic field slowly.
        repeat(4) { sense(fragment, Sensor.TYPE_ACCELEROMETER, gravity) }
        repeat(25) { sense(fragment, Sensor.TYPE_MAGNETIC_FIELD, magnetic) }
        // The short pause and the idle let the fragment's posted view update run before the caller
        // checks visibility.
        Thread.sleep(50)
        idleUntil(2000) { true }
    }

    @Test
    fun arViewLoadsSpotsAndShowsTheAnimationTowardASpot() {
        shadowOf(app).grantPermissions(*permissions)
        castleFix()
        val controller = Robolectric.buildActivity(ArActivity::class.java).setup()
        val activity = controller.get()
        // A dialog is already showing right after setup; the pause/resume check at the end depends
        // on it not being raised twice.
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert.isShowing)
        // The camera opening is observed only through the KaratsuCastle log.
        assertTrue(ShadowLog.getLogsForTag("KaratsuCastle").any { it.msg == "onCameraOpened" })

        val fragment = activity.supportFragmentManager.findFragmentByTag("ArFragment") as ArFragment
        // Waits until all three backend spots are loaded and every spot that names an animation
        // has its Lottie composition.
        idleUntil { fragment.mArSpots.size == 3 && fragment.mArSpots.filter { it.anim_json != null }.all { it.lottieComposition != null } }
        val realm = Realm.getInstance(Migration.config)
        assertEquals(3L, realm.where(ArSpot::class.java).count())
        val honmaru = realm.where(ArSpot::class.java).equalTo("id", "1").findFirst()!!
        // The image path is the spot's file name in the data directory. It is set before the
        // download finishes, hence the wait on the file's length below.
        assertEquals(File(ContextCompat.getDataDir(app), "spot_honmaru.png").path, honmaru.path)
        idleUntil { File(honmaru.path).length() > 0 }
        assertNull(fragment.mArSpots.first { it.id == "3" }.lottieComposition)

        // CalcurateAngle returns 0..359, and values over 180 are shifted by -360 to match the
        // azimuth's -180..180 range, so 350 becomes -10.
        val toward = ArUtility.CalcurateAngle(Config.CASTLE_LOCATION, honmaru.position!!).let { if (it > 180) it - 360 else it }
        // Facing 60 degrees away from the spot shows no animation; facing 8 degrees away is close
        // enough to show it.
        face(fragment, toward - 60)
        assertTrue(fragment.mLottieAnimationView!!.visibility != View.VISIBLE)
        face(fragment, toward + 8)
        idleUntil { fragment.mLottieAnimationView!!.visibility == View.VISIBLE }
        // The view's tag holds the id of the spot it animates, and clicking forwards that id as
        // ARG_SPOT.
        assertEquals("1", fragment.mLottieAnimationView!!.tag)

        fragment.mLottieAnimationView!!.performClick()
        val result = shadowOf(activity).nextStartedActivity
        assertEquals(ArResultActivity::class.java.name, result.component!!.className)
        assertEquals("1", result.getStringExtra(ArResultActivity.ARG_SPOT))

        val shown = ShadowDialog.getShownDialogs().size
        controller.pause().resume()
        // The same count of shown dialogs after resuming proves the start dialog is not raised
        // again.
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun arResultRegistersTheSpotAndShowsItsPages() {
        val realm = Realm.getInstance(Migration.config)
        realm.beginTransaction()
        realm.insertOrUpdate(ArSpot().apply { id = "2"; title = "天守閣"; title_en = "Castle Tower" })
        // The spot is stored before the screen opens; under the English default locale its title
        // comes from title_en.
        realm.commitTransaction()

        val intent = Intent(app, ArResultActivity::class.java).putExtra(ArResultActivity.ARG_SPOT, "2")
        val activity = Robolectric.buildActivity(ArResultActivity::class.java, intent).setup().get()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("ArResultFragment") != null }
        assertEquals("Castle Tower", activity.title)
        // Opening the result marks the spot as registered in Realm.
        assertTrue(realm.where(ArSpot::class.java).equalTo("id", "2").findFirst()!!.isRegistered)
        val fragment = activity.supportFragmentManager.findFragmentByTag("ArResultFragment")!!
        assertEquals(Router.webViewArSpotsUrl("2"), shadowOf(fragment.view as WebView).lastLoadedUrl)
        // The fragment's WebView loads the spot page, and the drawer WebView loads its
        // explanation.
        assertEquals(Router.webViewArSpotsExplain("2"), shadowOf(activity.mDrawerWebView).lastLoadedUrl)

        val unknown = Robolectric.buildActivity(ArResultActivity::class.java,
                Intent(app, ArResultActivity::class.java).putExtra(ArResultActivity.ARG_SPOT, "99")).setup().get()
        // With an unknown id there is nothing to wait for, so a fixed sleep lets background
        // loading finish before the null checks.
        Thread.sleep(200)
        idleUntil { true }
        assertNull(unknown.supportFragmentManager.findFragmentByTag("ArResultFragment"))
        // An unknown id adds no fragment and loads nothing into the drawer.
        assertNull(shadowOf(unknown.mDrawerWebView).lastLoadedUrl)
    }

    @Test
    fun arResultSurvivesBeingLeftOrRecreatedBeforeTheSpotLoads() {
        val realm = Realm.getInstance(Migration.config)
        realm.beginTransaction()
        realm.insertOrUpdate(ArSpot().apply { id = "2"; title = "天守閣"; title_en = "Castle Tower" })
        val intent = Intent(app, ArResultActivity::class.java).putExtra(ArResultActivity.ARG_SPOT, "2")
        val controller = Robolectric.buildActivity(ArResultActivity::class.java, intent).setup()
        // The open transaction holds the screen's own until the screen is left.
        controller.pause().stop().saveInstanceState(android.os.Bundle())
        // Committing only after the state is saved makes the spot arrive while the screen is
        // stopped; the fragment must still be added once it does.
        realm.commitTransaction()
        idleUntil { controller.get().supportFragmentManager.findFragmentByTag("ArResultFragment") != null }

        // After recreation the title and drawer URL come back from the loaded spot.
        controller.start().resume().recreate()
        idleUntil { controller.get().title == "Castle Tower" }
        assertEquals(Router.webViewArSpotsExplain("2"), shadowOf(controller.get().mDrawerWebView).lastLoadedUrl)
    }

    @Test
    fun arMapMarksEachSpotAndFitsTheCamera() {
        // Cleared so that the first GoogleMap entries are this map's.
        ShadowLog.clear()
        Robolectric.buildActivity(jp.or.pridadex.app.karatsucastle.ar_map.MapsActivity::class.java).setup()
        idleUntil { ShadowLog.getLogsForTag("GoogleMap").size >= 5 }
        val log = ShadowLog.getLogsForTag("GoogleMap").map { it.msg }
        // The first entry is the camera's starting position and zoom, before any marker.
        assertEquals("camera 33.453543,129.978194 zoom 11.0", log[0])
        // One marker per spot, in any order, hence the set comparison.
        assertEquals(setOf("marker Honmaru at 33.4545,129.9795", "marker Castle Tower at 33.456,129.9782",
                "marker Karatsu Port at 33.45,129.972"), log.subList(1, 4).toSet())
        // The fitted camera centres between the extreme markers: latitude (33.45+33.456)/2 =
        // 33.453 and longitude (129.972+129.9795)/2 = 129.97575. Only the prefix is compared, so
        // the zoom is not pinned.
        assertTrue(log[4], log[4].startsWith("camera 33.453,129.97575 zoom"))
        // The map sends a screen view whose cd parameter carries its Japanese screen name.
        assertTrue(jp.or.pridadex.app.karatsucastle.screenViews().last().contains("&cd=パノラマビュースポット地図"))
    }

    @Test
    fun bearingsAndTheDegreeMapWrapAround() {
        fun at(lat: Double, lon: Double) = Location("").apply { latitude = lat; longitude = lon }
        assertEquals(90, ArUtility.CalcurateAngle(at(0.0, 0.0), at(0.0, 1.0)))
        assertEquals(270, ArUtility.CalcurateAngle(at(0.0, 0.0), at(0.0, -1.0)))
        // Bearings run clockwise from north: due east gives 90, due west 270, and identical points
        // 0.
        assertEquals(0, ArUtility.CalcurateAngle(at(10.0, 10.0), at(10.0, 10.0)))

        val fragment = ArFragment.newInstance()
        val here = at(0.0, 0.0)
        // mLocation is private, so reflection sets the observer's position without a fix.
        val field = ArFragment::class.java.getDeclaredField("mLocation").apply { isAccessible = true }
        field.set(fragment, here)
        // lon -0.01 puts the spot just west of due south, yet its bearing still comes out as 180.
        val south = ArSpot().apply { id = "s"; lat = -1.0; lon = -0.01 }
        fragment.showSpots(arrayListOf(south))
        assertEquals(180, ArUtility.CalcurateAngle(here, south.position!!))
        // The degree map covers ten degrees either side of the bearing, keyed in -180..180. At 180
        // it wraps across the seam to 170..180 plus -179..-170, which is 21 keys.
        assertEquals(((170..180) + (-179..-170)).toSet(), fragment.mArDegreeMap.keys)
        // Every entry's get() returns that same spot object.
        assertTrue(fragment.mArDegreeMap.values.all { it.get() === south })
    }

    @Test
    fun spotWhoseDetailHasNoFileNameStillLoadsWithTheOthers() {
        // Drops filename from spot 3's backend record; the loader must still return all three
        // spots and keep the others' paths.
        serverSpot("3").remove("filename")
        val spots = ArSpotsLoader(app).loadInBackground()!!
        assertEquals(3, spots.size)
        assertEquals(File(ContextCompat.getDataDir(app), "spot_honmaru.png").path, spots.first { it.id == "1" }.path)
        val realm = Realm.getInstance(Migration.config)
        // A spot without a file name is stored with a null path.
        assertNull(realm.where(ArSpot::class.java).equalTo("id", "3").findFirst()!!.path)
        assertEquals(File(ContextCompat.getDataDir(app), "spot_honmaru.png").path, realm.where(ArSpot::class.java).equalTo("id", "1").findFirst()!!.path)
    }

    @Test
    fun storedSpotsStayWhenTheCheckFailsAndAreRefetchedWhenNoneHasADate() {
        val spots = BackendServer.data.getAsJsonArray("ar_spots")
        // With no spot carrying last_modified, the first load stores spots that have no date.
        spots.forEach { it.asJsonObject.remove("last_modified") }
        val loader = ArSpotsLoader(app)
        loader.loadInBackground()
        // Without the list the backend drops every spot request unanswered.
        BackendServer.data.remove("ar_spots")
        // The failed check leaves the stored spots as they were.
        assertEquals("Honmaru", title(loader.loadInBackground(), "1"))

        BackendServer.data.add("ar_spots", spots)
        serverSpot("1").addProperty("title_en", "Main Bailey")
        serverSpot("1").addProperty("last_modified", "2019-01-01 00:00:00")
        // The stored spots have no date, so a server date makes spot 1 newer and it is fetched
        // again with the new title.
        assertEquals("Main Bailey", title(loader.loadInBackground(), "1"))
    }

    @Test
    fun imageThatFailedToDownloadIsNotKeptAndIsFetchedAgain() {
        val image = serverSpot("1")["image"]
        // Spot 1's image now points at a file the backend lacks, so only its download fails while
        // the other two succeed.
        serverSpot("1").addProperty("image", "https://karatsu-castle.jp/files/images/missing.png")
        val loader = ArSpotsLoader(app)
        loader.loadInBackground()
        val dir = ContextCompat.getDataDir(app)
        idleUntil { File(dir, "spot_tenshu.png").length() > 0 && File(dir, "spot_port.png").length() > 0 }
        // Once the other two are done, the extra pause gives spot 1's failed download time to
        // settle before the test checks that no file was kept.
        Thread.sleep(300)
        assertFalse(File(dir, "spot_honmaru.png").exists())

        serverSpot("1").add("image", image)
        // With the image URL restored, the next load downloads it again, so a failed image is not
        // counted as stored.
        loader.loadInBackground()
        idleUntil { File(dir, "spot_honmaru.png").length() > 0 }
    }

    private fun title(spots: List<ArSpot>?, id: String) = spots!!.first { it.id == id }.title

    /**
     * Returns the live JsonObject inside BackendServer.data, so edits change what the backend
     * serves on the next request.
     */
    private fun serverSpot(id: String) = BackendServer.data.getAsJsonArray("ar_spots").map { it.asJsonObject }.first { it["id"].asString == id }

    @Test
    fun spotsAreRefetchedOnlyWhenATranslationIsMissingOrTheServerIsNewer() {
        val loader = ArSpotsLoader(app)
        assertEquals("Honmaru", title(loader.loadInBackground(), "1"))

        serverSpot("1").addProperty("title_en", "Main Bailey")
        // A changed title_en alone is ignored while every stored spot has its translation and
        // nothing newer is dated.
        assertEquals("Honmaru", title(loader.loadInBackground(), "1"))

        val realm = Realm.getInstance(Migration.config)
        realm.beginTransaction()
        // Clearing spot 3's title_en triggers a refetch, which also brings in spot 1's new title.
        realm.insertOrUpdate(realm.where(ArSpot::class.java).equalTo("id", "3").findFirst()!!.apply { title_en = null })
        realm.commitTransaction()
        assertEquals("Main Bailey", title(loader.loadInBackground(), "1"))

        serverSpot("1").addProperty("title_en", "Inner Bailey")
        // Ignored again until last_modified is set; then spot 1 is fetched anew.
        assertEquals("Main Bailey", title(loader.loadInBackground(), "1"))
        serverSpot("1").addProperty("last_modified", "2019-01-01 00:00:00")
        assertEquals("Inner Bailey", title(loader.loadInBackground(), "1"))
    }
}
