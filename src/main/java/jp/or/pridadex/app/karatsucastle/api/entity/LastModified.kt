/*
 * Gson entity that holds the server's last_modified timestamp as a Date.
 */
package jp.or.pridadex.app.karatsucastle.api.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date

class LastModified {
    @SerializedName("last_modified")
    @Expose
    var lastModified: Date? = null
}
