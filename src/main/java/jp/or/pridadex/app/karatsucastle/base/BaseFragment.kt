/*
 * Shared base for the app's fragments, providing the same analytics screen-view reporting as
 * BaseActivity. The lifecycle overrides only call super. Host activities can implement
 * OnFragmentInteractionListener to receive a Uri from a fragment.
 */
package jp.or.pridadex.app.karatsucastle.base

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment

import com.google.android.gms.analytics.HitBuilders

import jp.or.pridadex.app.karatsucastle.Application

abstract class BaseFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    fun sendScreenView(screenName: String) {
        // If the fragment is detached or the application is not the app's Application class,
        // tracker is null and nothing is sent.
        val application = activity?.application as? Application
        val tracker = application?.defaultTracker
        // context!! throws when the fragment is not attached, so call this only between onAttach
        // and onDetach.
        val pref = context!!.getSharedPreferences("DataSave", Context.MODE_PRIVATE)
        val lang = pref.getString("Locale", null)
        if (tracker != null) {
            tracker.setScreenName(screenName)
            tracker.send(HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(1, lang)
                    .build())
        }
    }

    fun sendScreenView(stringId: Int) {
        sendScreenView(getString(stringId))
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}
