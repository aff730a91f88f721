/*
 * Builds CanteenViewModel instances for ViewModelProvider, passing along the application and
 * CanteenRepository given to the factory.
 */
package org.lanritra.isstag.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.lanritra.isstag.repository.CanteenRepository

/**
 * Factory for this ViewModel
 */
class CanteenViewModelFactory(private val application: Application, private val canteenRepository: CanteenRepository) : ViewModelProvider.AndroidViewModelFactory(application) {
    /**
     * modelClass is not checked: the result is always a CanteenViewModel, cast unchecked to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CanteenViewModel(application, canteenRepository) as T
    }
}
