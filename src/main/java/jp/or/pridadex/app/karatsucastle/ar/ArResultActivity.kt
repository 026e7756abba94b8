/*
 * Shows the result for one AR spot whose id comes from an intent extra or, after recreation, from
 * saved state. onCreate runs an asynchronous Realm transaction that finds the spot, marks it
 * registered and stores it, then posts work to the main thread through a Handler. That work titles
 * the screen from a detached copy, puts an ArResultFragment built from the copy into main_content,
 * and loads the spot's explanation page into a drawer web view that two buttons open and close.
 */
package jp.or.pridadex.app.karatsucastle.ar

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.widget.ImageButton

import io.realm.Realm

import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.Router
import jp.or.pridadex.app.karatsucastle.base.BaseActivity
import jp.or.pridadex.app.karatsucastle.base.BaseFragment
import jp.or.pridadex.app.karatsucastle.orm.model.ArSpot
import jp.or.pridadex.app.karatsucastle.orm.model.Migration
import jp.or.pridadex.app.karatsucastle.webview.WebView

class ArResultActivity : BaseActivity(), BaseFragment.OnFragmentInteractionListener {
    var mSpotId: String? = null
    var mSpot: ArSpot? = null

    override fun onFragmentInteraction(uri: Uri) {
        TODO("not implemented")
    }


    var mHandler: Handler? = null

    var mDrawerLayout: DrawerLayout? = null
    var mDrawer: ConstraintLayout? = null
    var mDrawerWebView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ar_result)

        // Created on the main thread in onCreate, so runnables posted from the background
        // transaction run on the main thread, where views and fragments may be touched.
        mHandler = Handler()

        if (savedInstanceState == null) {
            mSpotId = intent.getStringExtra(ARG_SPOT)
        } else {
            mSpotId = savedInstanceState.getString(ARG_SPOT)
        }

        mDrawerLayout = findViewById<View>(R.id.drawer) as? DrawerLayout
        mDrawer = findViewById<View>(R.id.drawer_oncanvas_view) as? ConstraintLayout
        mDrawerWebView= findViewById<View>(R.id.drawerWebView) as? WebView
        // Both hooks are empty, so intercepted requests and hash clicks in the drawer page have no
        // effect here.
        val callback = object : WebView.Callback {
            override fun onInterceptedRequest(url: String) {
            }

            override fun onClickHash(url: String) {
            }
        }
        mDrawerWebView?.callback = callback

        (findViewById<View>(R.id.drawer_open_button) as? ImageButton)?.setOnClickListener {
            mDrawerLayout?.openDrawer(mDrawer)
        }

        (findViewById<View>(R.id.drawer_close_button) as? ImageButton)?.setOnClickListener {
            mDrawerLayout?.closeDrawer(mDrawer)
        }

        val config = Migration.config
        val realm = Realm.getInstance(config)
        realm.executeTransactionAsync(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                // If no stored spot matches the id, the transaction ends without changes, and
                // neither the fragment nor the drawer page is loaded.
                val spot = realm.where(ArSpot::class.java).equalTo("id", mSpotId).findFirst() ?: return

                spot.isRegistered = true
                realm.insertOrUpdate(spot)

                mSpot = spot

                // Detached copy so it can be used on the main thread after the transaction ends
                val copySpot = realm.copyFromRealm(spot) ?: return
                mHandler?.post(object : Runnable {
                    override fun run() {
                        title = copySpot.title
                        // Cleared on the detached copy only, so these fields are not serialized
                        // into the fragment arguments, while the stored record keeps them.
                        copySpot.json = null
                        copySpot.anim_json = null

                        val ft = supportFragmentManager?.beginTransaction()

                        val newFragment = ArResultFragment.newInstance(copySpot)
                        ft?.replace(R.id.main_content, newFragment, "ArResultFragment")
                        // The screen may have been left or saved meanwhile; a recreation adds the
                        // fragment again.
                        ft?.commitAllowingStateLoss()

                        mSpotId?.let {
                            mDrawerWebView?.loadUrl(Router.webViewArSpotsExplain(it))
                        }
                    }
                })
            }
        })
        realm.close()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // onCreate reads the id back under this key after a recreation.
        outState?.putString(ARG_SPOT, mSpotId)
    }

    companion object {
        /**
         * Key shared by the intent extra and saved state, which hold the spot id string, and by
         * ArResultFragment's arguments, which hold the serialized spot.
         */
        val ARG_SPOT = "spot"
    }
}
