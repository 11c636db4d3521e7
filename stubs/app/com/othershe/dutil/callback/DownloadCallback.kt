// Stand-in for the DUtil download callback (see com/othershe/dutil/DUtil.kt).
package com.othershe.dutil.callback

import java.io.File

interface DownloadCallback {
    /** The download is about to connect. */
    fun d()

    /** Started: the total size is known. */
    fun g(currentBytes: Long, totalBytes: Long, progress: Float)

    /** Progress. */
    fun c(currentBytes: Long, totalBytes: Long, progress: Float)

    /** Finished. */
    fun f(file: File)

    /** Failed, with the reason. */
    fun a(reason: String)

    fun onPause()

    fun onCancel()
}
