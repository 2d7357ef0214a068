// Stand-in for CameraX's androidx.camera.core.ImageCaptureException (not served by Maven Central).
package androidx.camera.core

/**
 * Carries no error code, unlike CameraX's ImageCaptureException, which holds one of ImageCapture's
 * ERROR_ values.
 */
class ImageCaptureException(message: String, cause: Throwable?) : Exception(message, cause)
