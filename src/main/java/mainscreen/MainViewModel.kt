package mainscreen

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import theme.ThemeSetting
import user.UserRepository

class MainViewModel(userRepository: UserRepository, dataStore: DataStore<Preferences>) : ViewModel() {

    companion object {
        // Drawer paths (nav graph destinations) that need the teacher's or the student's role
        val TEACHER_SCREENS = setOf("timetableTeacherFragment")
        /**
         * Entries must match destination names exactly; a mismatch leaves the screen shown.
         */
        val STUDENT_SCREENS = setOf("examDatesStudentFragment", "courseFinishedFragment")
    }

    private val chosenScreen = MutableStateFlow<String?>(null)

    /** The screen the user chose in the drawer, until it is shown; null = none pending. */
    val navigateToScreenState: StateFlow<String?> = chosenScreen

    /** The drawer paths hidden because the signed-in user lacks their role. */
    val hideScreenState: StateFlow<Set<String>> = flow {
        // Read once when the view model is made; a later sign-in does not update the set.
        val user = userRepository.getCurrentUser()
        // With no user, both role sets count as empty, so every listed screen is hidden.
        emit(
            (if (user?.teacherRoles.isNullOrEmpty()) TEACHER_SCREENS else emptySet()) +
                (if (user?.studentRoles.isNullOrEmpty()) STUDENT_SCREENS else emptySet()),
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /**
     * SYSTEM is shown until the DataStore's first value arrives.
     */
    val themeSettingState: StateFlow<ThemeSetting> =
        dataStore.data.map { ThemeSetting.from(it) }.stateIn(viewModelScope, SharingStarted.Eagerly, ThemeSetting.SYSTEM)

    /**
     * Setting the same path twice emits only once, as StateFlow drops equal values.
     */
    fun navigateToScreen(path: String?) {
        chosenScreen.value = path
    }
}
