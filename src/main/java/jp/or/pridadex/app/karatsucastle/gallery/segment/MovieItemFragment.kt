/*
 * Shows up to three movies side by side as one page, and opens a chosen one in
 * GuideResultActivity. newInstance stores the three Movie values in the arguments Bundle under
 * fixed keys, and onCreate reads them back into three slots. onCreateView then inflates a
 * movie_item_view binding into each host frame whose slot is non-null. Clicks reach onItemClicked,
 * which matches the view's tag against the slots' filenames. The host activity must implement the
 * listener interface, or attaching fails.
 */
package jp.or.pridadex.app.karatsucastle.gallery.segment

import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.base.BaseFragment
import jp.or.pridadex.app.karatsucastle.databinding.MovieItemViewBinding
import jp.or.pridadex.app.karatsucastle.guide.GuideResultActivity
import jp.or.pridadex.app.karatsucastle.orm.model.Movie

/**
 * A simple [Fragment] subclass.
 * Use the [MovieItemFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class MovieItemFragment : Fragment() {
    /**
     * The three slots map one to one onto the frames item_host1 to item_host3, and a null slot
     * leaves its frame empty.
     */
    private var mParam1: Movie? = null
    private var mParam2: Movie? = null
    private var mParam3: Movie? = null

    private var mListener: BaseFragment.OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // as? yields null both when the key is absent and when the stored value is not a
            // Movie, so a missing slot never throws here.
            mParam1 = arguments.getSerializable(ARG_PARAM1) as? Movie
            mParam2 = arguments.getSerializable(ARG_PARAM2) as? Movie
            mParam3 = arguments.getSerializable(ARG_PARAM3) as? Movie
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater?.inflate(R.layout.fragment_movie_item, container, false)

        if (mParam1 != null) {
            val hostContainer = rootView?.findViewById(R.id.item_host1) as? FrameLayout
            // Passing true attaches the inflated item straight into the host frame, so nothing
            // else has to add it to the view tree.
            val binding = DataBindingUtil.inflate<MovieItemViewBinding>(inflater,
                    R.layout.movie_item_view, hostContainer, true)
            binding?.movie = mParam1
            // Setting owner gives the bound layout a reference to this fragment, alongside the
            // movie it displays.
            binding?.owner = this
        }

        if (mParam2 != null) {
            val hostContainer = rootView?.findViewById(R.id.item_host2) as? FrameLayout
            val binding = DataBindingUtil.inflate<MovieItemViewBinding>(inflater,
                    R.layout.movie_item_view, hostContainer, true)
            binding?.movie = mParam2
            binding?.owner = this
        }

        if (mParam3 != null) {
            val hostContainer = rootView?.findViewById(R.id.item_host3) as? FrameLayout
            val binding = DataBindingUtil.inflate<MovieItemViewBinding>(inflater,
                    R.layout.movie_item_view, hostContainer, true)
            binding?.movie = mParam3
            binding?.owner = this
        }

        return rootView
    }

    fun onItemClicked(view: View) {
        // The tag is expected to carry the movie filename, and anything that is not a String,
        // including null, ends the click with no action.
        val filename = view.tag

        if (filename !is String) {
            return
        }

        // mParamから該当するMovieオブジェクトを探す
        val movie = listOf(mParam1, mParam2, mParam3).filter({ it -> it?.filename == filename }).first()

        // MovieはGuideResultActivityに飛ばす
        if (movie != null) {
            // For a movie with id 12 the URL extra becomes "?exhibit_movie=12", and the Movie
            // itself also goes along as a serializable extra.
            val intent = Intent(activity, GuideResultActivity::class.java)
            intent.putExtra(GuideResultActivity.ARG_URL, "?exhibit_movie=" + movie.id)
            intent.putExtra(GuideResultActivity.ARG_MOVIE, movie)

            ContextCompat.startActivity(activity, intent, null)
        }
    }

    /**
     * Forwards a Uri to the host only while attached, and after onDetach clears mListener the call
     * does nothing.
     */
    fun onButtonPressed(uri: Uri) {
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is BaseFragment.OnFragmentInteractionListener) {
            mListener = context
        } else {
            // A null context fails here on the !! with a NullPointerException, not with the
            // RuntimeException.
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
        private val ARG_PARAM1 = "item1"
        private val ARG_PARAM2 = "item2"
        private val ARG_PARAM3 = "item3"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @param param3 Parameter 3.
         * @return A new instance of fragment MovieItemFragment.
         */
        fun newInstance(param1: Movie?, param2: Movie?, param3: Movie?): MovieItemFragment {
            val fragment = MovieItemFragment()
            val args = Bundle()
            // A null param is stored as a null entry, which onCreate reads back as a null slot.
            args.putSerializable(ARG_PARAM1, param1)
            args.putSerializable(ARG_PARAM2, param2)
            args.putSerializable(ARG_PARAM3, param3)
            fragment.arguments = args
            return fragment
        }
    }
}
