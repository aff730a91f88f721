/*
 * Exposes the exam dates held by ExamsRepository and lets the UI refresh them and register on or
 * unregister from an exam date. Every action first checks connectivity through the given view's
 * context and, when offline, shows a long Snackbar and stops. Refreshes run in uiScope under
 * viewModelJob, which onCleared cancels, while registration calls return the repository's String
 * directly.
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
import org.lanritra.isstag.data.model.ExamDateModel
import org.lanritra.isstag.repository.ExamsRepository
import org.lanritra.isstag.utils.isNetworkAvailable
import timber.log.Timber

class ExamsViewModel(
        application: Application,
        private val repository: ExamsRepository
) : AndroidViewModel(application) {

    private val viewModelJob = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + viewModelJob)

    val examDates: LiveData<List<ExamDateModel>>

    init {
        examDates = repository.examDates
    }


    fun refreshExamDates(view: View, token: String, studentNumbers: List<String>?, forceRefresh: Boolean) {
        if (!isNetworkAvailable(view.context)) {
            Timber.v("Internet connection is not available")
            Snackbar.make(view, view.context.getString(R.string.error_no_internet_connection), Snackbar.LENGTH_LONG).show()
            return
        }

        // Checked after connectivity, so an offline user still sees the Snackbar; a null or empty
        // list ends silently, and past this point studentNumbers is smart-cast to a non-null list.
        if (studentNumbers.isNullOrEmpty()) {
            return
        } else {
            Timber.i("Refreshing student with IDs:" + studentNumbers)
        }

        uiScope.launch {
            // forceRefresh is only passed through; how it affects reloading is decided by the
            // repository.
            repository.refreshExamDates(token,studentNumbers, forceRefresh)
        }
    }

    fun registerOnExam(view: View, token: String, studentNumber: String, examDateId: Long, lang: String): String {
        if (!isNetworkAvailable(view.context)) {
            Timber.v("Internet connection is not available")
            Snackbar.make(view, view.context.getString(R.string.error_no_internet_connection), Snackbar.LENGTH_LONG).show()
            // When offline, this fixed text replaces a repository response, so callers get a
            // String either way.
            return "No internet connection"
        }

        // Runs directly on the caller's thread rather than in uiScope, and its String result is
        // returned unchanged.
        return repository.registerOnExam(token, studentNumber, examDateId, lang)
    }

    fun unregisterFromExam(view: View, token: String, studentNumber: String, examDateId: Long, lang: String): String {
        if (!isNetworkAvailable(view.context)) {
            Timber.v("Internet connection is not available")
            Snackbar.make(view, view.context.getString(R.string.error_no_internet_connection), Snackbar.LENGTH_LONG).show()
            return "No internet connection"
        }

        return repository.unregisterFromExam(token, studentNumber, examDateId, lang)
    }

    override fun onCleared() {
        super.onCleared()
        viewModelJob.cancel()
    }
}
