/*
 * Builds the Retrofit client for the tour backend. An OkHttp interceptor rewraps every response
 * body with a UTF-8 JSON content type, Gson parses dates in the "yyyy-MM-dd HH:mm:ss" pattern, and
 * the converter factory turns the bodies into entity objects.
 */
package jp.or.pridadex.app.karatsucastle.api

import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Api {
    companion object {
        var instance: Retrofit? = null

        /**
         * Every read builds a new OkHttpClient and Gson. The stored instance is returned when it
         * is non-null; otherwise a new Retrofit is built, and it is not stored, so each caller
         * gets its own.
         */
        val client: Retrofit
            get(){
                val httpClient = okhttp3.OkHttpClient.Builder()
                        .addInterceptor(object: Interceptor{
                            override fun intercept(chain: Interceptor.Chain?): Response {
                                val request = chain?.request()
                                val response = chain?.proceed(request)

                                // Calling string() consumes the body stream, so a new body must be
                                // built from this text before the response is returned.
                                val body = response?.body()?.string()

                                val contentType = MediaType.parse("application/json; charset=utf-8")
                                return response!!.newBuilder()
                                        .header("Content-Type", "application/json")
                                        .body(ResponseBody.create(contentType, body))
                                        .build()
                            }
                        }
                        ).build()

                val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                val factory = GsonConverterFactory.create(gson)

                return instance ?: Retrofit.Builder()
                        .baseUrl("https://tour-app.example/")
                        .client(httpClient)
                        .addConverterFactory(factory)
                        .build()
            }
    }

}
