/*
 * Shows the exhibit list for one id in a custom WebView. When the page requests an exhibit detail
 * URL, it opens a GuideResultCarouselFragment on that detail page in the activity's main_content
 * container. newInstance stores the id and exhibit type as arguments, onCreate reads them back,
 * and onCreateView builds the list URL from the id. The WebView is paused and resumed with the
 * fragment. Each resume puts back the hosting GuideResultActivity's title from its mExhibit.
 */
package jp.or.pridadex.app.karatsucastle.guide

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import io.realm.Realm

import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.Router
import jp.or.pridadex.app.karatsucastle.base.BaseActivity
import jp.or.pridadex.app.karatsucastle.base.BaseFragment
import jp.or.pridadex.app.karatsucastle.webview.WebView

class GuideResultGridFragment: BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // get bundle info
        if (arguments != null) {
            id = arguments.getString(ARG_PARAM1)
            val exhibitTypeStr = arguments.getString(ARG_PARAM2)
            // first() throws NoSuchElementException if no ExhibitType has this str, for example
            // when the arguments were not built by newInstance.
            exhibitType = GuideResultActivity.ExhibitType.values().filter { it.str == exhibitTypeStr }.first()
        }

        mHandler = Handler()
    }
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // InFlate the layout for this fragment
        val view = inflater?.inflate(R.layout.fragment_guide_result_grid, container, false)
        // This is a hard cast, so it throws if the inflated layout has no WebView under this id or
        // the inflater was null.
        mWebView = view?.findViewById(R.id.webView) as WebView
        // Inside the callback object below, this would mean the callback, so the fragment is
        // captured here.
        val fragment = this
        mWebView?.callback = object : WebView.Callback {
            override fun onInterceptedRequest(url: String) {
                val exhibitDetailInformation = Router.parseExhibitDetailUrl(url)
                if (exhibitDetailInformation != null) {
                    val exhibitId = exhibitDetailInformation.first
                    val internalId = exhibitDetailInformation.second
                    // For example, exhibitId "12" on a fragment whose id is "5" gives
                    // "detail/12/master_exhibit_id:5", appended to the locale URL for "exhibits".
                    val baseUrl = "detail/$exhibitId/master_exhibit_id:${fragment.id}"
                    fragment.openInNextFragment(Router.webViewLocaleUrl("exhibits") + baseUrl)
                }
            }

            override fun onClickHash(url: String) {}
        }

        // Local copies of the mutable properties let the null check smart-cast them. The URL is
        // built only from id, but it is loaded only when exhibitType is also set.
        val id = this.id
        val exhibitType = this.exhibitType
        if (exhibitType != null && id != null) {
            url = Router.webViewExhibitListUrl(id)
            url?.let { mWebView?.loadUrl(it) }
        }

        return view
    }

    override fun onStart() {
        super.onStart()
    }

    //region 変数
    /**
     * WebView
     */
    protected var mWebView: WebView? = null

    /**
     * Handler
     */
    protected var mHandler: Handler? = null

    /**
     * フラグメント navigation
     */
    private var mListener: BaseFragment.OnFragmentInteractionListener? = null

    /**
     * Realm
     */
    protected var realm: Realm? = null

    /**
     * ID
     */
    var id: String? = null

    /**
     * 展示種類
     */
    private var exhibitType: GuideResultActivity.ExhibitType? = null

    /**
     * 表示URL
     */
    private var url: String? = null

    //endregion

    //region ライフサイクル
    /**
     * Restore title
     */
    protected fun restoreTitle() {
        // This only acts when the host is a GuideResultActivity with a non-null mExhibit. It
        // undoes the title and reloadUrl(exhibitId) that the carousel fragment sets when a detail
        // page is opened.
        val activity = activity as? GuideResultActivity
        val exhibit = activity?.mExhibit
        if (exhibit != null) {
            getActivity().setTitle(exhibit.title)
            activity.reloadUrl(null)
        }
    }

    override fun onResume() {
        super.onResume()

        // actionBar settings
        (activity as? BaseActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // This runs on every resume, including a return from the back stack after the detail
        // fragment is popped.
        restoreTitle()

        // This pairs with onPause and pauseTimers in onPause. resumeTimers and pauseTimers act on
        // every WebView in the process, not only this one.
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

    /**
     * 画面遷移
     */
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
            // If context is null, the !! throws a NullPointerException before this message is
            // built.
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }
    //endregion

    fun openInNextFragment(url: String) {
        val fm = fragmentManager
        val ft = fm.beginTransaction()
        // replace removes this fragment's view. When the "main" back stack entry is popped,
        // onCreateView runs again and reloads the list URL.
        ft.replace(R.id.main_content, GuideResultCarouselFragment.newInstance(url), "GuideResultMovieFragment")
        ft.addToBackStack("main")
        ft.commit()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    companion object {

        // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER

        /**
         * ARG_PARAM1 id
         */
        private val ARG_PARAM1 = "id"

        /**
         * ARG_PARAM2 展示種類
         */
        private val ARG_PARAM2 = "exhibitType"

        /**
         * newInstance呼び出し
         *
         * @param param1 Id
         * @param exhibitType 展示種類
         * @return id, 展示種類持ち
         */
        fun newInstance(param1: String, exhibitType: GuideResultActivity.ExhibitType): GuideResultGridFragment {
            val fragment = GuideResultGridFragment();
            val args = Bundle();
            args.putString(ARG_PARAM1, param1);
            // onCreate maps it back by taking the first value with that str.
            args.putString(ARG_PARAM2, exhibitType.str);
            fragment.arguments = args;
            return fragment;
        }
    }

}
