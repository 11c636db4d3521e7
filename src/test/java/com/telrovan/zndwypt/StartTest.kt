/*
 * Checks with Robolectric how the app routes at launch and how the agreement screen behaves. The
 * start helper launches WelcomeActivity, requires it to be finishing and returns the intent it
 * started next. Routing depends on values written through prefs, and later writes in a test add to
 * earlier ones.
 */
package com.telrovan.zndwypt

import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.telrovan.zndwypt.ui.agr.AgrActivity
import com.telrovan.zndwypt.ui.login.LoginActivity
import com.telrovan.zndwypt.ui.login.LoginPwdActivity
import com.telrovan.zndwypt.ui.web.WebViewActivity
import com.telrovan.zndwypt.ui.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTestSupport() {

    /**
     * The default intent carries no data; passing one with a deep-link URI shows how its query
     * reaches the started page.
     */
    private fun start(intent: Intent = Intent(app, WelcomeActivity::class.java)): Intent {
        val welcome = launch(WelcomeActivity::class.java, intent)
        assertTrue(welcome.isFinishing)
        return welcome.nextStarted()!!
    }

    @Test
    fun firstStartShowsTheAgreement() {
        assertEquals(AgrActivity::class.java.name, start().component!!.className)
    }

    @Test
    fun startRoutesByAgreementUserAndLoginMode() {
        // Order matters: agreement status 1 alone gives LoginActivity, a stored user name on top
        // gives LoginPwdActivity, and login mode 3 on top of both gives the web page.
        prefs.setAgreementStatus(1)
        assertEquals(LoginActivity::class.java.name, start().component!!.className)
        prefs.setUserName("用户0001")
        assertEquals(LoginPwdActivity::class.java.name, start().component!!.className)
        prefs.setLoginMode(3)
        assertEquals(WebViewActivity::class.java.name, start().component!!.className)
        // Worked: the query "page=news&id=7" of this link is appended after "?" to the bundled
        // start page's URL.
        val link = Intent(app, WelcomeActivity::class.java).setData(Uri.parse("alumni://open?page=news&id=7"))
        assertEquals("file:///android_asset/build/index.html?page=news&id=7", start(link).getStringExtra("url"))
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        val agreement = launch(AgrActivity::class.java)
        val message = agreement.findViewById<TextView>(R.id.tvMsg)
        // The spans come back in text order, so index 0 is the license link and index 1 the
        // privacy link.
        val links = (message.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertEquals(2, links.size)
        links[0].onClick(message)
        val license = agreement.nextStarted()!!
        assertEquals("http://www.vendor.example/com/license.html", license.getStringExtra("url"))
        assertEquals("用户协议", license.getStringExtra("title"))
        links[1].onClick(message)
        assertEquals("http://www.vendor.example/com/privacy.html", agreement.nextStarted()!!.getStringExtra("url"))
    }

    @Test
    fun disagreeStoresNothingAndAgreeLeadsToLogin() {
        val declined = launch(AgrActivity::class.java)
        declined.click(R.id.btnDisagree)
        assertTrue(declined.isFinishing)
        assertEquals(-1, prefs.agreementState())

        val agreed = launch(AgrActivity::class.java)
        agreed.click(R.id.btnAgree)
        assertTrue(agreed.isFinishing)
        assertEquals(LoginActivity::class.java.name, agreed.nextStarted()!!.component!!.className)
        // A fresh start after agreeing goes straight to login, so agreeing stored a status that
        // the welcome screen reads as accepted.
        assertEquals(LoginActivity::class.java.name, start().component!!.className)
    }
}
