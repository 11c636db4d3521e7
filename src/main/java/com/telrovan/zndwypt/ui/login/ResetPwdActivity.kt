/*
 * Runs the password-reset screen: the phone field is pre-filled from the launching intent, the
 * SMS-code button starts a 60-second countdown that also requests the code, and the submit button
 * sends phone, new password and code to the login view model. The reply comes back through a
 * LiveData observed in initData, which either returns the phone and password to the caller or
 * shows the server message. Both buttons check their inputs in a fixed order and stop at the first
 * failure with an error dialog.
 */
package com.telrovan.zndwypt.ui.login

import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.telrovan.zndwypt.R
import com.telrovan.zndwypt.base.BaseActivity
import com.telrovan.zndwypt.base.BaseViewModel
import com.telrovan.zndwypt.data.model.Res
import com.telrovan.zndwypt.data.request.ResetPwdRequest
import com.telrovan.zndwypt.databinding.ActivityResetPwdBinding
import com.telrovan.zndwypt.util.StringUtils
import com.telrovan.zndwypt.util.extension.toastError

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import kotlinx.android.synthetic.main.activity_reset_pwd.*

import java.util.concurrent.TimeUnit

class ResetPwdActivity : BaseActivity<ActivityResetPwdBinding>() {

    /**
     * Created on first use, so initData and the click listeners all talk to the same view model
     * instance.
     */
    private val loginViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(LoginViewModel::class.java)
    }

    // Emits time, time - 1, ..., 0 once per second on the main thread.
    private fun countDown(time: Int): Observable<Int> {
        // The initial delay of 0 makes the first value arrive at once, and take(time + 1)
        // completes the stream right after 0 is emitted, which is what triggers onComplete.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map { time - it.toInt() }
                .take((time + 1).toLong())
    }

    private var phone: String? = null
    /**
     * Replaced on each countdown start. The send button is disabled until onComplete, so the
     * earlier countdown has already finished by then.
     */
    private var disposables: CompositeDisposable? = null

    override fun detachView() {
        // Stops any pending ticks so the observer no longer writes to views after the screen is
        // detached.
        disposables?.dispose()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_reset_pwd
    }

    override fun getSetViewModel(): BaseViewModel? {
        return loginViewModel
    }

    override fun initData() {
        // Hides the waiting dialog shown by the submit button, whether or not the reset succeeded.
        loginViewModel.getResetPwdResult().observe(this, Observer<Res> { res ->
            hideWaitingDialog()
            if (res.result == 1) {
                val data = Intent()
                data.putExtra("phone", etPhone.text.toString())
                // putExtra returns the same Intent, so the result carries both the phone and the
                // password under result code 1.
                setResult(1, data.putExtra("pwd", etPwd.text.toString()))
                finish()
            } else {
                toastError(res.message)
            }
        })
    }

    override fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }
        ivEye.setOnClickListener {
            pwdVisible = !pwdVisible
            ivEye.setImageResource(if (pwdVisible)
                R.drawable.ic_eye_open
            else R.drawable.ic_eye_close)
            // After the transformation changes, the cursor is moved to the end of the text.
            etPwd.transformationMethod = if (pwdVisible) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            val text = etPwd.text
            if (text != null) {
                etPwd.setSelection(text.length)
            }
        }
        // Only checks the inputs here. The SMS request itself is sent in startCountDown's
        // doOnSubscribe, once per countdown.
        tvSendCode.setOnClickListener {
            val phoneText = etPhone.text
            if (phoneText == null || phoneText.isEmpty()) {
                showErrorDialog("请输入手机号")
                return@setOnClickListener
            }
            if (!StringUtils.isPhoneNumber(etPhone.text.toString())) {
                showErrorDialog("请输入正确的手机号")
                return@setOnClickListener
            }

            val pwdText = etPwd.text
            if (pwdText == null || pwdText.isEmpty()) {
                showErrorDialog("请输入密码")
                return@setOnClickListener
            }

            startCountDown()

        }
        // Checks run in order: phone present, phone format, password, then code. Only the first
        // failure is reported.
        btnSubmit.setOnClickListener {
            val phoneText = etPhone.text
            if (phoneText == null || phoneText.isEmpty()) {
                showErrorDialog("请输入手机号")
                return@setOnClickListener
            }
            if (!StringUtils.isPhoneNumber(etPhone.text.toString())) {
                showErrorDialog("请输入正确的手机号")
                return@setOnClickListener
            }

            val pwdText = etPwd.text
            if (pwdText == null || pwdText.isEmpty()) {
                showErrorDialog("请输入密码")
                return@setOnClickListener
            }

            val code = etCode.text
            if (code == null || code.isEmpty()) {
                showErrorDialog("请输入验证码")
                return@setOnClickListener
            }
            showWaitingDialog()
            // The response is delivered to the observer registered in initData, not returned here.
            loginViewModel.resetPwd(ResetPwdRequest(etPhone.text.toString(), etPwd.text.toString(), etCode.text.toString()))

        }
    }

    override fun initView() {
        // If the extra is missing, phone is null and the field stays empty.
        phone = intent.getStringExtra("phone")
        etPhone.setText(phone)
    }

    /**
     * Starts as false, so the first tap on the eye icon shows the password.
     */
    private var pwdVisible = false

    override fun setDataBinding(): Boolean {
        return false
    }

    fun startCountDown() {

        // countDown(59) emits 59 down to 0, which is 60 ticks one second apart. Since the label
        // shows t + 1, it reads 60s down to 1s, matching the text set on subscribe.
        disposables = CompositeDisposable().apply {
            add(
                    countDown(59)
                            .doOnSubscribe {
                                tvSendCode.isEnabled = false
                                tvSendCode.text = "60s后获取"
                                loginViewModel.sendSmsCode(etPhone.text.toString(), 3)
                            }
                            .subscribeWith(object : DisposableObserver<Int>() {
                                override fun onNext(t: Int) {
                                    updateCountdown(t)
                                }

                                private fun updateCountdown(t: Int) {
                                    // For example, a tick of 0 displays 1s, the last label before
                                    // onComplete resets the button.
                                    tvSendCode.text = "${t + 1}s后获取 "
                                }

                                override fun onComplete() {
                                    tvSendCode.isEnabled = true
                                    tvSendCode.text = "重新获取验证码"
                                }

                                override fun onError(e: Throwable) {
                                    // Countdown errors are ignored.
                                }
                            })
            )
        }


    }

}
