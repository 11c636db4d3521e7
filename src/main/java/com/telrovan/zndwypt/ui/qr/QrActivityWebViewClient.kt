/*
 * Wraps a JsBridge BridgeWebViewClient inside an AgentWeb WebViewClient: URL interception asks the
 * bridge first, and page completion is forwarded to the bridge after the superclass. After each
 * finished load it injects a script that reads the page's "info" block and "intro" elements. The
 * script logs them through console.log as key-value JSON, a separator and the intro text, the form
 * that QrActivity's console handler splits.
 */
package com.telrovan.zndwypt.ui.qr

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.just.agentweb.WebViewClient

class QrActivityWebViewClient : WebViewClient() {
    /**
     * Never set on a view itself; only the overrides below call into it.
     */
    private val bridgeClient = BridgeWebViewClient()

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // If the bridge claims the URL, the load is consumed; otherwise the superclass decides. A
        // null request reaches the bridge as the string "null".
        return if(bridgeClient.shouldOverrideUrlLoading(view, request?.url.toString())) true else super.shouldOverrideUrlLoading(
            view,
            request
        )
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // This overload leaves the decision wholly to the bridge, with no fallback to the
        // superclass.
        return bridgeClient.shouldOverrideUrlLoading(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
    }
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        bridgeClient.onPageFinished(view, url)
        if (view != null) {
            // Reads the page's info block and logs it as JSON plus the intro text
            view.loadUrl("javascript:"+
                    "var x=document.getElementById(\"info\");\n" +
                    "var bookkey=x.innerText;\n" +
                    "var isbn=\"\",bookmemo=\"\",json,list;\n" +
                    "x=document.getElementsByClassName(\"intro\");\n" +
                    "for(var i=0;i<x.length;i++){if(bookmemo==\"\"){bookmemo=x[i].innerText;}else{bookmemo=bookmemo+\"<br>\"+x[i].innerText;}}\n" +
                    "if(JSON.stringify(bookkey.toLowerCase()).indexOf(\"isbn\")>0)\n" +
                    "{\n" +
                    "\u00a0 \u00a0 json=\"\";\n" +
                    "\u00a0 \u00a0 list=bookkey.split(\"\\n\");\n" +
                    "\u00a0 \u00a0 for(var i=0;i<list.length;i++)\n" +
                    "\u00a0 \u00a0 {\n" +
                    "\u00a0 \u00a0 \u00a0 \u00a0 if(list[i].trim()==\"\") continue;\n" +
                    "\u00a0 \u00a0 \u00a0 \u00a0 if(json==\"\"){\n" +
                    "\u00a0 \u00a0 \u00a0 \u00a0 json=json+'\"'+list[i].split(':')[0]+'\"'+':'+'\"'+list[i].split(':')[1]+'\"'\n" +
                    "\t\t} else{\n" +
                    "\u00a0 \u00a0 \u00a0 \u00a0 json=json+','+'\"'+list[i].split(':')[0]+'\"'+':'+'\"'+list[i].split(':')[1]+'\"'\n" +
                    "\t\t}\n" +
                    "\u00a0 \u00a0 }\n" +
                    "\u00a0 \u00a0 json='{'+json+'}';\n" +
                    "\u00a0 \u00a0 console.log(json+'慧脑分隔@#'+bookmemo);\n" +
                    "}"
            )
        }
    }

}
