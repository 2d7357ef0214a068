package app.di.modules

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin `single` definition for [ProviderFactory]. */
object ProviderDefinition :
    Function2<Scope, ParametersHolder, ProviderFactory> {
    /**
     * Needs BindingFactory resolvable from scope; injection parameters never reach
     * ProviderFactory.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ) =
        ProviderFactory(scope.get<BindingFactory>())
}
