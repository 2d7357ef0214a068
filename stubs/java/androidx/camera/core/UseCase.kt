// Stand-in for CameraX's androidx.camera.core.UseCase (not served by Maven Central): base of
// Preview, ImageCapture and ImageAnalysis. boundLens is the lens of the stand-in camera while the
// use case is bound by ProcessCameraProvider, null otherwise.
package androidx.camera.core

abstract class UseCase {
    internal var boundLens: Int? = null
        private set

    internal fun bind(lensFacing: Int) {
        boundLens = lensFacing
        onBound()
    }

    internal fun unbind() {
        if (boundLens == null) return
        boundLens = null
        onUnbound()
    }

    internal open fun onBound() {}

    internal open fun onUnbound() {}
}
