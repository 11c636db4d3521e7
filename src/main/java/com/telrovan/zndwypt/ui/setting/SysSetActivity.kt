/*
 * Runs the system-settings screen. It opens the license and privacy pages in WebViewActivity,
 * clears the cache by local broadcast, and starts the app update. An update tap asks for storage
 * write permission under request code 106. PermissionGen routes the grant to requestEventSuccess,
 * which calls downloadApk on the view model. initView hands this activity to the view model, which
 * needs it for the download dialog and the install intents.
 */
package com.telrovan.zndwypt.ui.setting

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.telrovan.zndwypt.R
import com.telrovan.zndwypt.base.BaseActivity
import com.telrovan.zndwypt.base.BaseViewModel
import com.telrovan.zndwypt.databinding.AAboutUsBinding
import com.telrovan.zndwypt.ui.web.WebViewActivity
import com.telrovan.zndwypt.util.extension.toastError
import com.telrovan.zndwypt.util.extension.toastSuccess
import kr.co.namee.permissiongen.PermissionFail
import kr.co.namee.permissiongen.PermissionGen
import kr.co.namee.permissiongen.PermissionSuccess

class SysSetActivity : BaseActivity<AAboutUsBinding>() {
    override fun getLayoutId() = R.layout.a_about_us

    override fun setDataBinding() = false

    /**
     * Creates the view model once on first access, then hands back that same instance to
     * getViewModel and getSetViewModel.
     */
    private val viewModelLazy: Lazy<SettingViewModel> = lazy {
        ViewModelProviders.of(this, viewModelFactory).get(SettingViewModel::class.java)
    }

    private fun getViewModel(): SettingViewModel {
        return viewModelLazy.value
    }

    override fun getSetViewModel(): BaseViewModel? = getViewModel()

    override fun initView() {
        setScreenTitle("系统设置")
        // Must run before any download starts, since downloadApk builds its dialog on this
        // activity.
        getViewModel().activity = this
    }

    override fun initData() {

    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_license).setOnClickListener {
            // Passes the page address and screen title as the "url" and "title" extras.
            startActivity(Intent(this, WebViewActivity::class.java).putExtra("url", "http://www.vendor.example/w/license.html")
                    .putExtra("title", "服务协议"))
        }
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            startActivity(Intent(this, WebViewActivity::class.java).putExtra("url", "http://www.vendor.example/w/privacy.html")
                    .putExtra("title", "隐私政策"))
        }
        findViewById<TextView>(R.id.tv_update).setOnClickListener {
            // The update is saved to external storage: granted, request 106 starts the download.
            PermissionGen.with(this).addRequestCode(106).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).request()
        }
        findViewById<LinearLayout>(R.id.ll_clear_cache) .setOnClickListener {
            AlertDialog.Builder(this) // 此处this为Activity时。
                    .setTitle("温馨提示")
                    .setMessage("您确定要清除缓存数据吗？") // 设置显示的内容
                    .setPositiveButton("确定") { dialog, which -> // 添加确定按钮
                        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent().apply {
                            action = "clean_cache"
                        })
                        toastSuccess(this,"缓存清除成功!")
                        // Result 2 goes back to SetupActivity, which finishes as well for request
                        // code 3.
                        setResult(2)
                        finish()
                    }
                    .setNegativeButton("取消") { dialog, which -> // 添加返回按钮
                    }.show() // 在按键响应事件中显示此对话框
        }
    }

    override fun detachView() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Hands the permission result to PermissionGen, which calls the method annotated with the
        // matching request code and outcome.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    @PermissionFail(requestCode = 106)
    private fun requestEventFail() {
        // A denial only shows a toast, and the user can tap update again to ask once more.
        toastError(this,"拒绝权限无法开启该功能")
    }

    @PermissionSuccess(requestCode = 106)
    private fun requestEventSuccess() {
        // Runs only after the write permission for request 106 is granted.
        getViewModel().downloadApk()
    }
}
