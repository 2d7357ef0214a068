// Stand-in for Luban 1.x's compression engine (not served by Maven Central), called by PictureHcMYActivity.
package imagecompress.core.engine

import java.io.File

/**
 * cacheDir receives the compressed file (the source's folder when null). compressLevel 4 keeps
 * the long side at most 1920 px.
 */
class CompressOptions(val cacheDir: File?) {
    var compressLevel = 3
}
