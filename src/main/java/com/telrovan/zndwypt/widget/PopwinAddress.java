/*
 * Shared state for an address picker popup, read and written by the package's helper listeners:
 * the popup window, the activity and its window parameters, the selected-text view, four column
 * views and the result callback.
 */
package com.telrovan.zndwypt.widget;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrovan.zndwypt.data.model.AddressEntity;

public class PopwinAddress {
    /**
     * Helpers scroll by four times this value per row.
     */
    int itemHeight ;

    PopupWindow popupWindow ;
    WindowManager.LayoutParams layoutParams;
    Activity activity;

    // 当前选择项
    TextView selectedText;
    // 4个列
    TextView[] columns;

    IgetAddressEntity listener ;

    public interface IgetAddressEntity{
        void onAddressSelected(AddressEntity address);
    }
}
