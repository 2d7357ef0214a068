/*
 * Supplies Koin with a SplashViewModel built on the SplashRepository resolved from the calling
 * scope.
 */
package app.di.modules

import app.di.core.modules.data.repository.SplashRepository
import com.jp.camera.honeyedface.model.SplashViewModel
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object SplashViewModelFactory : Function2<Scope, ParametersHolder, SplashViewModel> {
    /**
     * The repository lookup is unqualified, parametersHolder goes unused, and every call creates a
     * new view model.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SplashViewModel = SplashViewModel(
        scope.get<SplashRepository>()
    )
}
