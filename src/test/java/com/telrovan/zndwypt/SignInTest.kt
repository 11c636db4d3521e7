package com.telrovan.zndwypt

import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.ImageView
import com.telrovan.zndwypt.ui.login.LoginActivity
import com.telrovan.zndwypt.ui.login.LoginCodeActivity
import com.telrovan.zndwypt.ui.login.LoginPwdActivity
import com.telrovan.zndwypt.ui.login.ResetPwdActivity
import com.telrovan.zndwypt.ui.login.SetPwdActivity
import com.telrovan.zndwypt.ui.web.WebViewActivity
import com.telrovan.zndwypt.util.FileUitls
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.io.File
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTestSupport() {

    /**
     * Code login takes the phone from the "phone" extra and requests a code as soon as it opens;
     * the tests then find that code on the backend.
     */
    private fun codeScreen(phone: String) =
        launch(LoginCodeActivity::class.java, Intent(app, LoginCodeActivity::class.java).putExtra("phone", phone))

    @Test
    fun loginScreenRefusesEmptyOrBadPhoneAndMissingAgreement() {
        val login = launch(LoginActivity::class.java)
        login.click(R.id.b_get_code)
        assertEquals("请输入手机号", toast())
        // A badly formed number gets a different toast than an empty field, and a well-formed one
        // still stops at the missing agreement.
        login.type(R.id.etPhone, "2380000000")
        login.click(R.id.b_get_code)
        assertEquals("请输入正确的手机号", toast())
        login.type(R.id.etPhone, "13800000001")
        login.click(R.id.b_get_code)
        assertEquals("请先同意用户协议和隐私政策", toast())
        login.click(R.id.tv_login_with_pwd)
        // Without the agreement, password login is blocked too and nothing is started.
        assertNull(login.nextStarted())
    }

    @Test
    fun loginScreenKeepsTheAgreementAndOpensItsScreens() {
        val login = launch(LoginActivity::class.java)
        // Tapping the agreement text stores consent; a second launch shows the agreed icon, so
        // consent outlives the screen.
        login.click(R.id.tv_agree)
        assertTrue(prefs.isAgreePrivacy())
        val again = launch(LoginActivity::class.java)
        assertEquals(R.mipmap.stat_sys_warning_active, shadowOf(again.findViewById<ImageView>(R.id.iv_agree).drawable).createdFromResId)

        login.click(R.id.tv_agreement)
        assertEquals("http://www.vendor.example/w/license.html", login.nextStarted()!!.getStringExtra("url"))
        login.click(R.id.tv_privacy)
        assertEquals("隐私政策", login.nextStarted()!!.getStringExtra("title"))
        // Password login and code login are both started for a result, and code login carries the
        // typed phone.
        login.click(R.id.tv_login_with_pwd)
        val byPassword = shadowOf(login).nextStartedActivityForResult
        assertEquals(LoginPwdActivity::class.java.name, byPassword.intent.component!!.className)
        login.type(R.id.etPhone, "13800000001")
        login.click(R.id.b_get_code)
        val byCode = shadowOf(login).nextStartedActivityForResult
        assertEquals("13800000001", byCode.intent.getStringExtra("phone"))

        // Result 2 from code login counts as signed in: the entry screen shows the success toast,
        // opens the web page and finishes.
        shadowOf(login).receiveResult(byCode.intent, 2, null)
        assertEquals("登录成功", toast())
        assertEquals(WebViewActivity::class.java.name, login.nextStarted()!!.component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun codeLoginSignsInAKnownUser() {
        register("13800000002", "secret")
        val screen = codeScreen("13800000002")
        // The get-code button is already disabled at launch, while the first countdown runs.
        assertFalse(screen.findViewById<android.view.View>(R.id.tvGetCode).isEnabled)
        waitUntil { backend.codeFor("13800000002", 1) != null }
        // Typing the code alone is enough to sign in; nothing is tapped afterwards.
        screen.type(R.id.mc_input, backend.codeFor("13800000002", 1)!!)
        waitUntil { screen.isFinishing }
        assertEquals(1, shadowOf(screen).resultCode)
        assertEquals("用户0002", prefs.userName())
        assertEquals(13800000002L, JSONObject(prefs.getUserInfo()).getLong("userPhone"))
        assertTrue(prefs.getToken()!!.isNotEmpty())
    }

    @Test
    fun codeLoginOfANewPhoneSetsAPasswordFirst() {
        // This phone was never registered, so after a correct code the screen asks for a password
        // before finishing.
        val screen = codeScreen("13800000003")
        waitUntil { backend.codeFor("13800000003", 1) != null }
        screen.type(R.id.mc_input, backend.codeFor("13800000003", 1)!!)
        // Polls with peek so the request is not consumed before the next line reads it.
        waitUntil { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val setPassword = shadowOf(screen).nextStartedActivityForResult
        assertEquals(SetPwdActivity::class.java.name, setPassword.intent.component!!.className)

        // SetPwdActivity is launched with the very intent code login started, so it gets the same
        // extras.
        val set = launch(SetPwdActivity::class.java, setPassword.intent)
        set.click(R.id.btnConfirm)
        assertEquals("请输入密码", toast())
        set.type(R.id.etPwd, "newpass")
        set.click(R.id.btnConfirm)
        waitUntil { set.isFinishing }
        assertEquals(1, shadowOf(set).resultCode)
        assertEquals("newpass", prefs.getPassword())
        assertEquals("用户0003", prefs.userName())

        // Result 1 from the password screen makes code login finish with 2, the code the entry
        // screen treats as signed in.
        shadowOf(screen).receiveResult(setPassword.intent, 1, null)
        assertEquals(2, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun wrongCodeShowsTheMessageAndGetCodeWaitsForTheCountdown() {
        // The countdown ticks on the computation scheduler, so a TestScheduler there lets the test
        // move time by hand.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val screen = codeScreen("13800000004")
        waitUntil { backend.codeFor("13800000004", 1) != null }
        screen.type(R.id.mc_input, "0000")
        waitUntil { toast() == "验证码错误" }

        val getCode = screen.findViewById<android.widget.TextView>(R.id.tvGetCode)
        // After thirty of sixty seconds the button shows 30 and stays off; after thirty more it is
        // enabled again with the retry text.
        clock.advanceTimeBy(30, TimeUnit.SECONDS)
        waitUntil { getCode.text == "30s后获取 " }
        assertFalse(getCode.isEnabled)
        clock.advanceTimeBy(30, TimeUnit.SECONDS)
        waitUntil { getCode.isEnabled }
        assertEquals("重新获取验证码", getCode.text)
        // A retry requests a fresh code and disables the button again for a new countdown.
        getCode.performClick()
        waitUntil { backend.codeFor("13800000004", 1) != null }
        assertFalse(getCode.isEnabled)
    }

    @Test
    fun passwordLoginChecksPhoneThenPassword() {
        val screen = launch(LoginPwdActivity::class.java)
        // Password login checks an empty phone, then the phone's format, then an empty password,
        // stopping at the first failure.
        screen.click(R.id.btnLogin)
        assertEquals("请输入手机号", toast())
        screen.type(R.id.etPhone, "1380000")
        screen.click(R.id.btnLogin)
        assertEquals("请输入正确的手机号", toast())
        screen.type(R.id.etPhone, "13800000005")
        screen.click(R.id.btnLogin)
        assertEquals("请输入密码", toast())
    }

    @Test
    fun passwordLoginStoresTheSessionFetchesThePortraitAndOpensTheMainPage() {
        register("13800000006", "secret")
        val screen = launch(LoginPwdActivity::class.java)
        screen.type(R.id.etPhone, "13800000006")
        screen.type(R.id.etPwd, "wrong")
        screen.click(R.id.btnLogin)
        // A wrong password shows the refusal toast and keeps the screen open, so the same screen
        // is used for the retry.
        waitUntil { toast() == "手机号或密码错误" }

        screen.type(R.id.etPwd, "secret")
        screen.click(R.id.btnLogin)
        waitUntil { screen.isFinishing }
        // On success the screen opens the web page and stores the password, phone, user name and
        // user info JSON.
        assertEquals(WebViewActivity::class.java.name, screen.nextStarted()!!.component!!.className)
        assertEquals("secret", prefs.getPassword())
        assertEquals("13800000006", prefs.getPhone())
        assertEquals("用户0006", prefs.getUserName())
        val info = JSONObject(prefs.getUserInfo())
        // The stored guid is the info's userGuid as a string, and the stored token equals the
        // info's token.
        assertEquals(prefs.getGuid(), info.getLong("userGuid").toString())
        assertEquals(prefs.getToken(), info.getString("token"))
        val portrait = info.getString("portrait")
        // The portrait is downloaded into the app's root folder under the last segment of its URL;
        // the wait passes once the file has content.
        val saved = File(FileUitls.getRootPath(app), portrait.substringAfterLast("/"))
        waitUntil { saved.length() > 0 }
    }

    @Test
    fun passwordLoginForCodeLoginReturnsToIt() {
        register("13800000007", "secret")
        // With isForCode set, password login reports back to code login: it finishes with result 1
        // and opens nothing.
        val screen = launch(LoginPwdActivity::class.java, Intent(app, LoginPwdActivity::class.java).putExtra("isForCode", true))
        screen.type(R.id.etPhone, "13800000007")
        screen.type(R.id.etPwd, "secret")
        screen.click(R.id.btnLogin)
        waitUntil { screen.isFinishing }
        assertEquals(1, shadowOf(screen).resultCode)
        assertNull(screen.nextStarted())
    }

    @Test
    fun loginModeFillsThePhoneAndTheRememberedPassword() {
        register("13800000008", "secret")
        prefs.setUserPhone("13800000008")
        prefs.setPassword("secret")
        // Mode 1 fills only the stored phone. Mode 2 also fills the remembered password, so login
        // works without typing.
        prefs.setLoginMode(1)
        val phoneOnly = launch(LoginPwdActivity::class.java)
        assertEquals("13800000008", phoneOnly.text(R.id.etPhone))
        assertEquals("", phoneOnly.text(R.id.etPwd))

        prefs.setLoginMode(2)
        val both = launch(LoginPwdActivity::class.java)
        val password = both.findViewById<EditText>(R.id.etPwd)
        // Each tap on the eye icon switches between showing and masking the password.
        both.click(R.id.ivPwdVisible)
        assertTrue(password.transformationMethod is HideReturnsTransformationMethod)
        both.click(R.id.ivPwdVisible)
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        both.click(R.id.btnLogin)
        waitUntil { both.isFinishing }
        assertEquals("secret", prefs.getPassword())
    }

    @Test
    fun resetPasswordChecksItsFields() {
        val reset = launch(ResetPwdActivity::class.java)
        // Reset checks the phone, then its format, then the new password, before sending a code;
        // the code is checked only on submit.
        reset.click(R.id.btnSubmit)
        assertEquals("请输入手机号", toast())
        reset.type(R.id.etPhone, "12800000009")
        reset.click(R.id.tvSendCode)
        assertEquals("请输入正确的手机号", toast())
        reset.type(R.id.etPhone, "13800000009")
        reset.click(R.id.tvSendCode)
        assertEquals("请输入密码", toast())
        reset.type(R.id.etPwd, "newpass")
        reset.click(R.id.btnSubmit)
        assertEquals("请输入验证码", toast())
    }

    @Test
    fun resetPasswordWithTheCodeHandsTheNewOneToPasswordLogin() {
        val clock = TestScheduler()
        // Reset's send-code countdown runs on this TestScheduler, so sixty simulated seconds
        // re-enable the button.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        register("13800000010", "old")
        val login = launch(LoginPwdActivity::class.java)
        login.type(R.id.etPhone, "13800000010")
        // Reset is started for a result and carries the typed phone, which the reset screen shows.
        login.click(R.id.tvResetPwd)
        val request = shadowOf(login).nextStartedActivityForResult
        val reset = launch(ResetPwdActivity::class.java, request.intent)
        assertEquals("13800000010", reset.text(R.id.etPhone))
        reset.type(R.id.etPwd, "newpass")
        reset.click(R.id.tvSendCode)
        assertFalse(reset.findViewById<android.view.View>(R.id.tvSendCode).isEnabled)
        // Reset codes are stored under type 3, while login codes use type 1.
        waitUntil { backend.codeFor("13800000010", 3) != null }
        reset.type(R.id.etCode, "0000")
        reset.click(R.id.btnSubmit)
        waitUntil { toast() == "验证码错误" }

        clock.advanceTimeBy(60, TimeUnit.SECONDS)
        waitUntil { reset.findViewById<android.view.View>(R.id.tvSendCode).isEnabled }
        reset.click(R.id.tvSendCode)
        waitUntil { backend.codeFor("13800000010", 3) != null }
        // Reads the code again after the second request, so the latest issued code is typed.
        reset.type(R.id.etCode, backend.codeFor("13800000010", 3)!!)
        reset.click(R.id.btnSubmit)
        waitUntil { reset.isFinishing }
        assertEquals(1, shadowOf(reset).resultCode)

        // The reset's result intent carries the new password back: login shows a toast and fills
        // the password field, so it can sign in at once.
        shadowOf(login).receiveResult(request.intent, 1, shadowOf(reset).resultIntent)
        assertEquals("密码修改成功，请登录", toast())
        assertEquals("newpass", login.text(R.id.etPwd))
        login.click(R.id.btnLogin)
        waitUntil { login.isFinishing }
    }
}
