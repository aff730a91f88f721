/*
 * Supplies the ViewModel provider with an ExamsViewModel built from the given Application and
 * ExamsRepository.
 */
package org.lanritra.isstag.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.lanritra.isstag.repository.ExamsRepository

class ExamDatesViewModelFactory (
        private val application: Application,
        private val examsRepository: ExamsRepository
) : ViewModelProvider.AndroidViewModelFactory(application) {
    /**
     * Every request, whatever modelClass names, returns a new ExamsViewModel cast to T.
     */
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ExamsViewModel(
                application,
                examsRepository) as T
    }
}
