/*
 * Describes a movie entry that is stored with Realm under the primary key id and mapped from JSON
 * with Gson, where only @Expose fields take part when Gson is set to honour @Expose, so path stays
 * out of JSON. The title getter picks the right language for the device locale.
 */
package jp.or.pridadex.app.karatsucastle.orm.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.io.Serializable
import java.util.Locale

/**
 * 体験動画モデル
 *
 */
open class Movie : RealmObject(), Serializable {
    @PrimaryKey
    @Expose
    @SerializedName("id")
    open var id: String? = null

    @Expose
    open var image: String? = null

    @Expose
    @SerializedName("last_modified")
    open var lastModified: String? = null

    open var path: String? = null
    @Expose
    open var filename: String? = null
    @Expose
    open var rotate: String? = null

    @Expose
    @SerializedName("title")
    open var title : String? = null
        get() {
            val currentLocale = Locale.getDefault()
            // With a Japanese locale the stored title is returned; otherwise title_en is used,
            // falling back to the stored title when title_en is null.
            return if (currentLocale.language == "ja") field
            else title_en ?: field
        }

    @Expose
    @SerializedName("title_en")
    open var title_en: String? = null
}
