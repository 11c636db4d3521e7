/*
 * Shows the first-run agreement screen. initView fills tvMsg with notice text in which two
 * bracketed titles are clickable spans, and each span opens WebViewActivity with a url and title
 * extra. initListener wires the two buttons: agreeing stores an agreement status of 1 through
 * preferencesHelper, opens LoginActivity and closes this screen, while disagreeing only closes it.
 */
package com.telrovan.zndwypt.ui.agr

import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.telrovan.zndwypt.R
import com.telrovan.zndwypt.base.BaseActivity
import com.telrovan.zndwypt.base.BaseViewModel
import com.telrovan.zndwypt.databinding.AAgrBinding
import com.telrovan.zndwypt.ui.login.LoginActivity
import com.telrovan.zndwypt.ui.web.WebViewActivity
import com.telrovan.zndwypt.ui.welcome.WelcomeViewModel
import com.telrovan.zndwypt.util.extension.jumpTo
import kotlinx.android.synthetic.main.a_agr.*

class AgrActivity :BaseActivity<AAgrBinding>(){

    override fun getLayoutId(): Int =R.layout.a_agr
    override fun initView() {


        tvMsg.text="感谢您信任并使用示例平台！在您使用本软件过程中，我们可能会对您的部分个人信息进行收集、使用和共享。请仔细阅读"
        // The span covers index 0 to the full length, so the whole bracketed title is clickable,
        // and EXCLUSIVE_EXCLUSIVE keeps it from growing over text appended on either side.
        val spanableInfo1 = SpannableString("《用户协议》")
        spanableInfo1.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(this@AgrActivity,WebViewActivity::class.java).putExtra("url","http://www.vendor.example/com/license.html").putExtra("title","用户协议"))
            }

            override fun updateDrawState(ds: TextPaint) {
                // super runs first so the default link styling, such as the underline, is kept,
                // and only the color is then replaced with blue.
                super.updateDrawState(ds)
                ds.color = Color.BLUE
            }
        }, 0, spanableInfo1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Appending keeps each span, so the message is built in reading order: lead-in, first
        // link, joiner, second link, then closing sentence.
        tvMsg.append(spanableInfo1)
        tvMsg.append(SpannableString("和"))



        val spanableInfo2 = SpannableString("《隐私政策》")
        spanableInfo2.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(this@AgrActivity,WebViewActivity::class.java).putExtra("url","http://www.vendor.example/com/privacy.html").putExtra("title","隐私政策"))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.BLUE
            }
        }, 0, spanableInfo2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvMsg.append(spanableInfo2)
        tvMsg.append(SpannableString("，并确定完全了解我们对您个人信息的处理规则。如您同意《用户协议》与《隐私政策》，请点击“同意”开始使用示例平台，我们会尽全力保护您的个人信息安全。"))
        // Without LinkMovementMethod the spans are still drawn, but touches never reach their
        // onClick.
        tvMsg.movementMethod = LinkMovementMethod.getInstance()
    }
    override fun detachView() {
    }


    override fun setDataBinding(): Boolean {
        return false
    }

    override fun getSetViewModel(): BaseViewModel? {
        return welcomeViewModel
    }



    // Created lazily on first access from the base class's viewModelFactory, and handed to the
    // base class through getSetViewModel.
    private val welcomeViewModel by lazy { ViewModelProviders.of(this, viewModelFactory).get(WelcomeViewModel::class.java) }

    override fun initData() {
    }

    override fun initListener() {
        btnDisagree.setOnClickListener {
            finish()
        }
        btnAgree.setOnClickListener {
            // The status is saved before leaving, and finish removes this screen so that Back from
            // the login screen does not return here.
            preferencesHelper.setAgreementStatus(1)
            jumpTo(this, LoginActivity::class.java)
            finish()
        }
    }

}
