package com.telrovan.zndwypt.widget

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Vibrator
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.telrovan.zndwypt.AppTestSupport
import com.telrovan.zndwypt.R
import com.telrovan.zndwypt.data.model.AddressEntity
import com.telrovan.zndwypt.ui.login.LoginPwdActivity
import com.telrovan.zndwypt.ui.qr.QrActivity
import com.telrovan.zndwypt.ui.qr.QrActivityWebViewClient
import com.telrovan.zndwypt.ui.welcome.CountDownMapper
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetsTest : AppTestSupport() {

    @Test
    fun scanScreenOpensTheCameraOnceGrantedAndAgainOnReturnAndReturnsTheScan() {
        val screen = Robolectric.buildActivity(QrActivity::class.java).setup()
        val scan = screen.get()
        val request = shadowOf(scan).lastRequestedPermission
        // The screen asks for the camera permission with request code 101 on start and leaves the
        // camera closed until it is granted.
        assertEquals(101, request.requestCode)
        assertEquals("android.permission.CAMERA", request.requestedPermissions[0])
        val camera = scan.findViewById<ZXingView>(R.id.zxingView)
        assertFalse(camera.isCameraOpen)
        // Granted in the shadow first because the camera view checks the permission itself when it
        // opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        scan.onRequestPermissionsResult(101, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(camera.isCameraOpen)
        screen.pause().stop()
        assertFalse(camera.isCameraOpen)
        screen.restart().start().resume()
        assertTrue(camera.isCameraOpen)
        // Scanning starts only after the view's spot delay and a scan reported sooner is dropped,
        // so the main looper is run 500 ms ahead first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        camera.onScanned("9787115428028")
        // A scan returns result code 1 with the text under "res", vibrates and finishes.
        assertEquals(1, shadowOf(scan).resultCode)
        assertEquals("9787115428028", shadowOf(scan).resultIntent.getStringExtra("res"))
        assertTrue(shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).isVibrating)
        assertTrue(scan.isFinishing)

        val again = launch(QrActivity::class.java)
        assertTrue(again.findViewById<ZXingView>(R.id.zxingView).isCameraOpen)
        again.click(R.id.ivBack)
        assertTrue(again.isFinishing)

        val page = WebView(again)
        val client = QrActivityWebViewClient()
        // The client lets the WebView load this URL itself and, when the page finishes, loads a
        // javascript: URL reading the element with id "info".
        assertFalse(client.shouldOverrideUrlLoading(page, "http://www.vendor.example/book"))
        client.onPageFinished(page, "http://www.vendor.example/book")
        assertTrue(shadowOf(page).lastLoadedUrl.startsWith("javascript:var x=document.getElementById(\"info\")"))
    }

    @Test
    fun codeEntryTakesFourDigitsAndDeletesTheLast() {
        val entry = PhoneCode(launch(QrActivity::class.java), null)
        val heard = ArrayList<String>()
        entry.setOnInputListener(object : PhoneCode.OnInputListener {
            override fun onComplete(text: String) { heard.add(text) }
            override fun onIncomplete() { heard.add("-") }
        })
        val input = entry.findViewById<EditText>(R.id.mc_input)
        // Worked: "12" fills two boxes and reports incomplete; "3456" fills boxes three and four,
        // drops 5 and 6, and reports "1234" once.
        input.setText("12")
        input.setText("3456")
        assertEquals(listOf("-", "1234"), heard)
        assertEquals("4", entry.findViewById<TextView>(R.id.mc_text4).text.toString())
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertEquals("-", heard.last())
        assertEquals("", entry.findViewById<TextView>(R.id.mc_text4).text.toString())
        assertEquals("123", entry.getPhoneCode())
    }

    @Test
    fun clearableFieldClearsOnItsIconAndShowsItsErrorUntilTyping() {
        val field = launch(LoginPwdActivity::class.java).findViewById<EditTextWithClear>(R.id.etPhone)
        // Index 2 is the end drawable: the clear icon shows only while the field holds text.
        assertNull(field.compoundDrawablesRelative[2])
        field.setText("138")
        assertNotNull(field.compoundDrawablesRelative[2])
        val now = SystemClock.uptimeMillis()
        // An ACTION_UP at the field's right edge lands on the icon and clears the text, which
        // removes the icon again.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.right.toFloat(), 1f, 0))
        assertEquals("", field.text.toString())
        assertNull(field.compoundDrawablesRelative[2])
        // A tap in the text just left of the icon, on a field that its row sets off from the screen's edge.
        val pwd = field.rootView.findViewById<EditTextWithClear>(R.id.etPwd)
        pwd.setText("secret")
        val at = IntArray(2).also { pwd.getLocationOnScreen(it) }
        // The event is built at screen coordinates and shifted back by the field's screen
        // position, so it reaches the field 8 px left of the icon area, in the text, which must
        // stay.
        val x = pwd.width - pwd.compoundPaddingRight - 8f
        val tap = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + x, at[1] + 1f, 0)
        tap.offsetLocation(-at[0].toFloat(), -at[1].toFloat())
        pwd.dispatchTouchEvent(tap)
        assertEquals("secret", pwd.text.toString())

        val error = TextView(field.context).apply { visibility = View.GONE }
        // setErrorState shows the given error view, and the next text change hides it.
        field.setErrorState(error)
        assertEquals(View.VISIBLE, error.visibility)
        field.setText("1")
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun addressConfirmReportsTheDeepestTaggedColumnAndDismissRestoresTheWindow() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun column(text: String, tag: String) = TextView(activity).apply { this.text = text; this.tag = tag }
        val popwin = PopwinAddress()
        popwin.popupWindow = PopupWindow(View(activity))
        // The fourth column is empty with tag "0", so the deepest tagged column is the third.
        popwin.columns = arrayOf(column("广东省", "44"), column("深圳市", "4403"), column("南山区", "440305"), column("", "0"))
        popwin.selectedText = column("广东省深圳市南山区", "")
        val picked = ArrayList<AddressEntity>()
        popwin.listener = PopwinAddress.IgetAddressEntity { picked.add(it) }
        val confirm = PopwinConfirmListener().apply { this.popwin = popwin }

        // Worked: columns tagged 44, 4403 and 440305 give level 3, value 440305 from the last tag,
        // their texts as province, city and town, and the selected text as output_txt.
        confirm.onClick(null)
        val address = picked.last()
        assertEquals(3, address.mleve)
        assertEquals(440305, address.output_value)
        assertEquals(listOf("广东省", "深圳市", "南山区", null), listOf(address.mpro, address.mcity, address.mtown, address.mviage))
        assertEquals("广东省深圳市南山区", address.output_txt)

        // A missing column in the middle yields level 0 and no province.
        popwin.columns[1] = null
        confirm.onClick(null)
        assertEquals(0, picked.last().mleve)
        assertNull(picked.last().mpro)

        popwin.activity = activity
        popwin.layoutParams = activity.window.attributes.apply { alpha = 0.5f }
        // Dismissing puts the window's alpha, dimmed here to 0.5 through layoutParams, back to 1.
        PopwinDismissListener().apply { this.popwin = popwin }.onDismiss()
        assertEquals(1f, activity.window.attributes.alpha)
    }

    @Test
    fun glideLoaderShowsTheImageAndCountDownGivesWhatRemains() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val file = File(app.cacheDir, "banner.png")
        // The bytes of a drawable resource give Glide a real image file to load by path.
        file.writeBytes(app.resources.openRawResource(R.drawable.ic_switch_on).readBytes())
        val image = ImageView(activity).apply { layoutParams = ViewGroup.LayoutParams(48, 48) }
        GlideImageLoader().displayImage(activity, file.path, image)
        waitUntil { image.drawable != null }

        val countDown = CountDownMapper().apply { initialCount = 5 }
        // Worked: with initialCount 5, apply(2) is 3 and apply(7) is -2, so the result is the
        // count minus the argument and can go below zero.
        assertEquals(3, countDown.apply(2))
        assertEquals(-2, countDown.apply(7))
    }
}
