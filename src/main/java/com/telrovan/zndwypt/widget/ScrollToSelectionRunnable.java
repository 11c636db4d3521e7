/*
 * Scrolls a column so that row index sits at the top, moving index × itemHeight × 4 pixels; for
 * example, index 2 with itemHeight 10 gives 80.
 */
package com.telrovan.zndwypt.widget;

import android.widget.ScrollView;

class ScrollToSelectionRunnable implements Runnable{
    PopwinAddress popwin;
    int index ;
    ScrollView scrollView;

    @Override
    public void run(){

        scrollView.scrollTo(0, index *  popwin.itemHeight * 4);

    }
}
