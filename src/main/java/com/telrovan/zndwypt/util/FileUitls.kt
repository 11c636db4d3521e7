package com.telrovan.zndwypt.util

import android.content.Context
import kotlin.jvm.JvmStatic

class FileUitls {
    companion object {


        /**
         * 获取应用的files目录
         * 比如：data/data/com.xxx.xxx/files
         */
        @JvmStatic
        fun getFilesDirPath(context: Context?): String? {
            // Null when no context is given.
            return context?.let { getRootPath(it) + "/" }
        }

        /** The app's own files folder, where downloads such as the portrait are saved. */
        @JvmStatic
        fun getRootPath(context: Context): String = context.filesDir.absolutePath

        /** The same folder as the web pages address it after "file:///". */
        @JvmStatic
        fun getServerPath(context: Context): String = getRootPath(context).removePrefix("/")
    }
}
