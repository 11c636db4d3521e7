/*
 * Small extension helpers on Context, ImageView, View and EditText: starting an activity by class,
 * loading an image resource through Glide, showing Toasty toasts in three styles, briefly
 * disabling a view and making a text field non-editable. The top-level forms that take a context
 * first just forward to the extension forms, so both calling styles behave the same.
 */
package com.telrovan.zndwypt.util.extension

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import es.dmoral.toasty.Toasty

fun Context.jumpTo(aclass: Class<out Any>) {
    val intent = Intent()
    intent.setClass(this, aclass)
    startActivity(intent)
}

fun ImageView.loadGif(res: Int?) {
    // The request crops to the center, caches both original and transformed data on disk, and
    // cross-fades in over 800 ms; a null res goes to Glide unchanged.
    Glide.with(context)
        .load(res)
        .apply(
            RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        ).transition(DrawableTransitionOptions().crossFade(800))
        .into(this)
}
fun  Context.toast(message: CharSequence): Unit {
    Toasty.normal(this, message.toString()).show()
}
fun  Context.toastSuccess(message: CharSequence): Unit {
    Toasty.success(this, message.toString()).show()
}
fun  Context.toastError(message: CharSequence): Unit {
    Toasty.error(this, message.toString()).show()
}

// The same calls with the context passed first, as the screens write them.
fun toast(context: Context, message: String) = context.toast(message)
fun toastSuccess(context: Context, message: String) = context.toastSuccess(message)
fun toastError(context: Context, message: String) = context.toastError(message)
/**
 * The extension Context.jumpTo compiles to a static jumpTo(Context, Class), so this overload needs
 * another JVM name to avoid a signature clash.
 */
@JvmName("jumpFrom")
fun jumpTo(context: Context, aclass: Class<out Any>) = context.jumpTo(aclass)

// Disables the view and enables it again after the given delay.
internal fun View.blockView(time: Long): Unit {
    this.isEnabled = false
    // The re-enable is posted to the view's handler, so blockView(500) ignores repeated taps for
    // half a second.
    postDelayed({ isEnabled = true }, time)
}

// Makes the field behave like a read-only text view.
internal fun EditText.asTextView() {
    isFocusable = false
    isFocusableInTouchMode = false
    inputType = -1
    // Returning false leaves touch events unconsumed, so the view's default handling still runs.
    setOnTouchListener { v, event -> false }
}
