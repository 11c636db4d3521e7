/*
 * Serves as the settings hub screen. It mirrors a stored on/off preference in a switch icon, opens
 * the child settings screens and reports choices back to its caller through result codes. Login
 * settings and system settings are opened for result with request codes 2 and 3. When either
 * returns a result other than cancelled, this screen closes too.
 */
package com.telrovan.zndwypt.ui.setting

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import com.telrovan.zndwypt.R
import com.telrovan.zndwypt.base.BaseActivity
import com.telrovan.zndwypt.base.BaseViewModel
import com.telrovan.zndwypt.databinding.ASetupBinding
import com.telrovan.zndwypt.util.extension.jumpTo

class SetupActivity : BaseActivity<ASetupBinding>() {
    override fun getLayoutId() = R.layout.a_setup

    override fun setDataBinding() = false

    override fun getSetViewModel(): BaseViewModel? = null

    override fun initView() {
        setScreenTitle("设置")
        // The icon shown on entry reflects the stored preference.
        when (preferencesHelper.isSwitchOn()) {
            true -> findViewById<ImageView>(R.id.iv_switch).setImageResource(R.drawable.ic_switch_on)
            false -> findViewById<ImageView>(R.id.iv_switch).setImageResource(R.drawable.ic_switch_off)
        }
    }

    override fun initData() {

    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.ll_login_set).setOnClickListener { startActivityForResult(LoginSetActivity::class.java, null, 2, false) }
        findViewById<LinearLayout>(R.id.ll_sys_set).setOnClickListener { startActivityForResult(SysSetActivity::class.java, null, 3, false) }
        findViewById<LinearLayout>(R.id.ll_feedback).setOnClickListener { this.jumpTo(FeedbackActivity::class.java) }
        findViewById<LinearLayout>(R.id.ll_switch).setOnClickListener {
            // Flips the stored value, then re-reads it to pick the icon, so the icon always shows
            // what was saved.
            preferencesHelper.setSwitchOn(!preferencesHelper.isSwitchOn())
            when (preferencesHelper.isSwitchOn()) {
                true -> findViewById<ImageView>(R.id.iv_switch).setImageResource(R.drawable.ic_switch_on)
                false -> findViewById<ImageView>(R.id.iv_switch).setImageResource(R.drawable.ic_switch_off)
            }
        }
        findViewById<LinearLayout>(R.id.ll_recommend).setOnClickListener { this.jumpTo(RecommendActivity::class.java) }
        findViewById<LinearLayout>(R.id.ll_option_one).setOnClickListener {
            // Option one stores mode 1 and returns result 1, while option two returns result 2
            // without touching the stored mode.
            preferencesHelper.setMode(1)
            setResult(1)
            finish()
        }
        findViewById<LinearLayout>(R.id.ll_option_two).setOnClickListener {
            setResult(2)
            finish()

        }
    }

    override fun detachView() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Backing out of a child screen keeps this one open.
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }
        when (requestCode) {
            // Returning from system settings finishes without setting a result of its own, so the
            // caller gets RESULT_CANCELED unless a result was set earlier. The child's result 2 is
            // not passed on.
            3 -> finish()
            2 -> {
                // Login settings finishing with a result is passed up as result 1, and unknown
                // request codes are ignored.
                setResult(1)
                finish()
            }
        }
    }
}
