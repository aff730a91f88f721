package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey

/** The user's theme choice, kept in the app DataStore; none stored means the system's. */
enum class ThemeSetting {
    SYSTEM, LIGHT, DARK;

    @Composable
    fun isDarkTheme(): Boolean = when (this) {
        SYSTEM -> isSystemInDarkTheme()
        LIGHT -> false
        DARK -> true
    }

    companion object {
        val KEY = stringPreferencesKey("theme_setting")

        /**
         * Names compare exactly, so a missing, unknown or differently cased value, e.g. "dark",
         * gives SYSTEM.
         */
        fun from(preferences: Preferences): ThemeSetting =
            entries.firstOrNull { it.name == preferences[KEY] } ?: SYSTEM
    }
}
