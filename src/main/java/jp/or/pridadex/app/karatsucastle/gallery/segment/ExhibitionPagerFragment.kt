/*
 * Loads every Exhibit from Realm asynchronously and pages them three per page in a ViewPager, with
 * previous and next buttons and a page indicator. The loaded list is kept in the companion's
 * mItems, which the nested adapter reads directly. For that reason, onActivityCreated resets the
 * list before attaching the adapter and refills it when the query delivers. The change listener
 * posts the first delivered results to the handler's thread, swaps in the list, and updates the
 * adapter and the indicator count. Each page fragment receives unmanaged copies of its exhibits.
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
import io.realm.Realm
import io.realm.RealmResults

import java.lang.ref.WeakReference
import java.util.ArrayList

import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.base.BaseFragment
import jp.or.pridadex.app.karatsucastle.orm.model.Exhibit
import jp.or.pridadex.app.karatsucastle.orm.model.Migration
import jp.or.pridadex.app.karatsucastle.ui.ViewPagerIndicator

class ExhibitionPagerFragment : BaseFragment() {

    companion object {
        private var ARG_PARAM1 = "param1"
        private var ARG_PARAM2 = "param2"

        fun newInstance(): ExhibitionPagerFragment {
            val fragment = ExhibitionPagerFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        /**
         * Living in the companion, this list is shared by every instance, and MyPagerAdapter reads
         * it without a reference to the fragment.
         */
        var mItems = ArrayList<Exhibit>()
    }

    /**
     * A Handler made with no arguments posts to the Looper of the thread that constructs the
     * fragment.
     */
    val mHandler: Handler = Handler()

    private var mParam1: String? = null
    private var mParam2: String? = null

    private var mListener: BaseFragment.OnFragmentInteractionListener? = null
    /** Holds the async results, whose listener would go with them if they were collected. */
    private var mResults: RealmResults<Exhibit>? = null

    private var mPager: ViewPager? = null
    var mPrevButton: ImageButton? = null
    var mNextButton: ImageButton? = null
    private var mPagerIndicator: ViewPagerIndicator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_exibition_pager, container, false)
        mPager = view?.findViewById(R.id.viewpager)
        mPagerIndicator = view?.findViewById(R.id.viewpager_indicator)
        // The indicator follows every scroll step, using the index of the leftmost visible page.
        mPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                mPagerIndicator?.setCurrentPosition(position)
            }
            override fun onPageSelected(position: Int) {
                // unused
            }

            override fun onPageScrollStateChanged(state: Int) {
                // unused
            }
        })

        // The button listeners hold the pager only weakly and do nothing once it has been
        // collected. arrowScroll moves one page left or right.
        val weakPager = WeakReference(mPager)
        mPrevButton = view?.findViewById<ImageButton>(R.id.btn_prev) as ImageButton
        mPrevButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                weakPager.get()?.arrowScroll(View.FOCUS_LEFT)
            }
        })
        mNextButton = view?.findViewById<ImageButton>(R.id.btn_next) as ImageButton
        mNextButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                weakPager.get()?.arrowScroll(View.FOCUS_RIGHT)
            }
        })
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The list an earlier query left is dropped, so the adapter starts empty and builds its pages
        // only from what the async query below delivers.
        mItems = ArrayList()
        val adapter = MyPagerAdapter(childFragmentManager)
        mPager?.adapter = adapter
        val realm = Realm.getInstance(Migration.config)
        // findAllAsync returns at once with results that fill in later, and the change listener
        // fires when the load completes.
        val allImages = realm.where(Exhibit::class.java).findAllAsync()
        mResults = allImages
        allImages.addChangeListener { t: RealmResults<Exhibit>?, changeSet: OrderedCollectionChangeSet? ->
            mHandler.post {
                // Snapshots the delivered results into a new list, which the adapter then reads
                // for both its count and its pages.
                mItems = ArrayList(t!!)
                adapter.notifyDataSetChanged()
                mPagerIndicator?.setCount(adapter.count)
            }
            // Removed after the first callback, so only the initial load reaches the pager and
            // later database changes do not update it.
            allImages.removeAllChangeListeners()
        }
    }

    /**
     * Throws when the host context is not a listener, so this fragment can only be attached to
     * such an activity.
     */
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

    class MyPagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Page p shows items 3p, 3p+1 and 3p+2. With seven items, page 2 gets index 6 and two
            // nulls.
            val index = position * 3
            val count = mItems.size
            // copyFromRealm detaches each exhibit, so it can be serialized into the page's
            // arguments and stays usable after this Realm instance is closed below.
            val realm = Realm.getInstance(Migration.config)
            val param1 = if (index < count) realm.copyFromRealm(mItems[index]) else null
            val param2 = if (index + 1 < count) realm.copyFromRealm(mItems[index + 1]) else null
            val param3 = if (index + 2 < count) realm.copyFromRealm(mItems[index + 2]) else null
            realm.close()
            return ExhibitionItemFragment.newInstance(param1, param2, param3)
        }

        override fun getCount(): Int {
            val count = mItems.size
            // Rounds up so a partial last page still counts: 7 items give 3 pages, 6 give 2 and 0
            // give 0.
            return if (count <= 0) 0 else Math.ceil(count.toDouble() / 3).toInt()
        }
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}
