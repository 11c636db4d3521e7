/*
 * A bridge exposed to page JavaScript: the page calls postMessage with a JSON string, and the
 * member of this class named in it is found by reflection and called with the parsed object.
 * Handlers either reply at once by loading a javascript: URL that calls a page function with a
 * status/result/message object, or start an activity or picker whose result comes later.
 * resultState and resultMsg are shared between calls: error paths set resultMsg, then
 * callBackWebJs sends both and sets resultState back to 1. Every loadUrl is posted to the WebView,
 * because JavaScript interface calls arrive on a thread other than the WebView's.
 */
package com.telrovan.zndwypt.widget

import android.content.ComponentName
import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.LinearLayout
import com.telrovan.zndwypt.R
import com.telrovan.zndwypt.ui.setting.SetupActivity
import com.telrovan.zndwypt.ui.web.WebViewActivity
import com.telrovan.zndwypt.ui.web.WebViewModel
import com.telrovan.zndwypt.util.FileUitls
import com.telrovan.zndwypt.util.JsonMananger
import com.telrovan.zndwypt.util.PreferencesHelper
import com.telrovan.zndwypt.widget.timesroll.popTimesel
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.min
import org.json.JSONException
import org.json.JSONObject

class WebViewJSInterface(private val activity: WebViewActivity, private val webView: WebView,private val preferencesHelper: PreferencesHelper,private val webViewModel: WebViewModel) {
    /**
     * Sent as the "result" field; callBackWebJs sets it back to 1 after each send.
     */
    var resultState = 1
    /**
     * Message for the next callBackWebJs reply, set by error paths just before the call.
     */
    var resultMsg:Any? = null
    fun callBackWebJs(jsonObject: JSONObject?) {
        try {
            val callbackData = JSONObject()
            callbackData.put("status", "0")
            callbackData.put("result", resultState)
            callbackData.put("message", resultMsg)
            var jsUrl = "javascript:"
            if (jsonObject != null) {
                // With callBackFun "onDone" and callBackParam "x", this builds
                // javascript:onDone({"status":"0","result":1,"message":...},'x'). A null
                // jsonObject, or a missing key, which throws into the empty catch, sends no reply.
                jsUrl += "${jsonObject.getString("callBackFun")}(${callbackData.toString()}" +
                        ",'${jsonObject.getString("callBackParam")}')";
                Log.d("javascript",jsUrl)
                webView.post { webView.loadUrl(jsUrl) }
                resultState = 1
            }
        } catch (e: Exception) {

        }

    }

    fun setting(jsonParams:JSONObject? ) {
        val intent = Intent(activity, SetupActivity::class.java)
        // Request code 111 identifies this result when it comes back to the activity.
        activity.startActivityForResult(intent,111)

    }

    fun eplogin(jsonParams: JSONObject) {
        // The keys are read inside the posted block, so a missing "witparams" or key throws there,
        // outside any try in this class.
        webView.post {
            val companyLicense = jsonParams.getJSONObject("witparams").getString("companylicense")
            val password = jsonParams.getJSONObject("witparams").getString("password")
            webViewModel.fetchWebPage("1", "1", companyLicense, password)
        }
    }

    @JavascriptInterface
    fun postMessage(json: String?) {
        Log.e("postMessage",json)
        var jsonObject:JSONObject? = null
        try {
            // A null or malformed string throws here; jsonObject is still null, so the reply below
            // sends nothing.
            jsonObject = JSONObject(json)
        } catch (e: Exception) {
            resultMsg = "json解析失败"
            callBackWebJs(jsonObject)
            return
        }
        var funName: String
        try {
            funName = jsonObject!!.getString("functionname")
        } catch (e: java.lang.Exception) {
            resultMsg = "json解析失败"
            callBackWebJs(jsonObject)
            return
        }

        try {
            // Dispatch to the public method named by "functionname".
            for (method in javaClass.declaredMethods) {
                if (method.name == funName) {
                    javaClass.getMethod(funName, *method.parameterTypes).invoke(this, jsonObject)
                    return
                }
            }
            resultMsg = "$funName 方法不存在"
            callBackWebJs(jsonObject)
        } catch (e: java.lang.Exception) {
            resultMsg = "异常:方法不存在"+e.message
            callBackWebJs(jsonObject)
        }
    }

    fun getuserinfo(jsonObject:JSONObject?) {
        try {
            var userinfo = preferencesHelper.getUserInfo()
            var json_userinfo=JSONObject(userinfo)
            json_userinfo.put("serverpath","file:///"+ FileUitls.getServerPath(activity)+"/")
            var callbackData = JSONObject()
            callbackData.put("status", "0")
            callbackData.put("result", resultState)
            callbackData.put("message", json_userinfo)
            var str = "javascript:"
            // This reply uses the "callback" key and a single argument, unlike callBackWebJs. With
            // no catch here, errors reach postMessage's handler.
            str += jsonObject!!.getString("callback")
            str += "("
            str += callbackData.toString();
            str += ")";
            webView.post {
                webView.loadUrl(str)
            }

        } finally {

        }
    }

        fun  gettimesel( params: JSONObject) {

        try {

            val json_param = params.getJSONObject("witparams")
            val screenWidth = activity.resources.displayMetrics.widthPixels
            val screenHeight = activity.resources.displayMetrics.heightPixels
            // Integer division happens before toFloat: a 1080x2340 screen gives 1080/64 = 16, not
            // 16.875.
            var dimension: Float = (min(screenWidth, screenHeight) / 64).toFloat()

            var sttime = json_param.getString("initime")
            var result:Date?=null
            try{
                // The format is chosen by separators: dashes with one colon use yyyy-MM-dd HH:mm,
                // and two colons add seconds.
                if(sttime.contains("-")&&sttime.contains(":")){
                    var count = 0
                    for (s in sttime)
                    {
                        if (s == ':')
                            count++
                    }
                    if(count==1)
                        result = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(sttime);
                    else if(count==2)
                        result = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sttime);
                }else if(sttime.contains("-")&&!sttime.contains(":")){
                    // A dashed value shorter than 9 characters, such as a 7-character yyyy-MM,
                    // gets "-01" so it parses as the first of that month.
                    if(sttime.length<9)
                        sttime += "-01"
                    result = SimpleDateFormat("yyyy-MM-dd").parse(sttime);
                }else if(!sttime.contains("-")&&sttime.contains(":")) {
                    var count = 0
                    for (s in sttime)
                    {
                        if (s == ':')
                            count++
                    }
                    if(count==1)
                        // Time-only patterns leave the date fields at their epoch defaults, so
                        // only the time of day carries meaning.
                        result = SimpleDateFormat("HH:mm").parse(sttime);
                    else if(count==2)
                        result = SimpleDateFormat("HH:mm:ss").parse(sttime);
                }
                // No separators, another colon count or a parse failure (through the catch) all
                // fall back to the current time.
                if(result == null){
                    result = Date()
                }
            }catch (e:Exception){
                e.printStackTrace()
                result = Date()
            }



            var outer:Int
            // "outtype" defaults to 1 when it is absent or not an int.
            if (json_param.has("outtype")) {
                outer = try {
                    json_param.getInt("outtype")
                } catch (e: Exception) {
                    1
                }
            } else {
                outer = 1
            }
            Log.d("timepc", json_param.toString())
                // "mgc" and "showtype" are required; a missing one throws JSONException, which is
                // caught below and sends no reply. The picker attaches to root_layout and starts
                // at result's epoch milliseconds.
                popTimesel(dimension.toInt(),json_param.getString("mgc"),outer, activity.findViewById<LinearLayout>(R.id.root_layout)
            ,result!!.time, activity,json_param.getString("showtype"),object:popTimesel.Igettime{
                override fun Gettime(enttime: popTimesel.enttime) {
                       var callbackData = JSONObject()
                callbackData.put("status", "0")
                // This reply fixes result at 1 instead of using resultState, and sends the
                // JsonMananger form of the picked value.
                callbackData.put("result", 1)
                callbackData.put("message",JsonMananger.toJson(enttime))
                var str = "javascript:"
                str += params.getString("callback")
                str += "("
                str += callbackData.toString();
                str += ")";
                webView.post {
                    webView.loadUrl(str)
                }
                    }
                })
        }catch (e: JSONException){
            e.printStackTrace()
        }
    }
    fun selectperson(jsonObject: JSONObject?) {

        try {
            val intent = Intent();
            // MAIN/LAUNCHER with an explicit component starts another package's WelcomeActivity
            // directly, passing the stored user name, password and guid plus flags. Request code
            // 600 tags the result. A failed start is caught below, and its message is sent through
            // callBackWebJs.
            intent.action = "android.intent.action.MAIN";
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.putExtra("type", 1)
            intent.putExtra("user", preferencesHelper.getUserName())
            intent.putExtra("pwd",preferencesHelper.getPassword())
            intent.putExtra("guid",preferencesHelper.getGuid())
            intent.putExtra("isEasy",true)
            intent.putExtra("isOnly",true)
            val cmp = ComponentName("com.telrovan.witcontact",
                "com.telrovan.witcontact" + "." + "WelcomeActivity")
            intent.component=cmp
            activity.startActivityForResult(intent,600);
        }catch (e:java.lang.Exception){
            resultMsg = e.message
            callBackWebJs(jsonObject)
        }
    }
}
