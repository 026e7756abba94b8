/*
 * Hosts the gallery screen and places a GalleryFragment into the main content area, under the tag
 * that the gallery fragments later use to find it.
 */
package jp.or.pridadex.app.karatsucastle.gallery

import android.net.Uri
import android.os.Bundle
import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.base.BaseActivity
import jp.or.pridadex.app.karatsucastle.base.BaseFragment

class GalleryActivity : BaseActivity(), BaseFragment.OnFragmentInteractionListener {
  override fun onFragmentInteraction(uri: Uri) {
    // no action
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_gallery)
    setTitle(R.string.title_gallery)
    // This runs only on first creation, because after recreation the fragment manager restores the
    // existing fragment and another replace would be redundant.
    if (savedInstanceState == null) supportFragmentManager.beginTransaction().run {
      replace(R.id.main_content, GalleryFragment.newInstance(), "GalleryFragment")
      commit()
    }
  }

}
