// Stand-in for CameraX's androidx.camera.core.ImageCapture (not served by Maven Central).
// takePicture shoots the stand-in camera: it paints a frame of the target resolution (turned to
// landscape for ROTATION_90/270, brightened when the flash is on, mirrored when the metadata asks),
// writes it as a JPEG to the given file and reports on the given executor.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.util.Size
import android.view.Surface
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executor

class ImageCapture private constructor(builder: Builder) : UseCase() {
    /**
     * With no target set, a fixed 1080×1440 is used, whereas CameraX picks a size the camera
     * supports.
     */
    private val targetResolution: Size = builder.targetResolution ?: Size(1080, 1440)
    private var targetRotation = builder.targetRotation
    private var flashMode = builder.flashMode

    fun setFlashMode(mode: Int) {
        flashMode = mode
    }

    fun setTargetRotation(rotation: Int) {
        targetRotation = rotation
    }

    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val lens = boundLens
        executor.execute {
            if (lens == null) {
                callback.onError(ImageCaptureException("Not bound to a valid Camera", null))
                return@execute
            }
            val landscape = targetRotation == Surface.ROTATION_90 || targetRotation == Surface.ROTATION_270
            val width = if (landscape) targetResolution.height else targetResolution.width
            val height = if (landscape) targetResolution.width else targetResolution.height
            val saved = try {
                var bitmap = StandInCamera.frame(lens, width, height, flashMode == FLASH_MODE_ON)
                if (options.metadata.isReversedHorizontal) {
                    val matrix = Matrix().apply { preScale(-1f, 1f) }
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false)
                }
                options.file.parentFile?.mkdirs()
                FileOutputStream(options.file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                OutputFileResults(Uri.fromFile(options.file))
            } catch (e: Exception) {
                callback.onError(ImageCaptureException("Failed to write the picture file", e))
                return@execute
            }
            callback.onImageSaved(saved)
        }
    }

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)

        fun onError(exception: ImageCaptureException)
    }

    class OutputFileResults internal constructor(val savedUri: Uri?)

    class Metadata {
        var isReversedHorizontal = false
    }

    class OutputFileOptions private constructor(internal val file: File, internal val metadata: Metadata) {
        class Builder(private val file: File) {
            private var metadata = Metadata()

            fun setMetadata(metadata: Metadata): Builder {
                this.metadata = metadata
                return this
            }

            fun build(): OutputFileOptions = OutputFileOptions(file, metadata)
        }
    }

    class Builder {
        internal var targetResolution: Size? = null
        internal var targetRotation = Surface.ROTATION_0
        internal var flashMode = FLASH_MODE_OFF

        /**
         * The capture mode is ignored here; CameraX uses it to trade capture latency against
         * quality.
         */
        fun setCaptureMode(mode: Int): Builder = this

        fun setFlashMode(mode: Int): Builder {
            flashMode = mode
            return this
        }

        fun setTargetRotation(rotation: Int): Builder {
            targetRotation = rotation
            return this
        }

        fun setTargetResolution(resolution: Size): Builder {
            targetResolution = resolution
            return this
        }

        fun build(): ImageCapture = ImageCapture(this)
    }

    companion object {
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
    }
}
