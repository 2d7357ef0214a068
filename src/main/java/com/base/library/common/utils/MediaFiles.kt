/*
 * Finds the public DCIM folder and turns a picture Uri into a file path, asking MediaStore for
 * content Uris and falling back to the Uri's own path.
 */
package com.base.library.common.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/** File helpers of the camera screen: the photo directory and the file path behind a picture Uri. */
object MediaFiles {

    fun getDirectory(): File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)

    /** A file Uri gives its path; a content Uri the path MediaStore keeps for it; null gives "". */
    fun getPath(context: Context, uri: Uri?): String {
        if (uri == null) return ""
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            // Asks only for the DATA column; a null cursor or an empty result falls through to
            // uri.path.
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                // A row with no stored path gives "" rather than trying uri.path.
                if (it.moveToFirst()) return it.getString(0) ?: ""
            }
        }
        // For a content Uri without a MediaStore row this is the Uri's path part, e.g.
        // /external/images/media/42, not a file on disk.
        return uri.path ?: ""
    }
}
