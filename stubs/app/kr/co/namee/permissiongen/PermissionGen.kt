// Stand-in for PermissionGen (not served here): asks the system for permissions and hands the outcome to
// the activity's method annotated @PermissionSuccess or @PermissionFail with the same request code.
package kr.co.namee.permissiongen

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

@Target(AnnotationTarget.FUNCTION)
annotation class PermissionSuccess(val requestCode: Int)

@Target(AnnotationTarget.FUNCTION)
annotation class PermissionFail(val requestCode: Int)

class PermissionGen private constructor(private val activity: Activity) {
    private var requestCode = 0
    private var permissions: Array<out String> = emptyArray()

    fun addRequestCode(requestCode: Int) = apply { this.requestCode = requestCode }

    fun permissions(vararg permissions: String) = apply { this.permissions = permissions }

    /** Permissions already held succeed at once; otherwise the system asks the user. */
    fun request() {
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) dispatch(activity, requestCode, true)
        else ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = PermissionGen(activity)

        @JvmStatic
        fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            dispatch(activity, requestCode, grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        }

        private fun dispatch(target: Any, requestCode: Int, granted: Boolean) {
            target.javaClass.declaredMethods.firstOrNull {
                if (granted) it.getAnnotation(PermissionSuccess::class.java)?.requestCode == requestCode
                else it.getAnnotation(PermissionFail::class.java)?.requestCode == requestCode
            }?.apply { isAccessible = true }?.invoke(target)
        }
    }
}
