/*
 * PopupWindow subclass that adds only an empty nested callback interface.
 */
package com.telrovan.zndwypt.widget;

import android.widget.PopupWindow;

public class ShareDialog extends PopupWindow {

    public interface OnClickBack{}
}
