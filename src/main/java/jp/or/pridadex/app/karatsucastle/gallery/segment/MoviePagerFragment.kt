/*
 * Pages through all stored Movie records three at a time in a ViewPager, with previous and next
 * buttons and a page indicator. onActivityCreated attaches an empty adapter and starts an
 * asynchronous Realm query. On the first result, a task on the handler copies the rows into the
 * companion list mItems, notifies the adapter and sets the indicator count. The adapter reads
 * mItems both to size the pager and to build one MovieItemFragment per page from detached copies
 * of up to three rows. Because mItems lives in the companion object, every instance shares one
 * list.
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

import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.base.BaseFragment
import jp.or.pridadex.app.karatsucastle.orm.model.Migration
import jp.or.pridadex.app.karatsucastle.orm.model.Movie
import jp.or.pridadex.app.karatsucastle.ui.ViewPagerIndicator

/**
 * A simple [Fragment] subclass.
 * Use the [MoviePagerFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class MoviePagerFragment : BaseFragment() {
    private var mParam1: String? = null
    private var mParam2: String? = null

    private var mListener: BaseFragment.OnFragmentInteractionListener? = null
    /** Holds the async results, whose listener would go with them if they were collected. */
    private var mResults: RealmResults<Movie>? = null
    private var mPager: ViewPager? = null
    private var mPagerIndicator: ViewPagerIndicator? = null
    var mPrevButton : ImageButton? = null
    var mNextButton : ImageButton? = null

    /**
     * Handler() with no arguments binds to the Looper of the thread that constructs the fragment,
     * and that is where the posted list update runs.
     */
    val mHandler: Handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val root = inflater?.inflate(R.layout.fragment_movie_pager, container, false)
        // Setup the viewpager
        mPager = root?.findViewById(R.id.viewpager) as? ViewPager
        mPagerIndicator = root?.findViewById(R.id.viewpager_indicator) as? ViewPagerIndicator

        // Setup pageIndicator
        mPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // The indicator updates on every scroll callback, using the index of the leftmost
                // visible page rather than only the finally selected page.
                mPagerIndicator?.setCurrentPosition(position)
            }

            override fun onPageSelected(position: Int) {}
        })

        // The click listeners hold the pager only weakly, so once the pager is collected a button
        // press does nothing and the listeners do not keep it alive.
        val weakPager = WeakReference<ViewPager>(mPager)

        mPrevButton = root?.findViewById(R.id.btn_prev) as ImageButton
        mPrevButton?.setOnClickListener({
            val pager = weakPager.get()

            // arrowScroll with FOCUS_LEFT moves back one page, and on the first page the pager
            // stays where it is.
            pager?.arrowScroll(View.FOCUS_LEFT)
        })

        mNextButton = root?.findViewById(R.id.btn_next) as ImageButton
        mNextButton?.setOnClickListener({
            val pager = weakPager.get()

            pager?.arrowScroll(View.FOCUS_RIGHT)
        })

        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter is attached before any data arrives, so the pager reports zero pages until
        // mItems is filled. It is emptied here so that no page is built from an earlier query's list.
        mItems = ArrayList()
        val adapter = MyPagerAdapter(childFragmentManager)
        mPager?.adapter = adapter

        val realm = Realm.getInstance(Migration.config)

        // findAllAsync returns at once with an unloaded result, and the rows arrive later through
        // the change listener.
        val allImages = realm.where(Movie::class.java).findAllAsync()
        mResults = allImages

        allImages.addChangeListener({ t: RealmResults<Movie>, changeSet: OrderedCollectionChangeSet ->
            mHandler.post({
                // The new ArrayList fixes which rows the pager sees at this moment, so later
                // additions or removals in Realm do not change its length.
                mItems = ArrayList(t)
                adapter.notifyDataSetChanged()
                mPagerIndicator?.setCount(adapter.count)
            })

            // The listener removes itself after its first call, so only the first delivered result
            // reaches the pager.
            allImages.removeAllChangeListeners()
        })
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

    companion object {
        // the fragment initialization parameters
        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"
        /**
         * Shared by every fragment instance and read directly by MyPagerAdapter; onActivityCreated
         * resets it and the first query result replaces it.
         */
        var mItems: ArrayList<Movie> = ArrayList()

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment MoviePagerFragment.
         */
        fun newInstance(): MoviePagerFragment {
            val fragment = MoviePagerFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    class MyPagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Each page shows up to three movies
            val index = position * 3

            val numItems = mItems.size

            val realm = Realm.getInstance(Migration.config)
            // copyFromRealm makes unmanaged copies that survive realm.close() below and can go
            // into the Bundle built by MovieItemFragment.newInstance. With 7 movies, page 2 starts
            // at index 6, so item1 is mItems[6] while item2 and item3 are null.
            var item1: Movie? = if (index < numItems) realm.copyFromRealm(mItems[index]) else null
            var item2: Movie? = if (index + 1 < numItems) realm.copyFromRealm(mItems[index + 1]) else null
            var item3: Movie? = if (index + 2 < numItems) realm.copyFromRealm(mItems[index + 2]) else null

            realm.close()
            val fragment = MovieItemFragment.newInstance(item1, item2, item3)
            return fragment
        }

        override fun getCount(): Int {
            // Rounds up so that a partial last page still counts: 7 movies give ceil(7/3) = 3
            // pages, and 6 give 2.
            return if (mItems.size <= 0) 0 else Math.ceil(mItems.size.toDouble() / 3).toInt()
        }
    }
}
