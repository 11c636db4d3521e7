/*
 * Takes a phone number and a message from two text fields and passes them to UIUtils.sendSms,
 * stopping with an error toast while the number is empty.
 */
package com.telrovan.zndwypt.ui.setting

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.telrovan.zndwypt.R
import com.telrovan.zndwypt.base.BaseActivity
import com.telrovan.zndwypt.base.BaseViewModel
import com.telrovan.zndwypt.databinding.ARecommendBinding
import com.telrovan.zndwypt.util.UIUtils
import com.telrovan.zndwypt.util.extension.toastError

class RecommendActivity : BaseActivity<ARecommendBinding>() {
    override fun setDataBinding(): Boolean {
        return  false
    }

    override fun getLayoutId(): Int {
        return R.layout.a_recommend
    }

    override fun initView() {
        setScreenTitle("推荐")
    }

    override fun initData() {
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var phone = findViewById<EditText>(R.id.et_one).text.toString()
                // Only an empty string is rejected. Blank spaces or a malformed number still go
                // through to sendSms.
                if (phone == "") {
                    toastError("请输入手机号" )
                    return
                }
                // The message text is read from etShow at the moment of the click, so any edits
                // the user made are sent.
                UIUtils.sendSms(this@RecommendActivity, phone, findViewById<EditText>(R.id.etShow).text.toString())
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun getSetViewModel(): BaseViewModel? {
        return null
    }

    override fun detachView() {
    }
}
