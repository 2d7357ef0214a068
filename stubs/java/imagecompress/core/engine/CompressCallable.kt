// Stand-in for Luban 1.x's compression engine (not served by Maven Central), called by PictureHcMYActivity.
package imagecompress.core.engine

import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.io.File
import java.util.concurrent.Callable

/** Compresses when subscribed, for Observable.defer. */
class CompressCallable(private val compressor: ImageCompressor, private val file: File) :
    Callable<ObservableSource<File>> {
    override fun call(): ObservableSource<File> = Observable.just(compressor.compress(file))
}
