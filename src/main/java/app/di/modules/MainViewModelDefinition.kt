/*
 * Constructs a MainViewModel whose only dependency is the MainRepository from the scope, which in
 * turn wraps a BindingFactory.
 */
package app.di.modules

import app.di.modules.koin.core.data.MainRepository
import com.jp.camera.honeyedface.model.MainViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin `viewModel` definition for [MainViewModel]. */
object MainViewModelDefinition :
    Function2<Scope, ParametersHolder, MainViewModel> {
    /**
     * Parameters passed at injection time never reach the view model.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ) =
        MainViewModel(scope.get<MainRepository>())
}
