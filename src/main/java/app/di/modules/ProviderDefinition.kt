package app.di.modules

import app.di.modules.ProviderFactory
import app.di.modules.BindingFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin `single` definition for [ProviderFactory]. */
object ProviderDefinition :
    Function2<Scope, ParametersHolder, ProviderFactory> {
    /**
     * Needs BindingFactory resolvable from this_; injection parameters never reach
     * ProviderFactory.
     */
    override fun invoke(
        this_: Scope,
        it: ParametersHolder
    ) =
        ProviderFactory(this_.get<BindingFactory>())
}
