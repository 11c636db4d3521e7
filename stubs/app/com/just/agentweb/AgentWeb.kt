// Stand-in for AgentWeb's two client classes (not served here): the platform clients they extend.
package com.just.agentweb

open class WebChromeClient : android.webkit.WebChromeClient()

open class WebViewClient : android.webkit.WebViewClient()
