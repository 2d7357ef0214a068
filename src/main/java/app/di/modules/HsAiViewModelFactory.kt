package app.di.modules

import app.di.core.modules.data.repository.HsAiRepository
import com.jp.camera.honeyedface.model.HsAiViewModel
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object HsAiViewModelFactory : Function2<Scope, ParametersHolder, HsAiViewModel> {
    /**
     * Only the scope matters: each call gives a new HsAiViewModel, built on the HsAiRepository
     * that scope.get returns with no qualifier and no parameters.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): HsAiViewModel = HsAiViewModel(
        scope.get<HsAiRepository>()
    )
}
