/*
 * Opens the URL passed under the URL key in a WebView with a blank title, reports the screen on
 * each resume, and destroys the WebView along with the activity.
 */
package jp.or.pridadex.app.karatsucastle.image_viewer

import android.os.Bundle
import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.base.BaseActivity
import jp.or.pridadex.app.karatsucastle.webview.WebView

/**
 * Shows the image page at the URL passed under URL.
 */
class ImageViewerActivity : BaseActivity() {
    var mWebView: WebView? = null

    companion object {
        val URL = "url"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_general_web_view)
        title = ""
        mWebView = findViewById(R.id.webView)
        // A missing extra loads nothing and leaves the page empty.
        intent.getStringExtra(URL)?.let { mWebView?.loadUrl(it) }
    }

    override fun onResume() {
        super.onResume()
        sendScreenView("画像表示")
    }

    override fun onDestroy() {
        mWebView?.destroy()
        super.onDestroy()
    }
}
