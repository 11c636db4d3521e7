/*
 * Drives WebViewActivity and the JavaScript bridge it registers under the name "android". The open
 * helper launches the page and returns that bridge; a test posts JSON whose functionname picks the
 * action. The outcome is read from the last URL the shadow WebView loaded (a javascript: call to
 * the named callback), from an activity started for result, or from a toast. Because page is
 * replaced on each open, webView reads the latest page.
 */
package com.telrovan.zndwypt

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ScrollView
import com.telrovan.zndwypt.ui.login.LoginActivity
import com.telrovan.zndwypt.ui.setting.SetupActivity
import com.telrovan.zndwypt.ui.setting.SysSetActivity
import com.telrovan.zndwypt.ui.web.WebViewActivity
import com.telrovan.zndwypt.util.FileUitls
import com.telrovan.zndwypt.widget.WebViewJSInterface
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WebPageTest : AppTestSupport() {

    private lateinit var page: WebViewActivity
    private val webView get() = page.findViewById<WebView>(R.id.webView)

    private fun open(intent: Intent = Intent(app, WebViewActivity::class.java)): WebViewJSInterface {
        page = launch(WebViewActivity::class.java, intent)
        return shadowOf(webView).getJavascriptInterface("android") as WebViewJSInterface
    }

    private fun lastUrl(): String {
        waitUntil { true }
        return shadowOf(webView).lastLoadedUrl
    }

    @Test
    fun opensTheGivenPageWithItsTitleOrTheStartPage() {
        // With url and title extras the page loads that URL and shows the title; without them it
        // loads the bundled index.html and hides the toolbar.
        open(Intent(app, WebViewActivity::class.java).putExtra("url", "http://www.vendor.example/w/license.html").putExtra("title", "服务协议"))
        assertEquals("http://www.vendor.example/w/license.html", lastUrl())
        assertEquals("服务协议", page.text(R.id.text_screen_title))
        open()
        assertEquals("file:///android_asset/build/index.html", lastUrl())
        assertEquals(View.GONE, page.findViewById<View>(R.id.layout_toolbar).visibility)
    }

    @Test
    fun getuserinfoAnswersTheStoredUserWithTheServerPath() {
        prefs.setUserInfo("""{"result":1,"userName":"用户0001"}""")
        // The "callback" key names the JavaScript function; the stored user comes back under
        // "message" with a serverpath field added.
        open().postMessage("""{"functionname":"getuserinfo","callback":"showUser"}""")
        val url = lastUrl()
        assertTrue(url, url.startsWith("javascript:showUser(") && url.endsWith(")"))
        // Dropping the text up to the first "(" and the final ")" leaves the JSON argument of the
        // call.
        val user = JSONObject(url.substringAfter("(").dropLast(1)).getJSONObject("message")
        assertEquals("用户0001", user.getString("userName"))
        assertEquals("file:///" + FileUitls.getServerPath(app) + "/", user.getString("serverpath"))
    }

    @Test
    fun unknownOrMalformedCallsAreAnsweredOrIgnored() {
        val bridge = open()
        // With callBackFun and callBackParam instead of callback, the answer is done({...},'p1'):
        // an error object naming the unknown function, then the quoted parameter.
        bridge.postMessage("""{"functionname":"nothing","callBackFun":"done","callBackParam":"p1"}""")
        val url = lastUrl()
        assertTrue(url, url.startsWith("javascript:done({") && url.contains("nothing 方法不存在") && url.endsWith(",'p1')"))
        // Text that is not JSON loads nothing, so the last URL is still the previous answer.
        bridge.postMessage("{not json")
        assertEquals(url, lastUrl())
    }

    @Test
    fun settingAndSelectpersonOpenTheirScreens() {
        prefs.setUserName("用户0001")
        prefs.setPassword("secret")
        prefs.setUserGuid("1001")
        val bridge = open()
        bridge.postMessage("""{"functionname":"setting"}""")
        // Request code 111 is the one clearingTheCacheAndLoggingOffReachThePage answers to log
        // off.
        val setup = shadowOf(page).nextStartedActivityForResult
        assertEquals(SetupActivity::class.java.name, setup.intent.component!!.className)
        assertEquals(111, setup.requestCode)
        bridge.postMessage("""{"functionname":"selectperson"}""")
        val contacts = shadowOf(page).nextStartedActivityForResult
        // selectperson starts a component of another package under request code 600 and passes the
        // stored user name, password and user guid as extras.
        assertEquals("com.telrovan.witcontact.WelcomeActivity", contacts.intent.component!!.className)
        assertEquals(600, contacts.requestCode)
        assertEquals("用户0001", contacts.intent.getStringExtra("user"))
        assertEquals("secret", contacts.intent.getStringExtra("pwd"))
        assertEquals("1001", contacts.intent.getStringExtra("guid"))
    }

    @Test
    fun epLoginShowsThePageTheServerAnswers() {
        register("13800000020", "secret")
        val bridge = open()
        bridge.postMessage("""{"functionname":"eplogin","witparams":{"companylicense":"13800000020","password":"wrong"}}""")
        // A wrong password ends in a toast; the right one makes the page show the server's HTML
        // through loadDataWithBaseURL rather than a URL load.
        waitUntil { toast() == "账号或密码错误" }
        bridge.postMessage("""{"functionname":"eplogin","witparams":{"companylicense":"13800000020","password":"secret"}}""")
        waitUntil { shadowOf(webView).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("用户0020"))
    }

    @Test
    fun gettimeselPicksATimeInThePopup() {
        // The popup's second child row holds one scroll column per field of showtype, five for
        // "yyyy-MM-dd HH:mm".
        open().postMessage("""{"functionname":"gettimesel","callback":"showTime","witparams":
            {"mgc":"选择时间","initime":"2024-02-29 10:30","showtype":"yyyy-MM-dd HH:mm","outtype":1}}""")
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        val content = popup.contentView as LinearLayout
        val columns = content.getChildAt(1) as LinearLayout
        assertEquals(5, columns.childCount)
        // Entries in a column start at child 3 of its inner layout, so row(c, i) is entry i of
        // column c.
        fun row(column: Int, index: Int) = ((columns.getChildAt(column) as ScrollView).getChildAt(0) as ViewGroup).getChildAt(index + 3)
        // 2023 is entry 49 of the years (2024 - 50 onwards): February has no 29th then.
        row(0, 49).performClick()
        ((content.getChildAt(0) as ViewGroup).getChildAt(2)).performClick()
        assertTrue(!popup.isShowing)
        val url = lastUrl()
        // Worked: 2024-02-29 with the year moved to 2023 comes back as 2023-02-28 10:30, so the
        // day is clamped to the month and the time kept.
        assertTrue(url, url.startsWith("javascript:showTime(") && url.contains("2023-02-28 10:30"))

        open().postMessage("""{"functionname":"gettimesel","callback":"showTime","witparams":
            {"mgc":"选择时间","initime":"08:15","showtype":"HH:mm","outtype":1}}""")
        val timeOnly = shadowOf(app).latestPopupWindow.contentView as LinearLayout
        ((timeOnly.getChildAt(0) as ViewGroup).getChildAt(2)).performClick()
        assertTrue(lastUrl(), lastUrl().contains("08:15"))
    }

    @Test
    fun clearingTheCacheAndLoggingOffReachThePage() {
        open().postMessage("""{"functionname":"setting"}""")
        val setup = shadowOf(page).nextStartedActivityForResult.intent
        val settings = launch(SysSetActivity::class.java)
        settings.click(R.id.ll_clear_cache)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { shadowOf(webView).wasClearCacheCalled() }
        assertEquals(2, shadowOf(settings).resultCode)

        // Result code 1 for the Setup request makes the page start LoginActivity and finish.
        shadowOf(page).receiveResult(setup, 1, null)
        assertEquals(LoginActivity::class.java.name, page.nextStarted()!!.component!!.className)
        assertTrue(page.isFinishing)
    }
}
