package app.di.modules

import app.di.modules.BindingFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin `single` definition for [BindingFactory]. */
object BindingFactoryDefinition :
    Function2<Scope, ParametersHolder, BindingFactory> {
    /**
     * Takes nothing from scope or parameters; three other definitions resolve it directly.
     */
    override fun invoke(
        this_: Scope,
        it: ParametersHolder
    ) =
        BindingFactory()
}
