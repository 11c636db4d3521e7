// Stand-in for BGA's ZXing scanner view (a device; see QRCodeView).
package cn.bingoogolapple.qrcode.zxing

import android.content.Context
import android.util.AttributeSet
import cn.bingoogolapple.qrcode.core.QRCodeView

class ZXingView(context: Context, attrs: AttributeSet?) : QRCodeView(context, attrs)
