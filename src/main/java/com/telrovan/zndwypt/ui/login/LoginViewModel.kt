/*
 * Wraps the login-related API calls and exposes each result as LiveData for the screens to
 * observe. Each method hands an API call to the base class's execute together with a ResponseAPI
 * callback, and only onSuccess is overridden here. postValue is used because it is safe from any
 * thread and delivers the value to observers on the main thread.
 */
package com.telrovan.zndwypt.ui.login

import androidx.lifecycle.MutableLiveData
import com.telrovan.zndwypt.base.BaseViewModel
import com.telrovan.zndwypt.data.model.Res
import com.telrovan.zndwypt.data.request.ResetPwdRequest
import com.telrovan.zndwypt.data.request.SmsLoginRequest
import com.telrovan.zndwypt.data.request.UserRequest
import com.telrovan.zndwypt.util.PreferencesHelper
import javax.inject.Inject
import okhttp3.ResponseBody

open class LoginViewModel @Inject constructor(preferencesHelper: PreferencesHelper) : BaseViewModel() {
    /**
     * Raw reply bodies are kept as strings so screens can parse them with JSONObject;
     * resetPwdResult instead carries the parsed Res object.
     */
    private val loginResult = MutableLiveData<String>()
    private val smsLoginResult = MutableLiveData<String>()
    private val userInfoResult = MutableLiveData<String>()
    private val resetPwdResult = MutableLiveData<Res>()

    fun getLoginResult(): MutableLiveData<String> {
        return loginResult
    }

    fun getResetPwdResult(): MutableLiveData<Res> {
        return resetPwdResult
    }

    fun getUserInfoResult(): MutableLiveData<String> {
        return userInfoResult
    }

    fun sendSmsCode(phone: String, type: Int) {
        // The success callback is empty, so nothing is posted for this call.
        execute(getApi().sendSmsCode(phone, type), object : ResponseAPI<ResponseBody> {
            override fun onSuccess(t: ResponseBody) {

            }
        })

    }

    fun getSmsLoginResult(): MutableLiveData<String> {
        return smsLoginResult
    }

    fun loginWithPwd(userRequest: UserRequest) {
        execute(getApi().loginWithPwd(userRequest), object : ResponseAPI<ResponseBody> {
            override fun onSuccess(t: ResponseBody) {
                // t.string() reads the whole body, which can be consumed only once. The text is
                // posted to loginResult, where LoginPwdActivity's observer parses it.
                getLoginResult().postValue(t.string())
            }

        })
    }

    fun resetPwd(request: ResetPwdRequest) {


        execute(getApi().resetPwd(request), object : ResponseAPI<Res> {
            override fun onSuccess(t: Res) {
                // The parsed Res is posted as-is, so observers read its fields directly.
                getResetPwdResult().postValue(t)
            }

        })

    }

    fun fetchUserInfo(userRequest: UserRequest) {
        execute(getApi().fetchUserInfo(userRequest), object : ResponseAPI<ResponseBody> {
            override fun onSuccess(t: ResponseBody) {
                getUserInfoResult().postValue(t.string())
            }

        })

    }

    fun loginWithSms(req: SmsLoginRequest) {
        execute(getApi().loginWithSms(req), object : ResponseAPI<ResponseBody> {
            override fun onSuccess(t: ResponseBody) {

                // The raw SMS login reply is posted for observers of getSmsLoginResult to parse,
                // in the same way as the password login.
                getSmsLoginResult().postValue(t.string())
            }

        })
    }


}
