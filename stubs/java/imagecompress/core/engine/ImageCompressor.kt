// Stand-in for Luban 1.x's compression engine (not served by Maven Central), called by PictureHcMYActivity.
package imagecompress.core.engine

import top.zibin.luban.writeScaledJpeg
import java.io.File

/** Scales a picture down by powers of two and writes it as a JPEG into the cache folder. */
class ImageCompressor(private val options: CompressOptions) {

    fun compress(file: File): File = writeScaledJpeg(
        file, if (options.compressLevel == 4) 1920 else 1280, 80, options.cacheDir ?: file.absoluteFile.parentFile
    )
}
