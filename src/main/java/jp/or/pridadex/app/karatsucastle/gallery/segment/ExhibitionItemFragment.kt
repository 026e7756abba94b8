/*
 * Shows up to three exhibits on one page, each inflated into its own host frame with data binding,
 * and opens a guide screen for a tapped exhibit. The exhibits travel through the argument bundle:
 * newInstance stores them, onCreate reads them back and onCreateView binds each non-null one. Each
 * binding also receives this fragment as its owner. onItemClicked expects a view whose tag is an
 * exhibit filename. onAttach requires the host context to implement the base listener interface.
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
import jp.or.pridadex.app.karatsucastle.databinding.ExhibitItemViewBinding
import jp.or.pridadex.app.karatsucastle.guide.GuideResultActivity
import jp.or.pridadex.app.karatsucastle.orm.model.Exhibit

class ExhibitionItemFragment : Fragment() {
    companion object {
        private var ARG_PARAM1 = "item1"
        private var ARG_PARAM2 = "item2"
        private var ARG_PARAM3 = "item3"

        /**
         * Any argument may be null, and a null slot leaves its host frame empty; the pager passes
         * one exhibit and two nulls for the last page of seven exhibits.
         */
        fun newInstance(param1: Exhibit?, param2: Exhibit?, param3: Exhibit?): ExhibitionItemFragment {
            val fragment = ExhibitionItemFragment()
            val args = Bundle()
            args.putSerializable(ARG_PARAM1, param1)
            args.putSerializable(ARG_PARAM2, param2)
            args.putSerializable(ARG_PARAM3, param3)
            fragment.arguments = args
            return fragment
        }
    }

    private var mParam1: Exhibit? = null
    private var mParam2: Exhibit? = null
    private var mParam3: Exhibit? = null
    private var mListener: BaseFragment.OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The safe cast turns a missing entry into null rather than throwing.
            mParam1 = it.getSerializable(ARG_PARAM1) as? Exhibit
            mParam2 = it.getSerializable(ARG_PARAM2) as? Exhibit
            mParam3 = it.getSerializable(ARG_PARAM3) as? Exhibit
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_exhibition_item, container, false)
        // Slot 1 goes into item_host1, slot 2 into item_host2 and slot 3 into item_host3. Passing
        // true attaches the inflated item view to its host directly.
        if (mParam1 != null) {
            val host = view?.findViewById<FrameLayout>(R.id.item_host1)
            val binding = DataBindingUtil.inflate<ExhibitItemViewBinding>(inflater, R.layout.exhibit_item_view, host, true)
            binding?.exhibit = mParam1
            binding?.owner = this
        }
        if (mParam2 != null) {
            val host = view?.findViewById<FrameLayout>(R.id.item_host2)
            val binding = DataBindingUtil.inflate<ExhibitItemViewBinding>(inflater, R.layout.exhibit_item_view, host, true)
            binding?.exhibit = mParam2
            binding?.owner = this
        }
        if (mParam3 != null) {
            val host = view?.findViewById<FrameLayout>(R.id.item_host3)
            val binding = DataBindingUtil.inflate<ExhibitItemViewBinding>(inflater, R.layout.exhibit_item_view, host, true)
            binding?.exhibit = mParam3
            binding?.owner = this
        }

        return view
    }

    /**
     * Tags that are not Strings are ignored. Matching is by filename, so if two slots shared a
     * filename, the earlier slot's exhibit is opened.
     */
    fun onItemClicked(view: View) {
        val tag = view.tag
        if (tag is String) {
            val exhibits = listOf(mParam1, mParam2, mParam3)
            exhibits
                    .filter { it?.filename == tag }
                    .first()
                    ?.let {
                        val intent = Intent(this.activity, GuideResultActivity::class.java)
                        // The guide screen gets a query string built from the exhibit id, so id 12
                        // gives "?exhibit=12". It also gets the exhibit object itself.
                        intent.putExtra(GuideResultActivity.ARG_URL, "?exhibit=${it.id}")
                        intent.putExtra(GuideResultActivity.ARG_EXHIBIT, it)
                        ContextCompat.startActivity(this.activity, intent, null)
                    }
        }
    }

    /**
     * Forwards to the listener saved in onAttach, and does nothing once onDetach has cleared it.
     */
    fun onButtonPressed(uri: Uri) {
        mListener?.onFragmentInteraction(uri)
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * Throws when the host context is not a listener, so this fragment can only live in such an
     * activity.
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
}
