/*
 * Supplies Koin with a FeedbackViewModel, resolving its FeedbackRepository from the scope passed
 * to each call.
 */
package app.di.modules

import app.di.core.modules.data.repository.FeedbackRepository
import com.jp.camera.honeyedface.model.FeedbackViewModel
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object FeedbackViewModelFactory : Function2<Scope, ParametersHolder, FeedbackViewModel> {
    /**
     * Each call returns a new instance, and parametersHolder is never read.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): FeedbackViewModel =
        FeedbackViewModel(
            scope.get<FeedbackRepository>()
        )
}
