/*
 * Hosts a custom WebView that loads one URL passed in through fragment arguments. newInstance
 * packs the title, URL and tracking title into a Bundle, onCreate copies them into fields, and
 * onCreateView inflates the layout and starts the load. onResume reports the tracking title and
 * resumes the view, onPause pauses it, and onDestroy destroys it. The host must implement
 * BaseFragment.OnFragmentInteractionListener, or onAttach throws.
 */
package jp.or.pridadex.app.karatsucastle.general_webview

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.base.BaseFragment
import jp.or.pridadex.app.karatsucastle.webview.WebView

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [BaseFragment.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [GeneralWebViewFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class GeneralWebViewFragment : BaseFragment() {

    private var mUrl: String? = null
    private var mTitle: String? = null
    private var gaTitle: String? = null
    private var mWebView: WebView? = null

    private var mListener: BaseFragment.OnFragmentInteractionListener? = null

    companion object {
        /**
         * These keys equal the activity's ARG_ constants only by their text; they are separate
         * private values.
         */
        private val TITLE = "title"
        private val URL = "url"
        private val GA_TITLE = "ga_title"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param title WebViewタイトル
         * @param url URL
         * @param ga_title 計測用タイトル
         * @return A new instance of fragment GeneralWebViewFragment.
         */
        fun newInstance(title: String, url: String, ga_title: String): GeneralWebViewFragment {
            val fragment = GeneralWebViewFragment()
            val args = Bundle()
            args.putString(TITLE, title)
            args.putString(URL, url)
            args.putString(GA_TITLE, ga_title)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Arguments survive re-creation, so the fields are refilled here even when the
            // fragment is restored.
            mUrl = arguments?.getString(URL)
            mTitle = arguments?.getString(TITLE)
            gaTitle = arguments?.getString(GA_TITLE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_general_web_view, container, false)
        mWebView = view?.findViewById(R.id.webView) as WebView?
        mUrl?.let {
            mWebView?.loadUrl(it, null)
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Sends one screen view per resume, named by the tracking title. Nothing is sent when the
        // tracking title is null.
        gaTitle?.let {
            sendScreenView(it)
        }
        mWebView?.onResume()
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

    fun onButtonPressed(uri: Uri) {
        if (mListener != null) {
            mListener?.onFragmentInteraction(uri)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is BaseFragment.OnFragmentInteractionListener) {
            mListener = context
        } else {
            // A null context fails at the !! before this message is built.
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that the detached host is no longer held or called.
        mListener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

}
