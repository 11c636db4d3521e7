// Stand-in for the DUtil downloader (see com/othershe/dutil/DUtil.kt).
package com.othershe.dutil.download

import android.os.Handler
import android.os.Looper
import com.othershe.dutil.callback.DownloadCallback
import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

class Downloader(private val url: String, private val file: File) {

    /**
     * Starts the download: onWait() before connecting, onStart() once the size is known, onProgress() as bytes
     * arrive, onFinish() with the finished file, onError() with the reason on failure.
     */
    fun start(callback: DownloadCallback) {
        val main = Handler(Looper.getMainLooper())
        main.post { callback.onWait() }
        Thread {
            try {
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP " + response.code())
                    val body = response.body()!!
                    val total = body.contentLength()
                    main.post { callback.onStart(0, total, 0f) }
                    file.parentFile?.mkdirs()
                    var done = 0L
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            var read = input.read(buffer)
                            while (read >= 0) {
                                output.write(buffer, 0, read)
                                done += read
                                val now = done
                                main.post { callback.onProgress(now, total, if (total > 0) now * 100f / total else 0f) }
                                read = input.read(buffer)
                            }
                        }
                    }
                    main.post { callback.onFinish(file) }
                }
            } catch (e: IOException) {
                main.post { callback.onError(e.toString()) }
            }
        }.start()
    }
}
