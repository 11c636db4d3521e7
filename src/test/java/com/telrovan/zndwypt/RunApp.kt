package com.telrovan.zndwypt

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the backend stand-in and the app's launcher activity under Robolectric, follows the screens
 * it opens and prints the one it shows. Not matched by surefire's default includes; run:
 * mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        BackendServer.start(app.getString(R.string.api_base_url))
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var shown: Activity? = null
        while (intent != null) {
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            shown = Robolectric.buildActivity(cls, intent).setup().get()
            println("Started ${cls.name}")
            intent = shadowOf(app).nextStartedActivity
        }
        dump(shown!!.window.decorView, "")
    }

    private fun dump(v: View, indent: String) {
        val text = if (v is TextView) " \"${v.text}\"" else ""
        val id = if (v.id > 0) " #" + v.resources.getResourceEntryName(v.id) else ""
        if (v.visibility == View.VISIBLE) println(indent + v.javaClass.simpleName + id + text)
        if (v is ViewGroup && v.visibility == View.VISIBLE) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }
}
