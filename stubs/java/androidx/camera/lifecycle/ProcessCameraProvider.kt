// Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider (not served by Maven
// Central): binds use cases to the stand-in camera device for a lifecycle owner and unbinds them
// when that owner is destroyed. getInstance returns an already completed ListenableFuture.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class ProcessCameraProvider private constructor() {
    private val bound = LinkedHashMap<UseCase, LifecycleOwner>()
    private val observed = HashSet<LifecycleOwner>()

    /**
     * Returns Unit and makes no main-thread check, unlike CameraX, whose bindToLifecycle returns
     * the bound Camera and throws when called off the main thread.
     */
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?) {
        check(owner.lifecycle.currentState != Lifecycle.State.DESTROYED) { "Lifecycle owner is destroyed" }
        for (useCase in useCases.filterNotNull()) {
            check(bound[useCase].let { it == null || it === owner }) { "Use case is bound to another lifecycle" }
        }
        if (observed.add(owner)) {
            owner.lifecycle.addObserver(LifecycleEventObserver { source, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    bound.entries.filter { it.value === source }.forEach { it.key.unbind(); bound.remove(it.key) }
                    observed.remove(source)
                }
            })
        }
        for (useCase in useCases.filterNotNull()) {
            bound[useCase] = owner
            useCase.bind(selector.lensFacing)
        }
    }

    fun unbindAll() {
        val useCases = bound.keys.toList()
        bound.clear()
        useCases.forEach { it.unbind() }
    }

    companion object {
        private val provider = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            object : ListenableFuture<ProcessCameraProvider> {
                override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
                override fun cancel(mayInterruptIfRunning: Boolean) = false
                override fun isCancelled() = false
                override fun isDone() = true
                override fun get() = provider
                override fun get(timeout: Long, unit: TimeUnit) = provider
            }
    }
}
