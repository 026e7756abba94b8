/*
 * Shows up to three AR spots on one page, each in its own host frame, and opens the result screen
 * for a tapped spot. newInstance stores the three spots as serializable arguments, and onCreate
 * reads them back. onCreateView binds each non-null spot to the item layout with this fragment as
 * owner, so the item view can call onItemClicked. onItemClicked matches the tapped view's tag
 * against the spots' filenames to choose which spot's id to send on.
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
import jp.or.pridadex.app.karatsucastle.ar.ArResultActivity
import jp.or.pridadex.app.karatsucastle.base.BaseFragment
import jp.or.pridadex.app.karatsucastle.databinding.ArSpotItemViewBinding
import jp.or.pridadex.app.karatsucastle.orm.model.ArSpot

class ArSpotItemFragment : Fragment() {

    private var mParam1: ArSpot? = null
    private var mParam2: ArSpot? = null
    private var mParam3: ArSpot? = null
    private var mListener: BaseFragment.OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // as? turns a missing or non-ArSpot argument into null, and a null slot leaves its
            // host frame empty in onCreateView.
            mParam1 = arguments.getSerializable(ARG_PARAM1) as? ArSpot
            mParam2 = arguments.getSerializable(ARG_PARAM2) as? ArSpot
            mParam3 = arguments.getSerializable(ARG_PARAM3) as? ArSpot
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val root = inflater?.inflate(R.layout.fragment_ar_spot_item, container, false)
        if (mParam1 != null) {
            val host1 : FrameLayout? = root?.findViewById<FrameLayout>(R.id.item_host1)
            // attachToParent is true, so the inflated item view is added directly into the host
            // frame and need not be added by hand.
            val binding = DataBindingUtil.inflate<ArSpotItemViewBinding>(inflater, R.layout.ar_spot_item_view, host1, true)
            binding?.arSpot = this.mParam1
            binding?.owner = this
        }
        if (mParam2 != null) {
            val host2 : FrameLayout? = root?.findViewById<FrameLayout>(R.id.item_host2)
            val binding = DataBindingUtil.inflate<ArSpotItemViewBinding>(inflater, R.layout.ar_spot_item_view, host2, true)
            binding?.arSpot = this.mParam2
            binding?.owner = this
        }
        if (mParam3 != null) {
            val host3 : FrameLayout? = root?.findViewById<FrameLayout>(R.id.item_host3)
            val binding = DataBindingUtil.inflate<ArSpotItemViewBinding>(inflater, R.layout.ar_spot_item_view, host3, true)
            binding?.arSpot = this.mParam3
            binding?.owner = this
        }

        return root
    }

    /**
     * Only a String tag is used; any other tag does nothing. Among the three slots, the first
     * whose filename equals the tag is chosen, and its id, not the object, is passed to
     * ArResultActivity under ARG_SPOT.
     */
    fun onItemClicked(view: View) {
        val key = view.tag
        if (key is String) {
            val item = listOf(mParam1, mParam2, mParam3)
                    .filter { it?.filename.equals(key) }
                    .first()
            if (item != null) {
                val intent = Intent(activity, ArResultActivity::class.java)
                intent.putExtra(ArResultActivity.ARG_SPOT, item.id)
                ContextCompat.startActivity(activity, intent, null)
            }
        }
    }

    fun onButtonPressed(uri: Uri) {
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host context must implement the listener; any other context makes attaching fail
        // with a RuntimeException.
        if (context is BaseFragment.OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString()
                    + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that onButtonPressed does nothing once the fragment is detached.
        mListener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        private var ARG_PARAM1 = "item1"
        private var ARG_PARAM2 = "item2"
        private var ARG_PARAM3 = "item3"

        /**
         * Any parameter may be null and is read back as null. For example, the last page of seven
         * spots is built as newInstance(a, null, null) and shows one item.
         */
        fun newInstance(param1: ArSpot?, param2: ArSpot?, param3: ArSpot?): ArSpotItemFragment {
            val fragment = ArSpotItemFragment()
            val args = Bundle()
            args.putSerializable(ARG_PARAM1, param1)
            args.putSerializable(ARG_PARAM2, param2)
            args.putSerializable(ARG_PARAM3, param3)
            fragment.arguments = args
            return fragment
        }
    }
}
