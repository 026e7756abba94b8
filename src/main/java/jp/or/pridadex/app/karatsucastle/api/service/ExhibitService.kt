/*
 * Retrofit endpoint that fetches one exhibit, placing the given id after the literal
 * master_exhibit_id: prefix in the path.
 */
package jp.or.pridadex.app.karatsucastle.api.service

import jp.or.pridadex.app.karatsucastle.orm.model.Exhibit

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface ExhibitService {
    @GET("https://app.example/app_sp/exhibits/get_data/master_exhibit_id:{exhibitId}")
    fun exhibit(@Path("exhibitId") exhibitId: String): Call<Exhibit>
}
