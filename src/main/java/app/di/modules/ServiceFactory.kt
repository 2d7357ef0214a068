package app.di.modules

import app.di.core.modules.data.repository.FeedbackRepository
import app.di.core.modules.data.repository.remote.FeedbackService
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object ServiceFactory : Function2<Scope, ParametersHolder, FeedbackRepository> {
    /**
     * Ignores parametersHolder; each call builds a new FeedbackRepository around the
     * FeedbackService that scope.get returns, with no qualifier and no parameters.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): FeedbackRepository = FeedbackRepository(
        scope.get<FeedbackService>()
    )
}
