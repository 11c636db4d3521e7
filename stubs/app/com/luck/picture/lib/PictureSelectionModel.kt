// Stand-in for PictureSelector's selection options (see PictureSelector.kt). The system picker has no
// place for the other options the screen sets: those calls are taken and left unused.
package com.luck.picture.lib

import android.app.Activity
import android.content.Intent
import com.luck.picture.lib.config.PictureMimeType

class PictureSelectionModel(private val activity: Activity, private val mimeType: Int) {
    private var multiple = false

    /** Selection mode: 2 picks several. */
    fun selectionMode(selectionMode: Int) = apply { multiple = selectionMode == 2 }

    fun f(option: Int) = this

    fun c(option: Int) = this

    fun d(option: Boolean) = this

    fun a(option: Boolean) = this

    fun k(first: Int, second: Int) = this

    fun i(option: Boolean) = this

    fun h(option: Boolean) = this

    fun g(option: Int) = this

    /** Opens the picker; the picked media come back to the activity under requestCode. */
    fun forResult(requestCode: Int) {
        val type = if (mimeType == PictureMimeType.ofImage()) "image/*" else "*/*"
        activity.startActivityForResult(
            Intent(Intent.ACTION_GET_CONTENT).setType(type).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple), requestCode)
    }
}
