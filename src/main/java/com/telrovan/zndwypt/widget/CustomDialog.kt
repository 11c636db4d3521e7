package com.telrovan.zndwypt.widget

import android.app.Dialog
import android.content.Context
import android.view.View

/** A dialog showing the given view in the given theme. */
class CustomDialog(context: Context, view: View, themeResId: Int) : Dialog(context, themeResId) {
    init {
        setContentView(view)
    }
}
