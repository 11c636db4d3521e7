package com.telrovan.zndwypt

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.telrovan.zndwypt.data.request.SmsLoginRequest
import com.telrovan.zndwypt.data.request.UserRequest
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** What the tests share: the app as Robolectric starts it, and the backend stand-in where the app points. */
abstract class AppTestSupport {
    val app: BobApplication get() = RuntimeEnvironment.getApplication() as BobApplication
    val prefs get() = app.preferencesHelper
    lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = BackendServer.start(app.getString(R.string.api_base_url))
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Runs the main looper until the condition holds: network answers arrive on other threads. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out")
            Thread.sleep(20)
        }
    }

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.nextStarted(): Intent? = shadowOf(this).nextStartedActivity

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** A user of the backend with a password, signed up as the app does: code login, then set password. */
    fun register(phone: String, password: String) {
        app.apiRepository.sendSmsCode(phone, 1).blockingFirst()
        app.apiRepository.loginWithSms(SmsLoginRequest(phone, backend.codeFor(phone, 1)!!, 13, 1)).blockingFirst()
        app.apiRepository.fetchUserInfo(UserRequest(phone, password, 13, 1)).blockingFirst()
    }
}
