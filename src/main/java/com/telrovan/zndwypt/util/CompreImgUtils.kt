/*
 * Bitmap helpers: decode a file, lower a bitmap's JPEG quality to fit a size limit, and encode a
 * bitmap as single-line Base64 JPEG text.
 */
package com.telrovan.zndwypt.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream

object CompreImgUtils {

    /**
     * decodeFile gives null for an unreadable path, which the non-null return type turns into an
     * exception.
     */
    fun decodeBitmap(path: String): Bitmap = BitmapFactory.decodeFile(path)

    /** Lowers the JPEG quality step by step until the image takes at most maxKb kilobytes. */
    fun compressBitmap(bitmap: Bitmap, maxKb: Int): Bitmap {
        val out = ByteArrayOutputStream()
        var quality = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        // Tries quality 100, 90, and so on down to 10. With maxKb 100 the limit is 102400 bytes,
        // and at quality 10 the loop stops even if the result is still larger.
        while (out.size() > maxKb * 1024 && quality > 10) {
            out.reset()
            quality -= 10
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        }
        return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size())
    }

    fun bitmapToBase64(bitmap: Bitmap): String {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
