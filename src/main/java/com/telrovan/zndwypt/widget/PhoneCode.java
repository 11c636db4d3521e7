/*
 * Four-slot verification code entry. A single EditText takes the typing, each character is moved
 * out of that field into the codes list, and four TextViews mirror the list while four underline
 * views mark the next slot to fill. Every change to codes, whether from typing or from the delete
 * key, goes through updateViews. updateViews redraws the texts and lines and then tells the
 * listener whether all four characters are present.
 */
package com.telrovan.zndwypt.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrovan.zndwypt.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneCode extends RelativeLayout {

    /**
     * Package-private, together with inputMethodManager, because ShowKeyboardRunnable reads both
     * directly.
     */
    EditText codeInput;
    InputMethodManager inputMethodManager;
    private TextView codeText1;
    private TextView codeText2;
    private TextView codeText3;
    private TextView codeText4;
    private View line1;
    private View line2;
    private View line3;
    private View line4;
    private OnInputListener listener;
    /**
     * Holds one single-character string per filled slot and never grows past four, because every
     * add is guarded by a size check.
     */
    private List<String> codes = new ArrayList<>();
    private Context context;

    public PhoneCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Called after each redraw, so the listener hears onIncomplete after every edit until the list
     * holds exactly four entries; the four entries are then joined and passed to onComplete.
     */
    private void notifyListener() {
        if (listener == null) {
            return;
        }
        if (codes.size() == 4) {
            listener.onComplete(getPhoneCode());
        } else {
            listener.onIncomplete();
        }
    }

    private void bindListeners() {
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also catches the nested call that setText("") below triggers, so clearing the
                // field never adds an entry.
                if (s == null || s.length() <= 0) {
                    return;
                }

                // Empties the field so each keystroke arrives as fresh text; the characters
                // themselves live only in codes.
                codeInput.setText("");

                // Pasted or multi-character input is split into single characters until four slots
                // are full. For example, "123456" typed into an empty widget stores
                // "1","2","3","4" and drops the rest.
                if (s.length() > 1) {
                    char[] items = s.toString().toCharArray();
                    for (char item : items) {
                        if (codes.size() >= 4) {
                            break;
                        }
                        codes.add(item + "");
                    }
                } else {
                    // A single character typed after all four slots are filled is discarded
                    // without a redraw.
                    if (codes.size() >= 4) {
                        return;
                    }
                    codes.add(s.toString());
                }

                updateViews();
            }
        });

        codeInput.setOnKeyListener((v, keyCode, event) ->
                onKey(v, keyCode, event));
    }

    private void bindViews(View v) {
        codeText1 = v.findViewById(R.id.mc_text1);
        codeText2 = v.findViewById(R.id.mc_text2);
        codeText3 = v.findViewById(R.id.mc_text3);
        codeText4 = v.findViewById(R.id.mc_text4);
        codeInput = v.findViewById(R.id.mc_input);
        line1 = v.findViewById(R.id.mc_line1);
        line2 = v.findViewById(R.id.mc_line2);
        line3 = v.findViewById(R.id.mc_line3);
        line4 = v.findViewById(R.id.mc_line4);
    }

    /**
     * Handles delete on key-down only, so one press removes one character; returning true consumes
     * the event only when something was removed, and delete on an empty list is passed on.
     */
    private boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                && codes.size() > 0) {
            codes.remove(codes.size() - 1);
            updateViews();
            return true;
        }
        return false;
    }

    private void init() {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflates with this as the root, so the layout's views are attached directly under this
        // RelativeLayout.
        View v = inflater.inflate(R.layout.phone_code, this);

        bindViews(v);
        bindListeners();
    }


    /**
     * Resets all four lines to the default color, then marks the line under the next empty slot;
     * with two codes, line3 is marked.
     */
    private void updateLines() {
        int defaultColor = Color.parseColor("#999999");
        int focusColor = Color.parseColor("#BD9A62");
        line1.setBackgroundColor(defaultColor);
        line2.setBackgroundColor(defaultColor);
        line3.setBackgroundColor(defaultColor);
        line4.setBackgroundColor(defaultColor);

        if (codes.size() == 0) {
            line1.setBackgroundColor(focusColor);
        }
        if (codes.size() == 1) {
            line2.setBackgroundColor(focusColor);
        }
        if (codes.size() == 2) {
            line3.setBackgroundColor(focusColor);
        }
        // Uses >= so line4 stays marked both when it is the next slot and when all four are
        // filled.
        if (codes.size() >= 3) {
            line4.setBackgroundColor(focusColor);
        }
    }

    /**
     * Slots beyond the list size show empty text, so removing the last code blanks its box.
     */
    private void updateViews() {
        String c1 = codes.size() >= 1 ? codes.get(0) : "";
        String c2 = codes.size() >= 2 ? codes.get(1) : "";
        String c3 = codes.size() >= 3 ? codes.get(2) : "";
        String c4 = codes.size() >= 4 ? codes.get(3) : "";
        codeText1.setText(c1);
        codeText2.setText(c2);
        codeText3.setText(c3);
        codeText4.setText(c4);

        updateLines();
        notifyListener();

    }

    /**
     * Returns only the characters entered so far, which may be fewer than four.
     */
    public String getPhoneCode() {
        StringBuilder stringBuilder = new StringBuilder();
        for (String code : codes) {
            stringBuilder.append(code);
        }
        return stringBuilder.toString();
    }

    public void setOnInputListener(OnInputListener listener) {
        this.listener = listener;
    }

    public interface OnInputListener {
        void onComplete(String text);

        void onIncomplete();
    }

}
