/*
 * Downloads a URL in the background into a file under the app's data directory. saveAsync resolves
 * the name against that directory and uses isInside to refuse any name that escapes it, then
 * enqueues an OkHttp call and returns at once. The callback streams the body to the file, skips
 * error statuses, and deletes the file on a read error.
 */
package jp.or.pridadex.app.karatsucastle.api

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.Log
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import jp.or.pridadex.app.karatsucastle.TAG
import jp.or.pridadex.app.karatsucastle.client
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

object SimpleDownload {
    fun saveAsync(url: String, fileName: String, context: Context){
        val baseDir = ContextCompat.getDataDir(context)
        val file = File(baseDir, fileName)
        // A name such as "../x" canonicalizes to a path outside the data directory, so it is
        // logged and nothing is requested.
        if (!isInside(baseDir, file)) {
            Log.e(TAG, "Invalid file name: $fileName")
            return
        }

        val request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(object : Callback {
            // Network failures are ignored, which leaves any earlier file of that name in place.
            override fun onFailure(call: Call?, e: IOException?) {
            }

            override fun onResponse(call: Call?, response: Response?) {
                // An error status brings no image, so nothing is written.
                if (response?.isSuccessful != true) {
                    response?.close()
                    return
                }
                val input = response?.body()?.byteStream()
                val stream = BufferedInputStream(input)
                // Opening the stream truncates any existing file of that name before reading
                // begins.
                val out = FileOutputStream(file)
                try {
                    //inputStreamをbyte[]に変換
                    val data = ByteArray(1024)
                    while (true) {
                        val count = stream.read(data)
                        if(count == -1) { //ファイルの最後になったら-1が返る。
                            out.flush()
                            break
                        }
                        out.write(data, 0, count)
                    }
                } catch (e: IOException) {
                    // On a read error the partial file is removed.
                    Log.e(TAG, e.toString())
                    file.delete()
                }
                finally {
                    out.close()
                    stream.close()
                }
            }
        })
    }

    private fun isInside(baseDir: File?, file: File): Boolean {
        // A null base falls back to the canonical current directory.
        val basePath = (baseDir ?: File("")).canonicalFile.path
        val targetPath = file.canonicalFile.path
        // The trailing separator keeps a base of /data/app from matching /data/appx/f.
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return targetPath.startsWith(prefix)
    }
}
