/*
 * Hosts the commemorative photo web page and connects it to the QR scanner. The page loads in
 * onStart, so it reloads each time the activity comes back to the front, including after the
 * scanner closes. A hash link starts BarcodeCaptureActivity for a result, and onActivityResult
 * first restores the saved language and then passes the scanned raw value on.
 */
package jp.or.pridadex.app.karatsucastle.memorial_image

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import com.google.android.gms.vision.barcode.Barcode
import java.util.Locale
import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.Router
import jp.or.pridadex.app.karatsucastle.barcodereader.BarcodeCaptureActivity
import jp.or.pridadex.app.karatsucastle.base.BaseActivity
import jp.or.pridadex.app.karatsucastle.webview.WebView

/**
 * Shows the commemorative photo page; its hash link opens the QR scanner, and the scanned photo URL
 * opens MemorialImageResultActivity.
 */
class MemorialImageActivity : BaseActivity() {
    /**
     * The request code ties the scanner's result back to onActivityResult; results with any other
     * code are ignored there.
     */
    val RC_BARCODE_CAPTURE = 1001
    var mWebView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_general_web_view)
        title = getString(R.string.title_memorial_image)

        mWebView = findViewById(R.id.webView)
        mWebView?.callback = object : WebView.Callback {
            override fun onClickHash(url: String) {
                val intent = Intent(this@MemorialImageActivity, BarcodeCaptureActivity::class.java)
                // Turns autofocus on and flash off, the two extras BarcodeCaptureActivity reads.
                intent.putExtra("AutoFocus", true)
                intent.putExtra("UseFlash", false)
                ActivityCompat.startActivityForResult(this@MemorialImageActivity, intent, RC_BARCODE_CAPTURE, null)
                sendScreenView("記念写真QR読み取り")
            }

            override fun onInterceptedRequest(url: String) {}
        }
    }

    override fun onStart() {
        super.onStart()
        mWebView?.loadUrl(Router.webViewLocaleUrl("kinen_downloads"))
    }

    override fun onResume() {
        super.onResume()
        sendScreenView("記念写真")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The locale check runs on every result, even a canceled one. For example, a saved ja
        // while the default language is en calls changeLocale with ja.
        val pref = getSharedPreferences("DataSave", Context.MODE_PRIVATE)
        if (pref.getString("Locale", null) != null &&
                pref.getString("Locale", null) != Locale.getDefault().language) {
            changeLocale(pref.getString("Locale", null))
        }

        if (requestCode == RC_BARCODE_CAPTURE) {
            // A canceled scan returns no data, so barcode is null and nothing opens.
            val barcode = data?.extras?.getParcelable<Barcode?>("barcode")
            if (barcode != null) {
                val intent = Intent(this, MemorialImageResultActivity::class.java)
                intent.putExtra(MemorialImageResultActivity.ARG_PARAM1, barcode.rawValue)
                ContextCompat.startActivity(this, intent, null)
            }
        }
    }

    override fun onDestroy() {
        mWebView?.destroy()
        super.onDestroy()
    }
}
