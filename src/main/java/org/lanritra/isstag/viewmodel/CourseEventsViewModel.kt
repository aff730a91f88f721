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
import org.lanritra.isstag.data.model.CourseEventModel
import org.lanritra.isstag.repository.CourseEventsRepository
import org.lanritra.isstag.utils.isNetworkAvailable
import timber.log.Timber

/**
 * ViewModel used in adapters and fragments to get CourseEventModels from database, requesting a refresh of the database from CourseEventsRepository (with checks for Internet availability)
 * Various objects are used to determine if they should fetch student or teacher events (or both)
 */
class CourseEventsViewModel(application: Application, private val repository: CourseEventsRepository) : AndroidViewModel(application) {
    private val viewModelJob = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + viewModelJob)

    //Established Room <-> Repository <-> ViewModel links
    val studentEvents: LiveData<List<CourseEventModel>> = repository.studentEvents
    //All supervised subjects of the user
    val teacherEvents: LiveData<List<CourseEventModel>> = repository.teacherEvents
    //All events of the user (both student and teacher)
    val allEvents: LiveData<List<CourseEventModel>> = repository.allEvents

    /**
     * Refreshes all events of the user based on provided variables
     * @param view The view of the refreshing fragment for Snackbar construction
     * @param token The token to validate WS queries
     * @param studentNumbers Student number(s) of the user (to fetch student events)
     * @param teacherIdNum Internal teacher ID needed for further automatic acquisition by the StagUser
     * @param stagUser The StagUser to automatically get all teacher events including those they don't teach but only manage
     * @param forceRefresh True if the user has asked for a forced refresh and we should skip all offline data checks
     */
    fun refreshCourseEvents(view: View, token: String, studentNumbers: List<String>?, stagUser: String?, teacherIdNum: String?, forceRefresh: Boolean) {
        val context = view.context
        // Offline, no refresh is launched and the LiveData keep their cached Room contents.
        if (!isNetworkAvailable(context)) {
            Timber.v("Internet connection is not available")
            Snackbar.make(view, view.context.getString(R.string.error_no_internet_connection), Snackbar.LENGTH_SHORT).show()
        }  else {
            // Both roles present: student and teacher refreshes run one after another in a single
            // coroutine, so teacher events start only after student events finish.
            if (studentNumbers?.isNotEmpty()==true && (teacherIdNum!=null && stagUser!=null)) {
                uiScope.launch {
                    // The true/false flag differs between the combined call and the single-role
                    // calls; here only the student refresh receives true and the teacher refresh
                    // false.
                    repository.refreshStudentEvents(token, studentNumbers, true, forceRefresh)
                    repository.refreshTeacherEvents(token, stagUser, teacherIdNum, false, forceRefresh)
                }
            } else if (studentNumbers?.isNotEmpty()==true) {
                Timber.i("Refreshing student with IDs:$studentNumbers")
                uiScope.launch {
                    repository.refreshStudentEvents(token, studentNumbers, true, forceRefresh)
                }
            } else if (teacherIdNum!=null && stagUser!=null) {
                Timber.i("Refreshing teacher with stagUser:$stagUser and teacherId:${teacherIdNum}")
                uiScope.launch {
                    repository.refreshTeacherEvents(token, stagUser, teacherIdNum, true, forceRefresh)
                }
            } else {
                // Reached when no usable identifiers were given; nothing is refreshed and only a
                // log entry is written.
                Timber.wtf("No course events to refresh: studentNumbers:$studentNumbers, stagUser:$stagUser, teacherIdNum:${teacherIdNum}")
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels any refresh still in flight when the ViewModel is cleared.
        viewModelJob.cancel()
    }
}
