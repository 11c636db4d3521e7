// Stand-in for Banner's image loader base class (not served here): the one method a loader implements.
package com.youth.banner.loader

import android.content.Context
import android.widget.ImageView

abstract class ImageLoader {
    abstract fun displayImage(context: Context, path: Any, imageView: ImageView)
}
