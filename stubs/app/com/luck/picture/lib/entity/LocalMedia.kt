// Stand-in for PictureSelector's picked item (see ../PictureSelector.kt): a file path, or the content
// URI where the picker gives no file.
package com.luck.picture.lib.entity

class LocalMedia(val path: String)
