package data

import androidx.datastore.preferences.core.edit

/** The signed-in user's settings. */
class UserRepository(private val settings: IssAppSettingsRepository) {

    /** Remembers the chosen school's login page as the one the user signed in at. */
    suspend fun setLoginEndpoint() {
        // Before a school is chosen, the stored endpoint is left unchanged.
        val endpoint = settings.getLoginEndpoint() ?: return
        settings.dataStore.edit { it[IssAppSettingsRepository.LOGIN_ENDPOINT] = endpoint }
    }
}
