/*
 * Callback through which a barcode scanner hands over a detected barcode, which may be null.
 */
package jp.or.pridadex.app.karatsucastle.barcodereader

import com.google.android.gms.vision.barcode.Barcode

interface BarcodeScanerStatusInterface {
    fun onDetect(item: Barcode?)
}
