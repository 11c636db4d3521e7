// Stand-in for the DUtil download callback (see com/othershe/dutil/DUtil.kt).
package com.othershe.dutil.callback

import java.io.File

interface DownloadCallback {
    /** The download is about to connect. */
    fun onWait()

    /** Started: the total size is known. */
    fun onStart(currentBytes: Long, totalBytes: Long, progress: Float)

    /** Progress. */
    fun onProgress(currentBytes: Long, totalBytes: Long, progress: Float)

    /** Finished. */
    fun onFinish(file: File)

    /** Failed, with the reason. */
    fun onError(reason: String)

    fun onPause()

    fun onCancel()
}
