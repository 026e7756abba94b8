/*
 * Loads the registered AR spots from Realm and shows them three to a page in a ViewPager, with an
 * indicator and previous and next arrow buttons. onActivityCreated resets the shared item list,
 * installs the adapter and starts an async query. On the first change notification it copies the
 * results into the companion-level mItems, refreshes the adapter and sets the indicator count.
 * MyPagerAdapter reads mItems to size the pager and builds an ArSpotItemFragment for each page
 * from detached copies of up to three spots. Because mItems lives in the companion object, every
 * instance of this fragment and every adapter reads the same list.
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

import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.Realm
import io.realm.RealmResults

import java.lang.ref.WeakReference

import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.base.BaseFragment
import jp.or.pridadex.app.karatsucastle.orm.model.ArSpot
import jp.or.pridadex.app.karatsucastle.orm.model.Migration
import jp.or.pridadex.app.karatsucastle.ui.ViewPagerIndicator

class ArSpotPagerFragment : BaseFragment() {
    private var mParam1: String? = null
    private var mParam2: String? = null

    private var mListener: BaseFragment.OnFragmentInteractionListener? = null
    /** Holds the async results, whose listener would go with them if they were collected. */
    private var mResults: RealmResults<ArSpot>? = null

    private var mPager : ViewPager? = null
    internal var mPagerIndicator : ViewPagerIndicator? = null

    val mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view : View? = inflater?.inflate(R.layout.fragment_ar_spot_pager, container, false)
        mPager = view?.findViewById(R.id.viewpager) as? ViewPager
        mPager?.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // The indicator follows the left-most visible page index while scrolling, not only
                // after a page settles.
                mPagerIndicator?.setCurrentPosition(position)
            }

            override fun onPageSelected(position: Int) {
            }
        })
        mPagerIndicator = view?.findViewById(R.id.viewpager_indicator) as ViewPagerIndicator

        // For Arrow Button
        val weakPager = WeakReference(mPager)
        mPrevButton = view?.findViewById(R.id.btn_prev) as ImageButton
        mPrevButton?.setOnClickListener { weakPager.get()?.arrowScroll(View.FOCUS_LEFT) }

        mNextButton = view?.findViewById(R.id.btn_next) as ImageButton
        mNextButton?.setOnClickListener { weakPager.get()?.arrowScroll(View.FOCUS_RIGHT) }

        return view
    }

    var mPrevButton : ImageButton? = null
    var mNextButton : ImageButton? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Set Pager Adapter, starting empty rather than with the list an earlier query left
        mItems = ArrayList()
        val adapter = MyPagerAdapter(childFragmentManager)
        mPager?.adapter = adapter

        val realm = Realm.getInstance(Migration.config)
        // findAllAsync returns at once with results that are not yet loaded, so items arrive only
        // through the change listener below.
        val allImages = realm.where(ArSpot::class.java).equalTo("isRegistered", true).findAllAsync()
        mResults = allImages
        allImages.addChangeListener(object: OrderedRealmCollectionChangeListener<RealmResults<ArSpot>> {
            override fun onChange(t: RealmResults<ArSpot>, changeSet: OrderedCollectionChangeSet?) {
                // The list swap, notifyDataSetChanged and the indicator update run together in one
                // posted block. This keeps the adapter count and the indicator in step.
                // ArrayList(t) takes a snapshot of the results.
                mHandler.post {
                    mItems = ArrayList(t)
                    adapter.notifyDataSetChanged()
                    mPagerIndicator?.setCount(adapter.count)
                }
                // All listeners are removed after the first delivery, so later changes to
                // registered spots are not shown until onActivityCreated runs again.
                allImages.removeAllChangeListeners()
            }

        })
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is BaseFragment.OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString()
                    + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    class MyPagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Each page maps to three consecutive items. With 7 items, page 2 has offset 6, so p1
            // is item 6 and p2 and p3 are null.
            val offset = position * 3
            val len = mItems.size
            val realm = Realm.getInstance(Migration.config)
            // copyFromRealm gives a detached object that can go into the fragment's argument
            // bundle. json and anim_json are set to null on the copy only, before it is bundled.
            val p1 = if (offset < len) { realm.copyFromRealm(mItems[offset])?.apply { json = null; anim_json = null } } else { null }
            val p2 = if (offset + 1 < len) { realm.copyFromRealm(mItems[offset + 1])?.apply { json = null; anim_json = null } } else { null }
            val p3 = if (offset + 2 < len) { realm.copyFromRealm(mItems[offset + 2])?.apply { json = null; anim_json = null} } else { null }
            // The copies no longer depend on this Realm instance, so it can be closed before the
            // page fragment is built.
            realm.close()
            return ArSpotItemFragment.newInstance(p1, p2, p3)
        }

        override fun getCount(): Int {
            return if (mItems.size <= 0) {
                0
            } else {
              // Rounds up so that a partial last page is kept: 7 items give ceil(7/3) = 3 pages,
              // and 6 items give 2.
              Math.ceil((mItems.size.toDouble()) / 3).toInt()
            }
        }
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        private var ARG_PARAM1 = "param1"
        private var ARG_PARAM2 = "param2"

        /**
         * MyPagerAdapter is a nested class, not an inner one, so it has no reference to the
         * fragment and reads this shared list instead.
         */
        var mItems : ArrayList<ArSpot> = ArrayList<ArSpot>()

        fun newInstance(): ArSpotPagerFragment {
            val fragment = ArSpotPagerFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
