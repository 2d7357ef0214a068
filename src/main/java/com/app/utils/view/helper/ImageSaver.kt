/*
 * Saves a bitmap as a full-quality JPEG into a DCIM folder and returns the path for the caller to
 * show or share.
 */
package com.app.utils.view.helper

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import com.jp.camera.honeyedface.R
import java.io.File
import java.io.FileOutputStream

/** Writes an edited picture into DCIM/<app name> and returns the file's absolute path. */
object ImageSaver {
    fun saveImage(bitmap: Bitmap, context: Context): String {
        var dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
            context.getString(R.string.app_name))
        // Android 10+ may refuse the public folder; the app's own DCIM folder is used then.
        if (!dir.exists() && !dir.mkdirs()) {
            // Falls back to the app's own DCIM folder, or to internal storage when external
            // storage is not available.
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM) ?: context.filesDir
        }
        // Named after the millisecond clock, e.g. IMG_123456789.jpg.
        val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        // Quality 100 gives the largest JPEG; use closes the stream even if compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file.absolutePath
    }
}
