/*
 * Shows one AR spot's page in a WebView. The spot arrives serialized in the arguments from
 * newInstance and is read back in onCreate, and its id picks the URL loaded in onCreateView.
 * Requests from the page are checked against a custom scheme, and its title parameter becomes the
 * activity title. The hosting activity must implement BaseFragment's listener, or attaching fails.
 */
package jp.or.pridadex.app.karatsucastle.ar

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.net.URLDecoder

import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.Router
import jp.or.pridadex.app.karatsucastle.base.BaseFragment
import jp.or.pridadex.app.karatsucastle.orm.model.ArSpot
import jp.or.pridadex.app.karatsucastle.webview.WebView

class ArResultFragment : BaseFragment() {
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    private var mListener: BaseFragment.OnFragmentInteractionListener? = null
    private var mWebView: WebView? = null
    private var mSpot: ArSpot? = null

    companion object {
        /**
         * ArResultFragmentインスタンスを取得する。
         *
         * @param param1 スポット
         * @return A new instance of fragment ArResultFragment.
         */
        fun newInstance(param1: ArSpot): ArResultFragment {
            val fragment = ArResultFragment()
            val args = Bundle()
            args.putSerializable(ArResultActivity.ARG_SPOT, param1)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            mSpot = arguments.getSerializable(ArResultActivity.ARG_SPOT) as? ArSpot
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val v = inflater?.inflate(R.layout.fragment_ar_result, container, false)

        mWebView= v?.findViewById(R.id.webView)
        mWebView?.callback = (object : WebView.Callback {
            override fun onInterceptedRequest(url: String) {
                val pattern = "\\Akc-exhibit-detail-explain://\\?id=([^&]*)&title=([^&$]*)\\z"
                val regex = Regex(pattern)
                if (regex.matches(url)) {
                    val replaced = url.replace(regex, "$2")
                    val decoded = URLDecoder.decode(replaced, "UTF-8")
                    activity.title = decoded
                }
            }

            override fun onClickHash(url: String) {
            }
        })

        val spotId = mSpot?.id
        // Without a spot or an id, no page is loaded and the web view stays empty.
        if (mSpot != null && spotId != null) {
            val url = Router.webViewArSpotsUrl(spotId)
            mWebView?.loadUrl(url)
        }

        return v
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()

        sendScreenView("ARスポット詳細")
    }

    fun onButtonPressed(uri: Uri) {
        mListener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Throws when the context lacks the listener, so hosting this fragment in such an activity
        // fails at attach time.
        if (context is BaseFragment.OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach, so onButtonPressed does nothing afterwards and the activity is no
        // longer referenced.
        mListener = null
    }
}
