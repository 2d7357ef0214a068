package imagecompress.core.engine

import java.io.File

/** Start, result and failure of one compression. */
interface CompressListener {
    fun onStart()
    fun onSuccess(file: File?)
    fun onError(e: Throwable?)
}
