/*
 * Retrofit endpoint fetching one movie by substituting the passed id into the movieId path
 * segment.
 */
package jp.or.pridadex.app.karatsucastle.api.service

import jp.or.pridadex.app.karatsucastle.orm.model.Movie

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface MovieService {
    @GET("https://app.example/app_sp/master_movies/get_data/{movieId}")
    fun movie(@Path("movieId") exhibitId: String): Call<Movie>
}
