/*
 * Both methods do nothing by default, so a subclass overrides only the ones it needs.
 */
package toolkit.base.common.core.utils.callback

import android.graphics.Bitmap

/** Receives a built bitmap, or the reason it could not be built. */
open class BitmapCallback {
    open fun onFail(e: Exception?) {
    }

    open fun onSuccess(bitmap: Bitmap?) {
    }
}
