package app.di.modules

import app.di.core.modules.data.repository.HsAiRepository
import com.jp.camera.honeyedface.model.HsAiViewModel
import u9f15u7229u7c3e.u9b1au9b1au9dd9u8c9cu7c72.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e.u9dd9u8836u9f98u7c72u9f98u77e1u9f15u9f47.u8836u9c45u9f15 as Scope
import u9f15u7229u7c3e.u9b1au9b1au9dd9u8c9cu7c72.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e.u7229u98b1.u8836u9c45u9f15 as ParametersHolder
import kotlin.jvm.functions.Function2

object HsAiViewModelFactory : Function2<Scope, ParametersHolder, HsAiViewModel> {
    /**
     * Only the scope matters: each call gives a new HsAiViewModel, built on the HsAiRepository
     * that scope.鬚鬚鷙貜籲 returns with null for both remaining arguments.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): HsAiViewModel = HsAiViewModel(
        scope.鬚鬚鷙貜籲(HsAiRepository::class, null, null)
    )
}
