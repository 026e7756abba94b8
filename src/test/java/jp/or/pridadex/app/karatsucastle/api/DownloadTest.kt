package jp.or.pridadex.app.karatsucastle.api

import android.support.v4.content.ContextCompat
import io.realm.Realm
import java.io.File
import java.util.Locale
import jp.or.pridadex.app.karatsucastle.api.loader.ArSpotsLoader
import jp.or.pridadex.app.karatsucastle.idleUntil
import jp.or.pridadex.app.karatsucastle.orm.model.ArSpot
import jp.or.pridadex.app.karatsucastle.orm.model.Migration
import jp.or.pridadex.app.karatsucastle.startBackend
import backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        startBackend()
        Locale.setDefault(Locale.ENGLISH)
    }

    @Test
    fun saveAsyncWritesIntoTheDataDirectoryOnly() {
        val url = "https://karatsu-castle.jp/files/images/spot_port.png"
        SimpleDownload.saveAsync(url, "port.png", app)
        val file = File(ContextCompat.getDataDir(app), "port.png")
        idleUntil { file.length() > 0 }
        assertEquals(File("stubs/backend/files/images/spot_port.png").readBytes().toList(), file.readBytes().toList())

        SimpleDownload.saveAsync(url, "../outside.png", app)
        assertFalse(File(ContextCompat.getDataDir(app).parentFile, "outside.png").exists())
        assertEquals("Invalid file name: ../outside.png", ShadowLog.getLogsForTag("KaratsuCastle").last().msg)
    }

    private fun title(spots: List<ArSpot>?, id: String) = spots!!.first { it.id == id }.title

    private fun serverSpot(id: String) = BackendServer.data.getAsJsonArray("ar_spots").map { it.asJsonObject }.first { it["id"].asString == id }

    @Test
    fun spotsAreRefetchedOnlyWhenATranslationIsMissingOrTheServerIsNewer() {
        val loader = ArSpotsLoader(app)
        assertEquals("Honmaru", title(loader.loadInBackground(), "1"))

        serverSpot("1").addProperty("title_en", "Main Bailey")
        assertEquals("Honmaru", title(loader.loadInBackground(), "1"))

        val realm = Realm.getInstance(Migration.config)
        realm.beginTransaction()
        realm.insertOrUpdate(realm.where(ArSpot::class.java).equalTo("id", "3").findFirst()!!.apply { title_en = null })
        realm.commitTransaction()
        assertEquals("Main Bailey", title(loader.loadInBackground(), "1"))

        serverSpot("1").addProperty("title_en", "Inner Bailey")
        assertEquals("Main Bailey", title(loader.loadInBackground(), "1"))
        serverSpot("1").addProperty("last_modified", "2019-01-01 00:00:00")
        assertEquals("Inner Bailey", title(loader.loadInBackground(), "1"))
    }
}
