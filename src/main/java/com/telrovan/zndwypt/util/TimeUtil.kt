/*
 * Current time as a 14-digit yyyyMMddHHmmss string, with no separators.
 */
package com.telrovan.zndwypt.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {
    fun getCurrentTime(): String = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date())
}
