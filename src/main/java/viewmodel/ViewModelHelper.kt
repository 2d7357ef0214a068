/*
 * Creates view models through Koin but keeps them in the owner's ViewModelStore, so they survive
 * configuration changes.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/** Looks a view model up in Koin, kept in the owner's ViewModelStore. */
object ViewModelHelper {
    fun <T : ViewModel> get(
        owner: ViewModelStoreOwner,
        clazz: KClass<T>,
        qualifier: Qualifier?,
        parameters: ParametersDefinition?
    ): T = ViewModelProvider(owner, object : ViewModelProvider.Factory {
        // The factory runs only when the store has no model for clazz; later calls return the
        // stored one, so qualifier and parameters count only on the first call. modelClass is
        // ignored and Koin's instance is cast to it.
        @Suppress("UNCHECKED_CAST")
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM =
            GlobalContext.get().get<T>(clazz, qualifier, parameters) as VM
    }).get(clazz.java)
}
