/*
 * Consumes every long click by returning true and does nothing else.
 */
package com.telrovan.zndwypt.ui.qr

import android.view.View

class QrActivityGetSettingListener:View.OnLongClickListener{
    override fun onLongClick(v: View?): Boolean {
        return true
    }

}
