// Stand-in for CameraX's androidx.camera.core.CameraSelector (not served by Maven Central): picks
// the front or back lens of the stand-in camera device.
package androidx.camera.core

class CameraSelector private constructor(internal val lensFacing: Int) {
    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1

        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)

        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)
    }
}
