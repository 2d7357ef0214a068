/*
 * Holds the shared BindingFactory passed in by its creator; it has no behaviour of its own.
 */
package app.di.modules

class ProviderFactory(val bindingFactory: BindingFactory)
