/*
 * Takes a password for the phone number passed in the "phone" extra, sends it through
 * LoginViewModel.fetchUserInfo, and on a successful reply saves the credentials and a rebuilt
 * user-info JSON to preferences before finishing with result code 1. initView reads the phone,
 * initListener wires the back, visibility-toggle and confirm buttons, and initData subscribes to
 * getUserInfoResult. The confirm click shows a waiting dialog, and the observer hides it when any
 * reply arrives. The observer reads the password field again when the reply comes, so the stored
 * password is whatever the field holds at that moment.
 */
package com.telrovan.zndwypt.ui.login

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.telrovan.zndwypt.R
import com.telrovan.zndwypt.base.BaseActivity
import com.telrovan.zndwypt.base.BaseViewModel
import com.telrovan.zndwypt.data.request.UserRequest
import com.telrovan.zndwypt.databinding.ActivitySetPwdBinding
import com.telrovan.zndwypt.util.extension.toastError
import com.telrovan.zndwypt.widget.EditTextWithClear
import org.json.JSONObject

class SetPwdActivity : BaseActivity<ActivitySetPwdBinding>() {

    /**
     * Created on first access with the base class's viewModelFactory; the confirm click and
     * initData's observer share this one instance, so each fetchUserInfo reply lands in that
     * observer.
     */
    private val viewModel: LoginViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(LoginViewModel::class.java)
    }

    /**
     * Stays null when the launching intent has no "phone" extra, and is passed into UserRequest
     * unchanged.
     */
    private var phone: String? = null
    /**
     * Starts false, so the field begins masked; each toggle click flips it, and both the icon and
     * the transformation follow it.
     */
    var isPasswordVisible = false

    override fun detachView() {

    }

    override fun getLayoutId(): Int = R.layout.activity_set_pwd

    override fun initView() {
        phone=intent.getStringExtra("phone")
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.ivPwdToggle).setOnClickListener {
            // 首先取反，利于判断接下来要进行的操作
            isPasswordVisible = !isPasswordVisible
            // 然后根据变量isPasswordVisible的值分别设置密码的可见与不可见
            findViewById<ImageView>(R.id.ivPwdToggle).setImageResource(if (isPasswordVisible) 2131623946 else 2131623945)
            
            findViewById<EditTextWithClear>(R.id.etPwd).transformationMethod = if (isPasswordVisible) {
                HideReturnsTransformationMethod.getInstance()
            } else {
                PasswordTransformationMethod.getInstance()
            }

            val text = findViewById<EditTextWithClear>(R.id.etPwd).text
            if (text != null) {
                // Moves the caret to the end of the text after the transformation swap, so typing
                // continues after the last character.
                findViewById<EditTextWithClear>(R.id.etPwd).setSelection(text.length)
            }
        }
        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            // Only an empty field is rejected; a password made of spaces is sent as typed.
            if(findViewById<EditTextWithClear>(R.id.etPwd).text.isNullOrEmpty()){
                showErrorDialog("请输入密码")
            }else {
                showWaitingDialog()
                viewModel.fetchUserInfo(UserRequest(phone,findViewById<EditTextWithClear>(R.id.etPwd).text.toString(),13,1))
            }
        }
    }

    override fun setDataBinding(): Boolean = false

    override fun getSetViewModel(): BaseViewModel? = viewModel
    override fun initData() {
        viewModel.getUserInfoResult().observe(this, Observer { userInfoResult ->
            hideWaitingDialog()
            val json= JSONObject(userInfoResult)
            if(json.getInt("result")==1){
                preferencesHelper.setPassword(findViewById<EditTextWithClear>(R.id.etPwd).text.toString())
                // The saved user info holds result 1, status 0 and only the fields the reply
                // carries, so absent keys are left out rather than stored empty.
                val userInfoJson=JSONObject()
                userInfoJson.put("result",1)
                userInfoJson.put("status",0)
                if(json.has("token")) {
                    preferencesHelper.setToken(json.getString("token"))
                    userInfoJson.put("token",json.getString("token"))
                }
                if(json.has("userGuid")) {
                    // userGuid goes into the JSON as a number but into preferences as its string
                    // form; userPhone below is handled the same way.
                    userInfoJson.put("userGuid",json.getLong("userGuid"))
                    preferencesHelper.setUserGuid(json.getString("userGuid"))
                }
                if(json.has("userPhone")) {
                    preferencesHelper.setUserPhone(json.getString("userPhone"))
                    userInfoJson.put("userPhone",json.getLong("userPhone"))
                }
                if(json.has("userName")) {
                    preferencesHelper.setUserName(json.getString("userName"))
                    userInfoJson.put("userName",json.getString("userName"))
                }
                if(json.has("nickName")) userInfoJson.put("nickName", json.getString("nickName"))
                if(json.has("sex")) userInfoJson.put("sex", json.getInt("sex"))
                if(json.has("portrait")) userInfoJson.put("portrait", json.getString("portrait"))
                if(json.has("perobjectjson")) userInfoJson.put("perobjectjson", json.getJSONObject("perobjectjson"))
                preferencesHelper.setUserInfo(userInfoJson.toString())
                setResult(1)
                finish()
            }else{
                // On failure the activity stays open with the typed password, so the user can edit
                // it and confirm again.
                val errorMessageStr=json.getString("message")
                toastError(this,errorMessageStr)
            }
        })
    }

}
