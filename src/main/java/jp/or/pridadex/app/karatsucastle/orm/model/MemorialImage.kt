/*
 * Records a saved memorial image: its url, local filename and path, and its creation time.
 * externalFileUri is marked @Ignore, so Realm never persists it. A data-binding adapter loads
 * local files into an ImageView. formattedCreatedDate builds a Japanese or English caption
 * depending on the device language.
 */
package jp.or.pridadex.app.karatsucastle.orm.model

import android.databinding.BindingAdapter
import android.widget.ImageView
import com.squareup.picasso.Picasso
import io.realm.RealmObject
import io.realm.annotations.Ignore
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class MemorialImage : RealmObject(), Serializable {
    var url: String? = null
    var filename: String? = null
    var path: String? = null
    var created: Date? = null
    @Ignore
    var externalFileUri: String? = null

    object LoadImageAdapter {
        @BindingAdapter("app:localImageUrl")
        @JvmStatic fun loadLocalImage(view: ImageView, url: String?) {
            if (url != null) {
                // The url is treated as a local path, so the file: scheme is prepended for
                // Picasso, and a null url leaves the view untouched.
                Picasso.with(view.context)
                        .load("file:" + url)
                        .into(view)
            }
        }
    }

    val formattedCreatedDate: String?
        get() {
            var text: String? = null
            if (created != null) {
                if (Locale.getDefault().language == "ja") {
                    val df = SimpleDateFormat("yyyy年MM月dd日　")
                    // HH is a 24-hour clock, so 15:05 prints as 15時05分.
                    val tf = SimpleDateFormat("HH時mm分")
                    text = df.format(created) + tf.format(created) + "　撮影"
                } else {
                    // For a photo taken at 15:05 the caption reads "Taken MM/dd/yyyy at 15:05",
                    // with the trailing spaces in the patterns supplying the gaps. When created is
                    // null, the getter returns null.
                    val df = SimpleDateFormat("MM/dd/yyyy ")
                    val tf = SimpleDateFormat("HH:mm")
                    text = "Taken " + df.format(created) + "at " + tf.format(created)
                }
            }
            return text
        }
}
