package data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.lanritra.isstag.data.database.getStagDatabase
import org.lanritra.isstag.data.database.getStagUserDatabase

/** The start steps' settings in the app DataStore: the chosen school and the finished steps. */
class IssAppSettingsRepository(private val context: Context, val dataStore: DataStore<Preferences>) {

    /**
     * These names are the stored DataStore keys; renaming one loses the value already saved.
     */
    companion object {
        val SCHOOL_NAME = stringPreferencesKey("school_name")
        val SCHOOL_URL = stringPreferencesKey("school_url")
        val LOGIN_ENDPOINT = stringPreferencesKey("login_endpoint")
        val PRIVACY_ACCEPTED = booleanPreferencesKey("privacy_accepted")
        val NOTIFICATIONS_ALLOWED = booleanPreferencesKey("notifications_allowed")
    }

    /**
     * Name and URL go in one edit, so a reader never sees a new name with an old URL.
     * getLoginEndpoint appends "ws/login" to the URL as is, so ".../stag/" gives
     * ".../stag/ws/login".
     */
    suspend fun setSchool(name: String, url: String) {
        dataStore.edit {
            it[SCHOOL_NAME] = name
            it[SCHOOL_URL] = url
        }
    }

    /** The chosen school's login page, null before a school is chosen. */
    suspend fun getLoginEndpoint(): String? = dataStore.data.first()[SCHOOL_URL]?.let { "${it}ws/login" }

    /** Clears both STAG databases (as LogoutFragment does) and every stored setting but the chosen school. */
    suspend fun cleanAll() {
        // Room does not allow clearAllTables on the main thread, hence the IO dispatcher.
        withContext(Dispatchers.IO) {
            getStagDatabase(context).clearAllTables()
            getStagUserDatabase(context).clearAllTables()
        }
        // Every key but the school's name and URL is removed, so getLoginEndpoint still answers
        // afterwards.
        dataStore.edit { prefs -> (prefs.asMap().keys - setOf(SCHOOL_NAME, SCHOOL_URL)).forEach { prefs -= it } }
    }
}
