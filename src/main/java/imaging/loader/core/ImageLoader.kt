/*
 * Wraps one Glide load. with() makes a loader tied to an activity, the caller then sets path and
 * isFocus, and into() starts the load, so both fields must be set before into.
 */
package imaging.loader.core

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * Loads the picture at path into a view with Glide. isFocus loads it fresh, skipping the caches,
 * for a file that may have been rewritten under the same path.
 */
class ImageLoader private constructor(private val activity: Activity) {
    var path: String = ""
    var isFocus: Boolean = false

    /**
     * Returns this same instance; no copy is made.
     */
    fun get(): ImageLoader = this

    fun into(view: ImageView) {
        Glide.with(activity).load(path)
            .skipMemoryCache(isFocus)
            .diskCacheStrategy(if (isFocus) DiskCacheStrategy.NONE else DiskCacheStrategy.AUTOMATIC)
            .into(view)
    }

    companion object {
        fun with(activity: Activity) = ImageLoader(activity)
    }
}
