/*
 * Builds and parses URLs for the site's web views and API. It holds fixed endpoint strings,
 * helpers that pull ids out of link URLs by regex, and builders that add a path to a
 * language-aware base from webViewLocaleUrl. Japanese uses the base path with no language segment,
 * while other languages insert the device language code. The parse helpers return null when a URL
 * does not match.
 */
package jp.or.pridadex.app.karatsucastle

import android.net.Uri
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale

object Router {
    const val API_VERSIONING_JSON = "https://karatsu-castle.jp/app_sp/android-version.json"
    const val API_AR_SPOTS = "https://karatsu-castle.jp/app_sp/ar_spots/get_spot"
    const val API_AR_SPOTS_LAST_MODIFIED = "https://karatsu-castle.jp/app_sp/ar_spots/get_last_modified/"

    const val API_MOVIE_ABSTRACT = "https://karatsu-castle.jp/app_sp/master_movies/get_data/{movieId}"
    const val API_EXHIBIT_ABSTRACT = "https://karatsu-castle.jp/app_sp/exhibits/get_data/master_exhibit_id:{exhibitId}"
    const val API_AR_SPOT_ABSTRACT = "https://karatsu-castle.jp/app_sp/ar_spots/get_data/{arSpotId}"
    const val API_FULL_URL = "https://karatsu-castle.jp/app_sp"

    enum class WebViewContent {
        exhibits,
        kinen_downloads,
        operation,
        access,
        inquiries,
        privacy
    }

    fun isInAppUrl(url: String): Boolean {
        return Regex("\\Aapi-url://").containsMatchIn(url)
    }

    fun parseExhibitId(url: String): String? {
        // The whole URL must match, and replace swaps the full match for group 1. For example,
        // "x?a=1&exhibit=AB12&b=2" yields "AB12". The id stops at the first character that is not
        // a letter or digit, and the trailing .* absorbs the rest, so "?exhibit=ab-c" yields "ab".
        val regex = Regex("\\A.*[\\?&]exhibit=([a-zA-Z0-9]+).*\\z")
        if (regex.matches(url)) {
            return regex.replace(url, "$1")
        }
        return null
    }

    fun parseExhibitMovieId(url: String): String? {
        // This works the same way as parseExhibitId, but for exhibit_movie. The two names never
        // collide, because each one must be followed directly by "=".
        val regex = Regex("\\A.*[\\?&]exhibit_movie=([a-zA-Z0-9]+).*\\z")
        if (regex.matches(url)) {
            return regex.replace(url, "$1")
        }
        return null
    }

    fun webViewExhibitMovieUrl(id: String): String {
        return webViewLocaleUrl(null) + "master_movies/detail/$id"
    }

    fun webViewExhibitListUrl(id: String): String {
        return webViewLocaleUrl("exhibits") + "list/master_exhibit_id:$id"
    }

    fun webViewExhibitExplain(id: String): String {
        return webViewLocaleUrl("exhibits") + "explain/master_exhibit_id:$id"
    }

    fun webViewMovieExplain(id: String): String {
        return webViewLocaleUrl(null) + "master_movies/detail_explain/$id"
    }

    fun webViewExhibitReel(id: String): String {
        return webViewLocaleUrl("exhibits") + "reel/master_exhibit_id:$id"
    }

    fun webViewArSpotsUrl(id: String): String {
        return webViewLocaleUrl(null) + "ar_spots/detail/$id"
    }

    fun webViewArSpotsExplain(id: String): String {
        return webViewLocaleUrl(null) + "ar_spots/detail_explain/$id"
    }

    @Throws(UnsupportedEncodingException::class)
    fun parseExhibitDetailUrl(url: String): Pair<String?, String?>? {
        val regex = Regex("^kc-exhibit-detail-explain://\\?id=([^&]*)&title=([^&\$]*)$")
        if (regex.matches(url)) {
            val id = regex.replace(url, "$1")
            var word = regex.replace(url, "$2")

            if (word.length > 0) {
                word = URLDecoder.decode(word, "UTF-8")
            }

            return Pair(id, word)
        }

        return null
    }

    /**
     * A null argument gives the site root. Any other name must be a WebViewContent constant, or
     * valueOf throws IllegalArgumentException. For example, "exhibits" gives API_FULL_URL +
     * "/en/exhibits/" on an English device and API_FULL_URL + "/exhibits/" on a Japanese one.
     */
    fun webViewLocaleUrl(url: String?): String {
        val locale = Locale.getDefault()
        if (url != null) {
            if (locale?.language == "ja") {
                return API_FULL_URL + "/" + WebViewContent.valueOf(url) + "/"
            } else {
                return API_FULL_URL + "/" + locale?.language + "/" + WebViewContent.valueOf(url) + "/"
            }
        } else {
            if (locale?.language == "ja") {
                return API_FULL_URL + "/"
            } else {
                return API_FULL_URL + "/" + locale?.language + "/"
            }
        }
    }

    fun convertGeoCoordinationUri(url: String): Uri? {
        val pattern = "^.*lat=([0-9\\.]+).*\$"
        val lonPattern = "^.*lon=([0-9\\.]+).*\$"
        val latitude = Regex(pattern).replace(url, "$1").toDoubleOrNull()
        val longitude = Regex(lonPattern).replace(url, "$1").toDoubleOrNull()

        if (latitude != null && longitude != null) {
            return Uri.parse("geo:${latitude},${longitude}?q=${latitude},${longitude}")
        }

        return null
    }

    private fun nullIfEmpty(string: String): String? {
        if (string.isBlank() or string.isEmpty()) {
            return null
        }
        return string
    }
}
