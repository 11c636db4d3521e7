// Stand-in for Tencent's MMKV, whose code is native-only and does not run on a JVM: the calls the app
// makes, kept in one SharedPreferences file of the app.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun encode(key: String, value: Int): Boolean = prefs.edit().putInt(key, value).commit()

    fun encode(key: String, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()

    fun decodeString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun decodeInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun decodeBool(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    companion object {
        private var context: Context? = null

        /** Must run before defaultMMKV; answers the folder the store lives in. */
        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context
            return context.filesDir.parent + "/shared_prefs"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = MMKV(context!!.getSharedPreferences("mmkv_default", Context.MODE_PRIVATE))
    }
}
