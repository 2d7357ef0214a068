/*
 * Builds a BindingRepository around the BindingFactory resolved from the same Koin scope.
 */
package app.di.modules

import app.di.modules.koin.core.data.BindingRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin `single` definition for [BindingRepository]. */
object BindingDefinition :
    Function2<Scope, ParametersHolder, BindingRepository> {
    /**
     * Injection parameters are unused, and resolution fails if no BindingFactory definition is
     * loaded.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ) =
        BindingRepository(scope.get<BindingFactory>())
}
