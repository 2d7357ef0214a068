/*
 * Holds the shared BindingFactory for the AI screen's view model; it adds no calls of its own.
 */
package app.di.core.modules.data.repository

import app.di.modules.BindingFactory

class HsAiRepository(val bindingFactory: BindingFactory)
