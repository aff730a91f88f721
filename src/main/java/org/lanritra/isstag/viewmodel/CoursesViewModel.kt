/*
 * Exposes finished-course and course-detail data from CoursesRepository to the UI and starts
 * refreshes on request. Each public call first checks connectivity through the passed view's
 * context and, when offline, shows a long Snackbar on that view. Refreshes run as coroutines in
 * uiScope, which is tied to viewModelJob, so onCleared stops any that are still running.
 */
package org.lanritra.isstag.viewmodel

import android.app.Application
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.lanritra.isstag.R
import org.lanritra.isstag.data.model.CourseDetailModel
import org.lanritra.isstag.data.model.CourseFinishModel
import org.lanritra.isstag.repository.CoursesRepository
import org.lanritra.isstag.utils.isNetworkAvailable
import timber.log.Timber

class CoursesViewModel(application: Application,
                       private val repository: CoursesRepository
) : AndroidViewModel(application) {
    /**
     * Parent of every coroutine launched here; cancelling it in onCleared cancels them all.
     */
    private val viewModelJob = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + viewModelJob)

    val coursesFinished: LiveData<List<CourseFinishModel>>
    init {
        // Holds the repository's own LiveData, so observers see whatever the repository later
        // posts after a refresh.
        coursesFinished = repository.coursesFinished
    }

    fun getCourseDetail(view: View, token: String, department: String, course: String, lang: String): LiveData<CourseDetailModel> {
        // Unlike the refresh methods, being offline does not return early here: the flag is passed
        // on so the repository decides how to answer without network.
        var isConnected = true
        if (!isNetworkAvailable(view.context)) {
            Timber.v("Internet connection is not available")
            Snackbar.make(view, view.context.getString(R.string.error_no_internet_connection), Snackbar.LENGTH_LONG).show()
            isConnected = false
        }

        return repository.getCourseDetail(isConnected, token, department, course, lang)
    }

    fun refreshCourseDetail(view: View, token: String, department: String, course: String, lang: String) {
        if (!isNetworkAvailable(view.context)) {
            Timber.v("Internet connection is not available")
            Snackbar.make(view, view.context.getString(R.string.error_no_internet_connection), Snackbar.LENGTH_LONG).show()
            return
        }

        uiScope.launch {
            repository.refreshCourseDetail(token, department, course, lang)
        }
    }

    fun refreshFinishedCourses(view: View, token: String, studentNumbers: List<String>) {
        if (!isNetworkAvailable(view.context)) {
            Timber.v("Internet connection is not available")
            Snackbar.make(view, view.context.getString(R.string.error_no_internet_connection), Snackbar.LENGTH_LONG).show()
            return
        }

        uiScope.launch {
            repository.refreshCoursesFinished(token, studentNumbers)
        }
    }

    override fun onCleared() {
        super.onCleared()
        viewModelJob.cancel()
    }
}
