/*
 * Declares one Koin module: singletons for the network factory, repositories and services, and
 * view models for the screens. Singles are created once, on first request, while viewModel
 * definitions give each screen's ViewModel store its own instance. get() resolves constructor
 * arguments by type, so each type asked for must be declared once.
 */
package appkit.common.base.core.di

import app.di.core.modules.data.repository.HsAiRepository
import app.di.core.modules.data.repository.SplashRepository
import app.di.core.modules.data.repository.remote.FeedbackService
import app.di.modules.BindingDefinition
import app.di.modules.BindingFactory
import app.di.modules.BindingFactoryDefinition
import app.di.modules.FeedbackViewModelFactory
import app.di.modules.HsAiViewModelFactory
import app.di.modules.MainRepositoryDefinition
import app.di.modules.MainViewModelDefinition
import app.di.modules.ProviderDefinition
import app.di.modules.ServiceFactory
import app.di.modules.SplashViewModelFactory
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The Koin module list the application starts with. The *Factory objects implement Function2,
 * so they are called from a definition lambda.
 */
object AppModules {
    val modules: List<Module> = listOf(module {
        single(definition = BindingFactoryDefinition)
        single(definition = BindingDefinition)
        single(definition = MainRepositoryDefinition)
        single(definition = ProviderDefinition)
        // it holds the definition's parameters, passed on to the factory object unchanged.
        single { ServiceFactory.invoke(this, it) }
        // Registers the FeedbackService proxy built from the shared BindingFactory, so a get of
        // FeedbackService resolves to it.
        single { get<BindingFactory>().create(FeedbackService::class.java) }
        // get() finds the BindingFactory single by the constructor's parameter type.
        single { HsAiRepository(get()) }
        single { SplashRepository(get()) }
        viewModel(definition = MainViewModelDefinition)
        viewModel { FeedbackViewModelFactory.invoke(this, it) }
        viewModel { HsAiViewModelFactory.invoke(this, it) }
        viewModel { SplashViewModelFactory.invoke(this, it) }
    })
}
