/*
 * Shows a short toast through the application context, so no screen context is needed.
 */
package app.common

import android.widget.Toast
import com.jp.camera.honeyedface.app.MYMyApplication

fun showToast(msg: String) {
    Toast.makeText(MYMyApplication.CONTEXT, msg, Toast.LENGTH_SHORT).show()
}
