/*
 * Looks up the requested class in the map that ViewModelModule fills and builds a new view model
 * from that entry's provider.
 */
package com.ixroro.di.module

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider

/**
 * Creates the view model that a screen asks for with ViewModelProvider(this, viewModelFactory),
 * with its dependencies from the graph.
 */
class ViewModelFactory @Inject constructor(
    private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

    /**
     * A class with no key makes getValue throw NoSuchElementException, and a subclass needs its
     * own key.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = creators.getValue(modelClass).get() as T
}
