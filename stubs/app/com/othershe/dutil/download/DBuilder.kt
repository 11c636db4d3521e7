// Stand-in for the DUtil downloader's builder (see com/othershe/dutil/DUtil.kt).
package com.othershe.dutil.download

import android.content.Context
import java.io.File

class DBuilder(private val context: Context?) {
    private var url = ""
    private var dir = ""
    private var name = ""

    /** The URL to fetch. */
    fun url(url: String) = apply { this.url = url }

    /** The folder to save into. */
    fun path(dir: String) = apply { this.dir = dir }

    /** The file name in that folder. */
    fun name(name: String) = apply { this.name = name }

    /** Thread count: one connection does the whole download here. */
    fun childTaskCount(threadCount: Int) = this

    /** The downloader for that URL and file. */
    fun build() = Downloader(url, File(dir, name))
}
