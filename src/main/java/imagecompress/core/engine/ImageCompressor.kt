package imagecompress.core.engine

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** Scales a picture down by powers of two and writes it as a JPEG into the cache folder. */
class ImageCompressor(private val options: CompressOptions) {

    fun compress(file: File): File {
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        val maxSide = if (options.compressLevel == 4) 1920 else 1280
        var sample = 1
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > maxSide) {
            sample *= 2
        }
        val decode = BitmapFactory.Options()
        decode.inSampleSize = sample
        val bitmap = BitmapFactory.decodeFile(file.absolutePath, decode)
            ?: throw IOException("cannot decode " + file.absolutePath)
        val dir = options.cacheDir ?: file.absoluteFile.parentFile
        val out = File(dir, "${System.currentTimeMillis()}.jpg")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        bitmap.recycle()
        return out
    }
}
