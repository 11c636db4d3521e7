// Stand-in for PictureSelector's media types (see ../PictureSelector.kt).
package com.luck.picture.lib.config

object PictureMimeType {
    /** Images. */
    @JvmStatic
    fun ofImage() = 1
}
