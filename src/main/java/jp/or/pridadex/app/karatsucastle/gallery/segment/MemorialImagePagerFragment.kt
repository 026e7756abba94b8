/*
 * Pages through every MemorialImage record in Realm, three per page, with previous/next arrow
 * buttons and a position indicator. onCreateView builds the pager and buttons, then
 * onActivityCreated attaches the adapter and starts an async query. The query's first change
 * callback copies the results into the companion list mItems and posts an adapter refresh to the
 * handler. MyPagerAdapter reads only mItems: it detaches up to three records per page and hands
 * them to MemorialImageItemFragment. mItems is shared by every instance of this fragment, so it is
 * reset before each query.
 */
package jp.or.pridadex.app.karatsucastle.gallery.segment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import io.realm.Realm
import io.realm.RealmResults

import java.lang.ref.WeakReference

import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.base.BaseFragment
import jp.or.pridadex.app.karatsucastle.orm.model.MemorialImage
import jp.or.pridadex.app.karatsucastle.orm.model.Migration
import jp.or.pridadex.app.karatsucastle.ui.ViewPagerIndicator

class MemorialImagePagerFragment : BaseFragment() {

    private var mPager: ViewPager? = null
    private var mListener: BaseFragment.OnFragmentInteractionListener? = null
    /** Holds the async results, whose listener would go with them if they were collected. */
    private var mResults: RealmResults<MemorialImage>? = null
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, and the posted
     * refresh runs on that thread.
     */
    val mHandler = Handler()
    var mPrevButton: ImageButton? = null
    var mNextButton: ImageButton? = null

    internal var mPagerIndicator: ViewPagerIndicator? = null

    private var mParam1: String? = null
    private var mParam2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mParam1 = arguments.getString(ARG_PARAM1)
            mParam2 = arguments.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = inflater?.inflate(R.layout.fragment_memorial_image_pager, container, false)
        mPager = view?.findViewById(R.id.viewpager)
        mPagerIndicator = view?.findViewById(R.id.viewpager_indicator)
        mPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // onPageScrolled reports the index of the leftmost visible page while dragging, so
                // the indicator follows the swipe, not just the settled page.
                mPagerIndicator?.setCurrentPosition(position)
            }

            override fun onPageSelected(position: Int) {
            }
        })

        // The click listeners reach the pager only through this weak reference, so they do not
        // keep the pager reachable themselves.
        val weakPager = WeakReference(mPager)

        mPrevButton = view?.findViewById<ImageButton>(R.id.btn_prev) as ImageButton
        mPrevButton?.setOnClickListener({
            // arrowScroll moves one page in the given direction.
            weakPager.get()?.arrowScroll(View.FOCUS_LEFT)
        })
        mNextButton = view?.findViewById<ImageButton>(R.id.btn_next) as ImageButton
        mNextButton?.setOnClickListener({
            weakPager.get()?.arrowScroll(View.FOCUS_RIGHT)
        })
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter is set before any data arrives. Until the async query loads, it shows mItems,
        // emptied here so that no page is built from an earlier query's list.
        mItems = ArrayList()
        val adapter = MyPagerAdapter(childFragmentManager)
        mPager?.adapter = adapter
        val realm = Realm.getInstance(Migration.config)
        // findAllAsync returns an empty result at once, and the change listener fires when the
        // query has loaded.
        val realmResults = realm.where(MemorialImage::class.java).findAllAsync()
        mResults = realmResults
        realmResults.addChangeListener { t, changeSet ->
            mHandler.post {
                // Copying into a plain ArrayList gives the adapter a fixed snapshot to index by
                // position.
                mItems = ArrayList(t)
                adapter.notifyDataSetChanged()
                mPagerIndicator?.also {
                    // The indicator counts pages, not images, so 7 images give 3.
                    it.setCount(adapter.count)
                }
            }
            // After the first delivery no listener remains, so later changes to the table do not
            // refresh the pager.
            realmResults.removeAllChangeListeners()

        }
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

    /**
     * As a nested, non-inner class it has no reference to the fragment and reads the companion
     * mItems directly.
     */
    class MyPagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm) {
        // Each page shows up to three images.
        override fun getItem(position: Int): Fragment {
            // Page 2 covers indices 6, 7 and 8. With 7 items only index 6 exists, so mem2 and mem3
            // are null.
            val baseIndex = position * 3
            val listLength = mItems.size

            var realm = Realm.getInstance(Migration.config)
            // copyFromRealm returns unmanaged copies that stay usable after realm.close() and can
            // be put into the item fragment's Bundle.
            val mem1 = if (baseIndex + 0 < listLength) realm.copyFromRealm(mItems[baseIndex + 0]) else null
            val mem2 = if (baseIndex + 1 < listLength) realm.copyFromRealm(mItems[baseIndex + 1]) else null
            val mem3 = if (baseIndex + 2 < listLength) realm.copyFromRealm(mItems[baseIndex + 2]) else null
            realm.close()
            return MemorialImageItemFragment.newInstance(mem1, mem2, mem3)
        }

        override fun getCount(): Int {
            return if (mItems.size <= 0) {
                0
            } else {
                // Rounds up so a partial last page is counted: 6 items give 2 pages, 7 give 3.
                Math.ceil((mItems.size.toDouble() / 3)).toInt()
            }
        }
    }

    companion object {
        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"
        /**
         * mItems is static state shared by all pager instances and their adapters. It is replaced,
         * not mutated, on load.
         */
        var mItems = ArrayList<MemorialImage>()

        fun newInstance(): MemorialImagePagerFragment {
            val fragment = MemorialImagePagerFragment()
            return fragment
        }
    }
}
