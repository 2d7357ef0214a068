// Stand-in for Luban 1.x's compression engine (not served by Maven Central), called by PictureHcMYActivity.
package imagecompress.core.engine

import java.io.File

/** Start, result and failure of one compression. */
interface CompressListener {
    fun onStart()
    fun onSuccess(file: File?)
    fun onError(e: Throwable?)
}
