/*
 * Supplies the ViewModel provider with a CoursesViewModel built from the given Application and
 * CoursesRepository, whatever class is requested.
 */
package org.lanritra.isstag.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.lanritra.isstag.repository.CoursesRepository

class CoursesViewModelFactory(
        private val application: Application,
        private val coursesRepository: CoursesRepository
) : ViewModelProvider.AndroidViewModelFactory(application) {
    /**
     * The requested modelClass is ignored and the result is cast to T without a check.
     */
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CoursesViewModel(
                application,
                coursesRepository) as T
    }
}
