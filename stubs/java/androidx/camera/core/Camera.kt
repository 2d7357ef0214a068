// Stand-in for CameraX's androidx.camera.core.Camera (not served by Maven Central): what
// ProcessCameraProvider.bindToLifecycle returns, the stand-in device with the chosen lens.
package androidx.camera.core

class Camera internal constructor(internal val lensFacing: Int)
