package com.telrovan.zndwypt.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object UIUtils {
    /** Opens the messaging app with an SMS to phone holding body. */
    fun sendSms(context: Context, phone: String, body: String) {
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone")).putExtra("sms_body", body))
    }
}
