/*
 * Chooses the first screen at launch from stored preferences, then finishes itself. initView drops
 * a duplicate launcher instance when the task already has a root; otherwise it calls navigateNext.
 * navigateNext routes to one of four screens: agreement, login, password login or the web view.
 * For the web view it may carry the query of the launching intent's data URI into a bundled asset
 * page. The view model adds no state of its own.
 */
package com.telrovan.zndwypt.ui.welcome

import android.content.Intent
import androidx.lifecycle.ViewModelProviders
import com.jaeger.library.StatusBarUtil
import com.telrovan.zndwypt.R
import com.telrovan.zndwypt.base.BaseActivity
import com.telrovan.zndwypt.base.BaseViewModel
import com.telrovan.zndwypt.databinding.ActivityWelcomeBinding
import com.telrovan.zndwypt.ui.agr.AgrActivity
import com.telrovan.zndwypt.ui.login.LoginActivity
import com.telrovan.zndwypt.ui.login.LoginPwdActivity
import com.telrovan.zndwypt.ui.web.WebViewActivity
import com.telrovan.zndwypt.util.extension.jumpTo
import com.telrovan.zndwypt.util.extension.toastSuccess
import io.reactivex.disposables.CompositeDisposable

class WelcomeActivity : BaseActivity<ActivityWelcomeBinding>() {

    /**
     * Lazy, so viewModelFactory from the base class is read only on first access.
     */
    private val welcomeViewModel by lazy { ViewModelProviders.of(this, viewModelFactory).get(WelcomeViewModel::class.java) }
    override fun getSetViewModel(): BaseViewModel? {
        return welcomeViewModel
    }

    private var disposables: CompositeDisposable? = CompositeDisposable()

    override fun setDataBinding(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_welcome
    }

    override fun initData() {
        setTheme(2131886091)
    }

    override fun setStatusBar() {

        StatusBarUtil.setTransparentForImageView(this,null)
    }

    override fun initView() {
        if (!isTaskRoot) {
            // Android launched another instance of the root activity into an existing task so just quietly finish and go away, dropping the user back into the activity at the top of the stack (ie: the last state of this task)
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action == Intent.ACTION_MAIN) {
                // Activity was brought to front and not created,
                // Thus finishing this will get us to the last viewed activity
                finish()
                return
            }
        }
        navigateNext()
    }

    override fun initListener() {
    }

    private fun navigateNext() {

        // Disposing a CompositeDisposable is idempotent, so the repeat call in detachView has no
        // further effect.
        disposables?.dispose()

        // A stored agreement state of -1 opens the agreement screen before any user check.
        if (preferencesHelper.agreementState() == -1) {
            jumpTo(this@WelcomeActivity, AgrActivity::class.java)
        } else {
            val user = preferencesHelper.userName()
            // With no stored user name, null or empty, the login screen opens.
            if (user == null || user.isEmpty()) {
                jumpTo(this@WelcomeActivity, LoginActivity::class.java)
            } else {
                val loginType = preferencesHelper.loginType()
                // Any login type other than 3 goes to password login; only type 3 reaches the web
                // view branches.
                if (loginType != 3) {
                    jumpTo(this@WelcomeActivity, LoginPwdActivity::class.java)
                } else {

                    if (intent.data != null) {
                        // The raw data URI is shown in a toast before routing.
                        val uri = intent.data.toString()
                        toastSuccess(this, uri)
                        //跳转到web页面，带有参数
                        if (uri.contains("?")) {
                            val index = uri.indexOf("?")
                            val length = uri.length
                            val parameter = uri.substring(index, length)

                            //跳转到web页面，携带参数
                            val intent = Intent()
                            intent.setClass(this@WelcomeActivity, WebViewActivity::class.java)
                            intent.putExtra("url", "file:///android_asset/build/index.html$parameter")

                            startActivity(intent)
                        } else {

                            // A URI without a query opens the web view with no url extra.
                            jumpTo(this@WelcomeActivity, WebViewActivity::class.java)
                        }

                    } else {
                        jumpTo(this@WelcomeActivity, WebViewActivity::class.java)
                    }
                }
            }
        }
        // Every branch reaches this call, so the welcome screen leaves the back stack whichever
        // target was chosen.
        finish()

    }


    override fun detachView() {
        if (disposables != null) {
            disposables?.dispose()
        }
    }
}
