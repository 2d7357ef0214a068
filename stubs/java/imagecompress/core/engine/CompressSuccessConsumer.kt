// Stand-in for Luban 1.x's compression engine (not served by Maven Central), called by PictureHcMYActivity.
package imagecompress.core.engine

import io.reactivex.functions.Consumer
import java.io.File

/** Reports the compressed file of builder's picture. */
class CompressSuccessConsumer(private val builder: CompressBuilder, private val listener: CompressListener) :
    Consumer<File> {
    override fun accept(t: File) {
        listener.onSuccess(t)
    }
}
