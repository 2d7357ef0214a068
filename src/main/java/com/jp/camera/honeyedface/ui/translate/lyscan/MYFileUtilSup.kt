/*
 * Gives the camera a file to write a photo into, under the app's pictures folder, making that
 * folder first when needed.
 */
package com.jp.camera.honeyedface.ui.translate.lyscan

import android.content.Context
import android.os.Environment
import java.io.File

object MYFileUtilSup {
    /**
     * A file of the given name in the app's own pictures folder (internal files if there is no
     * external storage), for the camera to write a photo into.
     */
    fun getSaveFile(context: Context, name: String): File {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        // mkdirs returns false when the folder already exists, and that result is ignored; only
        // the File object is returned, no file is created.
        dir.mkdirs()
        return File(dir, name)
    }
}
