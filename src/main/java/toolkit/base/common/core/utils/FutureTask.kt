/*
 * Runs work on a shared cached thread pool and turns its single outcome into one round of listener
 * calls on the main thread: success, cancellation or failure.
 */
package toolkit.base.common.core.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors

/**
 * Runs its callable on a background thread as soon as it is created and reports the outcome to
 * the listeners on the main thread. Listeners added in the same main-thread turn as the
 * constructor are therefore always called.
 */
class FutureTask<T>(callable: Callable<T>) {

    fun interface OnSuccessListener<T> {
        fun onSuccess(result: T)
    }

    fun interface OnCancelListener {
        fun onCancel()
    }

    fun interface OnFailureListener {
        fun onFailure(e: Exception)
    }

    /**
     * Each list is copied under its own lock before the calls, so the loop runs over a snapshot
     * and a listener added during the calls is not called.
     */
    val successListeners: MutableList<OnSuccessListener<T>> = ArrayList()
    val cancelListeners: MutableList<OnCancelListener> = ArrayList()
    val failureListeners: MutableList<OnFailureListener> = ArrayList()

    init {
        val main = Handler(Looper.getMainLooper())
        executor.execute {
            try {
                val result = callable.call()
                main.post { synchronized(successListeners) { successListeners.toList() }.forEach { it.onSuccess(result) } }
            } catch (e: CancellationException) {
                main.post { synchronized(cancelListeners) { cancelListeners.toList() }.forEach { it.onCancel() } }
            } catch (e: Exception) {
                main.post { synchronized(failureListeners) { failureListeners.toList() }.forEach { it.onFailure(e) } }
            }
        }
    }

    companion object {
        /**
         * A cached pool creates threads as needed and reuses idle ones; all tasks share it.
         */
        private val executor = Executors.newCachedThreadPool()
    }
}
