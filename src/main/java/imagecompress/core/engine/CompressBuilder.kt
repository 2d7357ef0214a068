package imagecompress.core.engine

import java.io.File

/** The picture to compress and how. */
class CompressBuilder(cacheDir: File?) {
    lateinit var file: File
    val options = CompressOptions(cacheDir)
}
