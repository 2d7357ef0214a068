/*
 * Ties a view's clicks to an action through RxJava, dropping repeated clicks.
 */
package common.ext

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit

/** Runs [action] on clicks of this view, at most once every 2 seconds (as the app's RxView clicks). */
fun View.clicks(action: () -> Unit) {
    // throttleFirst passes the first click and ignores the rest until 2 s pass on the computation
    // scheduler.
    RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { action() }
}
