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
            // The context argument is never read, so null works. The path is fixed and relative.
            return  "data/data/com.telrovan.zndwypt/files/"
        }
    }
}
