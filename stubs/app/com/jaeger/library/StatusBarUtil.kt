// Stand-in for StatusBarUtil (not served here): the two status-bar stylings the app asks for, on the
// platform's window API.
package com.jaeger.library

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object StatusBarUtil {

    /** Colours the status bar, darkened by statusBarAlpha (0 keeps the colour, 255 is black). */
    @JvmStatic
    fun setColor(activity: Activity, color: Int, statusBarAlpha: Int) {
        val keep = 1 - statusBarAlpha / 255f
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = Color.rgb(
            (Color.red(color) * keep).toInt(), (Color.green(color) * keep).toInt(), (Color.blue(color) * keep).toInt())
    }

    /** Makes the status bar transparent with the content drawn under it; offsetView, if any, moves below it. */
    @JvmStatic
    fun setTransparentForImageView(activity: Activity, offsetView: View?) {
        activity.window.statusBarColor = Color.TRANSPARENT
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        val height = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        offsetView?.setPadding(0, if (height > 0) activity.resources.getDimensionPixelSize(height) else 0, 0, 0)
    }
}
