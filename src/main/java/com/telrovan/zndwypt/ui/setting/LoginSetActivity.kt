/*
 * Lets the user pick one of three login modes, open password reset, or log off the account. The
 * three ImageViews are added in order in initView, so index i stands for mode i+1. updateSelection
 * redraws them and writes the mode to preferencesHelper, and initView calls it with the stored
 * mode to restore the earlier choice. Log-off goes through SettingViewModel: the view model shows
 * the dialog, and its result arrives on logoffResult, which initData observes. A successful
 * log-off clears the stored token and profile, sets the mode to -1, and finishes with result code
 * 1.
 */
package com.telrovan.zndwypt.ui.setting

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.telrovan.zndwypt.R
import com.telrovan.zndwypt.base.BaseActivity
import com.telrovan.zndwypt.base.BaseViewModel
import com.telrovan.zndwypt.data.model.Res
import com.telrovan.zndwypt.databinding.ALoginSetupBinding
import com.telrovan.zndwypt.ui.login.ResetPwdActivity
import com.telrovan.zndwypt.util.extension.jumpTo
import com.telrovan.zndwypt.util.extension.toastError
import com.telrovan.zndwypt.util.extension.toastSuccess

class LoginSetActivity : BaseActivity<ALoginSetupBinding>() {
    /**
     * Created lazily on first use from the base class's viewModelFactory, so getSetViewModel and
     * the observer in initData share one instance.
     */
    private val viewModel by lazy { ViewModelProviders.of(this, viewModelFactory).get(SettingViewModel::class.java) }
    /**
     * The order matters: indices 0..2 must match options 1..3 in updateSelection.
     */
    private val optionViews = ArrayList<ImageView>()

    override fun setDataBinding(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.a_login_setup
    }

    override fun initView() {
        setScreenTitle("登录设置")
        optionViews.add(findViewById(R.id.iv_select_one))
        optionViews.add(findViewById(R.id.iv_select_two))
        optionViews.add(findViewById(R.id.iv_select_three))
        updateSelection(preferencesHelper.getLoginMode())
    }

    override fun getSetViewModel(): BaseViewModel {
        return viewModel
    }

    // Marks the chosen option (1-based) and stores it in the preferences
    private fun updateSelection(option: Int) {
        // Only the image at index option-1 gets the first resource. For example, option 2 marks
        // index 1 only. With -1, or any other value outside 1..3, no image is marked.
        for (i in 0..2) {
            optionViews[i].setImageResource(if (i == option - 1) 2131623941 else 2131623942)
        }
        // This also runs from initView, so opening the screen writes the stored mode back
        // unchanged.
        preferencesHelper.setLoginMode(option)
    }

    override fun initData() {
        viewModel.logoffResult.observe(this, Observer{res:Res ->
            hideWaitingDialog()
            // Only a result of 1 counts as success; any other value shows the server message.
            if (res.result == 1) {
                toastSuccess("注销成功")
                preferencesHelper.setToken("")
                preferencesHelper.setUserId("")
                preferencesHelper.setUserName("")
                preferencesHelper.setPhone("")
                preferencesHelper.setAvatar("")
                // Stores -1, which updateSelection treats as no option selected the next time this
                // screen opens.
                preferencesHelper.setLoginMode(-1)
                // Returns result code 1, so an activity that started this screen for a result can
                // tell that the user logged off.
                setResult(1)
                finish()
            } else {
                toastError(res.message)
            }
        })
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.ll_select_one).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                updateSelection(1)
            }
        })
        findViewById<LinearLayout>(R.id.ll_select_two).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                updateSelection(2)
            }
        })
        findViewById<LinearLayout>(R.id.ll_select_three).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                updateSelection(3)
            }
        })
        findViewById<LinearLayout>(R.id.ll_reset_pwd).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                jumpTo(this@LoginSetActivity, ResetPwdActivity::class.java)
            }
        })
        findViewById<LinearLayout>(R.id.ll_logoff).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // The view model shows the confirmation and sends the request; the reply comes
                // back through logoffResult.
                viewModel.showLogoffDialog(this@LoginSetActivity)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun detachView() {
    }
}
