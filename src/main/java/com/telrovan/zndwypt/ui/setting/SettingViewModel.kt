/*
 * Backs the system-settings and login-settings screens: it downloads an update APK, checks that
 * its signing certificates match the installed app, and then starts the package installer or opens
 * the unknown-sources settings page. It also shows the logoff confirmation dialog and runs the
 * logoff request. Results leave through LiveData fields posted from callbacks, so observers get
 * them on the main thread. The activity field must be set before downloadApk runs, because the
 * progress dialog and every install intent go through it.
 */
package com.telrovan.zndwypt.ui.setting

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.othershe.dutil.DUtil
import com.othershe.dutil.callback.DownloadCallback
import com.telrovan.zndwypt.base.BaseViewModel
import com.telrovan.zndwypt.data.model.Res
import com.telrovan.zndwypt.util.PreferencesHelper
import com.telrovan.zndwypt.util.extension.toastError
import java.io.File
import javax.inject.Inject

class SettingViewModel @Inject constructor(val preferencesHelper: PreferencesHelper) : BaseViewModel() {
    /**
     * Set by SysSetActivity.initView; onStart dereferences it with !!, while the intents in
     * onFinish are skipped when it is null.
     */
    var activity: SysSetActivity? = null
    /**
     * Replaced in onStart and again by the dialog's show listener; the later callbacks only touch
     * it when it is non-null.
     */
    var progressDialog: MaterialDialog? = null
    /**
     * Assigned only after the signature check passes; launchInstallIntent reads it with !!, so it
     * may only run after that assignment.
     */
    var apkFile: File? = null
    /**
     * Posted by SendFeedbackCallback.
     */
    val feedbackResult = MutableLiveData<Res>()
    /**
     * Posted by the logoff request started from showLogoffDialog.
     */
    val logoffResult = MutableLiveData<Res>()

    private fun getApkDirectory(): String {
        return Environment.getExternalStorageDirectory().absolutePath + File.separator + "Android/data/" + getApp().packageName + File.separator
    }

    /**
     * Compares signatures as sets, so order and duplicates are ignored: archive [A,B] against
     * installed [B,A] gives true, and archive [A] against installed [A,B] gives false.
     */
    private fun isSignedLikeThisApp(file: File): Boolean {
        val pm = getApp().packageManager
        // getPackageArchiveInfo returns null when the file cannot be parsed as a package, which
        // counts as a mismatch.
        val archive = pm.getPackageArchiveInfo(file.absolutePath, PackageManager.GET_SIGNATURES) ?: return false
        val installed = pm.getPackageInfo(getApp().packageName, PackageManager.GET_SIGNATURES)
        val archiveSignatures = archive.signatures ?: return false
        val installedSignatures = installed.signatures ?: return false
        // The non-empty check matters because two empty sets would otherwise compare equal.
        return archiveSignatures.isNotEmpty() && archiveSignatures.toSet() == installedSignatures.toSet()
    }

    /**
     * Opens the system installer on apkFile.
     */
    private fun launchInstallIntent() {
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.action = Intent.ACTION_VIEW
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val apkUri = FileProvider.getUriForFile(getApp(), "com.telrovan.alumni", apkFile!!)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
        }
        activity?.startActivity(intent)
    }

    fun downloadApk() {
        // The file is written as alumni.apk under the directory from getApkDirectory, and the
        // builder is told to use three child tasks.
        val builder = DUtil.init(activity)
        builder.url("http://www.vendor.example/down/alumni.apk")
        builder.path(getApkDirectory() + "/")
        builder.name("alumni.apk")
        builder.childTaskCount(3)
        builder.build().start(object : DownloadCallback {
            override fun onStart(currentBytes: Long, totalBytes: Long, progress: Float) {
                // The builder sets a maximum of 100, but the show listener resets the maximum to
                // totalBytes so onProgress can pass raw byte counts. For example, 2,500,000 of
                // 5,000,000 bytes fills half the bar.
                progressDialog = MaterialDialog.Builder(activity!!)
                        .title("下载安装包")
                        .content("请稍等...")
                        .contentGravity(GravityEnum.CENTER)
                        .progress(false, 100, true)
                        .cancelListener(DialogInterface.OnCancelListener { dialog -> })
                        .showListener(DialogInterface.OnShowListener { dialog ->
                            progressDialog = dialog as MaterialDialog
                            progressDialog!!.setMaxProgress(totalBytes.toInt())
                        })
                        .show()
            }

            override fun onProgress(downloadLength: Long, totalLength: Long, downloadPercent: Float) {
                progressDialog?.setProgress(downloadLength.toInt())
            }

            // Closes the dialog and shows the library's error text as a toast.
            override fun onError(s: String) {
                progressDialog?.dismiss()
                activity?.toastError(s)
            }

            override fun onWait() {

            }

            override fun onFinish(file: File) {
                progressDialog?.dismiss()
                // A download whose signatures differ from the installed app is deleted and dropped
                // silently, and apkFile keeps its old value.
                if (!isSignedLikeThisApp(file)) {
                    file.delete()
                    return
                }
                apkFile = file

                val currentapiVersion = Build.VERSION.SDK_INT
                // From Android O the app needs permission to install unknown apps. Without it, the
                // user is sent to that settings page and no install intent is sent on this path.
                if (currentapiVersion >= Build.VERSION_CODES.O) {
                    val packageManager = getApp().packageManager
                    if (packageManager.canRequestPackageInstalls()) {
                        launchInstallIntent()
                    } else {
                        //请求安装未知应用来源的权限
                        val packageURI = Uri.parse("package:" + getApp().packageName)
                        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                        activity?.startActivity(intent)
                    }
                } else if (currentapiVersion >= Build.VERSION_CODES.N) {
                    launchInstallIntent()
                } else {
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(
                                Uri.fromFile(file),
                                "application/vnd.android.package-archive"
                        )
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    activity?.startActivity(intent)
                }
            }

            override fun onPause() {}

            override fun onCancel() {}
        })
    }

    /**
     * The positive button shows the waiting dialog and then calls logoff with the stored user id
     * and token. getUserId() must be non-null and numeric, or the !!/toLong call throws. The
     * negative button only closes the dialog.
     */
    fun showLogoffDialog(activity: LoginSetActivity) {
        MaterialDialog.Builder(activity)
                .title("温馨提示")
                .content("注销后数据将会被删除，确定注销吗？")
                .positiveText("确认")
                .positiveColor(Color.parseColor("#BD9A62"))
                .negativeText("取消")
                .negativeColor(Color.parseColor("#333333"))
                .onPositive(MaterialDialog.SingleButtonCallback { _, _ ->
                    activity.showWaitingDialog()
                    request(
                            getRepository().logoff(preferencesHelper.getUserId()!!.toLong(), preferencesHelper.getToken()),
                            object : BaseViewModel.ResponseAPI<Res> {
                                override fun onResponse(response: Res) {
                                    logoffResult.postValue(response)
                                }
                            })
                })
                .onNegative(MaterialDialog.SingleButtonCallback { _, _ -> })
                .show()
    }
}
