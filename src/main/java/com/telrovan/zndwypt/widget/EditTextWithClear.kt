/*
 * A Material text input that shows a clear icon at its end while it holds text, and clears the
 * text when the end area is tapped. It also has an error state made of a background colour filter
 * and an optional label view. The constructor wraps the context in a theme before the superclass
 * builds, then init wires a text watcher and a touch listener. Any edit hides the remembered label
 * and removes the tint, so a label only hides on typing if it was passed through setErrorState or
 * setErrorTextView.
 */
package com.telrovan.zndwypt.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.textfield.TextInputEditText

/**
 * This is the only constructor, and it takes attrs, so the view is built from layout XML.
 */
class EditTextWithClear(context: Context, attrs: AttributeSet) : TextInputEditText(
    ContextThemeWrapper(context, 2131886107),
    attrs
) {

    private var clearDrawable: Drawable? = null
    private var errorTextView: TextView? = null
    init {
        setupClearButton()
    }

    private fun setupClearButton() {
        // The icon is loaded once, and the !! makes a missing resource throw during construction.
        if (clearDrawable == null) {
            // clear icon
            clearDrawable = ResourcesCompat.getDrawable(resources, 2131623943, null)!!
        }

        // The relative start/end drawable setter needs API 17; below that the icon is never set,
        // though taps in the end padding still clear the text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // This covers text present when the view is created, because the watcher added below
            // only reacts to later changes.
            if (!text.isNullOrBlank()) {
                setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, clearDrawable, null)
            }
        }

        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Runs after every edit, including setText("") from the touch listener, so
                // clearing also removes the icon.
                val textIsEmpty = editable!!.isEmpty()
                if (textIsEmpty) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, clearDrawable, null)
                    }
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
                // Runs before every change, so any edit undoes the label and tint set by
                // setErrorState.
                errorTextView?.visibility= View.GONE
                clearErrorTint()
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // A tap on the end drawable clears the text.
        setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    // With width 600 and compoundPaddingRight 80, an up event at x 520 or more
                    // clears the text and is consumed; every other event returns false.
                    if (event.x >= width - compoundPaddingRight) {
                        setText("")
                        return true
                    }
                }
                return false
            }
        })
    }


    fun clearErrorTint() {
        // mutate keeps the filter change from reaching other views that share this background's
        // drawable state.
        background.mutate().clearColorFilter()
    }

    fun setErrorState(textView: TextView?) {
        textView?.visibility = View.VISIBLE
        errorTextView = textView;
        // SRC_ATOP paints the colour only where the background itself is drawn.
        background.mutate().setColorFilter(resources.getColor(2131099952), PorterDuff.Mode.SRC_ATOP);
    }

    fun getErrorTextView(): TextView? {
        return errorTextView
    }
    fun setErrorTextView(textView: TextView?) {
        errorTextView = textView
    }


}
