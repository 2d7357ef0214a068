// Stand-in for Luban 1.x's compression engine (not served by Maven Central), called by PictureHcMYActivity.
package imagecompress.core.engine

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/** Reports the start of the compression of builder's file. */
class CompressStartConsumer(private val builder: CompressBuilder, private val listener: CompressListener) :
    Consumer<Disposable> {
    override fun accept(t: Disposable) {
        listener.onStart()
    }
}
