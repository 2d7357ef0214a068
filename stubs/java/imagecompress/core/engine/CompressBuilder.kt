// Stand-in for Luban 1.x's compression engine (not served by Maven Central), called by PictureHcMYActivity.
package imagecompress.core.engine

import java.io.File

/** The picture to compress and how. */
class CompressBuilder(cacheDir: File?) {
    lateinit var file: File
    val options = CompressOptions(cacheDir)
}
