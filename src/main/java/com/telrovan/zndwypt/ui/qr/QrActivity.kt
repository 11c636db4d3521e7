/*
 * Scans a code with the camera and hands the decoded text back to the caller as the "res" extra
 * with result code 1. initData asks for the camera permission under request code 101; when it is
 * granted, PermissionGen calls startCamera, which opens the preview and starts recognition. The
 * camera is stopped in onStop and onDestroy and reopened in onRestart, so it runs only while the
 * screen is visible. A successful scan vibrates and finishes at once.
 */
package com.telrovan.zndwypt.ui.qr

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Vibrator
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebView
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.just.agentweb.WebChromeClient
import com.telrovan.zndwypt.R
import com.telrovan.zndwypt.base.BaseActivity
import com.telrovan.zndwypt.base.BaseViewModel
import com.telrovan.zndwypt.data.model.Book
import com.telrovan.zndwypt.databinding.ActivityQrBinding
import com.telrovan.zndwypt.ui.web.WebViewModel
import com.telrovan.zndwypt.util.JsonMananger
import kr.co.namee.permissiongen.PermissionGen
import kr.co.namee.permissiongen.PermissionSuccess
import org.json.JSONObject

class QrActivity : BaseActivity<ActivityQrBinding>() {

    /**
     * Obtained lazily from viewModelFactory and given to the base class through getSetViewModel.
     */
    private val viewModel: WebViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(WebViewModel::class.java)
    }

    /**
     * Holds the parsed info block of the latest matching console message.
     */
    private var bookInfo:JSONObject?=null

    /**
     * Filled field by field by the scan delegate and the console handler; fields with no matching
     * key keep their initial values.
     */
    private var book: Book = Book(1,"","","","","","",0,"","","")

    @SuppressLint("MissingPermission")
    private fun vibrate() {

        val vib = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        // Vibrates for 200 ms as feedback for a successful scan.
        vib.vibrate(200)

    }

    init {
        // The client is built here but never attached to a web view
        object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {

                // 将控制台日志打印出来
                Log.d(
                    "console",
                    consoleMessage.lineNumber().toString() + "-->" + consoleMessage.messageLevel() + "-->" + consoleMessage.message() + "-->" + consoleMessage.sourceId()
                )
                // Only messages carrying both "ISBN" and the separator are parsed; every message
                // is logged and reported as handled by returning true.
                if(consoleMessage.message().contains("ISBN")&&consoleMessage.message().contains("慧脑分隔@#")){
                    hideWaitingDialog()
                    // The text before the separator is the JSON block and the text after it is the
                    // intro, the form the script in QrActivityWebViewClient logs;
                    // "{...}慧脑分隔@#intro" gives two parts.
                    val res= consoleMessage.message().split("慧脑分隔@#")
                    bookInfo=JsonMananger.stringToJson(res[0])
                    if(res.size>1) {
                        // Tabs and newlines are stripped from the intro before it becomes the
                        // summary.
                        book.sum = res[1].replace("\t", "").replace("\n", "")
                    }
                    if(bookInfo!=null&&bookInfo!!.has("作者")) book.author=bookInfo!!.getString("作者")
                    if(bookInfo!=null&&bookInfo!!.has("出版年")) book.date=bookInfo!!.getString("出版年")
                    if(bookInfo!=null&&bookInfo!!.has("页数")) book.pgs=bookInfo!!.getInt("页数")
                    if(bookInfo!=null&&bookInfo!!.has("定价")) book.price=bookInfo!!.getString("定价")
                    if(bookInfo!=null&&bookInfo!!.has("出版社")) book.publish=bookInfo!!.getString("出版社").trim()
                    if(bookInfo!=null&&bookInfo!!.has("装帧")) book.binding=bookInfo!!.getString("装帧")
                    if(bookInfo!=null&&bookInfo!!.has("译者")) book.trans=bookInfo!!.getString("译者")
                    // The whole Book is sent back as JSON under the same "res" key that the scan
                    // path uses for raw text.
                    setResult(1,Intent().putExtra("res",JsonMananger.toJson(book)))
                    finish()
                }

                return true
            }
        }
    }

    override fun detachView() {

    }

    override fun getLayoutId(): Int = R.layout.activity_qr

    override fun initView() {
        findViewById<ZXingView>(R.id.zxingView).setDelegate(object : QRCodeView.Delegate {
            override fun onScanQRCodeOpenCameraError() {
            }

            override fun onScanQRCodeSuccess(result: String) {
                // isbn is set only when the whole result parses as a Long, so a digits-only code
                // fits but a URL leaves it unchanged; the caller still gets the raw string.
                result.toLongOrNull()?.let { book.isbn = it }

                println(result)
                vibrate()
                setResult(1,Intent().putExtra("res",result))
                finish()
            }
        })
    }
    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
    }

    override fun setDataBinding(): Boolean = false

    override fun initData() {
        // Request code 101 identifies this camera permission request; once granted, startCamera
        // opens the camera.
        PermissionGen.with(this).addRequestCode(101).permissions("android.permission.CAMERA").request()
    }

    override fun getSetViewModel(): BaseViewModel? = viewModel

    override fun onDestroy() {
        // Stops the preview before the superclass tears the activity down.
        findViewById<ZXingView>(R.id.zxingView).stopCamera()
        super.onDestroy()
    }

    override fun onStop() {
        // This also runs on every stop, before the superclass teardown, not only on destroy;
        // onRestart opens the camera again.
        findViewById<ZXingView>(R.id.zxingView).stopCamera()
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
        startCamera()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Lets PermissionGen dispatch a granted request 101 to startCamera.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    /** Opens the camera again once it is granted, and when the user comes back after onStop closed it. */
    @PermissionSuccess(requestCode = 101)
    private fun startCamera() {
        findViewById<ZXingView>(R.id.zxingView).startCamera()
        // Recognition starts 500 ms after the preview opens.
        findViewById<ZXingView>(R.id.zxingView).startSpotDelay(500)
    }

    /**
     * Only passes the result on to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

}
