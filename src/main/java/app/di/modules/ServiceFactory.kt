package app.di.modules

import app.di.core.modules.data.repository.FeedbackRepository
import app.di.core.modules.data.repository.remote.FeedbackService
import u9f15u7229u7c3e.u9b1au9b1au9dd9u8c9cu7c72.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e.u9dd9u8836u9f98u7c72u9f98u77e1u9f15u9f47.u8836u9c45u9f15 as Scope
import u9f15u7229u7c3e.u9b1au9b1au9dd9u8c9cu7c72.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e.u7229u98b1.u8836u9c45u9f15 as ParametersHolder
import kotlin.jvm.functions.Function2

object ServiceFactory : Function2<Scope, ParametersHolder, FeedbackRepository> {
    /**
     * Ignores parametersHolder; each call builds a new FeedbackRepository around the
     * FeedbackService that scope.鬚鬚鷙貜籲 returns, with both extra arguments null.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): FeedbackRepository = FeedbackRepository(
        scope.鬚鬚鷙貜籲(FeedbackService::class, null, null)
    )
}
