// Stand-in for CameraX's androidx.camera.core.ImageAnalysis with ImageProxy / ImageInfo (not
// served by Maven Central): each time the use case is bound (or gets an analyzer while bound) the
// stand-in camera hands one frame to the analyzer on its executor.
package androidx.camera.core

import android.util.Size
import android.view.Surface
import java.util.concurrent.Executor

class ImageAnalysis private constructor(builder: Builder) : UseCase() {
    private val targetRotation = builder.targetRotation
    private var analyzer: Analyzer? = null
    private var executor: Executor? = null

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
        deliver()
    }

    override fun onBound() = deliver()

    private fun deliver() {
        val lens = boundLens ?: return
        val target = analyzer ?: return
        val frame = ImageProxy(ImageInfo(StandInCamera.rotationDegrees(lens, targetRotation)))
        executor?.execute { target.analyze(frame) }
    }

    class Builder {
        internal var targetRotation = Surface.ROTATION_0

        /**
         * The resolution is ignored here; CameraX uses it to choose the size of analysis frames.
         */
        fun setTargetResolution(resolution: Size): Builder = this

        fun setTargetRotation(rotation: Int): Builder {
            targetRotation = rotation
            return this
        }

        fun build(): ImageAnalysis = ImageAnalysis(this)
    }
}

class ImageInfo internal constructor(val rotationDegrees: Int)

class ImageProxy internal constructor(val imageInfo: ImageInfo) {
    /** Hands the frame back to the camera; the stand-in holds none, so there is nothing to free. */
    fun close() {}
}
