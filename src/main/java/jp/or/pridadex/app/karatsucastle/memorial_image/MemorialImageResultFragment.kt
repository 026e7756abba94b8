/*
 * Shows one commemorative photo. It is either a record already saved, passed in the arguments and
 * loaded from the app data directory, or a new one downloaded from a scanned URL. onCreate reads
 * the arguments and creates a main-thread handler. onStart then chooses which path to take.
 * saveImage downloads through the shared client, writes the file on a worker thread, and posts
 * back to the handler to record it in Realm and show it with Picasso. The share menu works only
 * once mMemorialImage holds a record.
 */
package jp.or.pridadex.app.karatsucastle.memorial_image

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.squareup.picasso.Picasso
import com.wang.avi.AVLoadingIndicatorView

import io.realm.Realm

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Date
import java.util.UUID

import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.TAG
import jp.or.pridadex.app.karatsucastle.client
import jp.or.pridadex.app.karatsucastle.base.BaseActivity
import jp.or.pridadex.app.karatsucastle.base.BaseFragment
import jp.or.pridadex.app.karatsucastle.orm.model.MemorialImage
import jp.or.pridadex.app.karatsucastle.orm.model.Migration
import jp.or.pridadex.app.karatsucastle.webview.WebView

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
class MemorialImageResultFragment : BaseFragment() {
    protected var mWebView: WebView? = null
    protected var imageView: ImageView? = null
    /**
     * Created in onCreate on the main thread, so it is bound to the main looper; the download
     * callbacks post through it to reach the views and Realm.
     */
    protected var mHandler: Handler? = null
    protected var realm: Realm? = null
    /**
     * Null until it arrives in the arguments or the Realm transaction in saveImage fills it; while
     * it is null the share item does nothing.
     */
    var mMemorialImage: MemorialImage? = null
    var mIndicator: AVLoadingIndicatorView? = null
    var mMemorialImageId: String? = null

    private var mListener: OnFragmentInteractionListener? = null
    private var url: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            url = arguments!!.getString(ARG_PARAM1)
            mMemorialImage = arguments!!.getSerializable(ARG_PARAM2) as? MemorialImage
        }
        // Only the URL is read back from saved state, and only when the arguments gave none.
        if (url == null) {
            url = savedInstanceState?.getString(ARG_PARAM1)
        }
        setHasOptionsMenu(true)
        mHandler = Handler()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putString(ARG_PARAM1, url)
        outState?.putSerializable(ARG_PARAM2, mMemorialImage)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_memorial_image_result, container, false)
        imageView = view?.findViewById(R.id.image_view) as? ImageView
        mIndicator = view?.findViewById(R.id.indicator) as? AVLoadingIndicatorView
        // The indicator starts at once; the branches that show an image hide it, and the error
        // dialogs leave it running.
        mIndicator?.smoothToShow()
        return view
    }

    override fun onStart() {
        super.onStart()
        val appActivity = activity as? BaseActivity
        appActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // 保存済みの記念写真がある場合はその画像を表示
        val filename = mMemorialImage?.filename
        // A saved record takes priority over the URL; its file is looked up by name in the same
        // data directory that saveImage writes to.
        if (null != filename) {
            val filepath = ContextCompat.getDataDir(activity!!)
            val file = File(filepath, filename)
            imageView?.let {
                Picasso.with(activity!!).load(file).into(it)
                mIndicator?.smoothToHide()
            }
        } else
            if (null != url) {
                val urlFilename = extractFileName(url!!)
                // Accepts only an http or https scheme, a host of letters, digits, dots and
                // hyphens, then a path starting with /files/CommemorativePhoto/. A URL ending in
                // '/' still matches but has no file name, so the second test rejects it.
                val patternStr = "^https?://[a-zA-Z0-9\\.\\-]+/files/CommemorativePhoto/.*\$"
                if (url!!.matches(patternStr.toRegex()) && !urlFilename.isNullOrEmpty()) {
                    saveImage(url!!)
                } else {
                    showValidationError()
                }
            } else {
                showValidationError()
            }
    }

    /**
     * Defaults to the invalid-QR message; OK closes the screen through onBackPressed, and the
     * activity is held weakly so the dialog does not keep it alive.
     */
    fun showValidationError(message: Int = R.string.error_invalid_qr) {
        val weakActivity = WeakReference(activity)
        AlertDialog.Builder(activity!!)
                .setTitle(R.string.error_title)
                .setMessage(message)
                .setPositiveButton(R.string.btn_ok) { _, _ ->
                    weakActivity.get()?.onBackPressed()
                }
                .show()
    }

    override fun onResume() {
        super.onResume()
        // Screen name reported to tracking each time the fragment resumes.
        sendScreenView("記念写真詳細")
    }

    fun saveImage(url: String) {
        var filename = extractFileName(url)
        // The random name is only reached when a caller skips onStart's check, which already
        // demands a non-empty name.
        if (null == filename || filename.isEmpty()) {
            filename = UUID.randomUUID().toString()
        }
        val filepath = ContextCompat.getDataDir(activity!!)

        val file = File(filepath, filename)

        // A fixed copy of the name for the callbacks, which run after this method returns.
        val fileName = filename
        val request = Request.Builder().url(url).build()
        // OkHttp runs these callbacks on a worker thread, so nothing here touches the views
        // directly.
        client.newCall(request).enqueue(object : Callback {
            // A failed download stops the indicator and says so; nothing is stored.
            override fun onFailure(call: Call?, e: IOException?) {
                mHandler?.post {
                    mIndicator?.smoothToHide()
                    if (activity != null) showValidationError(R.string.error_download_failed)
                }
            }

            override fun onResponse(call: Call?, response: Response?) {
                // An error status brings no photo.
                if (response?.isSuccessful != true) {
                    response?.close()
                    // A null exception still ends in the download-failed dialog.
                    onFailure(call, null)
                    return
                }
                val inputStream = response?.body()?.byteStream()
                val bufferedInputStream = BufferedInputStream(inputStream)
                // Opening the stream truncates any file with the same name, so scanning the same
                // URL again overwrites the stored image.
                val outputStream = FileOutputStream(file)
                try {
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    val data = ByteArray(1024)
                    while (true) {
                        val count = bufferedInputStream.read(data)

                        if (count == -1) {
                            break
                        }
                        outputStream.write(data, 0, count)
                    }
                    outputStream.flush()
                } catch (e: IOException) {
                    // A copy cut short is no photo: the file is removed and nothing is stored.
                    Log.e(TAG, e.toString())
                    file.delete()
                    onFailure(call, e)
                    return
                } finally {
                    // Runs on success and on error, so both streams are closed either way.
                    outputStream.close()
                    bufferedInputStream.close()
                }
                // Realm is opened on the main thread because async transactions need a looper
                // thread to deliver their callbacks.
                mHandler?.post {
                    realm = Realm.getInstance(Migration.config)
                    realm?.executeTransactionAsync({ realm ->
                        if (realm.where(MemorialImage::class.java).equalTo("filename", fileName).count() < 1) {
                            val memorialImage = MemorialImage()
                            memorialImage.url = url
                            memorialImage.filename = fileName
                            memorialImage.path = file.path
                            memorialImage.created = Date()
                            realm.insert(memorialImage)
                            mMemorialImage = memorialImage
                        } else {
                            val memorialImage = realm.where(MemorialImage::class.java).equalTo("filename", fileName).findFirst()
                            if (null != memorialImage) {
                                mMemorialImage = realm.copyFromRealm(memorialImage)
                            }
                        }
                    }, {
                        // The success callback only logs; the image is shown by the separate post
                        // below.
                        Log.e(TAG, "success")
                    }, { error ->
                        Log.e(TAG, error.localizedMessage)
                    })
                    // Queued behind the current message, so the image appears without waiting for
                    // the transaction to finish.
                    mHandler?.post {
                        imageView?.let {
                            Picasso.with(it.context).load(file).into(it)
                            mIndicator?.smoothToHide()
                        }
                    }
                }
            }

        })
    }

    private fun showSuccessSnackBar() {

    }

    /**
     * Forwards to the host; does nothing after onDetach has cleared the listener.
     */
    fun onButtonPressed(uri: Uri) {
        mListener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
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

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.memorial_image_result_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_share -> {
                mMemorialImage?.let {
                    showShareDialog(it)
                }
            }
        }
        // Reports every item as handled, including ones this menu does not define.
        return true
    }

    fun showShareDialog(memorialImage: MemorialImage) {
        // The dialog is added under a fixed tag, with no container, so it shows as a dialog over
        // this screen.
        val ft = fragmentManager.beginTransaction()
        val newFragment = ShareDialogFragment.newInstance(memorialImage)
        ft.add(newFragment, "ShareDialogFragment")
        ft.commit()
    }

    /**
     * Returns the text after the last '/', e.g. ".../CommemorativePhoto/a.jpg" gives "a.jpg"; when
     * the URL ends with '/', there is no file name and null is returned.
     */
    fun extractFileName(url: String): String? {
        // The greedy ".*" puts the last path segment in the group, and a query string stays part
        // of it: "a.jpg?x=1" yields "a.jpg?x=1".
        val pattern = Regex("^.*/([^/]+)$")
        val filename = pattern.find(url)?.groupValues?.get(1)
        return filename
    }

    companion object {
        private val ARG_PARAM1 = "url"

        private val ARG_PARAM2 = "memorialImage"

        /**
         * param1 is the photo URL; a null param2 sends onStart down the download path.
         */
        fun newInstance(param1: String, param2: MemorialImage? = null): MemorialImageResultFragment {
            val fragment = MemorialImageResultFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putSerializable(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
