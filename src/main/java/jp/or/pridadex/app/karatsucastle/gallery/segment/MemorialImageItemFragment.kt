/*
 * Shows up to three memorial images side by side as one page of a gallery pager, and opens the
 * result screen for an image when it is tapped. newInstance packs the three images into the
 * arguments Bundle, onCreate reads them back, and onCreateView binds each non-null image into its
 * own host slot. The host context must implement BaseFragment.OnFragmentInteractionListener before
 * onCreate runs, or onAttach fails.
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
import jp.or.pridadex.app.karatsucastle.databinding.MemorialImageItemViewBinding
import jp.or.pridadex.app.karatsucastle.memorial_image.MemorialImageResultActivity
import jp.or.pridadex.app.karatsucastle.orm.model.MemorialImage

class MemorialImageItemFragment : Fragment() {
    /**
     * The three slots map to item_host1..3 in order, and any of them may be null when the last
     * page has fewer than three images.
     */
    private var mParam1: MemorialImage? = null
    private var mParam2: MemorialImage? = null
    private var mParam3: MemorialImage? = null
    private var mListener: BaseFragment.OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // `as?` turns a missing key, a stored null or a value of another type into null, which
            // leaves that slot empty.
            mParam1 = arguments.getSerializable(ARG_PARAM1) as? MemorialImage
            mParam2 = arguments.getSerializable(ARG_PARAM2) as? MemorialImage
            mParam3 = arguments.getSerializable(ARG_PARAM3) as? MemorialImage
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = inflater?.inflate(R.layout.fragment_memorial_image_item, container, false)

        // For each present image, the item layout is inflated straight into its host with
        // attachToRoot true, so the binding's root becomes the host's child and no further addView
        // is needed.
        mParam1?.let {
            val itemHost: FrameLayout? = view?.findViewById(R.id.item_host1)
            val binding: MemorialImageItemViewBinding? = DataBindingUtil.inflate(inflater, R.layout.memorial_image_item_view, itemHost, true)
            binding?.memorialImage = mParam1
            // The binding receives this fragment as owner alongside the image it displays.
            binding?.owner = this
        }
        mParam2?.let {
            val itemHost: FrameLayout? = view?.findViewById(R.id.item_host2)
            val binding: MemorialImageItemViewBinding? = DataBindingUtil.inflate(inflater, R.layout.memorial_image_item_view, itemHost, true)
            binding?.memorialImage = mParam2
            binding?.owner = this
        }

        mParam3?.let {
            val itemHost: FrameLayout? = view?.findViewById(R.id.item_host3)
            val binding: MemorialImageItemViewBinding? = DataBindingUtil.inflate(inflater, R.layout.memorial_image_item_view, itemHost, true)
            binding?.memorialImage = mParam3
            binding?.owner = this
        }

        return view
    }

    @Suppress("unused")
    fun onItemClicked(view: View) {
        // The clicked view's tag must be a String equal to one of the three images' filename. The
        // first image in slot order with that filename is the one opened.
        val tag = view.tag
        if (tag is String) {
            val memorialImage = listOf(mParam1, mParam2, mParam3)
                    .filter { it?.filename == tag }
                    .first()
            memorialImage?.run {
                // The result screen gets the image url under its ARG_PARAM1 and the whole
                // MemorialImage, passed as Serializable, under ARG_PARAM2.
                val intent = Intent(activity, MemorialImageResultActivity::class.java)
                intent.putExtra(MemorialImageResultActivity.ARG_PARAM1, this.url)
                intent.putExtra(MemorialImageResultActivity.ARG_PARAM2, this)
                ContextCompat.startActivity(activity, intent, null)
            }
        }
    }

    fun openImageInFragment(url: String) {
    }

    fun onButtonPressed(uri: Uri) {
        mListener?.onFragmentInteraction(uri)
    }

    /**
     * This runs before onCreate, so a host activity that does not implement the listener fails at
     * attach time. onDetach clears the reference again.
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

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        private val ARG_PARAM1 = "item1"
        private val ARG_PARAM2 = "item2"
        private val ARG_PARAM3 = "item3"


        /**
         * Null images are stored as null entries, and onCreate reads them back as null, so a page
         * may carry one, two or three images.
         */
        fun newInstance(param1: MemorialImage?, param2: MemorialImage?, param3: MemorialImage?): MemorialImageItemFragment {
            val fragment = MemorialImageItemFragment()
            val args = Bundle()
            args.putSerializable(ARG_PARAM1, param1)
            args.putSerializable(ARG_PARAM2, param2)
            args.putSerializable(ARG_PARAM3, param3)
            fragment.arguments = args
            return fragment
        }
    }
}
