// Stand-in for PictureSelector (not served here): picks images through the system's own picker and
// reads the picked ones back from its result.
package com.luck.picture.lib

import android.app.Activity
import android.content.Intent
import com.luck.picture.lib.entity.LocalMedia

class PictureSelector private constructor(private val activity: Activity) {

    /** A selection of the given media type (PictureMimeType). */
    fun openGallery(mimeType: Int) = PictureSelectionModel(activity, mimeType)

    companion object {
        @JvmStatic
        fun create(activity: Activity) = PictureSelector(activity)

        /** The media picked, from the picker's result. */
        @JvmStatic
        fun obtainMultipleResult(data: Intent): List<LocalMedia> {
            val clip = data.clipData
            val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(data.data)
            return uris.map { LocalMedia(if (it.scheme == "file") it.path!! else it.toString()) }
        }
    }
}
