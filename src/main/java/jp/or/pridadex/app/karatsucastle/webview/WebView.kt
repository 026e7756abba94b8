/*
 * Extends the platform WebView with fixed settings and a client that decides where each navigation
 * goes. Every non-blank URL the page tries to open passes through isUrlInterceptedAndLaunch.
 * Custom-prefix URLs go to the Callback or open MapsActivity, outside http links get a
 * confirmation dialog before a browser opens, site image-detail URLs open ImageViewerActivity, and
 * anything else loads back into the same view. The callback property setter keeps the view's
 * callback and the client's callback in step. New-window requests go to the chrome client, which
 * offers the touched link to a browser.
 */
package jp.or.pridadex.app.karatsucastle.webview

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.support.annotation.RequiresApi
import android.support.v4.content.ContextCompat.startActivity
import android.support.v7.app.AlertDialog
import android.util.AttributeSet
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings

import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale

import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.TAG
import jp.or.pridadex.app.karatsucastle.image_viewer.ImageViewerActivity
import jp.or.pridadex.app.karatsucastle.spot_map.MapsActivity

open class WebView: android.webkit.WebView {
    protected var webViewClient: WebViewClient? = null

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        // The backing field is still null when the constructor body runs, so the client starts
        // without a callback; assigning callback later reaches the client through the setter.
        webViewClient = WebViewClient(context, callback)

        super.setWebViewClient(webViewClient)
        setInitialScale(1)

        val setting: WebSettings = getSettings()
        setting.setJavaScriptEnabled(true)
        setting.setJavaScriptCanOpenWindowsAutomatically(true)
        setting.setMediaPlaybackRequiresUserGesture(false)
        setting.setDatabaseEnabled(true)
        setting.setDomStorageEnabled(true)
        setting.setBuiltInZoomControls(true)
        setting.setAllowContentAccess(true)
        setting.setEnableSmoothTransition(true)
        setting.setLoadsImagesAutomatically(true)
        setting.setLoadWithOverviewMode(true)
        setting.setSupportZoom(false)
        setting.setUseWideViewPort(true)
        setting.setAppCacheEnabled(true)
        setting.setSupportMultipleWindows(false)
        setting.setPluginState(WebSettings.PluginState.ON)
        setting.setSaveFormData(true)

        setWebChromeClient(WebViewClient.WebChromeClient())
    }

    protected var _callback: Callback? = null
    /**
     * Setting this property also updates the client created in the constructor; reading it returns
     * the stored value, not the client's.
     */
    var callback: Callback?
        get() { return _callback }
        set(value) {
            _callback = value

            webViewClient?.callback = value
        }

    class WebViewClient(val context: Context?, var callback: Callback?): android.webkit.WebViewClient() {
        override fun doUpdateVisitedHistory(view: android.webkit.WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)

            // Only fresh navigations to URLs with a fragment count as in-page jumps; reloads and
            // URLs without a fragment are ignored.
            if ((url != null) && !isReload && url.contains("#")) {
                callback?.onClickHash(url)
            }
        }

        /**
         * Returns true for any non-blank URL, so the WebView never navigates on its own:
         * isUrlInterceptedAndLaunch either handles the URL or it is loaded explicitly with
         * loadUrl. Null or blank URLs fall back to the default behaviour.
         */
        override fun shouldOverrideUrlLoading(view: android.webkit.WebView?, url: String?): Boolean {
            return if ((url != null) && !url.isBlank() && (url.count() > 0)) {
                if (!isUrlInterceptedAndLaunch(url, context)) {
                    if (view != null) {
                        view.loadUrl(url)
                    }
                }

                true
            }
            else {
                super.shouldOverrideUrlLoading(view, url)
            }
        }

        /**
         * Uses the same routing as the String overload, for requests that arrive as a
         * WebResourceRequest on Lollipop and later.
         */
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: android.webkit.WebView?, request: WebResourceRequest?): Boolean {
            val url: String = request?.url.toString()
            Log.d(TAG, url)

            return if (!url.isBlank() && (url.count() > 0)) {
                if (!isUrlInterceptedAndLaunch(url, context)) {
                    if (view != null) {
                        view.loadUrl(url)
                    }
                }

                true
            }
            else {
                super.shouldOverrideUrlLoading(view, request)
            }
        }

        /**
         * Android標準アプリを起動するカスタムURLをインターセプト
         *
         * @param[url]  URL文字列
         * @return      true: インターセプトされた，false: インターセプトされなかった
         */
        fun isUrlInterceptedAndLaunch(url: String, context: Context?): Boolean {
            // The branches are tested in order and the first match wins; the custom prefixes are
            // checked before any http test.
            return if (url.startsWith("kc-exhibit-detail-explain")) {
                callback?.onInterceptedRequest(url)
                true
            }
            else if (url.startsWith("kc-exhibit-detail-map")) {
                val lat: Double? = url.replace("^.*lat=([0-9\\.]+).*$".toRegex(), "$1").toDoubleOrNull()
                val lon: Double? = url.replace("^.*lon=([0-9\\.]+).*$".toRegex(), "$1").toDoubleOrNull()

                // The title runs up to the next & or the end of the URL and is URL-decoded as
                // UTF-8; without a title= parameter it decodes to an empty string and no title
                // extra is added.
                val title: String = URLDecoder.decode("^.*title=([^&]*).*$".toRegex().find(url)?.groupValues?.get(1) ?: "", "UTF-8")

                val intent: Intent = Intent(context, MapsActivity::class.java)
                // Casting to Serializable? selects the Serializable putExtra overload, which also
                // accepts a null coordinate.
                intent.putExtra("lat", lat as Serializable?)
                intent.putExtra("lon", lon as Serializable?)

                if (!title.isBlank()) {
                    intent.putExtra("title", title)
                }
                // This branch needs a non-null context; a null one throws here.
                startActivity(context!!, intent, null)
                true
            }
            else if (!url.startsWith("https://karatsu-castle.jp") &&
                     !url.startsWith("http://www.youtube.com/embed/") &&
                     !url.startsWith("https://www.youtube.com/embed/") &&
                     !url.startsWith("https://www.google.com/maps/embed?") &&
                     url.startsWith("http")) {
                if (context != null) {
                    // Applies the language saved under Locale in the DataSave preferences to the
                    // default locale and to the context's resources before the dialog is built, so
                    // the dialog's strings appear in that language.
                    val preferences: SharedPreferences = context.getSharedPreferences("DataSave", Context.MODE_PRIVATE)
                    val locale: String? = preferences.getString("Locale", null)
                    if (locale != null) {
                        val loc = Locale(locale)
                        Locale.setDefault(loc)
                        context.resources.configuration.locale = loc
                        context.resources.updateConfiguration(context.resources.configuration, null)
                    }

                    AlertDialog.Builder(context)
                        .setTitle(R.string.confirm_title)
                        .setMessage(R.string.confirm_open_browser)
                        .setPositiveButton(R.string.btn_ok, object: DialogInterface.OnClickListener {
                            override fun onClick(v: DialogInterface, item: Int) {
                                val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                // The browser starts only if some activity can handle ACTION_VIEW
                                // for the URL; otherwise OK does nothing.
                                if (intent.resolveActivity(context.packageManager) != null) {
                                    context.startActivity(intent)
                                }
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, object: DialogInterface.OnClickListener {
                            override fun onClick(v: DialogInterface, item: Int) {
                            }
                        })
                        .show()
                }
                // Returns true even when context is null, so the link is neither shown in the view
                // nor opened.
                true
            }
            else if (url.startsWith("https://karatsu-castle.jp") && (Regex("""/detail_image/[^/]+$""").containsMatchIn(url))) {
                val i = Intent(context, ImageViewerActivity::class.java)
                i.putExtra(ImageViewerActivity.URL, url)

                startActivity(context!!, i, null)
                true
            }
            else {
                // False makes the shouldOverrideUrlLoading overloads load the URL in this view.
                false
            }
        }

        override fun onPageFinished(view: android.webkit.WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun onReceivedSslError(view: android.webkit.WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(view, handler, error)
        }

        override fun onFormResubmission(view: android.webkit.WebView?, dontResend: Message?, resend: Message?) {
            super.onFormResubmission(view, dontResend, resend)
        }

        override fun onLoadResource(view: android.webkit.WebView?, url: String?) {
            super.onLoadResource(view, url)
        }

        override fun onReceivedError(view: android.webkit.WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedHttpError(view: android.webkit.WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
        }

        /**
         * Handles requests for a new window: it reads the link from the view's last hit test
         * rather than from resultMsg, asks for confirmation, and opens the link in an external
         * app.
         */
        class WebChromeClient: android.webkit.WebChromeClient() {
            override fun onCreateWindow(view: android.webkit.WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                val context: Context? = view?.context
                val hitTestResult: android.webkit.WebView.HitTestResult? = view?.hitTestResult
                val data: String? = hitTestResult?.extra

                if (context != null) {
                    val uri: Uri = Uri.parse(data)
                    AlertDialog.Builder(context)
                        .setTitle(R.string.confirm_title)
                        .setMessage(R.string.confirm_open_browser)
                        .setPositiveButton(R.string.btn_ok, object: DialogInterface.OnClickListener {
                            override fun onClick(v: DialogInterface, item: Int) {
                                val intent = Intent(Intent.ACTION_VIEW, uri)
                                if (intent.resolveActivity(context.packageManager) != null) {
                                    context.startActivity(intent)
                                }
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, object: DialogInterface.OnClickListener {
                            override fun onClick(v: DialogInterface, item: Int) {
                            }
                        })
                        .show()
                }

                // Returning false reports that no new window was created, so resultMsg is never
                // sent.
                return false
            }
        }
    }

    /**
     * onInterceptedRequest receives the full custom URL unchanged, and onClickHash receives the
     * full URL including its fragment.
     */
    interface Callback {
        @Throws(UnsupportedEncodingException::class)
        fun onInterceptedRequest(url: String)

        /**
         * リンクをクリックして，ページの一部へ移動した（URLハッシュ）
         */
        fun onClickHash(url: String)
    }
}
