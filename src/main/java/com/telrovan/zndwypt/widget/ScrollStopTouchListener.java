/*
 * Snaps an address column after a drag: when the finger lifts, it waits 800 ms for the scroll to
 * settle, then clicks the child row nearest the scroll position.
 */
package com.telrovan.zndwypt.widget;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

class ScrollStopTouchListener implements View.OnTouchListener{

    PopwinAddress popwin;

    @Override
    public boolean onTouch(View v, MotionEvent event){
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP) {
            ScrollView scrollView=(ScrollView)v;
            Handler handler=new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Divides by the row height, adds three rows and rounds to the nearest. For
                    // example, with itemHeight 10 (row 40) and scrollY 100: 2.5 + 3.5 = 6, so
                    // child 6 is chosen.
                    Float fy=(float) scrollView.getScrollY()/(popwin.itemHeight*4);
                    int ty=(int)(fy+3.5);
                    Log.w("litop",ty+"YTOP="+scrollView.getScrollY());
                    LinearLayout l=(LinearLayout)scrollView.getChildAt(0);
                    // The bounds check skips the click when the computed row lies past the last
                    // child.
                    if(l.getChildCount()>ty)
                        l.getChildAt(ty).performClick();
                }
            };
            handler.postDelayed(runnable, 800);
        }
        // Returns false so the ScrollView still receives the touch and can scroll or fling
        // normally.
        return false;
    }

}
