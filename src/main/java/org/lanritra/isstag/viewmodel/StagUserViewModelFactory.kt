/*
 * Builds a StagUserViewModel from the application and repository held by the factory, regardless
 * of which view model class the provider requests.
 */
package org.lanritra.isstag.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.lanritra.isstag.repository.StagUserRepository

class StagUserViewModelFactory(
    private val application: Application, private val stagUserRepository: StagUserRepository
) : ViewModelProvider.AndroidViewModelFactory(application) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked, so callers must request StagUserViewModel for this unchecked
        // cast to hold.
        return StagUserViewModel(application, stagUserRepository) as T
    }
}
