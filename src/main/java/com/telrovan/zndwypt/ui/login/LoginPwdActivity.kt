/*
 * Drives the phone-and-password login screen. initView prefills the phone, and in login mode 2
 * also puts placeholderPwd into the password field while keeping the stored password in savedPwd.
 * The login button validates the input, resolves the real password and calls
 * LoginViewModel.loginWithPwd. The observer registered in initData then parses the JSON reply,
 * stores the password, token and user fields through preferencesHelper, and starts a portrait
 * download. Finally it either returns result 1 to the caller or opens WebViewActivity. The
 * isForCode and isChange intent flags decide where the back and switch-login actions go.
 */
package com.telrovan.zndwypt.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.othershe.dutil.DUtil
import com.othershe.dutil.callback.DownloadCallback
import com.othershe.dutil.download.DBuilder
import com.telrovan.zndwypt.R
import com.telrovan.zndwypt.base.BaseActivity
import com.telrovan.zndwypt.base.BaseViewModel
import com.telrovan.zndwypt.data.request.UserRequest
import com.telrovan.zndwypt.databinding.ActivityLoginPwdBinding
import com.telrovan.zndwypt.ui.web.WebViewActivity
import com.telrovan.zndwypt.util.FileUitls
import com.telrovan.zndwypt.util.StringUtils
import com.telrovan.zndwypt.util.extension.jumpTo
import com.telrovan.zndwypt.util.extension.toastError
import com.telrovan.zndwypt.util.extension.toastSuccess
import com.telrovan.zndwypt.widget.EditTextWithClear
import org.json.JSONObject
import java.io.File

class LoginPwdActivity : BaseActivity<ActivityLoginPwdBinding>() {


    /**
     * Flipped by the eye icon; decides whether etPwd shows plain text or masked text.
     */
    private var pwdVisible = false
    /**
     * Both flags are read from intent extras in initData and default to false when the extra is
     * absent.
     */
    private var isChange = false
    private var isForCode = false

    //上次保存密码
    private var savedPwd = ""
    //占位密码
    private var placeholderPwd = "0000000000"


    /**
     * Created lazily on first access through viewModelFactory. The same instance is handed to the
     * base class by getSetViewModel and used by both the observer and the login button.
     */
    private val viewModel: LoginViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)
            .get(LoginViewModel::class.java)
    }

    override fun detachView() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_pwd

    }

    override fun setDataBinding(): Boolean {
        return false
    }

    override fun getSetViewModel(): BaseViewModel? {
        return viewModel

    }

    override fun initData() {

        isForCode = intent.getBooleanExtra("isForCode", false)
        isChange = intent.getBooleanExtra("isChange", false)
        // Only a reply whose result equals 1 counts as success; any other value shows the server's
        // message.
        viewModel.getLoginResult().observe(this, Observer {

            hideWaitingDialog()

            val obj = JSONObject(it)
            if (obj.getInt("result") == 1) {
                // This is the same check as in the login button: if the field still holds
                // placeholderPwd, the stored savedPwd is what gets saved, not the field text.
                val pwd = if (findViewById<EditTextWithClear>(R.id.etPwd).text.toString() == getPlaceholderPwd()) {
                    getSavedPwd()
                } else {
                    findViewById<EditTextWithClear>(R.id.etPwd).text.toString()
                }
                preferencesHelper.setPassword(pwd)

                // jsonObj is a reduced copy of the reply with result fixed at 1 and status at 0.
                // It holds only the keys present and is stored as the user info string at the end.
                val jsonObj = JSONObject()
                jsonObj.put("result", 1)
                jsonObj.put("status", 0)
                // Each optional key is copied only when present; a missing key means the matching
                // preference setter is not called.
                if (obj.has("token")) {
                    preferencesHelper.setToken(obj.getString("token"))
                    jsonObj.put("token", obj.getString("token"))
                }
                if (obj.has("userGuid")) {
                    jsonObj.put("userGuid", obj.getLong("userGuid"))
                    preferencesHelper.setUserGuid(obj.getString("userGuid"))
                }
                if (obj.has("userPhone")) {
                    preferencesHelper.setUserPhone(obj.getString("userPhone"))
                    jsonObj.put("userPhone", obj.getLong("userPhone"))
                }
                if (obj.has("userName")) {
                    preferencesHelper.setUserName(obj.getString("userName"))
                    jsonObj.put("userName", obj.getString("userName"))
                }
                if (obj.has("nickName")) {
                    jsonObj.put("nickName", obj.getString("nickName"))
                }
                if (obj.has("sex")) {
                    jsonObj.put("sex", obj.getInt("sex"))
                }
                if (obj.has("portrait")) {

                    try {
                        // The file name is everything after the last slash, so a/b/p.jpg gives
                        // p.jpg. With no slash, lastIndexOf returns -1, startIndex becomes 0 and
                        // the whole string is used.
                        var fileUrl=obj.getString("portrait")
                        val startIndex=fileUrl.lastIndexOf("/")+1
                        val endIndex=fileUrl.length
                        val fileName=fileUrl.substring(startIndex,endIndex)

                        // The portrait URL is added to jsonObj before the folder check, so it is
                        // stored even when the download is skipped.
                        jsonObj.put("portrait", obj.getString("portrait"))
                        // require throws IllegalArgumentException when the name resolves outside
                        // the root folder, for example ../x. The catch below then swallows it and
                        // no download starts.
                        require(isInsideFolder(File(FileUitls.getRootPath(this@LoginPwdActivity)), fileName))
                        val builder: DBuilder = DUtil.init(this).apply {
                            url(fileUrl)
                            path(FileUitls.getRootPath(this@LoginPwdActivity))
                            name(fileName)
                            childTaskCount(3)
                        }

                        val downloader = builder.build()

                        //启动下载
                        downloader.apply {

                            // Only onFinish does anything, printing the file name; the rest of the
                            // login handling does not use the download outcome.
                            downloader.start(object : DownloadCallback {
                                override fun onWait() {

                                }

                                override fun onProgress(progress: Long, total: Long, percent: Float) {

                                }

                                override fun onStart(progress: Long, total: Long, percent: Float) {

                                }

                                override fun onFinish(file: File) {
                                    println("下载成功" + file.name)
                                }

                                override fun onError(s: String) {

                                }

                                override fun onPause() {

                                }

                                override fun onCancel() {

                                }


                            })
                        }
                    } catch (e: Exception) {
                    }


                }
                if (obj.has("perobjectjson")) {
                    jsonObj.put("perobjectjson", obj.getJSONObject("perobjectjson"))
                }

                val user = jsonObj.toString()

                preferencesHelper.setUserInfo(user)

                // When opened with isForCode, result code 1 goes back to the caller; otherwise a
                // success toast shows and WebViewActivity opens. In both cases this screen
                // finishes.
                if (isForCode()) {
                    setResult(1)
                } else {
                    toastSuccess(this@LoginPwdActivity, "登录成功")
                    jumpTo(this@LoginPwdActivity, WebViewActivity::class.java)
                }

                finish()


            } else {
                var msg = obj.getString("message")
                toastError(this@LoginPwdActivity, msg)

            }

        })

    }

    override fun initListener() {

        // When reached with isChange, WebViewActivity is opened before finishing; otherwise
        // finishing just returns to the previous screen.
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            if (isChange()) {
                jumpTo(this@LoginPwdActivity, WebViewActivity::class.java)
            }

            finish()

        }

        findViewById<TextView>(R.id.tvToLogin).setOnClickListener {

            // LoginActivity opens unless isForCode is true and isChange is false; in that case
            // finishing returns straight to the caller.
            if (isChange() || !isForCode()) {
                jumpTo(this@LoginPwdActivity, LoginActivity::class.java)
            }


            finish()
        }

        findViewById<TextView>(R.id.tvResetPwd).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("phone", findViewById<EditTextWithClear>(R.id.etPhone).text.toString())
            // The typed phone is passed along. Request code 1 is handled in onActivityResult,
            // which fills both fields from the reset result.
            startActivityForResult(ResetPwdActivity::class.java, bundle, 1)
        }

        findViewById<ImageView>(R.id.ivPwdVisible).setOnClickListener {
            pwdVisible = !pwdVisible

            // The icon resource is picked from the new visibility state.
            findViewById<ImageView>(R.id.ivPwdVisible).setImageResource(
                if (isPwdVisible())
                    2131623946
                else
                    2131623945
            )

            findViewById<EditTextWithClear>(R.id.etPwd).transformationMethod = if (isPwdVisible())
                HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()

            // After switching the transformation method, the cursor is put back at the end of the
            // text.
            findViewById<EditTextWithClear>(R.id.etPwd).text.apply {
                if (this != null) {
                    findViewById<EditTextWithClear>(R.id.etPwd).setSelection(this.length)
                }
            }
        }


        findViewById<Button>(R.id.btnLogin).setOnClickListener {

            // Checks run in order: empty phone, phone format, then empty password. The first one
            // that fails becomes phoneMsg and is shown by showErrorDialog. The literal 12345678912
            // skips StringUtils.isPhone.
            val phone = findViewById<EditTextWithClear>(R.id.etPhone).text.toString()

            //判断手机号不能为空
            val phoneMsg = if (phone.isEmpty()) {
                "请输入手机号"
                //判断手机号格式是否正确
            } else if (phone != "12345678912" && !StringUtils.isPhone(phone)) {
                "请输入正确的手机号"
            } else {
                val pwd = findViewById<EditTextWithClear>(R.id.etPwd).text
                if (null == pwd || pwd.isEmpty()) {
                    "请输入密码"
                } else {
                    // The waiting dialog is hidden again by the login-result observer. The early
                    // return below skips showErrorDialog, because no message was chosen.
                    showWaitingDialog()
                    val realPwd = if (findViewById<EditTextWithClear>(R.id.etPwd).text.toString() == getPlaceholderPwd()) {
                        getSavedPwd()
                    } else {
                        findViewById<EditTextWithClear>(R.id.etPwd).text.toString()
                    }
                    viewModel.loginWithPwd(
                        UserRequest(
                            phone,
                            realPwd, 13, 1
                        )
                    )
                    return@setOnClickListener
                }
            }

            // Reached only when one of the validation messages was chosen.
            showErrorDialog(phoneMsg)

        }


    }

    override fun initView() {

        // Mode 1 restores only the phone. Mode 2 also loads the stored password into savedPwd and
        // shows placeholderPwd in etPwd. Any other mode leaves both fields empty.
        if (preferencesHelper.getLoginMode() == 1) {
            findViewById<EditTextWithClear>(R.id.etPhone).setText(preferencesHelper.getPhone())
        } else if (preferencesHelper.getLoginMode() == 2) {
            findViewById<EditTextWithClear>(R.id.etPhone).setText(preferencesHelper.getPhone())
            savedPwd = preferencesHelper.getPassword()
            findViewById<EditTextWithClear>(R.id.etPwd).setText(placeholderPwd)
        }


    }

    fun getSavedPwd(): String {
        return savedPwd
    }

    fun isChange(): Boolean {
        return isChange

    }

    fun isForCode(): Boolean {
        return isForCode

    }

    fun isPwdVisible(): Boolean {
        return pwdVisible

    }

    fun setPwdVisible(pwdVisible: Boolean) {
        this.pwdVisible = pwdVisible

    }

    /**
     * Both paths are resolved canonically, which collapses .. segments. The target is accepted
     * only if it equals the folder or starts with the folder path plus a separator. Example:
     * folder /r with name ../x resolves to /x, which lacks the /r/ prefix, so the result is false.
     * The separator suffix also stops /r2 from matching /r.
     */
    private fun isInsideFolder(folder: File, name: String): Boolean {
        val basePath = folder.canonicalPath
        val targetPath = File(folder, name).canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return targetPath == basePath || targetPath.startsWith(prefix)
    }

    fun getPlaceholderPwd(): String {
        return placeholderPwd


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // A cancelled reset screen leaves the fields untouched.
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }
        when (requestCode) {
            // The returned phone and pwd are written straight into the fields. The next login
            // sends that password as typed, unless it equals placeholderPwd.
            1 -> {
                toastSuccess(this, "密码修改成功，请登录")
                findViewById<EditTextWithClear>(R.id.etPhone).setText(data?.getStringExtra("phone"))
                findViewById<EditTextWithClear>(R.id.etPwd).setText(data?.getStringExtra("pwd"))
            }
        }


    }

}
