/*
 * Checks SimpleDownload.saveAsync against the local backend. A download must land in the app's
 * data directory with exactly the bytes of the backend's file. A name that climbs out of that
 * directory must be refused, with a message logged under KaratsuCastle.
 */
package jp.or.pridadex.app.karatsucastle.api

import android.support.v4.content.ContextCompat
import java.io.File
import jp.or.pridadex.app.karatsucastle.idleUntil
import jp.or.pridadex.app.karatsucastle.startBackend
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
    fun setUp() = startBackend()

    @Test
    fun saveAsyncWritesIntoTheDataDirectoryOnly() {
        val url = "https://karatsu-castle.jp/files/images/spot_port.png"
        SimpleDownload.saveAsync(url, "port.png", app)
        val file = File(ContextCompat.getDataDir(app), "port.png")
        // saveAsync returns before the file is written, so the test waits until the file is
        // non-empty.
        idleUntil { file.length() > 0 }
        assertEquals(File("stubs/backend/files/images/spot_port.png").readBytes().toList(), file.readBytes().toList())

        SimpleDownload.saveAsync(url, "../outside.png", app)
        // The log is read straight after the call without waiting, so the name has to be refused
        // within the call itself.
        assertFalse(File(ContextCompat.getDataDir(app).parentFile, "outside.png").exists())
        assertEquals("Invalid file name: ../outside.png", ShadowLog.getLogsForTag("KaratsuCastle").last().msg)
    }
}
