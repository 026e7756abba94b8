/*
 * Shows a titled list dialog of three actions for one MemorialImage and passes the chosen action
 * to the hosting MemorialImageResultActivity. newInstance stores the image in the argument Bundle
 * as a Serializable, and onCreate reads it back into mMemorialImage. onCreateDialog turns the
 * tapped row index into a call: row 0 saves the image, row 1 calls shareImageTw and row 2 calls
 * shareImageFb. A tap does nothing when the image is null or the host is a different activity
 * type.
 */
package jp.or.pridadex.app.karatsucastle.memorial_image

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.orm.model.MemorialImage

class ShareDialogFragment : DialogFragment() {
    var mMemorialImage : MemorialImage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // as? gives null instead of throwing when the entry is absent or is not a
            // MemorialImage.
            mMemorialImage = arguments!!.getSerializable(ARG_PARAM2) as? MemorialImage
        }
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

          val builder =  AlertDialog.Builder(activity)
            builder.setTitle(R.string.title_download)
                   .setItems(R.array.share_dialog_items, DialogInterface.OnClickListener() {
                       dialog, id ->
                       when (id) {
                           0 -> {
                               // Along with the image, saveImage receives the activity's
                               // write-storage request id.
                               if (mMemorialImage != null && activity is MemorialImageResultActivity) {
                                   (activity as MemorialImageResultActivity).saveImage(mMemorialImage!!,
                                           MemorialImageResultActivity.PERMISSION_REQUEST_ID_WRITE_STORAGE)
                               }
                           }
                           1 -> {
                               if (mMemorialImage != null && activity is MemorialImageResultActivity) {
                                   (activity as MemorialImageResultActivity).shareImageTw(mMemorialImage!!)
                               }
                           }
                           2 -> {
                               if (mMemorialImage != null && activity is MemorialImageResultActivity) {
                                   (activity as MemorialImageResultActivity).shareImageFb(mMemorialImage!!)
                               }
                           }
                       }
                   })
        // AlertDialogオブジェクトを生成して返す
        return builder.create()
    }

    companion object {
        /**
         * newInstance writes the image under this key and onCreate reads it back under the same
         * key.
         */
        private val ARG_PARAM2 = "memorialImage"
        fun newInstance(param2: MemorialImage? = null): ShareDialogFragment {
            val fragment = ShareDialogFragment()
            val args = Bundle()
            args.putSerializable(ARG_PARAM2, param2);
            fragment.arguments = args
            return fragment
        }
    }

}
