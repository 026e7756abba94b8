/*
 * Hosts the AR screen: each time it is created it sets the layout and title, then puts a new
 * ArFragment into main_content under the tag ArFragment, replacing whatever that container held.
 */
package jp.or.pridadex.app.karatsucastle.ar

import android.net.Uri
import android.os.Bundle

import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.base.BaseActivity
import jp.or.pridadex.app.karatsucastle.base.BaseFragment

class ArActivity : BaseActivity(), BaseFragment.OnFragmentInteractionListener {
    override fun onFragmentInteraction(uri: Uri) {
        TODO("not implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ar)
        title = getString(R.string.title_ar)

        supportFragmentManager.beginTransaction().replace(R.id.main_content, ArFragment.newInstance(), "ArFragment").commit()
    }
}
