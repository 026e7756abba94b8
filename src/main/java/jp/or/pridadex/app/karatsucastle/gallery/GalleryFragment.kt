/*
 * Shows the gallery screen, where a segmented control with four buttons chooses which pager
 * fragment fills the area below it. GalleryFragment owns the control and remembers the chosen
 * button id. The nested PlaceholderFragment listens to the control and swaps the pagers. The two
 * find each other only by fragment tag, so the placeholder reads and writes checkedId on whatever
 * fragment holds the "GalleryFragment" tag. The id survives recreation through the saved-state
 * bundle and is applied again when the placeholder starts.
 */
package jp.or.pridadex.app.karatsucastle.gallery

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import info.hoang8f.android.segmented.SegmentedGroup
import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.base.BaseFragment
import jp.or.pridadex.app.karatsucastle.gallery.segment.ArSpotPagerFragment
import jp.or.pridadex.app.karatsucastle.gallery.segment.ExhibitionPagerFragment
import jp.or.pridadex.app.karatsucastle.gallery.segment.MemorialImagePagerFragment
import jp.or.pridadex.app.karatsucastle.gallery.segment.MoviePagerFragment

/**
 * A simple [Fragment] subclass.
 * Use the [GalleryFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class GalleryFragment : BaseFragment() {

  // TODO: Rename and change types of parameters
  private var mParam1: String? = null
  private var mParam2: String? = null

  /**
   * Holds the host activity, set in onAttach and cleared in onDetach, so onButtonPressed forwards
   * only while the fragment is attached.
   */
  private var mListener: OnFragmentInteractionListener? = null
  /**
   * Holds the id of the selected segment button, shared with PlaceholderFragment: its
   * onCheckedChanged writes it, its onCreateView and onStart read it, and onSaveInstanceState
   * keeps it under "checkedId".
   */
  var checkedId: Int? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
      mParam1 = it.getString(ARG_PARAM1)
      mParam2 = it.getString(ARG_PARAM2)
    }
  }

  override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Inflate the layout for this fragment
    val view = inflater?.inflate(R.layout.fragment_gallery, container, false)

    // Added through this fragment's own manager, which PlaceholderFragment also uses to find
    // "GalleryFragment", unless a restored one is there. The commit is asynchronous, so the
    // placeholder has no view yet.
    val fragment = fragmentManager.findFragmentByTag("GalleryPlaceholderFragment") as? PlaceholderFragment
        ?: PlaceholderFragment.newInstance().also {
          fragmentManager.beginTransaction().add(R.id.gallery_segmented_content, it, "GalleryPlaceholderFragment").commit()
        }

    // The placeholder, not this fragment, handles selection changes, and the listener is
    // registered before the initial check below.
    view?.findViewById<SegmentedGroup>(R.id.segmented_gallery)?.setOnCheckedChangeListener(fragment)

    // On a fresh start button1 is checked and its id stored, even if the view lookup yields null,
    // because let ignores the result of run. On restore the saved id is used, or button1 if the
    // key is absent.
    checkedId = if (savedInstanceState == null)
      view?.findViewById<RadioButton>(R.id.gallery_segment_button1)?.run { isChecked = true }
          .let { R.id.gallery_segment_button1 }
    else with(savedInstanceState) {
      getInt("checkedId", R.id.gallery_segment_button1)
    }
    // The fallback only satisfies the type, since both branches assign a non-null Int. While the
    // placeholder has no view, switchView skips the transaction, so the placeholder's onStart
    // shows the segment instead.
    fragment.switchView(checkedId ?: R.id.gallery_segment_button1)

    return view
  }

  override fun onResume() {
    super.onResume()
    sendScreenView("唐津コレクション")
  }

  override fun onSaveInstanceState(outState: Bundle?) {
    super.onSaveInstanceState(outState)
    val id = checkedId
    // The id is saved only once it is set, and if it is absent the restore branch falls back to
    // button1.
    if (id != null && outState != null) {
      outState.putInt("checkedId", id)
    }
  }

  // TODO: Rename method, update argument and hook method into UI event
  fun onButtonPressed(uri: Uri) {
    if (mListener != null) {
      mListener!!.onFragmentInteraction(uri)
    }
  }

  override fun onAttach(context: Context?) {
    super.onAttach(context)
    // The host must implement the listener or attaching throws, and GalleryActivity does.
    if (context is OnFragmentInteractionListener) {
      mListener = context
    } else {
      throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
    }
  }

  override fun onDetach() {
    super.onDetach()
    mListener = null
  }

  companion object {

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private val ARG_PARAM1 = "param1"
    private val ARG_PARAM2 = "param2"

    // TODO: Rename and change types and number of parameters
    fun newInstance(): GalleryFragment {
      // The arguments bundle is empty, so onCreate reads null for both params.
      val fragment = GalleryFragment()
      val args = Bundle()
      fragment.arguments = args
      return fragment
    }
  }

  /**
   * Swaps one of four pager fragments into its own host view to match the selected segment. It is
   * added through GalleryFragment's fragment manager, which is why its tag lookups find
   * GalleryFragment.
   */
  class PlaceholderFragment : BaseFragment(), RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * These are recreated on every onCreateView, so after each new view switchView commits fresh
     * instances.
     */
    var exhibitPager: ExhibitionPagerFragment? = null
    var moviePager: MoviePagerFragment? = null
    var memorialImagePager: MemorialImagePagerFragment? = null
    var arSpotPager: ArSpotPagerFragment? = null

    companion object {
      fun newInstance(): PlaceholderFragment {
        val fragment = PlaceholderFragment()
        return fragment
      }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
      // Inflate the layout for this fragment
      val view = inflater?.inflate(R.layout.fragment_placeholder, container, false)

      // 展示のピッチャーを初期化
      exhibitPager = ExhibitionPagerFragment.newInstance()
      // 動画のピッチャーを初期化
      moviePager = MoviePagerFragment.newInstance()
      // 記念画像のピッチャーを初期化
      memorialImagePager = MemorialImagePagerFragment.newInstance()
      // ARスポットのピッチャーを初期化
      arSpotPager = ArSpotPagerFragment.newInstance()

      // 前回選択されていたもので表示
      (fragmentManager.findFragmentByTag("GalleryFragment") as? GalleryFragment)?.run {
        // If no selection has been recorded yet, nothing is switched here.
        checkedId?.let {
          switchView(it)
        }
      }

      return view
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
      // 選択状態を保持しておく
      (fragmentManager.findFragmentByTag("GalleryFragment") as? GalleryFragment)?.run {
        // It is stored on GalleryFragment so that fragment's onSaveInstanceState keeps it across
        // recreation.
        this.checkedId = checkedId
      }

      // フラグメントを切り替える
      switchView(checkedId)
    }

    /**
     * Each branch commits only while this fragment has a view, because the host container is
     * inside it. Any id other than the four buttons falls back to the exhibition pager.
     */
    fun switchView(checkedId: Int) {
      when (checkedId) {
        R.id.gallery_segment_button1 ->
          this.view?.let {
            fragmentManager.beginTransaction()
                .run {
                  replace(R.id.placeholder_fragment_host, exhibitPager)
                  commit()
                }
          }
        R.id.gallery_segment_button2 ->
          this.view?.let {
            fragmentManager.beginTransaction()
                .run {
                  replace(R.id.placeholder_fragment_host, moviePager)
                  commit()
                }
          }
        R.id.gallery_segment_button3 ->
          this.view?.let {
            fragmentManager.beginTransaction()
                .run {
                  replace(R.id.placeholder_fragment_host, memorialImagePager)
                  commit()
                }
          }
        R.id.gallery_segment_button4 ->
          this.view?.let {
            fragmentManager.beginTransaction()
                .run {
                  replace(R.id.placeholder_fragment_host, arSpotPager)
                  commit()
                }
          }

        else ->
          // 保存されている情報が無い場合は、とりあえず展示とする
          this.view?.let {
            fragmentManager.beginTransaction()
                .run {
                  replace(R.id.placeholder_fragment_host, exhibitPager)
                  commit()
                }
          }
      }
    }

    override fun onStart() {
      super.onStart()
      // 前回選択されていたもので表示
      (fragmentManager.findFragmentByTag("GalleryFragment") as? GalleryFragment)?.run {
        // From onStart on getView is non-null, so switchView commits here. For example, after a
        // rotation with button3 saved, the memorial image pager is shown again.
        checkedId?.let {
          switchView(it)
        }
      }
    }

    override fun onClick(v: View?) {
      TODO("not implemented")
    }
  }

}
