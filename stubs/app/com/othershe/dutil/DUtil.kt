// Stand-in for the DUtil downloader (not served here): a real HTTP download to a file on OkHttp, with
// its callbacks on the main thread. The builder and callback members keep the names the app calls.
package com.othershe.dutil

import android.content.Context
import com.othershe.dutil.download.DBuilder

object DUtil {
    /** A download builder. */
    @JvmStatic
    fun init(context: Context?) = DBuilder(context)
}
