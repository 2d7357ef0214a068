/*
 * Converts between paths, bytes and bitmaps, and writes result bitmaps as JPEG files.
 */
package imaging.common.base.core.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

/** File and bitmap steps of the AI effect screen. */
object ImageFileUtil {
    fun toFile(path: String?): File = File(path ?: "")

    /**
     * A null path gives null; readBytes loads the whole file into memory and throws if the file
     * cannot be read.
     */
    fun readFile(path: String?): ByteArray? = path?.let { File(it).readBytes() }

    /**
     * decodeByteArray returns null for bytes that are not a decodable image.
     */
    fun toBitmap(data: ByteArray): Bitmap? = BitmapFactory.decodeByteArray(data, 0, data.size)

    /** Writes the result picture as a JPEG in the app's picture folder and returns its path. */
    fun saveBitmap(bitmap: Bitmap?, context: Context): String {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        dir.mkdirs()
        // The name carries the current time in milliseconds, so each save writes a new file.
        val file = File(dir, "AI_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file.absolutePath
    }
}
