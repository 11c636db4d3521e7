/*
 * Vertical picker list. AddSubview fills an inner LinearLayout with one TextView per data entry,
 * plus three blank rows above and below, each mv*4 pixels tall. Lifting a finger schedules a snap
 * 800 ms later that clicks the row nearest the scroll position. A row click scrolls that row to
 * the fourth visible slot and reports it through IGetseltxt. Setdata swaps the list, clamps the
 * selection index kept in the view's tag, and rebuilds the rows.
 */
package com.telrovan.zndwypt.widget.timesroll;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

public class ScrollTexts extends ScrollView {


    /**
     * Base size unit in pixels: row height is mv*4, text size is 1.6*mv and the right padding of
     * time rows is mv.
     */
    int mv;


    Context mcontext;
    LinearLayout mlayout;

    List<String> mdatas;
    String mseltxt;
    IGetseltxt mIGetseltxt;

    /**
     * This constructor builds no rows and sets no touch listener, so mlayout stays null until
     * AddSubview runs.
     */
    public ScrollTexts(Context context) {
        super(context);
        mcontext = context;
        setVerticalScrollBarEnabled(false);
    }

    public ScrollTexts(Context context, List<String> date, int v) {
        super(context);
        mcontext = context;
        mdatas = date;
        mv = v;
        AddSubview();
        setVerticalScrollBarEnabled(false);
        setOnTouchListener(mtouch);
    }

    void AddSubview() {
        LinearLayout.LayoutParams lp;
        TextView text;

        // Reuses the inner layout after the first call, clearing its rows, so the ScrollView keeps
        // exactly one child.
        if (mlayout == null)
            addView(mlayout = new LinearLayout(mcontext));
        else
            mlayout.removeAllViews();
        mlayout.setOrientation(LinearLayout.VERTICAL);
        if (mdatas == null)
            return;
        int dl = mdatas.size();
        String sh = null;
        lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, mv * 4);
        // Loops from -3 to dl+2, so row tags are data indices, with -3..-1 and dl..dl+2 marking
        // blank padding rows. Child position is therefore data index + 3.
        for (int i = -3; i < dl + 3; i++) {
            if (i < 0 || i >= dl) {
                sh = "";
            } else {
                sh = mdatas.get(i);
            }
            text = new TextView(mcontext);
            text.setTag(i);
            // Entries containing "-" are shown without their first character, in red.
            if (sh.contains("-")) {
                text.setText(sh.substring(1));
                text.setTextColor(Color.RED);
                text.setGravity(Gravity.CENTER);
            } else {
                boolean hastrue;
                if ((hastrue = sh.contains(":"))) {
                    text.setText(sh);
                } else {
                    text.setText(sh);
                }
                if (hastrue) {
                    text.setPadding(0, 0, mv, 0);
                    // Parses everything except the last character, so an entry like "14:" gives 14
                    // and is drawn yellow, while hours up to 12 are white. Any other text
                    // containing ":" would fail to parse.
                    int hour = Integer.parseInt(sh.substring(0, sh.length() - 1));
                    if (hour < 13) {
                        text.setTextColor(Color.WHITE);
                    } else {
                        text.setTextColor(Color.YELLOW);
                    }
                    text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    text.setTextColor(Color.WHITE);
                    text.setGravity(Gravity.CENTER);
                }

            }
            text.setLayoutParams(lp);
            text.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX
                    , (int) (1.6 * mv)
            );
            text.setOnClickListener(mclick);
            mlayout.addView(text);
        }
    }

    /**
     * Indexes the data list, not the child rows, which are offset by three.
     */
    public String GetIndexvalue(int index) {
        return mdatas.get(index);
    }

    public void Setdata(List<String> date) {
        mdatas = date;
        // The tag must already hold a popTimesel.scTag. The selection index is clamped to the last
        // entry, which becomes -1 for an empty list.
        popTimesel.scTag t = (popTimesel.scTag) getTag();
        Log.w("asdfa", t.msselIndex + "dcc" + mdatas.size());
        if (t.msselIndex >= mdatas.size())
            t.msselIndex = mdatas.size() - 1;
        AddSubview();
    }
    OnTouchListener mtouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_UP) {
                final ScrollView sc = ((ScrollView) view);
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Same snap as in the address popup: rows are mv*4 tall, adding 3.5 skips
                        // the three top padding rows and rounds. There is no bounds check here.
                        Float fy = (float) sc.getScrollY() / (mv * 4);
                        int ty = (int) (fy + 3.5);
                        Log.w("litop", ty + "YTOP=" + sc.getScrollY());
                        LinearLayout l = (LinearLayout) sc.getChildAt(0);
                        l.getChildAt(ty).performClick();
                    }
                };
                handler.postDelayed(runnable, 800);
            }
            return false;
        }
    };
    OnClickListener mclick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView t = (TextView) v;
            LinearLayout ll = (LinearLayout) v.getParent();
            ScrollView st = (ScrollView) ll.getParent();
            // Row top relative to the inner layout. Subtracting three rows (mv*12) puts the
            // clicked row fourth from the top. For example, with mv 10, child 6 at top 240 scrolls
            // to 120.
            int top = t.getTop() - ll.getTop();
            st.scrollTo(0, top - mv * 12);
            // The reported text is the displayed text, so "-" entries arrive without their first
            // character.
            if (mIGetseltxt != null)
                mIGetseltxt.GetselTxt(ScrollTexts.this, t, (t.getText().toString()));
        }
    };


    interface IGetseltxt {
        void GetselTxt(ScrollTexts m, TextView child, String text);
    }

    public void setSel(IGetseltxt s) {
        mIGetseltxt = s;
    }

}
