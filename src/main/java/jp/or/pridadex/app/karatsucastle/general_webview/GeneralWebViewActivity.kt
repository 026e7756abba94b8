/*
 * Shows a single web page inside GeneralWebViewFragment, taking the URL, screen title and tracking
 * title from the starting intent's extras under ARG_URL, ARG_TITLE and ARG_GA_TITLE. onCreate sets
 * the activity title and places the fragment into R.id.main_content. onSaveInstanceState keeps the
 * URL and title across re-creation.
 */
package jp.or.pridadex.app.karatsucastle.general_webview

import android.net.Uri
import android.os.Bundle
import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.base.BaseActivity
import jp.or.pridadex.app.karatsucastle.base.BaseFragment

class GeneralWebViewActivity : BaseActivity(), BaseFragment.OnFragmentInteractionListener {

    /**
     * These are nullable because the extras may be absent. The fragment is placed only when mUrl,
     * mTitle and gaTitle are all non-null.
     */
    var mUrl: String? = null
    var mTitle: String? = null
    var gaTitle: String? = null

    companion object {
        val ARG_URL = "url"
        val ARG_TITLE = "title"
        val ARG_GA_TITLE = "ga_title"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general_web_view)

        if (savedInstanceState == null) {
            val intent = intent
            mUrl = intent.getStringExtra(ARG_URL)
            mTitle = intent.getStringExtra(ARG_TITLE)
            gaTitle = intent.getStringExtra(ARG_GA_TITLE)
        } else {
            mUrl = savedInstanceState.getString(ARG_URL)
            mTitle = savedInstanceState.getString(ARG_TITLE)
            // The tracking title is not saved in the bundle, so after re-creation it is read again
            // from the intent, which stays with the activity.
            gaTitle = intent.getStringExtra(ARG_GA_TITLE)
        }

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        setTitle(mTitle)

        val title       = mTitle
        val url         = mUrl
        val ga_title    = gaTitle
        if (title != null && url != null && ga_title != null) {
            ft.replace(R.id.main_content, GeneralWebViewFragment.newInstance(title, url, ga_title))
        }

        ft.commit()
    }

    override fun onFragmentInteraction(uri: Uri) {    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // onCreate reads these back after a re-creation.
        outState?.putString(ARG_URL, mUrl)
        outState?.putString(ARG_TITLE, mTitle)
    }

}
