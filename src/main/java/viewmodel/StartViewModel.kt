/*
 * Drives the first-start steps: privacy, school, login and the notification question. updateSteps
 * reads the settings DataStore and the stored token, then publishes SetupState and the route of
 * the first unfinished step. It runs once the login launcher is registered, after each login
 * result and after each settings edit. setupCustomTabsActivityResultListener must be called before
 * login, because it creates the launcher.
 */
package viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import data.IssAppSettingsRepository
import data.IssAppSettingsRepository.Companion.LOGIN_ENDPOINT
import data.IssAppSettingsRepository.Companion.NOTIFICATIONS_ALLOWED
import data.IssAppSettingsRepository.Companion.PRIVACY_ACCEPTED
import data.IssAppSettingsRepository.Companion.SCHOOL_NAME
import data.IssAppSettingsRepository.Companion.SCHOOL_URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import notifications.scheduleNotificationWorker
import org.lanritra.isstag.activities.LoginActivity
import org.lanritra.isstag.repository.StagUserRepository
import org.lanritra.isstag.ws.domain.stag.zakaznici.CustomerDomain
import storage.TokenStore
import theme.ThemeSetting

enum class LoginEntitiesRefreshMode { EVERYTHING }

/** What the start steps show: the loaded schools, the chosen school and the last login failure. */
data class SetupState(
    val schools: List<CustomerDomain> = emptyList(),
    val schoolName: String? = null,
    val schoolUrl: String? = null,
    val loginFailMessage: String? = null
)

class StartViewModel(
    private val context: Context,
    private val repository: StagUserRepository,
    private val tokenStore: TokenStore,
    private val settings: IssAppSettingsRepository
) : ViewModel() {

    /** The first unfinished step's route; null when all are done. */
    val startDestinationState = MutableStateFlow<String?>(null)
    val setupState = MutableStateFlow(SetupState())
    /**
     * This is collected eagerly in viewModelScope, so the theme follows the store while the view
     * model lives. SYSTEM is shown until the first read arrives.
     */
    val themeSetting: StateFlow<ThemeSetting> =
        tokenStore.dataStore.data.map { ThemeSetting.from(it) }.stateIn(viewModelScope, SharingStarted.Eagerly, ThemeSetting.SYSTEM)

    /**
     * This comes from the launching intent and only a successful login clears it. While it is
     * true, the route stays at login.
     */
    private var invalidateToken = false
    private var loginFailMessage: String? = null
    /**
     * Calling login before the setup method throws UninitializedPropertyAccessException.
     */
    private lateinit var loginLauncher: ActivityResultLauncher<Intent>

    /**
     * Reads the activity's `invalidateToken` and `login_fail_message` extras and registers the
     * login step's result: 1 = signed in, 2 = failed with `login_fail_message`.
     */
    fun setupCustomTabsActivityResultListener(activity: ComponentActivity) {
        invalidateToken = activity.intent.getBooleanExtra("invalidateToken", false)
        loginFailMessage = activity.intent.getStringExtra("login_fail_message")
        // registerForActivityResult must run before the activity is started, so the setup belongs
        // in the activity's creation.
        loginLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                // Success clears both the forced re-login and any old failure, so a valid stored
                // token moves the route past login.
                1 -> {
                    invalidateToken = false
                    loginFailMessage = null
                }
                // A failure without the extra leaves no message, so only the token decides the
                // route. Other result codes change nothing before updateSteps runs.
                2 -> loginFailMessage = result.data?.getStringExtra("login_fail_message")
            }
            updateSteps()
        }
        updateSteps()
    }

    /** Loads the schools from the customers service. */
    suspend fun refreshLoginEntities(mode: LoginEntitiesRefreshMode) {
        // A null result becomes an empty list, so the school step shows no choices instead of
        // failing.
        val schools = withContext(Dispatchers.IO) { repository.getAllSchools(context) }
        setupState.value = setupState.value.copy(schools = schools.orEmpty())
    }

    fun acceptPrivacy() = edit { it[PRIVACY_ACCEPTED] = true }

    /** Opens LoginActivity for the school used before. */
    fun login(activity: Activity) {
        // Either extra is null when no school has been saved.
        loginLauncher.launch(
            Intent(activity, LoginActivity::class.java)
                .putExtra("schoolName", setupState.value.schoolName)
                .putExtra("schoolUrl", setupState.value.schoolUrl)
        )
    }

    fun answerNotifications(allowed: Boolean) {
        // The worker is scheduled before the answer is stored. A refusal schedules nothing.
        if (allowed) scheduleNotificationWorker(context)
        edit { it[NOTIFICATIONS_ALLOWED] = allowed }
    }

    private fun edit(change: suspend (MutablePreferences) -> Unit) {
        // runBlocking waits for the write, so the updateSteps call that follows reads the new
        // value.
        runBlocking { settings.dataStore.edit(change) }
        updateSteps()
    }

    /**
     * This blocks the caller until the settings read and the token query finish.
     */
    private fun updateSteps() = runBlocking {
        val prefs = settings.dataStore.data.first()
        val token = tokenStore.token()
        setupState.value = setupState.value.copy(
            schoolName = prefs[SCHOOL_NAME],
            schoolUrl = prefs[SCHOOL_URL],
            loginFailMessage = loginFailMessage
        )
        // The steps are checked in order and the first unmet one wins. For example, with privacy
        // accepted, LOGIN_ENDPOINT set, a valid token, no failure and NOTIFICATIONS_ALLOWED unset,
        // the route is "notifications/setup".
        startDestinationState.value = when {
            prefs[PRIVACY_ACCEPTED] != true -> "privacy/policy"
            prefs[LOGIN_ENDPOINT] == null -> "school/select"
            // A forced re-login or a recorded failure sends the user to login even when the token
            // is valid.
            invalidateToken || loginFailMessage != null || token == null || token.isTokenExpired() -> "login"
            prefs[NOTIFICATIONS_ALLOWED] == null -> "notifications/setup"
            else -> null
        }
    }
}
