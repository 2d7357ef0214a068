/*
 * Creates a new BindingFactory with no dependencies, which the other definitions resolve from
 * scope.
 */
package app.di.modules

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin `single` definition for [BindingFactory]. */
object BindingFactoryDefinition :
    Function2<Scope, ParametersHolder, BindingFactory> {
    /**
     * Ignores both the scope and the injection parameters.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ) =
        BindingFactory()
}
