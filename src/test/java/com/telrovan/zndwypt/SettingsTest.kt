package com.telrovan.zndwypt

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.widget.ImageView
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.telrovan.zndwypt.ui.login.LoginPwdActivity
import com.telrovan.zndwypt.ui.login.ResetPwdActivity
import com.telrovan.zndwypt.ui.setting.FeedbackActivity
import com.telrovan.zndwypt.ui.setting.LoginSetActivity
import com.telrovan.zndwypt.ui.setting.RecommendActivity
import com.telrovan.zndwypt.ui.setting.SetupActivity
import com.telrovan.zndwypt.ui.setting.SysSetActivity
import java.io.File
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTestSupport() {

    /**
     * Returns the resource id an ImageView's drawable was created from, so tests compare icons by
     * id.
     */
    private fun Activity.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    /**
     * Registers the phone with password "secret", then logs in through LoginPwdActivity. It waits
     * for that screen to finish so that later reads of prefs, such as the token, see the signed-in
     * session.
     */
    private fun signIn(phone: String) {
        register(phone, "secret")
        val login = launch(LoginPwdActivity::class.java)
        login.type(R.id.etPhone, phone)
        login.type(R.id.etPwd, "secret")
        login.click(R.id.btnLogin)
        waitUntil { login.isFinishing }
    }

    /**
     * Opens login settings, taps log-off and confirms with the positive button of the latest
     * MaterialDialog, which is the one the tap opened. The request answers asynchronously, so
     * callers must wait for its outcome.
     */
    private fun confirmLogOff(): LoginSetActivity {
        val screen = launch(LoginSetActivity::class.java)
        screen.click(R.id.ll_logoff)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        return screen
    }

    @Test
    fun setupStoresTheSwitchAndOpensItsScreens() {
        val setup = launch(SetupActivity::class.java)
        assertEquals(R.drawable.ic_switch_off, setup.icon(R.id.iv_switch))
        setup.click(R.id.ll_switch)
        assertTrue(prefs.isSwitchOn())
        assertEquals(R.drawable.ic_switch_on, setup.icon(R.id.iv_switch))
        setup.click(R.id.ll_feedback)
        assertEquals(FeedbackActivity::class.java.name, setup.nextStarted()!!.component!!.className)
        setup.click(R.id.ll_recommend)
        assertEquals(RecommendActivity::class.java.name, setup.nextStarted()!!.component!!.className)
        setup.click(R.id.ll_sys_set)
        // The system settings entry is started for a result with request code 3.
        assertEquals(3, shadowOf(setup).nextStartedActivityForResult.requestCode)
        setup.click(R.id.ll_login_set)
        val loginSettings = shadowOf(setup).nextStartedActivityForResult
        assertEquals(LoginSetActivity::class.java.name, loginSettings.intent.component!!.className)

        // Result code 1 handed back from login settings makes the setup screen set the same code
        // as its own result and finish.
        shadowOf(setup).receiveResult(loginSettings.intent, 1, null)
        assertEquals(1, shadowOf(setup).resultCode)
        assertTrue(setup.isFinishing)
    }

    @Test
    fun setupOptionsAnswerOneOrTwo() {
        // Each option gets its own launch; a tap sets the option's number as the screen's result,
        // and option one also stores login mode 1.
        val one = launch(SetupActivity::class.java)
        one.click(R.id.ll_option_one)
        assertEquals(1, shadowOf(one).resultCode)
        assertEquals(1, prefs.getLoginMode())
        val two = launch(SetupActivity::class.java)
        two.click(R.id.ll_option_two)
        assertEquals(2, shadowOf(two).resultCode)
    }

    @Test
    fun loginSettingsStoreAndMarkTheChosenMode() {
        // Stored mode 2 decides which row shows which icon at launch. Tapping row three stores
        // mode 3 and moves the selected icon to it from row two.
        prefs.setLoginMode(2)
        val screen = launch(LoginSetActivity::class.java)
        assertEquals(2131623941, screen.icon(R.id.iv_select_two))
        assertEquals(2131623942, screen.icon(R.id.iv_select_one))
        screen.click(R.id.ll_select_three)
        assertEquals(3, prefs.getLoginMode())
        assertEquals(2131623941, screen.icon(R.id.iv_select_three))
        assertEquals(2131623942, screen.icon(R.id.iv_select_two))
        screen.click(R.id.ll_reset_pwd)
        assertEquals(ResetPwdActivity::class.java.name, screen.nextStarted()!!.component!!.className)
    }

    @Test
    fun logOffDeletesTheUserAndClearsTheSession() {
        // Each test uses its own phone, so backend users created by different tests stay apart.
        signIn("13800000030")
        val screen = confirmLogOff()
        waitUntil { screen.isFinishing }
        assertEquals("注销成功", toast())
        // A successful log-off sets result 1 and wipes the session: token and user name become
        // empty strings and the login mode falls back to -1.
        assertEquals(1, shadowOf(screen).resultCode)
        assertFalse(backend.hasUser("13800000030"))
        assertEquals("", prefs.getToken())
        assertEquals("", prefs.userName())
        assertEquals(-1, prefs.getLoginMode())
    }

    @Test
    fun refusedLogOffKeepsTheSession() {
        signIn("13800000031")
        // Replacing the token with "stale" makes the backend refuse the log-off. The screen then
        // shows the session-expired toast, stays open and keeps the token unchanged.
        val token = prefs.getToken()
        prefs.setToken("stale")
        val screen = confirmLogOff()
        waitUntil { toast() == "登录已失效，请重新登录" }
        assertFalse(screen.isFinishing)
        assertTrue(backend.hasUser("13800000031"))
        assertEquals("stale", prefs.getToken())
        // Confirms that the signed-in token differed from "stale", so the refusal comes from the
        // replaced token.
        assertTrue(token != "stale")
    }

    @Test
    fun systemSettingsOpenTheAgreements() {
        val screen = launch(SysSetActivity::class.java)
        screen.click(R.id.tv_license)
        val license = screen.nextStarted()!!
        assertEquals("http://www.vendor.example/w/license.html", license.getStringExtra("url"))
        assertEquals("服务协议", license.getStringExtra("title"))
        screen.click(R.id.tv_privacy)
        assertEquals("http://www.vendor.example/w/privacy.html", screen.nextStarted()!!.getStringExtra("url"))
    }

    @Test
    fun updateAsksForStorageThenDownloadsAndDropsAFileNotSignedLikeTheApp() {
        // The code's update URL stays: the JVM's proxy setting sends its host to the backend stand-in.
        val backendUri = URI(app.getString(R.string.api_base_url))
        // Both properties are cleared in the finally block, so the proxy does not reach later
        // tests even when an assertion fails.
        System.setProperty("http.proxyHost", backendUri.host)
        System.setProperty("http.proxyPort", backendUri.port.toString())
        try {
            // The update is 50,000 bytes that are not an APK signed like the app, so the download
            // completes and the file is then dropped.
            val update = ByteArray(50_000) { it.toByte() }
            backend.publish("/down/alumni.apk", update)
            val screen = launch(SysSetActivity::class.java)
            screen.click(R.id.tv_update)
            // Tapping update first asks for storage permission with request code 106.
            assertEquals(106, shadowOf(screen).lastRequestedPermission.requestCode)
            val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // Results are fed to the screen directly, since Robolectric shows no prompt; a denial
            // only shows a toast.
            screen.onRequestPermissionsResult(106, storage, intArrayOf(PackageManager.PERMISSION_DENIED))
            assertEquals("拒绝权限无法开启该功能", toast())

            screen.onRequestPermissionsResult(106, storage, intArrayOf(PackageManager.PERMISSION_GRANTED))
            // The download target is the app's folder under external storage, named after the
            // published path's last segment.
            val file = File(Environment.getExternalStorageDirectory(), "Android/data/${app.packageName}/alumni.apk")
            waitUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
            val progress = ShadowDialog.getLatestDialog() as MaterialDialog
            // Passes once the progress dialog's maximum equals the published size and the file no
            // longer exists.
            waitUntil { progress.maxProgress == update.size && !file.exists() }
        } finally {
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }
    }

    @Test
    fun feedbackAsksForStorageThenAddsPickedImagesAndSubmits() {
        val screen = launch(FeedbackActivity::class.java)
        val grid = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Tapping the grid's first cell asks for read and write storage permission with request
        // code 500.
        grid.getChildAt(0).performClick()
        assertEquals(500, shadowOf(screen).lastRequestedPermission.requestCode)
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val denied = PackageManager.PERMISSION_DENIED
        // Denying both shows a toast and opens this app's details page in system settings.
        screen.onRequestPermissionsResult(500, storage, intArrayOf(denied, denied))
        assertEquals("请先开启存储权限", toast())
        val details = screen.nextStarted()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals("package:com.telrovan.alumni", details.data.toString())

        val granted = PackageManager.PERMISSION_GRANTED
        screen.onRequestPermissionsResult(500, storage, intArrayOf(granted, granted))
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals("image/*", picker.intent.type)
        val image = File(app.cacheDir, "picked.jpg")
        // Writes a real 64×64 JPEG into the cache, so the returned Uri points at an existing image
        // file.
        image.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // After the picked image arrives, the adapter holds two items and the screen keeps the
        // file's path.
        assertEquals(2, screen.adapter!!.itemCount)
        assertEquals(image.path, screen.imagePath)

        screen.findViewById<RatingBar>(R.id.ratingBar).rating = 5f
        // Setting the bar's rating updates the screen's star field through its listener, 5f
        // becoming 5.
        assertEquals(5, screen.star)
        screen.type(R.id.et_one, "好用")
        // Submitting with a rating and text shows the success toast at once, with no wait on the
        // looper.
        screen.click(R.id.btn_submit)
        assertEquals("提交成功", toast())
    }

    @Test
    fun recommendSendsAnSmsToTheGivenPhone() {
        val screen = launch(RecommendActivity::class.java)
        // Submitting without a phone only shows a toast and starts nothing.
        screen.click(R.id.btn_submit)
        assertEquals("请输入手机号", toast())
        screen.type(R.id.et_one, "13800000032")
        screen.type(R.id.etShow, "一起来用")
        screen.click(R.id.btn_submit)
        // The SMS goes out as an ACTION_SENDTO intent with an smsto: Uri holding the phone and the
        // typed text in the sms_body extra.
        val sms = screen.nextStarted()!!
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:13800000032", sms.data.toString())
        assertEquals("一起来用", sms.getStringExtra("sms_body"))
    }
}
