// Stand-in for Luban's top.zibin.luban.Luban (not served by Maven Central): compresses pictures on
// a background thread into <cache dir>/luban_disk_cache and reports on the main thread. A file no
// bigger than ignoreBy KB is passed on as it is; a larger one goes through writeScaledJpeg (longer side at most
// MAX_SIDE pixels).
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executors
import kotlin.math.max

class Luban private constructor() {

    class Builder internal constructor(context: Context) {
        private val cacheDir = File(context.applicationContext.cacheDir, "luban_disk_cache")
        private val paths = ArrayList<String>()
        private var ignoreKb = 100
        private var listener: OnCompressListener? = null

        fun load(path: String): Builder {
            paths.add(path)
            return this
        }

        fun ignoreBy(size: Int): Builder {
            ignoreKb = size
            return this
        }

        fun setCompressListener(listener: OnCompressListener): Builder {
            this.listener = listener
            return this
        }

        fun launch() {
            val target = listener
            for (path in paths) {
                main.post { target?.onStart() }
                worker.execute {
                    try {
                        val result = compress(File(path))
                        main.post { target?.onSuccess(result) }
                    } catch (e: Throwable) {
                        main.post { target?.onError(e) }
                    }
                }
            }
        }

        private fun compress(source: File): File {
            if (!source.isFile) throw IOException("No picture at ${source.path}")
            if (source.length() <= ignoreKb * 1024L) return source
            // Luban's own engine picks its sample size from the picture's aspect ratio and long
            // side by fixed thresholds; this stub instead only doubles the sample until the longer
            // side is at most MAX_SIDE, so the output sizes differ from the library's.
            return writeScaledJpeg(source, MAX_SIDE, QUALITY, cacheDir)
        }
    }

    companion object {
        private const val MAX_SIDE = 1920
        private const val QUALITY = 60
        private val main = Handler(Looper.getMainLooper())
        private val worker = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun with(context: Context): Builder = Builder(context)
    }
}

/**
 * Decodes [source] at a reduced size (its longer side at most [maxSide] pixels, by powers of two), turns it upright
 * by its EXIF orientation and writes it as a JPEG of [quality] into [dir]. Shared with the imagecompress engine.
 */
internal fun writeScaledJpeg(source: File, maxSide: Int, quality: Int, dir: File): File {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(source.path, bounds)
    var sample = 1
    while (max(bounds.outWidth, bounds.outHeight) / sample > maxSide) sample *= 2
    var bitmap = BitmapFactory.decodeFile(source.path, BitmapFactory.Options().apply { inSampleSize = sample })
        ?: throw IOException("Not a picture: ${source.path}")
    val degrees = ExifInterface(source.path).rotationDegrees
    if (degrees != 0) {
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
    dir.mkdirs()
    val out = File(dir, "${System.currentTimeMillis()}_${(Math.random() * 1000).toInt()}.jpg")
    FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
    return out
}
