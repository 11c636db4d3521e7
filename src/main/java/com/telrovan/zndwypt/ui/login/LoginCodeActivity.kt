/*
 * Runs an SMS-code login screen. It reads the phone number from the intent and starts a resend
 * countdown that also requests a code. Once the code widget reports a complete code, it asks the
 * view model to log in. The JSON login result is observed: status 1 opens the password-setting
 * screen, and any other status copies the fields that are present into preferences and a JSON user
 * record, then finishes with result 1. Returning from the password screen with anything but a
 * cancel finishes with result 2.
 */
package com.telrovan.zndwypt.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.telrovan.zndwypt.R
import com.telrovan.zndwypt.base.BaseActivity
import com.telrovan.zndwypt.data.request.SmsLoginRequest
import com.telrovan.zndwypt.databinding.ActivityCodeBinding
import com.telrovan.zndwypt.util.extension.toastError
import com.telrovan.zndwypt.widget.PhoneCode
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import kotlinx.android.synthetic.main.activity_code.*
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class LoginCodeActivity : BaseActivity<ActivityCodeBinding>(){

    private val viewModel: LoginViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(LoginViewModel::class.java)
    }

    /**
     * Holds the subscription of the most recent countdown, so detachView can stop the timer from
     * updating views after the screen is torn down.
     */
    private var countDownDisposables: CompositeDisposable? = null
    private var phone: String? = null

    override fun getLayoutId() = R.layout.activity_code
    override fun getSetViewModel() = viewModel

    override fun detachView() {
        countDownDisposables?.dispose()
    }

    override fun setDataBinding() = false

    override fun initData() {
        viewModel.getSmsLoginResult().observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                // A result of 1 means the login call succeeded. Any other value shows the server's
                // message instead.
                val result = JSONObject(t)
                if (result.getInt("result") == 1) {
                    if( result.getInt("status") == 1){//跳转到设置密码界面
                        val bundle = Bundle()
                        bundle.putString("phone", phone)
                        // Request code 1 is the one onActivityResult matches to close this screen
                        // afterwards.
                        startActivityForResult(SetPwdActivity::class.java, bundle, 1)
                    } else {
                        //保存以json字符串形式保存用户登录成功数据
                        val jo = JSONObject()
                        // The saved record starts with result 1 and status 0, then gains only the
                        // keys found in the response. Absent fields are left out, not stored as
                        // null.
                        jo.put("result",1)
                        jo.put("status",0)
                        if(result.has("token")) {
                            preferencesHelper.saveToken(result.getString("token"))
                            jo.put("token", result.getString("token"))
                        }
                        if(result.has("userGuid")) {
                            // The GUID, like the phone below, goes to preferences as a string but
                            // into the record as a long. getLong throws if the value is not
                            // numeric.
                            jo.put("userGuid", result.getLong("userGuid"))
                            preferencesHelper.saveUserGuid(result.getString("userGuid"))
                        }
                        if(result.has("userPhone")) {
                            preferencesHelper.saveUserPhone(result.getString("userPhone"))
                            jo.put("userPhone", result.getLong("userPhone"))

                        }
                        if(result.has("userName")) {
                            preferencesHelper.saveUserName(result.getString("userName"))
                            jo.put("userName", result.getString("userName"))
                        }
                        if(result.has("nickName")) {
                            jo.put("nickName", result.getString("nickName"))
                        }
                        if(result.has("sex")) {
                            jo.put("sex", result.getInt("sex"))
                        }
                        if(result.has("portrait")) {
                            jo.put("portrait", result.getString("portrait"))
                        }
                        if(result.has("perobjectjson")) {
                            jo.put("perobjectjson",result.getJSONObject("perobjectjson"))
                        }
                        preferencesHelper.saveUserInfo(jo.toString())
                        // Result 1 tells the caller that login finished here. Result 2 is used
                        // after the password screen.
                        setResult(1)
                        finish()
                    }
                } else {
                    toastError(result.getString("message"))
                }

            }
        })
    }

    override fun initListener() {
        phoneCode.setOnInputListener(object : PhoneCode.OnInputListener {
            override fun onIncomplete() {
            }

            override fun onComplete(code: String) {
                // Called when every digit is entered. The phone comes from the intent extra and
                // may be null if none was passed.
                viewModel.loginWithSms(SmsLoginRequest(phone, code, 13, 1))
            }
        })

        tvGetCode.setOnClickListener {
            startCountDown()
        }
    }

    override fun initView() {
        phone = intent.getStringExtra("phone")
        // Opening the screen starts the countdown right away, and that also sends the first SMS
        // code.
        startCountDown()
    }

    fun startCountDown() {
        countDownDisposables = CompositeDisposable().apply {
            // doOnSubscribe runs at subscription, before the first tick. It disables the button
            // and requests a code, which is skipped when phone is null. countDown(59) emits 59
            // down to 0. Showing t + 1 gives 60s down to 1s, and completion then re-enables the
            // button.
            add(countDown(59).doOnSubscribe {
                tvGetCode.isEnabled = false
                tvGetCode.text = "60s后获取"
                phone?.apply { viewModel.sendSmsCode(this, 1) }
            }.subscribeWith(object: DisposableObserver<Int>() {
                override fun onComplete() {
                    tvGetCode.isEnabled = true
                    tvGetCode.text = "重新获取验证码"
                }

                override fun onNext(t: Int) {
                    tvGetCode.text = "${t + 1}s后获取 "
                }

                override fun onError(e: Throwable) {
                }
            })
            )
        }
    }

    private fun countDown(time: Int): Observable<Int> {
        // Interval fires at once and then every second. The map turns tick n into time - n, so 59
        // becomes 59, 58, … 0. take(time + 1) stops after the 0, which is 60 values. Values are
        // moved to the main thread so the observer can touch views.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map { time - it.toInt() }
                .take(time.toLong() + 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled password screen leaves this screen open.
        if (resultCode == Activity.RESULT_CANCELED) { return }
        // Any non-cancelled return from the password screen ends this screen too, reporting result
        // 2.
        when (requestCode) {
            1 -> {
                setResult(2)
                finish()
            }
        }

    }

}
