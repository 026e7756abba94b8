/*
 * Robolectric tests for the commemorative photo flow. The flow runs from scanning on the downloads
 * page to MemorialImageResultActivity, which downloads a photo, shows it and stores a
 * MemorialImage row in Realm. The activity takes the photo URL in ARG_PARAM1 and an optional
 * already-stored MemorialImage in ARG_PARAM2. The helpers open the activity, read the stored rows,
 * and wait until the fragment holds its MemorialImage and the ImageView has a drawable. Further
 * tests cover the error dialogs, the three-item share dialog with its storage permission round
 * trip and chooser, and locale-dependent date formatting.
 */
package jp.or.pridadex.app.karatsucastle.memorial_image

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import com.google.android.gms.vision.barcode.Barcode
import io.realm.Realm
import java.io.File
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.Router
import jp.or.pridadex.app.karatsucastle.barcodereader.BarcodeCaptureActivity
import jp.or.pridadex.app.karatsucastle.idleUntil
import jp.or.pridadex.app.karatsucastle.orm.model.MemorialImage
import jp.or.pridadex.app.karatsucastle.orm.model.Migration
import jp.or.pridadex.app.karatsucastle.startBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MemorialImageTest {
    /**
     * The last path segment of this URL becomes the name of the downloaded local file, as
     * photoUrlIsDownloadedStoredOnceAndShown checks.
     */
    private val photoUrl = "https://karatsu-castle.jp/files/CommemorativePhoto/castle_20181001.png"

    @Before
    fun setUp() = startBackend()

    /**
     * Unlike in the guide tests, the locale is reset after each test rather than set before it.
     * This undoes the switch to Japanese in createdDateIsFormattedPerLanguage.
     */
    @After
    fun tearDown() = Locale.setDefault(Locale.ENGLISH)

    /**
     * ARG_PARAM2 is left null unless a stored record is passed, and that choice decides whether
     * the activity downloads the photo or shows the stored one.
     */
    private fun open(url: String, image: MemorialImage? = null): MemorialImageResultActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MemorialImageResultActivity::class.java)
                .putExtra(MemorialImageResultActivity.ARG_PARAM1, url).putExtra(MemorialImageResultActivity.ARG_PARAM2, image)
        return Robolectric.buildActivity(MemorialImageResultActivity::class.java, intent).setup().get()
    }

    /**
     * Runs a fresh query on each call, so repeated calls inside idleUntil see newly stored rows.
     */
    private fun records() = Realm.getInstance(Migration.config).where(MemorialImage::class.java).findAll()

    private fun fragment(activity: MemorialImageResultActivity) =
            activity.supportFragmentManager.findFragmentById(R.id.main_content) as MemorialImageResultFragment

    /**
     * Waits for both the fragment's record and a decoded drawable, because the record can be set
     * before the image is displayed.
     */
    private fun downloaded(activity: MemorialImageResultActivity): MemorialImage {
        idleUntil { fragment(activity).mMemorialImage != null && activity.findViewById<ImageView>(R.id.image_view).drawable != null } 
        return fragment(activity).mMemorialImage!!
    }

    @Test
    fun hashLinkScansAndTheScannedUrlOpensTheResult() {
        val page = Robolectric.buildActivity(MemorialImageActivity::class.java).setup().get()
        assertEquals(Router.webViewLocaleUrl("kinen_downloads"), shadowOf(page.mWebView).lastLoadedUrl)
        // The "#qr" hash on the commemorative downloads page starts the scanner, as it does on the
        // guide page.
        page.mWebView!!.callback!!.onClickHash("https://karatsu-castle.jp/app_sp/en/kinen_downloads/#qr")
        val scan = shadowOf(page).nextStartedActivityForResult
        assertEquals(BarcodeCaptureActivity::class.java.name, scan.intent.component!!.className)
        shadowOf(page).clearNextStartedActivities()
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("barcode", Barcode(Barcode.QR_CODE, photoUrl)))
        val result = shadowOf(page).nextStartedActivity
        assertEquals(MemorialImageResultActivity::class.java.name, result.component!!.className)
        assertEquals(photoUrl, result.getStringExtra(MemorialImageResultActivity.ARG_PARAM1))
    }

    @Test
    fun photoUrlIsDownloadedStoredOnceAndShown() {
        val activity = open(photoUrl)
        val image = downloaded(activity)
        val file = File(ContextCompat.getDataDir(activity), "castle_20181001.png")
        assertTrue(file.length() > 0)
        assertEquals(file.path, image.path)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.indicator).visibility)
        // Storing the row finishes separately from showing the image, so it is awaited on its own.
        idleUntil { records().size == 1 }
        assertEquals(photoUrl, records()[0].url)

        // Opening the same URL again must not add a second row. idleUntil { true } drains pending
        // work before the count.
        downloaded(open(photoUrl))
        idleUntil { true }
        assertEquals(1, records().size)
    }

    @Test
    fun leavingBeforeTheDownloadEndsStillStoresThePhoto() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MemorialImageResultActivity::class.java)
                .putExtra(MemorialImageResultActivity.ARG_PARAM1, photoUrl)
        // The activity is destroyed without ever resuming, yet the row must still be stored
        // afterwards.
        Robolectric.buildActivity(MemorialImageResultActivity::class.java, intent).create().start().stop().destroy()
        idleUntil { records().size == 1 }
        idleUntil { true }
    }

    @Test
    fun photoThatCannotBeDownloadedShowsTheErrorAndIsNotStored() {
        // Covers two URLs that fail to download, and both must end the same way.
        for (url in listOf("https://karatsu-castle.jp/files/CommemorativePhoto/missing.png", "https://offline.example/files/CommemorativePhoto/a.png")) {
            // Counting the shown dialogs first lets the wait detect the new dialog in each loop
            // pass.
            val shown = ShadowDialog.getShownDialogs().size
            val activity = open(url)
            idleUntil { ShadowDialog.getShownDialogs().size > shown }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(jp.or.pridadex.app.karatsucastle.visibleTexts(dialog.window!!.decorView).contains("The photo could not be downloaded."))
            assertEquals(View.GONE, activity.findViewById<View>(R.id.indicator).visibility)
            assertFalse(File(ContextCompat.getDataDir(activity), "missing.png").exists())
            assertEquals(0, records().size)
        }
    }

    @Test
    fun storedPhotoIsShownWithoutADownload() {
        // copyTo does not overwrite by default, so it throws if kept.png already exists in the
        // data directory.
        val kept = File(ContextCompat.getDataDir(RuntimeEnvironment.getApplication()), "kept.png")
        File("stubs/backend/files/CommemorativePhoto/castle_20181001.png").copyTo(kept)
        val stored = MemorialImage().apply { url = photoUrl; filename = "kept.png"; created = Date() }
        // Passing a stored record makes the activity show its file by filename. No download file
        // appears and no new row is added.
        val activity = open(photoUrl, stored)
        idleUntil { activity.findViewById<ImageView>(R.id.image_view).drawable != null }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.indicator).visibility)
        assertTrue(!File(ContextCompat.getDataDir(activity), "castle_20181001.png").exists())
        assertEquals(0, records().size)
    }

    @Test
    fun otherUrlsShowTheErrorWhoseOkGoesBack() {
        // One URL points into another folder and one ends at the folder with no file name, and
        // both are rejected with the error dialog.
        for (url in listOf("https://karatsu-castle.jp/files/Other/a.png", "https://karatsu-castle.jp/files/CommemorativePhoto/")) {
            val activity = open(url)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.isShowing)
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            idleUntil { activity.isFinishing }
        }
    }

    /**
     * Opens the share menu, waits for the dialog fragment to be added, and requires exactly three
     * list items.
     */
    private fun shareDialog(activity: MemorialImageResultActivity): AlertDialog {
        shadowOf(activity).clickMenuItem(R.id.menu_share)
        idleUntil { activity.supportFragmentManager.findFragmentByTag("ShareDialogFragment") != null }
        val dialog = (activity.supportFragmentManager.findFragmentByTag("ShareDialogFragment") as ShareDialogFragment).dialog as AlertDialog
        assertEquals(3, dialog.listView.adapter.count)
        return dialog
    }

    @Test
    fun savingAsksForStorageAndResumesOnTheAnswer() {
        val activity = open(photoUrl)
        downloaded(activity)
        // Item 0 saves the photo. Without storage permission it requests it with
        // PERMISSION_REQUEST_ID_WRITE_STORAGE and shows no toast yet.
        shadowOf(shareDialog(activity).listView).performItemClick(0)
        idleUntil { true }
        val requested = shadowOf(activity).lastRequestedPermission
        assertEquals(MemorialImageResultActivity.PERMISSION_REQUEST_ID_WRITE_STORAGE, requested.requestCode)
        assertNull(ShadowToast.getLatestToast())
        // A denied answer must not request again, so the same request object is still the last
        // one.
        activity.onRequestPermissionsResult(requested.requestCode, requested.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertSame(requested, shadowOf(activity).lastRequestedPermission)

        // Permissions are granted on the shadow application first, so the save that resumes on the
        // granted answer can pass its check and show "Saved".
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(requested.requestCode, requested.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sharingAimsAtMatchingAppsOrSaysThereIsNone() {
        val activity = open(photoUrl)
        downloaded(activity)
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

        // When no installed app resolves the share for item 2, a toast is shown and no activity
        // starts.
        shadowOf(shareDialog(activity).listView).performItemClick(2)
        idleUntil { true }
        assertEquals("該当するアプリがありません", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("image/*"),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.twitter.android"; name = "Composer" } })
        shadowOf(shareDialog(activity).listView).performItemClick(1)
        idleUntil { true }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps a target intent pinned to that package and carrying the photo as
        // EXTRA_STREAM.
        val target = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.twitter.android", target.`package`)
        assertNotNull(target.getParcelableExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun createdDateIsFormattedPerLanguage() {
        // GregorianCalendar months are zero-based, so month 9 appears as 10 in the formatted text.
        val image = MemorialImage().apply { created = GregorianCalendar(2018, 9, 1, 15, 5).time }
        assertEquals("Taken 10/01/2018 at 15:05", image.formattedCreatedDate)
        Locale.setDefault(Locale.JAPANESE)
        assertEquals("2018年10月01日　15時05分　撮影", image.formattedCreatedDate)
        // A record with no created date formats to null.
        assertNull(MemorialImage().formattedCreatedDate)
    }
}
