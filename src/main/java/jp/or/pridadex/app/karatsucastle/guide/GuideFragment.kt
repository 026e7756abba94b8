/*
 * Shows the exhibit guide in a custom WebView and lets the user start a QR scanner from it.
 * onCreateView installs a WebView.Callback whose onClickHash launches BarcodeCaptureActivity
 * through the host activity, and onStart loads the locale-specific "exhibits" page from Router.
 * Pause, resume and destroy are passed on to the WebView, and each resume and each scanner launch
 * is reported through sendScreenView. openBarcodeCamera starts the scanner from the fragment
 * itself instead, so its result comes back to this fragment's onActivityResult.
 */
package jp.or.pridadex.app.karatsucastle.guide

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.vision.barcode.Barcode
import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.Router
import jp.or.pridadex.app.karatsucastle.barcodereader.BarcodeCaptureActivity
import jp.or.pridadex.app.karatsucastle.base.BaseActivity
import jp.or.pridadex.app.karatsucastle.base.BaseFragment
import jp.or.pridadex.app.karatsucastle.webview.WebView

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [BaseFragment.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [GuideFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class GuideFragment : BaseFragment() {

    // プロパティ
    private var mParam1: String? = null
    private var mParam2: String? = null
    private var mListener: BaseFragment.OnFragmentInteractionListener? = null

    // レイアウト参照
    protected var mWebView: WebView? = null

    companion object {
        // リクエストコード
        val RC_BARCODE_CAPTURE = 1001

        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"

        /**
         * The packed values are read into mParam1 and mParam2 in onCreate. GuideActivity creates
         * this fragment with the plain constructor, so in that case both stay null.
         */
        fun newInstance(param1: String, param2: String): GuideFragment {
            val fragment = GuideFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mParam1 = arguments?.getString(ARG_PARAM1)
            mParam2 = arguments?.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_guide, container, false)

        mWebView = view?.findViewById(R.id.webView) as WebView ?
        mWebView?.let {
            it.callback = object : WebView.Callback {
                // Every hash-link click opens the scanner with autofocus on and flash off.
                override fun onClickHash(url: String) {
                    // QRカメラを起動
                    val intent = Intent(context, BarcodeCaptureActivity::class.java)
                    intent.putExtra("AutoFocus", true)
                    intent.putExtra("UseFlash", false)

                    // The scanner is launched on the host activity rather than on the fragment, so
                    // the host receives the result. If the context is not an Activity, nothing
                    // starts and no screen view is sent.
                    val activity = context as? Activity
                    activity?.let {
                        ActivityCompat.startActivityForResult(it, intent, RC_BARCODE_CAPTURE, null)
                        sendScreenView("展示ガイドQR読み取り")
                    }

                }

                override fun onInterceptedRequest(url: String) {    }
            }
        }

        return view
    }

    override fun onStart() {
        super.onStart()

        (activity as? BaseActivity).let {
            it?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }


        mWebView?.let {
            // Runs on every start, so the page is loaded again after returning from another
            // activity such as the scanner.
            it.loadUrl(Router.webViewLocaleUrl("exhibits"))
        }
    }

    override fun onPause() {
        super.onPause()
        // Timers are paused before the view, and onResume resumes them before the view, in the
        // same order.
        mWebView?.pauseTimers()
        mWebView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mWebView?.resumeTimers()
        mWebView?.onResume()
        sendScreenView("展示ガイド")
    }

    override fun onDestroy() {
        // The WebView is destroyed before the base class's onDestroy runs.
        mWebView?.destroy()
        super.onDestroy()
    }

    fun onButtonPressed(uri: Uri) {
        mListener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is BaseFragment.OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    fun openBarcodeCamera() {
        // QRカメラを起動
        val intent = Intent(activity, BarcodeCaptureActivity::class.java)
        intent.putExtra("AutoFocus", true)
        intent.putExtra("UseFlash", false)
        // Unlike onClickHash, this uses the fragment's own startActivityForResult, so the result
        // is routed back to this fragment's onActivityResult under RC_BARCODE_CAPTURE.
        startActivityForResult(intent, RC_BARCODE_CAPTURE)
    }

    // QRの読み込み結果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode) {
            RC_BARCODE_CAPTURE -> {
                // QRコードの読み込み結果を取得
                var barcode = data?.extras?.getParcelable<Barcode?>("barcode")
                barcode?.let {
                    val url = barcode.rawValue
                    val intent = Intent().putExtra("url", url)
                }
            }
        }
    }
}
