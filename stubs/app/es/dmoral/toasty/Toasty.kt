// Stand-in for Toasty (not served here): the normal, success and error toasts the app shows, as plain
// system toasts.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {

    /** Normal toast. */
    @JvmStatic
    fun normal(context: Context, message: String): Toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)

    /** Success toast. */
    @JvmStatic
    fun success(context: Context, message: String): Toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)

    /** Error toast. */
    @JvmStatic
    fun error(context: Context, message: String): Toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
}
