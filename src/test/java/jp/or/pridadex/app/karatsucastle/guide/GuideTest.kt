/*
 * Robolectric tests for the guide entry screen, the barcode scanner, the spot map and the image
 * viewer. The first test follows the scan path. GuideActivity loads the exhibits page, and its
 * "#qr" hash link starts BarcodeCaptureActivity for a result with request code 1001. A RESULT_OK
 * carrying a "barcode" extra then opens GuideResultActivity, with the barcode's raw value as
 * "url". The scanner test draws a real QR code with ZXing and feeds it to the detector, and the
 * map test compares log lines from the GoogleMap tag.
 */
package jp.or.pridadex.app.karatsucastle.guide

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.Router
import jp.or.pridadex.app.karatsucastle.barcodereader.BarcodeCaptureActivity
import jp.or.pridadex.app.karatsucastle.image_viewer.ImageViewerActivity
import jp.or.pridadex.app.karatsucastle.spot_map.MapsActivity
import jp.or.pridadex.app.karatsucastle.webview.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GuideTest {
    @Test
    fun hashLinkScansAndTheScannedUrlOpensTheResult() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val webView = guide.findViewById<WebView>(R.id.webView)
        assertEquals(Router.webViewLocaleUrl("exhibits"), shadowOf(webView).lastLoadedUrl)

        // The "#qr" hash on the exhibits page is what starts the scan.
        webView.callback!!.onClickHash(Router.webViewLocaleUrl("exhibits") + "#qr")
        val scan = shadowOf(guide).nextStartedActivityForResult
        assertEquals(BarcodeCaptureActivity::class.java.name, scan.intent.component!!.className)
        assertEquals(1001, scan.requestCode)
        assertTrue(scan.intent.getBooleanExtra("AutoFocus", false))
        assertFalse(scan.intent.getBooleanExtra("UseFlash", true))
        // Clearing here means the later nextStartedActivity checks see only activities started by
        // the result handling.
        shadowOf(guide).clearNextStartedActivities()

        // A cancelled scan starts nothing.
        shadowOf(guide).receiveResult(scan.intent, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(guide).nextStartedActivity)

        shadowOf(guide).receiveResult(scan.intent, Activity.RESULT_OK,
                Intent().putExtra("barcode", Barcode(Barcode.QR_CODE, "https://karatsu-castle.jp/app_sp/?exhibit=11")))
        val result = shadowOf(guide).nextStartedActivity
        assertEquals(GuideResultActivity::class.java.name, result.component!!.className)
        assertEquals("https://karatsu-castle.jp/app_sp/?exhibit=11", result.getStringExtra("url"))
    }

    /**
     * Encodes text into a 200 by 200 bit matrix and copies it pixel by pixel into a bitmap. Each
     * pixel's colour depends on its matrix bit, and the bitmap is wrapped in a Frame the detector
     * accepts.
     */
    private fun qrFrame(text: String): Frame {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        for (x in 0 until 200) for (y in 0 until 200) bitmap.setPixel(x, y, if (matrix.get(x, y)) -0x1000000 else -0x1)
        return Frame.Builder().setBitmap(bitmap).build()
    }

    @Test
    fun scannerReturnsTheFirstDetectedBarcodeAndStaysOpenWithoutOne() {
        val intent = Intent(RuntimeEnvironment.getApplication(), BarcodeCaptureActivity::class.java)
                .putExtra("AutoFocus", true).putExtra("UseFlash", false)
        val scanner = Robolectric.buildActivity(BarcodeCaptureActivity::class.java, intent).setup().get()
        // The camera preview is the first child of the content view, and its shadow exposes a fake
        // SurfaceHolder.
        val preview = scanner.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.SurfaceView
        val holder = shadowOf(preview).fakeSurfaceHolder
        // Calling surfaceCreated on every registered callback is what starts the camera source and
        // produces the log line checked next.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        assertTrue(ShadowLog.getLogsForTag("CameraSource").any { it.msg == "start autoFocus=true flash=null" })

        // A blank 50 by 50 frame holds no barcode, so the scanner must stay open.
        scanner.barcodeDetector!!.receiveFrame(Frame.Builder().setBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)).build())
        assertFalse(scanner.isFinishing)

        // The first decoded barcode ends the activity with RESULT_OK, and its rawValue is passed
        // back under "barcode".
        scanner.barcodeDetector!!.receiveFrame(qrFrame("https://karatsu-castle.jp/app_sp/?exhibit=12"))
        assertTrue(scanner.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        assertEquals("https://karatsu-castle.jp/app_sp/?exhibit=12",
                shadowOf(scanner).resultIntent.getParcelableExtra<Barcode>("barcode")!!.rawValue)
    }

    @Test
    fun spotMapShowsOneMarkerAtZoom13() {
        // Clears the log so only this test's GoogleMap entries are counted.
        ShadowLog.clear()
        val intent = Intent(RuntimeEnvironment.getApplication(), MapsActivity::class.java)
                .putExtra("lat", 33.45 as java.io.Serializable).putExtra("lon", 129.97 as java.io.Serializable).putExtra("title", "Main Keep")
        val controller = Robolectric.buildActivity(MapsActivity::class.java, intent).setup()
        jp.or.pridadex.app.karatsucastle.idleUntil { ShadowLog.getLogsForTag("GoogleMap").size >= 3 }
        // The expected order is the camera at zoom 13, then a single marker titled from the extra,
        // then the camera again.
        val expected = listOf("camera 33.45,129.97 zoom 13.0", "marker Main Keep at 33.45,129.97", "camera 33.45,129.97 zoom 13.0")
        assertEquals(expected, ShadowLog.getLogsForTag("GoogleMap").map { it.msg })

        ShadowLog.clear()
        // After recreation the same three entries must appear again, with a single marker each
        // time.
        controller.recreate()
        jp.or.pridadex.app.karatsucastle.idleUntil { ShadowLog.getLogsForTag("GoogleMap").size >= 3 }
        assertEquals(expected, ShadowLog.getLogsForTag("GoogleMap").map { it.msg })
    }

    @Test
    fun imageViewerShowsThePageAtItsUrl() {
        // The URL goes in under the key ImageViewerActivity.URL, and the viewer loads it
        // unchanged.
        val intent = Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity::class.java)
                .putExtra(ImageViewerActivity.URL, "https://karatsu-castle.jp/app_sp/exhibits/detail_image/a.png")
        val viewer = Robolectric.buildActivity(ImageViewerActivity::class.java, intent).setup().get()
        assertEquals("https://karatsu-castle.jp/app_sp/exhibits/detail_image/a.png", shadowOf(viewer.mWebView).lastLoadedUrl)
    }
}
