/*
 * Stores one exhibit as a Realm row keyed by id, and Gson maps its @Expose fields to and from
 * JSON. Only path is kept purely locally. Outside a Japanese locale, the title getter returns
 * title_en when it is present.
 */
package jp.or.pridadex.app.karatsucastle.orm.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable
import java.util.Date
import java.util.Locale

open class Exhibit : RealmObject(), Serializable {
    @PrimaryKey
    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("title")
    var title: String? = null
        get() { return if (Locale.getDefault().language == "ja") field else title_en ?: field }

    @Expose
    @SerializedName("title_en")
    var title_en: String? = null

    @Expose
    var filename: String? = null

    @Expose
    @SerializedName("last_modified")
    var lastModified: Date? = null

    @Expose
    var image: String? = null

    @Expose
    var rotate: String? = null

    var path: String? = null

}
