// Stand-in for JsBridge's web client (not served here): the platform client it extends.
package com.github.lzyzsd.jsbridge

import android.webkit.WebViewClient

open class BridgeWebViewClient : WebViewClient()
