/*
 * Declares Retrofit endpoints for AR spots: the full spot list with its last-modified time, one
 * spot by an id placed into the path, and a separate last-modified check. Each returns an
 * unexecuted Call, so the caller chooses synchronous or queued execution.
 */
package jp.or.pridadex.app.karatsucastle.api.service

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList
import java.util.Date

import jp.or.pridadex.app.karatsucastle.api.entity.LastModified
import jp.or.pridadex.app.karatsucastle.orm.model.ArSpot

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface ArSpotService {
    @GET("https://app.example/app_sp/ar_spots/get_spot")
    fun listArSpots(): Call<ApiSpots>

    /**
     * AR スポットをID指定で取得
     * @param arSpotId ARスポットID
     * @return ARスポットインスタンス
     */
    @GET("https://app.example/app_sp/ar_spots/get_data/{arSpotId}")
    fun getDetail(@Path("arSpotId") arSpotId: String): Call<ArSpot>

    @GET("https://app.example/app_sp/ar_spots/get_last_modified/")
    fun lastModified(): Call<LastModified>

    /**
     * Response body of listArSpots; Gson fills the two fields from the last_modified and spots
     * keys, and a field stays null when its key is absent.
     */
    class ApiSpots {
        @SerializedName("last_modified")
        @Expose
        var lastModified: Date? = null
        @SerializedName("spots")
        @Expose
        var spots: ArrayList<ArSpot>? = null
    }
}
