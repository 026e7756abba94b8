/*
 * Shows one exhibit movie as a web page inside a fragment. newInstance stores the exhibit id and
 * type as arguments, onCreate reads the id back, and onCreateView loads the page for that id into
 * the layout's WebView. The fragment then passes its own resume, pause and destroy on to that
 * WebView.
 */
package jp.or.pridadex.app.karatsucastle.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.Router
import jp.or.pridadex.app.karatsucastle.base.BaseFragment
import jp.or.pridadex.app.karatsucastle.webview.WebView

/**
 * Shows the movie page of one exhibit movie.
 */
class GuideResultMovieFragment : BaseFragment() {
    var mWebView: WebView? = null
    var id: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        id = arguments?.getString(ARG_PARAM1)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_general_web_view, container, false)
        // The as? cast gives null if the layout has no WebView of this type, and every later call
        // on it then does nothing.
        mWebView = view?.findViewById(R.id.webView) as? WebView
        // No page loads when the id argument is missing.
        id?.let { mWebView?.loadUrl(Router.webViewExhibitMovieUrl(it)) }
        return view
    }

    override fun onResume() {
        super.onResume()
        mWebView?.onResume()
        // resumeTimers and pauseTimers act on every WebView in the process, not only this one.
        mWebView?.resumeTimers()
    }

    override fun onPause() {
        super.onPause()
        mWebView?.onPause()
        mWebView?.pauseTimers()
    }

    override fun onDestroy() {
        super.onDestroy()
        mWebView?.destroy()
    }

    companion object {
        private val ARG_PARAM1 = "id"
        private val ARG_PARAM2 = "exhibitType"

        fun newInstance(param1: String, exhibitType: GuideResultActivity.ExhibitType): GuideResultMovieFragment {
            val fragment = GuideResultMovieFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, exhibitType.str)
            fragment.arguments = args
            return fragment
        }
    }
}
