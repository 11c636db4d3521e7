/*
 * Runs the login entry screen. A local isAgreed flag mirrors the privacy setting in
 * preferencesHelper and the checkbox icon, and both login routes stay blocked until the flag is
 * set. The code route checks the phone number and starts LoginCodeActivity with request code 2,
 * while the password route starts LoginPwdActivity with request code 1. onActivityResult treats
 * any result from either route that is not cancelled as a successful login and moves on to
 * WebViewActivity.
 */
package com.telrovan.zndwypt.ui.login

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModelProviders
import com.telrovan.zndwypt.R
import com.telrovan.zndwypt.base.BaseActivity
import com.telrovan.zndwypt.base.BaseViewModel
import com.telrovan.zndwypt.databinding.ActivityLoginBinding
import com.telrovan.zndwypt.ui.web.WebViewActivity
import com.telrovan.zndwypt.util.StringUtils
import com.telrovan.zndwypt.util.extension.jumpTo
import com.telrovan.zndwypt.util.extension.toastError
import com.telrovan.zndwypt.util.extension.toastSuccess
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity<ActivityLoginBinding>() {
    override fun getLayoutId(): Int {
        return  R.layout.activity_login
    }

    override fun initView() {
       // Loads the stored choice so the icon matches it on entry. The same icon mapping is
       // repeated in onAgreeToggleClick, so the two must be kept in step.
       isAgreed= preferencesHelper.isAgreePrivacy()

        if (isAgreed){
            iv_agree.setImageResource(R.mipmap.stat_sys_warning_active)
        }
        else{
            iv_agree.setImageResource(R.mipmap.stat_sys_warning)
        }
    }

    override fun setDataBinding(): Boolean {
       return  false;
    }




    private var isAgreed = false
    private val loginViewModel by lazy { ViewModelProviders.of(this, viewModelFactory).get(LoginViewModel::class.java) }
    override fun detachView() {
    }
    override fun getSetViewModel(): BaseViewModel? {
        return  loginViewModel
    }


    private fun onAgreeToggleClick() {
        isAgreed = !isAgreed
        if (isAgreed){
            iv_agree.setImageResource(R.mipmap.stat_sys_warning_active)
        }
        else{
            iv_agree.setImageResource(R.mipmap.stat_sys_warning)
        }
        // Each toggle is saved at once, so the choice survives leaving the screen.
        preferencesHelper.setAgreePrivacy(isAgreed)
    }

    override fun initData() {
    }

    override fun initListener() {
        b_get_code.setOnClickListener {
            val phone = etPhone.text.toString()
            // Checks run in order and stop at the first failure. An empty field gets its own
            // dialog before the format check, and the agreement toast appears only for a valid
            // number.
            when {
                phone.isEmpty() -> showErrorDialog("请输入手机号")
                !StringUtils.isPhoneNumber(phone) -> showErrorDialog("请输入正确的手机号")
                !isAgreed -> toastError(this, "请先同意用户协议和隐私政策")
                else -> startActivityForResult(Intent(this, LoginCodeActivity::class.java).putExtra("phone", phone),2)
            }
        }
        tv_login_with_pwd.setOnClickListener {
           if (!isAgreed) toastError(this, "请先同意用户协议和隐私政策")
            else startActivityForResult(Intent(this, LoginPwdActivity::class.java).putExtra("isForCode",true),1)
        }
        tv_agreement.setOnClickListener {
            startActivity(Intent(this,WebViewActivity::class.java).putExtra("url","http://www.vendor.example/w/license.html").putExtra("title","用户协议"))
        }
        tv_privacy.setOnClickListener {
            startActivity(Intent(this,WebViewActivity::class.java).putExtra("url","http://www.vendor.example/w/privacy.html").putExtra("title","隐私政策"))
        }
        iv_agree.setOnClickListener { onAgreeToggleClick() }
        tv_agree.setOnClickListener { onAgreeToggleClick() }
    }


    protected override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // A screen that finishes without setting a result reports RESULT_CANCELED, so backing out
        // of either login screen does nothing here.
        if (resultCode == Activity.RESULT_CANCELED) return
        when (requestCode) {
            // Both request codes share one success path, and results for any other request code
            // are ignored.
            1, 2 -> {
                toastSuccess(this, "登录成功")
                jumpTo(this, WebViewActivity::class.java)
                finish()
            }
        }
    }

    private var returnResult: Boolean = false
    override fun onBackPressed() {
        super.onBackPressed()
        // When returnResult is set, RESULT_OK is reported and the slide-to-right exit animation
        // plays. Otherwise the screen just finishes.
        if (returnResult) {
            setResult(Activity.RESULT_OK)
            finish()
            overridePendingTransition(R.anim.inside_from_left, R.anim.outside_to_right)
        } else finish()
    }
}
