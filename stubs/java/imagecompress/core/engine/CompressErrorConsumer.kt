// Stand-in for Luban 1.x's compression engine (not served by Maven Central), called by PictureHcMYActivity.
package imagecompress.core.engine

import io.reactivex.functions.Consumer

/** Reports why builder's picture could not be compressed. */
class CompressErrorConsumer(private val builder: CompressBuilder, private val listener: CompressListener) :
    Consumer<Throwable> {
    override fun accept(t: Throwable) {
        listener.onError(t)
    }
}
