package org.lanritra.isstag.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.lanritra.isstag.data.model.StagTokenModel
import org.lanritra.isstag.data.model.StagUserInfoModel
import org.lanritra.isstag.repository.StagUserRepository
import org.lanritra.isstag.ws.domain.stag.help.StagUserInfoDomain
import org.lanritra.isstag.ws.domain.stag.zakaznici.CustomerDomain

class StagUserViewModel(
    application: Application, private val repository: StagUserRepository
) : AndroidViewModel(application) {

    /**
     * This is the job for all coroutines started by this ViewModel.
     * Cancelling this job cancels all coroutines started by this ViewModel.
     */
    private val viewModelJob = Job()

    /**
     * This is the main scope for all coroutines launched by StagUserViewModel.
     * Since we pass viewModelJob, you can cancel all coroutines
     * launched by uiScope by calling viewModelJob.cancel()
     */
    private val uiScope = CoroutineScope(Dispatchers.Main + viewModelJob)

    /**
     * Read once when the ViewModel is constructed, not on each access.
     */
    val stagUserInfos = repository.stagUserInfos

    val stagToken = repository.stagToken

    /**
     * Loaded once on first access and cached; later changes in the repository are not picked up.
     * The result may be null.
     */
    val schools: List<CustomerDomain>? by lazy {
        repository.getAllSchools(application.applicationContext)
    }

    /**
     * Informs the DB to store [userInfo]
     *
     * @param userInfo the user information to store
     */
    fun insertUserInfo(userInfo: StagUserInfoDomain) {
        launchInsert { repository.updateStagUserInfo(userInfo) }
    }

    /**
     * Informs the DB to store [userToken]
     *
     * @param userToken the [StagTokenModel] we want to store
     */
    fun updateToken(userToken: StagTokenModel) {
        launchInsert { repository.updateStagToken(userToken) }
    }

    fun getStudentStagUserInfos(): List<StagUserInfoModel> {
        return repository.getStudentUserInfo()
    }

    fun getTeacherStagUserInfo(): StagUserInfoModel? {
        // Picks the first user info with role "VY"; returns null when none has that role,
        // including when the list is empty. If several match, only the first is returned.
        return stagUserInfos.filter { it.role == "VY" }.let {
            if (it.isNotEmpty()) {
                it[0]
            } else {
                null
            }
        }
    }

    /**
     *  When the ViewModel is cleared, we cancel all coroutines
     */
    override fun onCleared() {
        super.onCleared()
        // Cancels every coroutine started through launchInsert, so a pending store may be dropped
        // when the ViewModel is cleared.
        viewModelJob.cancel()
    }

    /**
     * Launches a new coroutine which we run in the uiScope
     *
     * @param block The block of code to run in this coroutine
     */
    private fun launchInsert(block: suspend () -> Unit): Job {
        // Runs on the main dispatcher, so the repository's suspend calls must move any blocking
        // work off the main thread themselves.
        return uiScope.launch {
            block()
        }
    }
}
