package storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lanritra.isstag.data.database.getStagUserDatabase
import org.lanritra.isstag.data.model.StagTokenModel
import org.lanritra.isstag.data.model.StagUserInfoModel

/** The app's one preferences store, for the few settings that have no table. */
val Context.appDataStore: DataStore<Preferences> by preferencesDataStore(name = "app_settings")

/**
 * The other versions' token store: it reads the program's user database, which holds the one copy
 * of the ticket and the user infos.
 */
class TokenStore(private val context: Context, val dataStore: DataStore<Preferences>) {
    // Both reads switch to the IO dispatcher, so callers may be on the main thread. Null means no
    // token is stored.
    suspend fun token(): StagTokenModel? =
        withContext(Dispatchers.IO) { getStagUserDatabase(context).stagTokenDao.getStagToken() }

    // May be empty; getRole and getCurrentUser both treat an empty list as nobody signed in.
    suspend fun userInfos(): List<StagUserInfoModel> =
        withContext(Dispatchers.IO) { getStagUserDatabase(context).stagUserDao.getUserInfos() }
}
