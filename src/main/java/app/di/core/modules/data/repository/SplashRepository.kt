/*
 * Holds the shared BindingFactory for the splash view model; it adds no calls of its own.
 */
package app.di.core.modules.data.repository

import app.di.modules.BindingFactory

class SplashRepository(val bindingFactory: BindingFactory)
