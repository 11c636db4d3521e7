// Stand-in for BGA's QR code camera view (a device; not served here): a plain view that the screen
// starts and stops as it would the camera, which opens only with the camera permission. There is no camera:
// a driver hands it decoded text through onScanned, which reaches the delegate while the view is scanning.
package cn.bingoogolapple.qrcode.core

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat

abstract class QRCodeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var delegate: Delegate? = null
    var isCameraOpen = false
        private set
    var isScanning = false
        private set

    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    /** Opens the camera; without the camera permission this fails, as on a device. */
    fun startCamera() {
        isCameraOpen = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        if (!isCameraOpen) delegate?.onScanQRCodeOpenCameraError()
    }

    /** Starts scanning after delay milliseconds, once the camera is open. */
    fun startSpotDelay(delay: Int) {
        postDelayed({ isScanning = isCameraOpen }, delay.toLong())
    }

    /** Stops scanning and closes the camera. */
    fun stopCamera() {
        isScanning = false
        isCameraOpen = false
    }

    fun onScanned(result: String) {
        if (isScanning) delegate?.onScanQRCodeSuccess(result)
    }

    interface Delegate {
        fun onScanQRCodeSuccess(result: String)

        fun onScanQRCodeOpenCameraError()
    }
}
