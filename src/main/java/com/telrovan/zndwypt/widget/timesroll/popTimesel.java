package com.telrovan.zndwypt.widget.timesroll;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Time picker shown at the bottom of root: one ScrollTexts column for each field that showtype (a date
 * pattern such as "yyyy-MM-dd HH:mm") holds, each starting at the given time. Confirm answers the
 * chosen time through Igettime: formatted by showtype when outer is 1, else as milliseconds.
 */
public class popTimesel {
    private static final String FIELDS = "yMdHms";
    private static final int[] CALENDAR_FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int YEARS_AROUND = 50;

    private final Calendar start = Calendar.getInstance();
    private final ScrollTexts[] columns = new ScrollTexts[FIELDS.length()];
    private final PopupWindow popupWindow;

    public popTimesel(int mv, String mgc, int outer, LinearLayout root, long time, Activity activity,
                      String showtype, Igettime listener) {
        start.setTimeInMillis(time);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(Color.DKGRAY);
        LinearLayout bar = new LinearLayout(activity);
        TextView cancel = button(activity, "取消", mv);
        TextView title = button(activity, mgc, mv);
        TextView confirm = button(activity, "确定", mv);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        body.addView(bar);
        LinearLayout row = new LinearLayout(activity);
        for (int f = 0; f < FIELDS.length(); f++) {
            if (showtype.indexOf(FIELDS.charAt(f)) < 0) continue;
            final int field = f;
            ScrollTexts column = new ScrollTexts(activity, values(f), mv);
            scTag tag = new scTag();
            tag.msselIndex = start.get(CALENDAR_FIELDS[f]) - first(f);
            column.setTag(tag);
            column.setSel((m, child, text) -> {
                ((scTag) m.getTag()).msselIndex = (Integer) child.getTag();
                // A new year or month changes the number of days.
                if (field < 2 && columns[2] != null) columns[2].Setdata(values(2));
            });
            columns[f] = column;
            row.addView(column, new LinearLayout.LayoutParams(0, mv * 4 * 7, 1));
            column.post(() -> column.scrollTo(0, tag.msselIndex * mv * 4));
        }
        body.addView(row);
        popupWindow = new PopupWindow(body, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        cancel.setOnClickListener(v -> popupWindow.dismiss());
        confirm.setOnClickListener(v -> {
            popupWindow.dismiss();
            Calendar chosen = selected();
            enttime result = new enttime();
            result.time = outer == 1 ? new SimpleDateFormat(showtype, Locale.CHINA).format(chosen.getTime())
                    : String.valueOf(chosen.getTimeInMillis());
            listener.Gettime(result);
        });
        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    private static TextView button(Activity activity, String text, int mv) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(mv * 2, mv * 2, mv * 2, mv * 2);
        return view;
    }

    /** The value of the first entry of field f's column. */
    private int first(int f) {
        if (f == 0) return start.get(Calendar.YEAR) - YEARS_AROUND;
        return f == 2 ? 1 : 0;
    }

    private List<String> values(int f) {
        int count;
        if (f == 0) count = 2 * YEARS_AROUND + 1;
        else if (f == 1) count = 12;
        else if (f == 2) count = selected().getActualMaximum(Calendar.DAY_OF_MONTH);
        else count = f == 3 ? 24 : 60;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Months are shown from 1.
            int value = first(f) + i + (f == 1 ? 1 : 0);
            list.add(f == 0 ? String.valueOf(value) : String.format(Locale.CHINA, "%02d", value));
        }
        return list;
    }

    /** The start time with each shown field set to its column's selection; the day fits the month. */
    private Calendar selected() {
        Calendar chosen = (Calendar) start.clone();
        chosen.set(Calendar.DAY_OF_MONTH, 1);
        for (int f = 0; f < FIELDS.length(); f++) {
            if (f != 2 && columns[f] != null) chosen.set(CALENDAR_FIELDS[f], first(f) + index(f));
        }
        int day = columns[2] != null ? first(2) + index(2) : start.get(Calendar.DAY_OF_MONTH);
        chosen.set(Calendar.DAY_OF_MONTH, Math.min(day, chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return chosen;
    }

    private int index(int f) {
        return ((scTag) columns[f].getTag()).msselIndex;
    }

    public interface Igettime {
        void Gettime(enttime enttime);
    }

    /** The chosen time, as the page receives it. */
    public static class enttime {
        public String time;
    }

    /** A column's state: the index of its selected entry. */
    public static class scTag {
        public int msselIndex;
    }
}
