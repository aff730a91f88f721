package preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow

/** The app settings as they change. */
typealias SettingFlow = Flow<Preferences>
