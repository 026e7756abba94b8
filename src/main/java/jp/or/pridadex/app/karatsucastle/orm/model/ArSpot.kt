/*
 * Holds one AR spot as both a Realm row and a Gson-mapped JSON record. Animation text arrives in
 * anim_json and is parsed into a JSONObject kept in json. Both json and lottieComposition are
 * marked @Ignore and @Transient, so Realm and Java serialization skip them. The position property
 * combines lat and lon into a Location.
 */
package jp.or.pridadex.app.karatsucastle.orm.model

import android.location.Location
import com.airbnb.lottie.LottieComposition
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.io.Serializable
import java.util.Date
import java.util.Locale
import org.json.JSONObject

open class ArSpot : RealmObject(), Serializable {

    @PrimaryKey
    @Expose
    @SerializedName("id")
    var id: String? = null
    @Expose
    @SerializedName("title")
    var title: String? = null
        get() {
            // Outside a Japanese locale this returns title_en, and falls back to title when
            // title_en is null.
            return if (Locale.getDefault().language == "ja") field else title_en ?: field
        }

    @Expose
    @SerializedName("title_en")
    var title_en: String? = null

    var filename: String? = null
    var path: String? = null
    var isRegistered: Boolean = false
    @Ignore
    @Transient
    var lottieComposition: LottieComposition? = null
    @Expose
    @SerializedName("anim_json")
    var anim_json: String? = null
        set(value) {
            field = value
            // Assigning anim_json reparses it straight away, so a null value clears json and
            // malformed text throws from the setter.
            json = if (field != null && value != null)  JSONObject(value) else null
        }

    // parsed lazily from anim_json when not yet set
    @Ignore
    @Transient
    var json: JSONObject? = null
        get() {
            if (field == null && anim_json != null) {
                // Gson fills fields reflectively without calling setters, so json can still be
                // null while anim_json already holds text.
                field = JSONObject(anim_json)
            }
            return field
        }

    @SerializedName("lat")
    @Expose
    var lat: Double? = null
    @SerializedName("lon")
    @Expose
    var lon: Double? = null
    @SerializedName("last_modified")
    @Expose
    var lastModified: Date? = null

    @Expose
    var image: String? = null

    @Expose
    var rotate: String? = null

    val position: Location?
        get() {
            var position: Location? = null
            if (lat != null && lon != null) {
                // The Location is given an empty provider name, and null is returned unless both
                // coordinates are present.
                position = Location("")
                position.latitude = lat!!
                position.longitude = lon!!
            }
            return position
        }
}
