// Stand-in for CameraX's androidx.camera.core.Preview (not served by Maven Central): while bound
// and given a SurfaceProvider (a PreviewView), it streams the stand-in camera's frames to it.
package androidx.camera.core

import android.util.Size
import kotlin.math.max

class Preview private constructor(builder: Builder) : UseCase() {
    private val targetResolution: Size = builder.targetResolution ?: Size(1080, 1920)
    private var surfaceProvider: SurfaceProvider? = null
    private var request: SurfaceRequest? = null

    fun interface SurfaceProvider {
        fun onSurfaceRequested(request: SurfaceRequest)
    }

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
        restart()
    }

    override fun onBound() = restart()

    override fun onUnbound() = restart()

    private fun restart() {
        request?.end()
        request = null
        val lens = boundLens ?: return
        val provider = surfaceProvider ?: return
        // Preview frames are painted at a reduced size; only the shape of the target is kept.
        val scale = 480f / max(targetResolution.width, targetResolution.height)
        val size = Size((targetResolution.width * scale).toInt(), (targetResolution.height * scale).toInt())
        val next = SurfaceRequest(size, lens)
        request = next
        provider.onSurfaceRequested(next)
    }

    class Builder {
        internal var targetResolution: Size? = null

        /**
         * The rotation is ignored here; CameraX uses it to orient the preview output.
         */
        fun setTargetRotation(rotation: Int): Builder = this

        fun setTargetResolution(resolution: Size): Builder {
            targetResolution = resolution
            return this
        }

        fun build(): Preview = Preview(this)
    }
}
