// Stand-in for CameraX's androidx.camera.core.SurfaceRequest (not served by Maven Central): a
// preview stream of the stand-in camera handed to a Preview.SurfaceProvider. drawFrame paints the
// current frame; the end listeners run when the stream stops (unbind or another provider).
package androidx.camera.core

import android.graphics.Bitmap
import android.util.Size

class SurfaceRequest internal constructor(val resolution: Size, private val lensFacing: Int) {
    private val endListeners = ArrayList<Runnable>()

    /**
     * No such call in CameraX, whose SurfaceRequest is answered through provideSurface instead.
     */
    fun drawFrame(): Bitmap = StandInCamera.frame(lensFacing, resolution.width, resolution.height, false)

    fun addEndListener(listener: Runnable) {
        endListeners.add(listener)
    }

    internal fun end() {
        endListeners.forEach { it.run() }
        endListeners.clear()
    }
}
