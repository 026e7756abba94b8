/*
 * Shows a memorial image result screen by hosting MemorialImageResultFragment, and saves that
 * image to the gallery or shares it to a social app. onCreate reads the URL and MemorialImage from
 * the launching intent, or from the bundle that onSaveInstanceState wrote under the same two keys.
 * Saving and both share actions go through saveImage. It either inserts the image into MediaStore
 * and returns its URI string, or starts a permission request and returns null. In the second case,
 * mMemorialImage keeps the image and the request code tells onRequestPermissionsResult which
 * action to resume after a grant.
 */
package jp.or.pridadex.app.karatsucastle.memorial_image

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.widget.Toast
import jp.or.pridadex.app.karatsucastle.R
import jp.or.pridadex.app.karatsucastle.base.BaseActivity
import jp.or.pridadex.app.karatsucastle.base.BaseFragment
import jp.or.pridadex.app.karatsucastle.orm.model.MemorialImage

class MemorialImageResultActivity : BaseActivity(), BaseFragment.OnFragmentInteractionListener {
    override fun onFragmentInteraction(uri: Uri) {
        TODO("not implemented")
    }

    /**
     * onCreate attaches the fragment only when this is non-null.
     */
    var url: String? = null
    /**
     * Shared by saveImage and onRequestPermissionsResult, so a save or share stopped by a
     * permission prompt can run again with the same image. It is null when the extra is missing or
     * has another type, because the cast uses as?.
     */
    var mMemorialImage: MemorialImage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_memorial_image_result)

        title = getString(R.string.title_memorial_image_detail)

        if (savedInstanceState == null) { // 初回起動時
            val intent = intent
            url = intent.getStringExtra(ARG_PARAM1)
            val image = intent.getSerializableExtra(ARG_PARAM2) as? MemorialImage
            mMemorialImage = image
        }
        else {  // 復帰時
            url = savedInstanceState.getString(ARG_PARAM1)
            val image = savedInstanceState.getSerializable(ARG_PARAM2) as? MemorialImage
            mMemorialImage = image
        }

        // Without a URL, no fragment is added. replace, rather than add, swaps out any fragment
        // already in main_content, such as one the fragment manager restored after recreation.
        url?.let { url ->
            val manager = supportFragmentManager
            val transaction = manager.beginTransaction()
            val fragment = MemorialImageResultFragment.newInstance(url, mMemorialImage)
            transaction.replace(R.id.main_content, fragment, MemorialImageResultFragment::class.simpleName)
            transaction.commit()
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A denial ends here, so nothing is asked again. Otherwise each code resumes its own action
        // through saveImage, which checks the permission again.
        if (grantResults.none { it == PackageManager.PERMISSION_GRANTED }) return
        when (requestCode) {
            PERMISSION_REQUEST_ID_WRITE_STORAGE -> {
                mMemorialImage?.let { imageData -> saveImage(imageData, PERMISSION_REQUEST_ID_WRITE_STORAGE) }
            }
            PERMISSION_REQUEST_ID_WRITE_STORAGE_IN_SHARE_FB -> {
                mMemorialImage?.let { imageData -> shareImageFb(imageData) }
            }
            PERMISSION_REQUEST_ID_WRITE_STORAGE_IN_SHARE_TW -> {
                mMemorialImage?.let { imageData -> shareImageTw(imageData) }
            }
        }
    }

    /**
     * Returns the MediaStore URI string once the image is inserted. Returns null while a
     * permission request or rationale dialog is pending, and callers rely on the permission
     * callback to retry.
     */
    fun saveImage(memorialImage: MemorialImage, requestCode: Int) : String? {
        // Kept so that onRequestPermissionsResult can resume with this image.
        mMemorialImage = memorialImage
        // The prompt path runs only when both permissions are missing. If either one is granted,
        // the insert below runs.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When no rationale is due for either permission, the system dialog appears directly.
            // Otherwise an explanatory dialog comes first, and its button sends the same request
            // with the same requestCode.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE), requestCode)
            }
            else {
                AlertDialog.Builder(this)
                        .setTitle("Permission required")
                        .setMessage("Save photo")
                        .setPositiveButton("Approve Permission") { dialog, which ->
                            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE), requestCode)
                        }
                        .show()
            }
        }
        else {
            // Copies the file at memorialImage.path into the gallery, with filename as the title
            // and formattedCreatedDate as the description.
            val uriString = MediaStore.Images.Media.insertImage(this.contentResolver, memorialImage.path, memorialImage.filename, memorialImage.formattedCreatedDate)
            showToast("Saved")
            return uriString
        }
        return null
    }

    fun shareImageFb(memorialImage: MemorialImage) {
        // Null means a prompt was started; after a grant, the callback calls this method again.
        val uriString = saveImage(memorialImage, PERMISSION_REQUEST_ID_WRITE_STORAGE_IN_SHARE_FB)
        if (uriString != null) {
            shareWith("com.facebook.katana", "", Uri.parse(uriString))
        }
    }

    fun shareImageTw(memorialImage: MemorialImage) {
        val uriString = saveImage(memorialImage, PERMISSION_REQUEST_ID_WRITE_STORAGE_IN_SHARE_TW)
        if (uriString != null) {
            shareWith("com.twitter", "", Uri.parse(uriString))
        }
    }

    /**
     * Builds an ACTION_SEND intent for each image-sharing activity whose lowercased package name
     * contains appKeyword, so appKeyword must itself be lowercase to match. For example, with two
     * matching activities, the first becomes the chooser's main intent and the second goes in
     * EXTRA_INITIAL_INTENTS. With none, a toast is shown.
     */
    fun shareWith(appKeyword: String, message: String, imageUri: Uri) {
        val pm = this.packageManager
        val activityList = pm.queryIntentActivities(Intent(Intent.ACTION_SEND).setType("image/*"), 0)

        val packageName = activityList.map { resolveInfo ->
            val activityInfo = resolveInfo.activityInfo
            val activityIntent = Intent(Intent.ACTION_SEND).setType("image/*")
            if (activityInfo.packageName.toLowerCase().contains(appKeyword)) {
                return@map activityIntent.apply{
                    putExtra(Intent.EXTRA_TEXT, message)
                    putExtra(Intent.EXTRA_STREAM, imageUri)
                    setPackage(activityInfo.packageName)
                }
            }
            else {
                return@map null // skip
            }
        }.filterNotNull().toMutableList()

        if (packageName.isNotEmpty()){
            // removeAt(0) takes the main intent out of the list so the chooser does not show it
            // twice.
            val chooserIntent = Intent.createChooser(packageName.removeAt(0), "Share")
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, packageName.toTypedArray<Parcelable>())
            ContextCompat.startActivity(this, chooserIntent, null)
        }
        else {
            showToast("該当するアプリがありません")
        }
    }

    fun showToast(message: String) {
        val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
        toast.show()
    }

    /**
     * Writes the same keys that onCreate reads back, so the fragment can be rebuilt after
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putString(ARG_PARAM1, url)
        outState?.putSerializable(ARG_PARAM2, mMemorialImage)
    }

    companion object {
        val ARG_PARAM1 = "url"
        val ARG_PARAM2 = "memorialImage"

        /**
         * The codes are 1342, 1343 and 1344. They must stay distinct so onRequestPermissionsResult
         * can tell save, Facebook share and Twitter share apart.
         */
        val PERMISSION_REQUEST_ID_WRITE_STORAGE = 1342
        val PERMISSION_REQUEST_ID_WRITE_STORAGE_IN_SHARE_FB = PERMISSION_REQUEST_ID_WRITE_STORAGE + 1
        val PERMISSION_REQUEST_ID_WRITE_STORAGE_IN_SHARE_TW = PERMISSION_REQUEST_ID_WRITE_STORAGE + 2
    }
}
