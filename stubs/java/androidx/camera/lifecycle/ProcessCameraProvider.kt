// Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider (not served by Maven
// Central): binds use cases to the stand-in camera device for a lifecycle owner and unbinds them
// when that owner is destroyed. getInstance returns an already completed future (InstanceFuture,
// in place of Guava's ListenableFuture, which is not on the app's class path).
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.Executor

class ProcessCameraProvider private constructor() {
    private val bound = LinkedHashMap<UseCase, LifecycleOwner>()
    private val observed = HashSet<LifecycleOwner>()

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

    class InstanceFuture internal constructor(private val provider: ProcessCameraProvider) {
        fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)

        fun get(): ProcessCameraProvider = provider
    }

    companion object {
        private val provider = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): InstanceFuture = InstanceFuture(provider)
    }
}
