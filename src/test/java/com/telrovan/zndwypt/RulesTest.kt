/*
 * Checks two app-wide rules against the app as Robolectric builds it. The first is how
 * CommonFunctions.mapError sorts a failed call into an error type that carries the message the
 * user sees. The second is how the theme name stored in MMKV picks the colours a screen starts
 * with. Expected texts and colours are read from the app's resources rather than written out, so
 * the test follows resource changes.
 */
package com.telrovan.zndwypt

import android.util.TypedValue
import com.telrovan.zndwypt.data.network.HttpExceptionError
import com.telrovan.zndwypt.data.network.NoNetworkError
import com.telrovan.zndwypt.data.network.TimeOutError
import com.telrovan.zndwypt.data.network.UnKnownError
import com.telrovan.zndwypt.ui.setting.SetupActivity
import com.telrovan.zndwypt.util.CommonFunctions
import com.tencent.mmkv.MMKV
import java.net.ConnectException
import java.net.SocketTimeoutException
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class RulesTest : AppTestSupport() {

    /**
     * Builds the exception Retrofit raises for a 403 answer whose JSON body is the given text, so
     * mapError can be fed server refusals.
     */
    private fun httpError(body: String) = HttpException(Response.error<Any>(403, ResponseBody.create(MediaType.get("application/json"), body)))

    @Test
    fun failedCallsAreSortedWithTheMessageTheUserSees() {
        val timeout = CommonFunctions.mapError(SocketTimeoutException(), app)
        assertTrue(timeout is TimeOutError)
        assertEquals(app.getString(R.string.error_timeout), timeout.message)
        val offline = CommonFunctions.mapError(ConnectException(), app)
        assertTrue(offline is NoNetworkError)
        assertEquals(app.getString(R.string.error_no_network), offline.message)
        val unknown = CommonFunctions.mapError(IllegalStateException("boom"), app)
        assertTrue(unknown is UnKnownError)
        // An unrecognised exception's own message is appended to the generic text, so "boom"
        // follows the unknown-error string.
        assertEquals(app.getString(R.string.error_unknown) + "boom", unknown.message)

        // A refusal whose body has an "error" field yields that field as the message and keeps the
        // HTTP status as code.
        val refused = CommonFunctions.mapError(httpError("""{"error":"denied"}"""), app) as HttpExceptionError
        assertEquals("denied", refused.message)
        assertEquals(403, refused.code)
        // When the body has no "error" field, the whole body text becomes the message.
        assertEquals("""{"reason":"x"}""", CommonFunctions.mapError(httpError("""{"reason":"x"}"""), app).message)
    }

    @Test
    fun screensTakeTheStoredAppTheme() {
        // Launches a fresh SetupActivity on each call, so the theme is read again after each
        // stored change.
        fun primaryColour(): Int {
            val value = TypedValue()
            launch(SetupActivity::class.java).theme.resolveAttribute(R.attr.colorPrimary, value, true)
            return value.data
        }
        assertEquals(app.getColor(R.color.colorPrimary), primaryColour())
        // Writes straight to MMKV's default store under "app_theme"; the next screen launched
        // takes the matching colour.
        MMKV.defaultMMKV().encode("app_theme", "RC")
        assertEquals(app.getColor(R.color.colorRC), primaryColour())
        MMKV.defaultMMKV().encode("app_theme", "UOB")
        assertEquals(app.getColor(R.color.colorUOB), primaryColour())
    }
}
