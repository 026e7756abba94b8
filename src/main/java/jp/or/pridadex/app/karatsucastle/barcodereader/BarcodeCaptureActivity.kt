/*
 * Scans one QR code with the camera and returns it to the caller as an activity result. onCreate
 * feeds a detector limited to QR codes through a CameraSource, and shows a SurfaceView whose
 * surface callbacks start the camera once the surface exists and stop it when the surface goes
 * away. Detections arrive off the main thread and are posted to onDetect, which finishes with
 * RESULT_OK on the first non-null barcode. onDestroy releases the camera first and then the
 * detector.
 */
package jp.or.pridadex.app.karatsucastle.barcodereader

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import jp.or.pridadex.app.karatsucastle.base.BaseActivity

/**
 * QR scanner: shows the camera preview and returns the first detected barcode under "barcode".
 */
class BarcodeCaptureActivity : BaseActivity(), BarcodeScanerStatusInterface {
    var barcodeDetector: BarcodeDetector? = null
    var mCameraSource: CameraSource? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both options default to false when the caller leaves them out.
        val autoFocus = intent.getBooleanExtra("AutoFocus", false)
        val useFlash = intent.getBooleanExtra("UseFlash", false)

        val detector = BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build()
        detector.setProcessor(object : Detector.Processor<Barcode> {
            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                val items = detections.detectedItems
                // Only the first of several codes in one frame is used, and an empty frame gives
                // null, which onDetect ignores.
                val item = if (items.size() > 0) items.valueAt(0) else null
                // The processor runs off the main thread, so setResult and finish are posted to
                // it.
                runOnUiThread { onDetect(item) }
            }

            override fun release() {}
        })
        barcodeDetector = detector

        mCameraSource = CameraSource.Builder(this, detector)
                .setAutoFocusEnabled(autoFocus)
                .setFlashMode(if (useFlash) Camera.Parameters.FLASH_MODE_TORCH else null)
                .build()

        val preview = SurfaceView(this)
        preview.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // Starting here rather than in onCreate waits until the preview surface exists.
                mCameraSource?.start(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                mCameraSource?.stop()
            }
        })
        setContentView(preview)
    }

    override fun onResume() {
        super.onResume()
        sendScreenView("QR読み取り")
    }

    override fun onDestroy() {
        super.onDestroy()
        mCameraSource?.release()
        barcodeDetector?.release()
    }

    override fun onDetect(item: Barcode?) {
        // isFinishing stops later frames from delivering a second result while the activity is
        // already closing.
        if (item != null && !isFinishing) {
            val data = Intent()
            data.putExtra("barcode", item)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }
}
