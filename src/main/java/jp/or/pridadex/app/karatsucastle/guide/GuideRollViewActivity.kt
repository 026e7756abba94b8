/*
 * Loads the reel page for a serialized Exhibit into a WebView and titles the screen with the
 * exhibit's title.
 */
package jp.or.pridadex.app.karatsucastle.guide

import android.os.Bundle
import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.Router
import jp.or.pridadex.app.karatsucastle.base.BaseActivity
import jp.or.pridadex.app.karatsucastle.orm.model.Exhibit
import jp.or.pridadex.app.karatsucastle.webview.WebView

/**
 * Shows the rotating view (reel) of the exhibit passed under "exhibit".
 */
class GuideRollViewActivity : BaseActivity() {
    var mWebView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_general_web_view)
        mWebView = findViewById(R.id.webView)

        // A missing extra, or one that is not an Exhibit, gives null: the title is then blank and
        // no page loads.
        val exhibit = intent.getSerializableExtra("exhibit") as? Exhibit
        title = exhibit?.title ?: ""
        // Loading also needs a non-null exhibit id.
        exhibit?.id?.let { mWebView?.loadUrl(Router.webViewExhibitReel(it)) }
    }

    override fun onResume() {
        super.onResume()
        sendScreenView("展示物回転表示")
    }

    override fun onDestroy() {
        mWebView?.destroy()
        super.onDestroy()
    }
}
