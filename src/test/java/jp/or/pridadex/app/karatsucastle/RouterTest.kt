/*
 * Checks Router's string helpers. They take exhibit and movie ids from query strings, split detail
 * URLs into an id and a decoded title, build web page URLs from the default locale, and turn map
 * URLs into geo URIs. The test that changes the default locale depends on tearDown to restore
 * English, so later tests see the same locale whatever order they run in.
 */
package jp.or.pridadex.app.karatsucastle

import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RouterTest {
    @After
    fun tearDown() = Locale.setDefault(Locale.ENGLISH)

    @Test
    fun exhibitIdsTakeTheLastParameterAndKeepExhibitAndMovieApart() {
        // With a repeated parameter the last one wins, and only the part before the hyphen is
        // kept: A1 and B2-c give B2.
        assertEquals("B2", Router.parseExhibitId("https://x/?exhibit=A1&exhibit=B2-c"))
        // exhibit_movie must not match as exhibit, and the next two lines check the reverse.
        assertNull(Router.parseExhibitId("https://x/?exhibit_movie=5"))
        assertEquals("5", Router.parseExhibitMovieId("https://x/?a=1&exhibit_movie=5"))
        assertNull(Router.parseExhibitMovieId("https://x/?exhibit=5"))
    }

    @Test
    fun exhibitDetailUrlsDecodeTheTitleAndNeedBothParameters() {
        assertEquals(Pair("3", "Main Keep"), Router.parseExhibitDetailUrl("kc-exhibit-detail-explain://?id=3&title=Main%20Keep"))
        // An empty title still counts as present and comes back as an empty string; only a missing
        // title parameter gives null.
        assertEquals(Pair("3", ""), Router.parseExhibitDetailUrl("kc-exhibit-detail-explain://?id=3&title="))
        assertNull(Router.parseExhibitDetailUrl("kc-exhibit-detail-explain://?id=3"))
        try {
            // A truncated percent escape throws IllegalArgumentException rather than returning
            // null, so a caller has to catch it.
            Router.parseExhibitDetailUrl("kc-exhibit-detail-explain://?id=3&title=%E3%8")
            throw AssertionError("a malformed escape must throw")
        } catch (e: IllegalArgumentException) {
        }
    }

    @Test
    fun webUrlsCarryTheLanguageOutsideJapanese() {
        Locale.setDefault(Locale.JAPANESE)
        // Under Japanese the path has no language segment, and a null page gives the bare app_sp
        // root. Under English an en segment follows app_sp, and movie detail URLs get it too.
        assertEquals("https://karatsu-castle.jp/app_sp/exhibits/", Router.webViewLocaleUrl("exhibits"))
        assertEquals("https://karatsu-castle.jp/app_sp/", Router.webViewLocaleUrl(null))
        Locale.setDefault(Locale.ENGLISH)
        assertEquals("https://karatsu-castle.jp/app_sp/en/access/", Router.webViewLocaleUrl("access"))
        assertEquals("https://karatsu-castle.jp/app_sp/en/master_movies/detail/4", Router.webViewExhibitMovieUrl("4"))
    }

    @Test
    fun geoUrisNeedBothCoordinates() {
        assertEquals("geo:33.45,129.97?q=33.45,129.97",
                Router.convertGeoCoordinationUri("kc-exhibit-detail-map://?lat=33.45&lon=129.97&title=x").toString())
        // A missing lon gives null rather than a half-filled URI.
        assertNull(Router.convertGeoCoordinationUri("kc-exhibit-detail-map://?lat=33.45"))
    }
}
