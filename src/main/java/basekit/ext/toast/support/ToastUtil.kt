/*
 * Groups toast helpers: the plain and thread-hopping versions use the application context, the
 * fragment version its own context and duration.
 */
package basekit.ext.toast.support

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.Fragment

/** Toasts of a string; duration 0 is Toast.LENGTH_SHORT, 1 Toast.LENGTH_LONG. */
object ToastUtil {

    fun showToast(msg: String) = app.common.showToast(msg)

    /** Toast that may be called from any thread: it is shown on the main thread. */
    fun showToastSafe(msg: String) {
        // A new Handler each call; the toast appears after the main thread finishes its current
        // work.
        Handler(Looper.getMainLooper()).post { showToast(msg) }
    }

    fun showToast(fragment: Fragment, msg: String, duration: Int) {
        // requireContext throws when the fragment is not attached, so call this only while it is
        // added.
        Toast.makeText(fragment.requireContext(), msg, duration).show()
    }
}
