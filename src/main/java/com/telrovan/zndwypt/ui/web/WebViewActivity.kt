/*
 * Screen with one WebView that opens the given URL or the bundled start page, with JavaScript on
 * and a bridge object exposed to scripts as window.android. HTML that WebViewModel posts to
 * responseLiveData is rendered into the same view. A local "clean_cache" broadcast clears the
 * view's cache while the receiver is registered, from initData until detachView.
 */
package com.telrovan.zndwypt.ui.web

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.webkit.WebView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.telrovan.zndwypt.R
import com.telrovan.zndwypt.base.BaseActivity
import com.telrovan.zndwypt.ui.login.LoginActivity
import com.telrovan.zndwypt.util.extension.jumpTo
import com.telrovan.zndwypt.widget.WebViewJSInterface

/**
 * Shows the "url" extra with the "title" extra as its title, or the local start page. The page talks
 * to the app through WebViewJSInterface.
 */
class WebViewActivity : BaseActivity<ViewDataBinding>() {

    private val viewModel: WebViewModel by lazy {
        // Built on first access through the injected factory, so viewModelFactory must be set
        // before getSetViewModel or initView runs.
        ViewModelProviders.of(this, viewModelFactory).get(WebViewModel::class.java)
    }

    /** Clears the page cache when system settings clears the app's cache. */
    private val cleanCacheReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            findViewById<WebView>(R.id.webView).clearCache(true)
        }
    }

    override fun getLayoutId() = R.layout.activity_web

    override fun getSetViewModel() = viewModel

    override fun setDataBinding() = false

    override fun initData() {
        viewModel.responseLiveData.observe(this, Observer {
            // The HTML is rendered with a null base URL, so relative links in it do not resolve
            // against the server; string() consumes the body, so it can be read only once.
            findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, it.string(), "text/html", "utf-8", null)
        })
        LocalBroadcastManager.getInstance(this).registerReceiver(cleanCacheReceiver, IntentFilter("clean_cache"))
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun initView() {
        setScreenTitle(intent.getStringExtra("title") ?: "")
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // The bridge is added before loadUrl so it is present on the first page; page scripts
        // reach it as window.android.
        webView.addJavascriptInterface(WebViewJSInterface(this, webView, preferencesHelper, viewModel), "android")
        webView.loadUrl(intent.getStringExtra("url") ?: "file:///android_asset/build/index.html")
    }

    override fun initListener() {
    }

    override fun detachView() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cleanCacheReceiver)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Settings answers 1 after a log-off (or option one): the session is gone, so sign in again.
        if (requestCode == 111 && resultCode == 1) {
            jumpTo(LoginActivity::class.java)
            finish()
        }
    }
}
