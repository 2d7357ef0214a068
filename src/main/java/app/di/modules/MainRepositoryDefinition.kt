/*
 * Builds a MainRepository from the scope's BindingFactory, and MainViewModelDefinition in turn
 * consumes that repository.
 */
package app.di.modules

import app.di.modules.koin.core.data.MainRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin `single` definition for [MainRepository]. */
object MainRepositoryDefinition :
    Function2<Scope, ParametersHolder, MainRepository> {
    /**
     * Injection parameters are ignored, and a missing BindingFactory definition makes this fail.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ) =
        MainRepository(scope.get<BindingFactory>())
}
