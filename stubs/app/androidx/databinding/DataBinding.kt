// Stand-in for the data binding runtime (not served here). No layout of this app holds binding
// expressions, so a binding only installs its layout.
package androidx.databinding

import android.app.Activity
import androidx.lifecycle.LifecycleOwner

abstract class ViewDataBinding {
    fun setLifecycleOwner(owner: LifecycleOwner?) {}

    fun executePendingBindings() {}
}

object DataBindingUtil {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        return object : ViewDataBinding() {} as T
    }
}
