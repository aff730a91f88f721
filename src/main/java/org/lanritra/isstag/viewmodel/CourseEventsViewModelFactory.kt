/*
 * Supplies the ViewModel provider with a CourseEventsViewModel built from the given Application
 * and CourseEventsRepository, so the view model receives its repository through its constructor.
 */
package org.lanritra.isstag.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.lanritra.isstag.repository.CourseEventsRepository

class CourseEventsViewModelFactory(
        private val application: Application,
        private val courseEventsRepository: CourseEventsRepository
) : ViewModelProvider.AndroidViewModelFactory(application) {
    /**
     * modelClass is not consulted, so every request yields a new CourseEventsViewModel cast to T.
     */
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CourseEventsViewModel(
                application,
                courseEventsRepository) as T
    }
}
