/*
 * Holds the shared BindingFactory passed in by its creator; it has no behaviour of its own.
 */
package app.di.modules.koin.core.data

import app.di.modules.BindingFactory

class BindingRepository(val bindingFactory: BindingFactory)
