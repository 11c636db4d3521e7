/*
 * Turns network-call failures into ErrorCallBack objects and picks a theme id from stored
 * preferences. mapError classifies a Throwable by type. It takes display text from string
 * resources or, for HTTP errors, from the JSON error body via parseErrorMessage.
 */
package com.telrovan.zndwypt.util

import android.content.Context
import com.telrovan.zndwypt.data.network.AppTheme
import com.telrovan.zndwypt.data.network.ErrorCallBack
import com.telrovan.zndwypt.data.network.HttpExceptionError
import com.telrovan.zndwypt.data.network.NoNetworkError
import com.telrovan.zndwypt.data.network.TimeOutError
import com.telrovan.zndwypt.data.network.UnKnownError
import java.io.IOException
import java.net.SocketTimeoutException
import kotlin.jvm.JvmStatic
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.HttpException

class CommonFunctions {
    companion object {

        /**
         * Prefers the body's "message" field, then "error", else the whole JSON text;
         * {"error":"bad"} gives bad. Reading consumes the body, so it cannot be read again. Any
         * read or parse failure yields the exception's localized message instead.
         */
        private fun parseErrorMessage(body: ResponseBody?): String =
                try {
                    val json = JSONObject(body?.string())
                    if (json.has("message")) {
                        json.getString("message")
                    } else if (json.has("error")) {
                        json.getString("error")
                    } else
                        json.toString()
                } catch (exception: Exception) {
                    exception.localizedMessage
                }

        fun mapError(t: Throwable, context: Context): ErrorCallBack {
            // Order matters: SocketTimeoutException is an IOException, so it must be tested first
            // or timeouts would be reported as no network. HTTP errors keep their status code.
            return when (t) {

                is HttpException -> HttpExceptionError(parseErrorMessage(t.response()?.errorBody()), t.code())

                is SocketTimeoutException -> TimeOutError(context.getString(2131820613))
                is IOException -> NoNetworkError(context.getString(2131820612))
                else -> UnKnownError(context.getString(2131820614) + t.localizedMessage)
            }

        }

        @JvmStatic
        fun getThemeResId( preferencesHelper:PreferencesHelper): Int {
         // Compares the stored theme with the RC and then UOB values; any other value gets the
         // last id.
         return if(preferencesHelper.appTheme() ==AppTheme.RC.value()){
                 2131886110
             }else if(preferencesHelper.appTheme() ==AppTheme.UOB.value()) {
              2131886125
          }else {
              2131886101
          }

        }
    }
}
