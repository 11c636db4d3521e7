/*
 * Restores the activity window's alpha to fully opaque whenever the address popup closes.
 */
package com.telrovan.zndwypt.widget;

import android.widget.PopupWindow;

class PopwinDismissListener implements PopupWindow.OnDismissListener{
    PopwinAddress popwin;
    @Override
    public void onDismiss(){
        popwin.layoutParams.alpha = 1;
        popwin.activity.getWindow().setAttributes(popwin.layoutParams);
    }
}
