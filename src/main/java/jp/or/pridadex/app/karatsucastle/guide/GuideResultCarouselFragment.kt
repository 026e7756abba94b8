package jp.or.pridadex.app.karatsucastle.guide

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.net.URLDecoder

import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.base.BaseFragment
import jp.or.pridadex.app.karatsucastle.webview.WebView

/**
 * A simple [Fragment] subclass.
 * Use the [GuideResultCarouselFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class GuideResultCarouselFragment : BaseFragment() {

    //region 変数
    /**
     * フラグメント navigation
     */
    private var mListener: BaseFragment.OnFragmentInteractionListener? = null

    /**
     * WebView
     */
    var mWebView: WebView? = null

    /**
     * このフラグメント
     */
    val fragment = this

    /**
     * 表示URL
     */
    private var url: String? = null

    //endregion

    //region ライフサイクル
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            url = arguments.getString(ARG_PARAM1)
        }
    }

    /**
     * フラグメント生成
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater?.inflate(R.layout.fragment_guide_result_carousel, container, false);
        mWebView = view?.findViewById(R.id.webView) as? WebView;
        mWebView?.callback = object : WebView.Callback {
            override fun onInterceptedRequest(url: String) {
                val explainRegex = Regex("\\Akc-exhibit-detail-explain://\\?id=([^&]*)&title=([^&$]*)\\z")
                if (url.matches(explainRegex)) {

                    // Replacing the full match with one group yields just that group; decoding as
                    // UTF-8 turns %20 or + into spaces, so the title above becomes "Main Keep".
                    val title = URLDecoder.decode(explainRegex.replace(url, "$2"), "UTF-8")
                    val exhibitId = URLDecoder.decode(explainRegex.replace(url, "$1"), "UTF-8")
                    fragment.activity.setTitle(title)
                    // Any host gets the new title, but only a GuideResultActivity host is asked to
                    // reload for the exhibit.
                    if (fragment.activity is GuideResultActivity && exhibitId != null) {
                        (fragment.activity as GuideResultActivity).reloadUrl(exhibitId)
                    }
                }
            }

            override fun onClickHash(url: String) {}
        }

        // Without a url argument the WebView is left empty.
        url?.let { mWebView?.loadUrl(it) }

        return view
    }

    /**
     * 画面遷移
     */
    fun onButtonPressed(uri: Uri) {
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()

        mWebView?.onResume()
        mWebView?.resumeTimers()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is BaseFragment.OnFragmentInteractionListener) {
            mListener = context
        } else {
            // Hosts must implement the listener; attaching to any other context fails here at
            // once.
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onPause() {
        super.onPause()

        // Paired with onResume, which restarts what is paused here.
        mWebView?.onPause()
        mWebView?.pauseTimers()
    }

    override fun onDestroy() {
        super.onDestroy()
        mWebView?.destroy()
    }

    //endregion

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     *
     *
     * See the Android Training lesson [Communicating with Other Fragments]
     * (http://developer.android.com/training/basics/fragments/communicating.html)
     * for more information.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {

        /**
         * URL
         */
        private val ARG_PARAM1 = "url"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 URL
         * @return GuideResultCarouselFragment
         */
        fun newInstance(param1: String): GuideResultCarouselFragment {
            // The url is kept in arguments so onCreate can read it back, also when the framework
            // recreates the fragment.
            val fragment = GuideResultCarouselFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            fragment.arguments = args
            return fragment
        }
    }

}
