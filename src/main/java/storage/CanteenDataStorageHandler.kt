/*
 * Clears the cached canteen meals off the main thread.
 */
package storage

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lanritra.isstag.data.database.getExternalDatabase

object CanteenDataStorageHandler {
    /** Clears the canteen's stored meals. */
    fun deleteAllCache(context: Context) {
        // The new scope is not kept, so the caller cannot await or cancel the delete. The delete
        // may finish after this method returns.
        CoroutineScope(Dispatchers.IO).launch {
            getExternalDatabase(context).canteenDao.deleteAllCanteenMeals()
        }
    }
}
