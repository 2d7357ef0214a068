package app.di.modules

import app.di.modules.koin.core.data.BindingRepository
import app.di.modules.BindingFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin `single` definition for [BindingRepository]. */
object BindingDefinition :
    Function2<Scope, ParametersHolder, BindingRepository> {
    /**
     * Resolves BindingFactory from the calling scope; Koin throws if none is registered there.
     */
    override fun invoke(
        this_: Scope,
        it: ParametersHolder
    ) =
        BindingRepository(this_.get<BindingFactory>())
}
